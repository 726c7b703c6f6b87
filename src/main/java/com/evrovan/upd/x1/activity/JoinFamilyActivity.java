/*
 * Asks whether to join an existing family: the yes button opens StartBindTimoActivity, and the no
 * button opens StartScanningActivity. The back key and the title back button both go through
 * checkBindAndExit, which depends on the shared flag Constants.aui.isBind.
 */
package com.evrovan.upd.x1.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.Constant.Constants;

public class JoinFamilyActivity extends BaseActivity implements View.OnClickListener {

    private Button yesButton;
    private Button noButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.joinfamily);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("绑定糖猫");
        initViews();
    }

    private void initViews() {
        yesButton = (Button) findViewById(R.id.yes);
        yesButton.setOnClickListener(this);
        noButton = (Button) findViewById(R.id.no);
        noButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is checked again on every resume; when it is not 1, AppExitEset on the app
        // manager is called with this class.
        if (Constants.aui.isBind != 1) {
            AppManager.getAppManager().AppExitEset(JoinFamilyActivity.class);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yes:
                Intent intent1 = new Intent(JoinFamilyActivity.this, StartBindTimoActivity.class);
                startActivity(intent1);
                break;
            case R.id.no:
                Intent intent2 = new Intent();
                intent2.setClass(this, StartScanningActivity.class);
                startActivity(intent2);
                break;
            case R.id.activity_base_title_left_iv:
                checkBindAndExit();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBindAndExit();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * A value of 1 counts as bound and only closes this screen; any other value calls the base
     * class's exit with this activity.
     */
    private void checkBindAndExit() {
        if (Constants.aui.isBind == 1) {
            this.finish();
        } else {
            exit(this);
        }
    }
}
