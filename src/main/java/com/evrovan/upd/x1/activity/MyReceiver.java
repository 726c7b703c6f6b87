package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通话页面的本地广播：对方请求转语音；离线来电已到达
 */
public class MyReceiver extends BroadcastReceiver {
    private final LiveVideoCommunicateActivity activity;

    public MyReceiver(LiveVideoCommunicateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.sosou.x1.facetime.apply_conver2voicefromvideo".equals(action)) {
            activity.switchToAudioCallNoCamera();
        } else if ("action_offlineincomingcall".equals(action)) {
            activity.callId = intent.getIntExtra("callId", activity.callId);
            if (activity.offlineCallPhase == OfflineCallPhase.offlineInCallsetAutoAccept) {
                activity.acceptCall2();
            }
        }
    }
}
