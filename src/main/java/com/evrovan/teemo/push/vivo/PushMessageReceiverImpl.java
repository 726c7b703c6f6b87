/*
 * Receives vivo push callbacks. A new registration id is first stored through VivoPushHelper and
 * then broadcast with type vivo. A notification click is broadcast with its message id and its
 * skip content as the payload.
 */
package com.evrovan.teemo.push.vivo;

import android.content.Context;

import com.evrovan.teemo.push.PushHelper;
import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        PushLogUtils.e("Vivo" + " PushMessageReceiverImpl",  "click dealWithCustomAction msg_id=" + msg.getMsgId() + ", custom=" + msg.getSkipContent());
        // String.valueOf turns the numeric message id into the string form the click broadcast
        // takes.
        PushHelper.sendBroadcastMessageClick(context, PushActionManager.PushType.vivo.name(), String.valueOf(msg.getMsgId()), msg.getSkipContent());
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        VivoPushHelper.saveDeviceToken(context, regId);
        PushHelper.sendBroadcastDeviceToken(context, PushActionManager.PushType.vivo.name(), regId);
    }
}
