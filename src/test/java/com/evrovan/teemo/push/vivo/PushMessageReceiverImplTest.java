package com.evrovan.teemo.push.vivo;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.vivo.push.model.UPSNotificationMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverImplTest {

    private static Intent last(Application app, String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    /** A vivo registration id is kept as the vivo token and announced to the app. */
    @Test
    public void regIdIsStoredAndAnnounced() {
        Application app = Host.start();
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, PushMessageReceiverImpl.class))
                .putExtra("reg_id", "vivo-reg"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("vivo-reg", VivoPushHelper.getDeviceToken(app));
        Intent out = last(app, "sogou.timo.push.device_token");
        assertEquals("vivo", out.getStringExtra("from"));
        assertEquals("vivo-reg", out.getStringExtra("device_token"));
    }

    /** A click carries the numeric message id as text and the skip content as the message. */
    @Test
    public void clickIsForwardedWithTheMessageId() {
        Application app = Host.start();
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, PushMessageReceiverImpl.class))
                .putExtra("notification_message", new UPSNotificationMessage(77L, "{\"a\":1}")));
        shadowOf(Looper.getMainLooper()).idle();

        Intent out = last(app, "sogou.timo.push.message.click");
        assertEquals("vivo", out.getStringExtra("from"));
        assertEquals("77", out.getStringExtra("msg_id"));
        assertEquals("{\"a\":1}", out.getStringExtra("message"));
    }
}
