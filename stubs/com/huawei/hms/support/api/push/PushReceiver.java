/*
 * Stand-in for the Huawei HMS push receiver. It hands what is put in the broadcast to the
 * callbacks: "device_token" (bytes) to onToken, "msg_data" (bytes) to onPushMsg, "push_state" to
 * onPushState, and an "event" (an Event name) to onEvent.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        byte[] token = intent.getByteArrayExtra("device_token");
        if (token != null) {
            onToken(context, new String(token), extras);
        }
        byte[] msg = intent.getByteArrayExtra("msg_data");
        if (msg != null) {
            onPushMsg(context, msg, extras);
        }
        if (intent.hasExtra("push_state")) {
            onPushState(context, intent.getBooleanExtra("push_state", false));
        }
        String event = intent.getStringExtra("event");
        if (event != null) {
            onEvent(context, Event.valueOf(event), extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onPushState(Context context, boolean pushState) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
