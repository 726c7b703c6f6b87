/*
 * Shows a dialog-style screen about a family member's changed phone number and lets the user save
 * the new number to the device contacts. onCreate runs initData first, which parses the JSON
 * string in the "ext" extra for new_phone and baby_id and looks up the member; if no member is
 * found the screen finishes. The message shown combines the member's name with the new number.
 * Sure saves the number to the contacts and closes the screen, but stays open on failure. Cancel
 * just closes it.
 */
package com.evrovan.upd.x1.activity.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.SystemContactUtil;

import org.json.JSONObject;

public class PhoneChangeDialogActivity extends Activity implements View.OnClickListener{

    private String babyId;
    private String phone;
    private String name;
    private TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since the platform only accepts window features before
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_phone_change);
        // Touching outside does not dismiss the screen, so it closes only through the buttons or
        // back.
        setFinishOnTouchOutside(false);
        initData();
        initView();
        setupView();
    }

    private void initData() {
        Intent intent = getIntent();
        String ext = intent.getStringExtra("ext");
        LogUtil.d("baby", ext);
        // A missing or malformed extra is caught here and leaves the fields null. baby_id is read
        // as an int and turned into text, so 12 becomes "12".
        try {
            JSONObject extJson = new JSONObject(ext);
            phone = extJson.getString("new_phone");
            babyId = extJson.getInt("baby_id") + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserInfo.Member member = FamilyUtils.getMember(babyId);
        LogUtil.d("babyId", babyId);
        if (member == null) {
            finish();
            return;
        }
        name = member.name;
    }


    private void initView() {
        content = (TextView)findViewById(com.vivo.push.R.id.content);
    }

    private void setupView() {
        // The format string receives the member name first and the new number second.
        content.setText(getString(R.string.phone_change, name, phone));

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_sure:
                try {
                    // Stores the new number in the contacts under the member's name. On a failure
                    // the user is told and the screen stays open.
                    SystemContactUtil.setPhoneToContact(phone, name,null,babyId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.toast_set_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when saving did not throw, so a failed save keeps the dialog open
                // for another try.
                finish();
                break;
        }
    }
}
