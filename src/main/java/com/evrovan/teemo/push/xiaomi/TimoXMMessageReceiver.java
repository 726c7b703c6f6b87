/*
 * Receives Xiaomi push callbacks and relays them as app broadcasts tagged xiaomi, each with
 * message id and content. Arrived notifications go out as receive broadcasts and clicked ones as
 * click broadcasts. Pass-through messages are only logged. A successful register result broadcasts
 * the token taken from the command arguments, without storing it in MiPushHelper's preferences.
 */
package com.evrovan.teemo.push.xiaomi;

import android.content.Context;

import com.evrovan.teemo.push.PushHelper;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class TimoXMMessageReceiver extends PushMessageReceiver {

    private static final String TAG = TimoXMMessageReceiver.class.getSimpleName();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        PushLogUtils.i(TAG + "_PUSH", "onReceivePassThroughMessage|" + message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        PushLogUtils.i(TAG + "_PUSH", "onNotificationMessageClicked|" + message);
        PushHelper.sendBroadcastMessageClick(context, PushActionManager.PushType.xiaomi.name(), message.getMessageId(), message.getContent());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        PushLogUtils.i(TAG + "_PUSH", "onNotificationMessageArrived|" + message.getContent());
        PushHelper.sendBroadcastMessageReceive(context, PushActionManager.PushType.xiaomi.name(), message.getMessageId(), message.getContent());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        PushLogUtils.i(TAG + "_PUSH", "onReceiveRegisterResult|" + message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first command argument carries the registration id; with a null or empty list it is
        // null, and that null is still broadcast on success.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        if ("register".equals(command)) {
            // Result code 0 marks success; other codes and other commands send nothing.
            if (message.getResultCode() == 0L) {
                PushLogUtils.i(TAG + "_PUSH", "onReceiveRegisterResult|" + "sendBroadcastDeviceToken" + "|" + cmdArg1);
                PushHelper.sendBroadcastDeviceToken(context, PushActionManager.PushType.xiaomi.name(), cmdArg1);
            }
        }
    }

}
