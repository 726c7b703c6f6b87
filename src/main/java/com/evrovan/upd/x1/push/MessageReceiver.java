/*
 * Logs push connection and disconnection broadcasts, then rebroadcasts every incoming intent under
 * a local receive action, with the original action in the "type" extra.
 */
package com.evrovan.upd.x1.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrovan.upd.x1.utils.AppLogger;

/**
 * Relays push connection state broadcasts to the app's own receiver.
 */
public class MessageReceiver extends BroadcastReceiver{

    private final String tag = MessageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only the two push-state actions are logged, but any other action still reaches the
        // rebroadcast below.
        if (action.equals("com.evrovan.pushservice.action.pushstate.conn")) {
            AppLogger.i(tag,"X1-receive-state-conn");
        } else if (action.equals("com.evrovan.pushservice.action.pushstate.unconn")) {
            AppLogger.i(tag,"X1-receive-state-unconn");
        }
        Intent new_intent = createReceiveIntent(intent);
        // setPackage limits delivery to components inside this app, so other apps cannot receive
        // the relayed state.
        new_intent.setPackage(context.getApplicationContext().getPackageName());
        new_intent.putExtra("type", action);
        context.sendBroadcast(new_intent);
    }
    private Intent createReceiveIntent(Intent intent) {
        Intent result = new Intent("com.evrovan.test.action.message.RECEIVE");
        result.putExtra("type", intent.getAction());
        return result;
    }
}
