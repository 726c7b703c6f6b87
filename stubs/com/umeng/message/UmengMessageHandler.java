/*
 * Stand-in for the Umeng push SDK's message handler. The default handling of a notification
 * message posts it as a plain notification (title and text of the message).
 */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

    public void dealWithNotificationMessage(Context context, UMessage uMessage) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification notification = new Notification.Builder(context)
                .setContentTitle(uMessage.title)
                .setContentText(uMessage.text)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .build();
        nm.notify(uMessage.msg_id != null ? uMessage.msg_id.hashCode() : 0, notification);
    }
}
