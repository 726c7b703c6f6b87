package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * 系统电话广播：来电接通或拨出电话时结束视频通话
 */
public class SystemReceiver extends BroadcastReceiver {
    private final LiveVideoCommunicateActivity activity;

    public SystemReceiver(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())
                || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            activity.endCall2();
        }
    }
}
