/*
 * Stand-in for the OPPO (heytap) push SDK's service. It hands a message put in the start intent
 * to processMessage: with an int "command" as a CommandMessage, else "content" as an AppMessage.
 */
package com.heytap.mcssdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String content = intent.getStringExtra("content");
            if (intent.hasExtra("command")) {
                processMessage(this, new CommandMessage(intent.getIntExtra("command", 0), content));
            } else if (content != null) {
                processMessage(this, new AppMessage(content));
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, CommandMessage message) {
    }

    public void processMessage(Context context, AppMessage message) {
    }
}
