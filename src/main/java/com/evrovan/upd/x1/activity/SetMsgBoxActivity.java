package com.evrovan.upd.x1.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.database.SMSBoxDao;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;

/**
 * Settings of the watch's SMS box: switch the box off, or clear its stored messages. The box
 * screen reloads its state when it resumes.
 */
public class SetMsgBoxActivity extends BaseActivity implements View.OnClickListener {

    private String baby_id;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_msg_box);
        baby_id = getIntent().getStringExtra("baby_id");
        boolean hasSMSRecord = getIntent().getBooleanExtra("hasSMSRecord", false);

        setTitleTv("短信代收设置");
        setTitleLeftIv(R.drawable.btn_left, this);
        bar = (ProgressBar) findViewById(R.id.bar);
        findViewById(R.id.rl_close_sms).setOnClickListener(this);
        TextView clear = (TextView) findViewById(R.id.tv_clear_sms);
        clear.setEnabled(hasSMSRecord);
        clear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.rl_close_sms:
                confirm("关闭短信代收？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeSMSBox();
                    }
                });
                break;
            case R.id.tv_clear_sms:
                confirm(getString(R.string.tv_confirm_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SMSBoxDao.getInstance().delSMS(baby_id, LocalVariable.getInstance().getLocalUserId());
                        finish();
                    }
                });
                break;
        }
    }

    private void confirm(String message, DialogInterface.OnClickListener ok) {
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.dialog_btn_yes, ok)
                .setNegativeButton(R.string.dialog_btn_no, null)
                .show();
    }

    private void closeSMSBox() {
        bar.setVisibility(View.VISIBLE);
        OtherFunctionHttpManager.TimoConfigSet("sms_upload_switch", 0, baby_id, 0, new HttpListener() {
            @Override
            public void onSuccess(Object... object) {
                bar.setVisibility(View.GONE);
                DeviceBean bean = FamilyUtils.getDeviceBean(baby_id);
                if (bean != null) {
                    bean.watch_setting.sms_upload_switch = 0;
                }
                finish();
            }

            @Override
            public void onFailure(Object... object) {
                bar.setVisibility(View.GONE);
                showErrorCodeDialog(object);
            }
        });
    }
}
