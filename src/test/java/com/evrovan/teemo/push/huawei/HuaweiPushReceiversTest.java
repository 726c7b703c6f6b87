package com.evrovan.teemo.push.huawei;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPushReceiversTest {

    static Intent lastBroadcast(Application app, String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    static void deliver(Application app, Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A pass-through message goes on to the app as a receive broadcast with its msg_id. */
    @Test
    public void pushMessageIsForwardedToTheApp() {
        Application app = Host.start();
        String payload = "{\"msg_id\":\"m7\",\"push_id\":\"p1\"}";
        deliver(app, new Intent().setComponent(new ComponentName(app, HuaweiPushReceiver.class))
                .putExtra("msg_data", payload.getBytes(StandardCharsets.UTF_8)));

        Intent out = lastBroadcast(app, "sogou.timo.push.message.receive");
        assertNotNull(out);
        assertEquals("huawei", out.getStringExtra("from"));
        assertEquals("m7", out.getStringExtra("msg_id"));
        assertEquals(payload, out.getStringExtra("msg"));
        assertEquals(app.getPackageName(), out.getPackage());
    }

    /** The token is stored for the huawei channel and announced to the app. */
    @Test
    public void tokenIsStoredAndAnnounced() {
        Application app = Host.start();
        deliver(app, new Intent().setComponent(new ComponentName(app, HuaweiPushReceiver.class))
                .putExtra("device_token", "hw-token".getBytes(StandardCharsets.UTF_8)));

        Intent out = lastBroadcast(app, "sogou.timo.push.device_token");
        assertEquals("huawei", out.getStringExtra("from"));
        assertEquals("hw-token", out.getStringExtra("device_token"));
        assertEquals("hw-token", HMSPushHelper.getDeviceToken(app));
    }

    /** Opening a notification cancels the one whose id the event carries. */
    @Test
    public void openingANotificationCancelsIt() {
        Application app = Host.start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(42, new Notification());
        deliver(app, new Intent().setComponent(new ComponentName(app, HuaweiPushReceiver.class))
                .putExtra("event", "NOTIFICATION_OPENED").putExtra("pushNotifyId", 42));
        assertNull(shadowOf(nm).getNotification(42));
    }

    /** A tap on a notification cancels it and tells the app which message was clicked. */
    @Test
    public void clickIsForwardedAndNotificationCancelled() {
        Application app = Host.start();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(5, new Notification());
        String payload = "{\"push_id\":\"p9\"}";
        deliver(app, new Intent("notification_clicked").setPackage(app.getPackageName())
                .putExtra("type", 5).putExtra("msg", payload).putExtra("msg_id", "m9"));

        assertNull(shadowOf(nm).getNotification(5));
        Intent out = lastBroadcast(app, "sogou.timo.push.message.click");
        assertNotNull(out);
        assertEquals("huawei", out.getStringExtra("from"));
        assertEquals("m9", out.getStringExtra("msg_id"));
        assertEquals(payload, out.getStringExtra("message"));
    }
}
