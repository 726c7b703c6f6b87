/*
 * Handles broadcasts delivered to this receiver. It first dismisses the notification whose id is
 * the int "type" extra. Then, only for the notification_clicked action carrying a non-blank msg,
 * it reports a click to PushHelper under the huawei push type.
 */
package com.evrovan.teemo.push.huawei;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.teemo.push.PushHelper;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.push.StringUtils;
import com.evrovan.teemo.pushlibrary.PushActionManager;

public class HMSClickMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "HMSClickMessageReceiver";
    public static final String CommonTAG = "_HW_PUSH";
    public static final String TYPE = "type"; // 该字段表示本次启动的消息的自定义标识

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();

        int type = intent.getIntExtra(TYPE, -1); // 获取消息的自定义标识
        // -1 is the default when the extra is missing. Cancellation runs before the action check,
        // so it happens for every action.
        if (type != -1) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(type);
        }

        String TAG_CONN = TAG + CommonTAG;
        PushLogUtils.e(TAG, "action=" + intentAction);
        // 判断该receiver监听的是否为Push通知栏消息的点击事件
        if ("notification_clicked".equals(intentAction)) {
            // msg_id may be null and is forwarded as is; only msg decides whether a click is
            // reported.
            String msg = intent.getStringExtra("msg");
            String msgId = intent.getStringExtra("msg_id");
            // 获取通知栏消息内容（透传）
            if (StringUtils.isNotBlank(msg)) {
                PushLogUtils.i(TAG_CONN, "onReceive|notification_clicked|" + intentAction + "|" + msg);
                PushHelper.sendBroadcastMessageClick(context, PushActionManager.PushType.huawei.name(), msgId, msg);
            }
        }
    }

}
