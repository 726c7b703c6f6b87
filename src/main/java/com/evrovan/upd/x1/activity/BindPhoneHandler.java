package com.evrovan.upd.x1.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Drives BindPhoneBabyActivity's "get code" button from the activity's state: above 0 it counts
 * the seconds down (once a second) with the button locked, otherwise the button can be tapped.
 */
public class BindPhoneHandler extends Handler {
    private final BindPhoneBabyActivity activity;

    public BindPhoneHandler(BindPhoneBabyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.state > 0) {
            activity.retrieveCodeButton.setEnabled(false);
            activity.retrieveCodeButton.setText(activity.state + "秒后重新获取");
            activity.state--;
            sendEmptyMessageDelayed(0, 1000);
        } else {
            activity.retrieveCodeButton.setEnabled(true);
            activity.retrieveCodeButton.setText("获取验证码");
        }
    }
}
