/*
 * Stand-in for the Xiaomi push SDK's receiver. It hands a message put in the broadcast to the
 * callbacks: a MiPushCommandMessage under "command_message" goes to onReceiveRegisterResult, a
 * MiPushMessage under "message" to onReceivePassThroughMessage, onNotificationMessageArrived or
 * onNotificationMessageClicked as "message_type" is 0, 1 or 2.
 */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra("command_message");
        if (command instanceof MiPushCommandMessage) {
            onReceiveRegisterResult(context, (MiPushCommandMessage) command);
        }
        Object message = intent.getSerializableExtra("message");
        if (message instanceof MiPushMessage) {
            MiPushMessage msg = (MiPushMessage) message;
            switch (intent.getIntExtra("message_type", 0)) {
                case 1:
                    onNotificationMessageArrived(context, msg);
                    break;
                case 2:
                    onNotificationMessageClicked(context, msg);
                    break;
                default:
                    onReceivePassThroughMessage(context, msg);
                    break;
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
