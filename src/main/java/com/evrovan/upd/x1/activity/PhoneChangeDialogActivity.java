/*
 * A dialog-styled activity that asks the user to confirm a phone number change for a member. It
 * parses the "ext" extra as JSON for new_phone and baby_id, then looks the member up with
 * UserInfoUtils to get the name. It fills R.string.phone_change with that name and the new number.
 * Confirm hands these values to PhoneChanger.changePhone and closes on success, while cancel just
 * closes. Outside taps don't dismiss it.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.plus.SogouPlus;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.PhoneChanger;
import com.evrovan.upd.x1.utils.UserInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneChangeDialogActivity extends Activity implements View.OnClickListener {

    private String newPhone;

    private String babyName;

    private String babyId;

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_phone_change);
        setFinishOnTouchOutside(false);
        readExtras();
        initViews();
        showMessage();
    }

    private void readExtras() {
        Intent intent = getIntent();
        String ext = intent.getStringExtra("ext");
        LogUtils.debug("baby", ext);
        try {
            // If ext is not valid JSON or a key is missing, the exception is caught and the fields
            // keep their earlier values.
            JSONObject jsonObj = new JSONObject(ext);
            newPhone = jsonObj.getString("new_phone");
            // The id is read as an int and turned into text, for example 42 becomes "42".
            babyId = jsonObj.getInt("baby_id") + "";

        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserInfo.Member member = UserInfoUtils.getMember(babyId);
        LogUtils.debug("babyId", babyId);
        if (member == null) {
            // finish() does not stop onCreate, so initViews and showMessage still run after this
            // call.
            finish();
        } else {
            babyName = member.name;
        }
    }

    private void initViews() {
        messageView = (TextView) findViewById(R.id.content);
    }

    private void showMessage() {
        // The arguments go name first, then phone, and must match the placeholder order in the
        // string resource.
        messageView.setText(getString(R.string.phone_change, babyName, newPhone));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause override, so the imported SogouPlus helper is told of each
        // resume and pause.
        SogouPlus.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SogouPlus.onPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_sure:
                try {
                    // If an exception is thrown, the user is told and the dialog stays open.
                    PhoneChanger.changePhone(babyName, newPhone, null, babyId);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Phone change failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                // This line is reached only when changePhone returns without throwing.
                finish();
                break;
        }
    }
}
