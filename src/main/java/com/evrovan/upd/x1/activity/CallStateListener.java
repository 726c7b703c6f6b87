package com.evrovan.upd.x1.activity;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 电话状态监听：接起电话时结束视频通话
 */
public class CallStateListener extends PhoneStateListener {
    private final LiveVideoCommunicateActivity activity;

    public CallStateListener(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            activity.endCall2();
        }
    }
}
