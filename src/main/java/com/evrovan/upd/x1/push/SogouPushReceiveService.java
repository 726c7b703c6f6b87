/*
 * Receives push-service intents and re-broadcasts them through the push library helper under the
 * library's own push type name. A message-receive intent forwards its message id and payload. A
 * bind intent forwards the client id as the device token. A click intent first cancels all of this
 * app's notifications and then forwards the message id and payload. The service is sticky and does
 * not support binding.
 */
package com.evrovan.upd.x1.push;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrovan.teemo.push.PushLogUtils;
import com.evrovan.teemo.pushlibrary.PushActionManager;

public class SogouPushReceiveService extends Service {


    private final String TAG = SogouPushReceiveService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // When the system restarts a sticky service with no pending start request, it delivers a
        // null intent, and such an intent is only logged.
        if (intent == null) {
            PushLogUtils.v("x1", "push intent == null");
        } else {
            String action = intent.getAction();
            PushLogUtils.e(TAG, "action ===" + action);
            if (action.equals("com.evrovan.pushservice.action.message.RECEIVE")) {
                PushLogUtils.v(TAG, "receive message receive");
                String pushBody = intent.getStringExtra("payload");
                PushLogUtils.v(TAG, "push payload = " + pushBody);
                String appId = intent.getStringExtra("app_id");
                PushLogUtils.v(TAG, "push app_id = " + appId);
                String msgId = intent.getStringExtra("message_id");
                PushLogUtils.v(TAG, "push message_id = " + msgId);

                // The app id is logged but not forwarded. Only the message id and payload go into
                // the broadcast.
                com.evrovan.teemo.push.PushHelper.sendBroadcastMessageReceive(this, PushActionManager.PushType.sogou.name(), msgId, pushBody);
            } else if (action.equals("com.evrovan.pushservice.action.bind.RECEIVE")) {
                PushLogUtils.v(TAG, "receive bind receive");
                String clientId = intent.getStringExtra("clientid");
                PushLogUtils.v(TAG, "push clientid = " + clientId);
                com.evrovan.teemo.push.PushHelper.sendBroadcastDeviceToken(this, PushActionManager.PushType.sogou.name(), clientId);

            } else if (action.equals("com.evrovan.pushservice.action.message.CLICK")) {
                PushLogUtils.e(TAG, "receive message click");
                String payload = intent.getStringExtra("payload");
                PushLogUtils.e(TAG, "payload===" + payload);

                // Clears every notification this app has posted before the click is passed on.
                nm.cancelAll();
                com.evrovan.teemo.push.PushHelper.sendBroadcastMessageClick(this, PushActionManager.PushType.sogou.name(), intent.getStringExtra("message_id"), intent.getStringExtra("payload"));
            }
        }

        return START_STICKY;
    }

    /**
     * Builds an intent with a fixed action that stores the original action under "type" and copies
     * six string extras by name. An extra that is missing is copied as null.
     */
    private Intent newIntent(Intent intent) {
        Intent newIntent = new Intent("com.evrovan.test.action.message.RECEIVE");
        newIntent.putExtra("type", intent.getAction());
        newIntent.putExtra("clientid", intent.getStringExtra("clientid"));
        newIntent.putExtra("msg", intent.getStringExtra("msg"));
        newIntent.putExtra("title", intent.getStringExtra("title"));
        newIntent.putExtra("text", intent.getStringExtra("text"));
        newIntent.putExtra("payload", intent.getStringExtra("payload"));
        newIntent.putExtra("url", intent.getStringExtra("url"));
        return newIntent;
    }
}
