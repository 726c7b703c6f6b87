package com.evrovan.upd.x1.activity;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 电话状态监听：接起电话时结束视频通话；通话记录页在电话挂断后重新拉取通话记录
 */
public class CallStateListener extends PhoneStateListener {
    private final LiveVideoCommunicateActivity activity;
    private final PhoneRecordsActivity recordsActivity;
    private boolean offHook;

    public CallStateListener(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
        this.recordsActivity = null;
    }

    public CallStateListener(PhoneRecordsActivity recordsActivity) {
        this.activity = null;
        this.recordsActivity = recordsActivity;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            offHook = true;
            if (activity != null) {
                activity.endCall2();
            }
        } else if (state == TelephonyManager.CALL_STATE_IDLE && offHook) {
            offHook = false;
            if (recordsActivity != null) {
                PhoneRecordsActivity.requestRecords(recordsActivity, recordsActivity.currentUserId);
            }
        }
    }
}
