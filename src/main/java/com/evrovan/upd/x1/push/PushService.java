/*
 * A started, unbound service that keeps the process in the foreground with an ongoing
 * notification. The notification uses the channel id that PushCommonReciver deletes for push types
 * that do not need this service. Tapping the notification opens HomeActivity, and START_STICKY
 * asks the system to recreate the service after it is killed.
 */
package com.evrovan.upd.x1.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.app.AppContext;

public class PushService extends Service {

    private static final String TAG = "PushService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("PushService", "onStartCommand()");
        String msg = "最好的成长是陪伴";
        String appName = "糖猫正在运行中...";
        Intent mIntent = new Intent(this, HomeActivity.class);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext.getInstance(), "teemo_running");
        // Request code 9999 together with FLAG_UPDATE_CURRENT reuses one pending intent for
        // HomeActivity. The notification carries a fixed title and text.
        builder.setContentIntent(PendingIntent.getActivity(this, 9999, mIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
                .setContentTitle(appName)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText(msg)
                .setWhen(System.currentTimeMillis());
        Notification notification = builder.build();
        // The ongoing and no-clear flags keep the user from swiping away the notification, and
        // startForeground posts it under id 999.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        //设置service为前台服务，提高优先级
        startForeground(999, notification);
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logu.d();
        // Passing true removes the foreground notification together with the service.
        stopForeground(true);
    }
}
