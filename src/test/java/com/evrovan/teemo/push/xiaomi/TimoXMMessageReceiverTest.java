package com.evrovan.teemo.push.xiaomi;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TimoXMMessageReceiverTest {

    private static Intent last(Application app, String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private static void deliver(Application app, Intent extras) {
        app.sendBroadcast(extras.setComponent(new ComponentName(app, TimoXMMessageReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A successful register announces its first argument as the xiaomi token; a failed one nothing. */
    @Test
    public void onlyASuccessfulRegisterAnnouncesTheToken() {
        Application app = Host.start();
        deliver(app, new Intent().putExtra("command_message",
                new MiPushCommandMessage("register", Collections.singletonList("bad"), 70000001L)));
        assertNull(last(app, "sogou.timo.push.device_token"));

        deliver(app, new Intent().putExtra("command_message",
                new MiPushCommandMessage("register", Collections.singletonList("mi-token"), 0L)));
        Intent out = last(app, "sogou.timo.push.device_token");
        assertEquals("xiaomi", out.getStringExtra("from"));
        assertEquals("mi-token", out.getStringExtra("device_token"));
    }

    /** An arrived notification is forwarded as a receive broadcast; a pass-through one is not. */
    @Test
    public void arrivedMessageIsForwardedPassThroughIsNot() {
        Application app = Host.start();
        deliver(app, new Intent().putExtra("message", new MiPushMessage("x0", "{}")).putExtra("message_type", 0));
        assertNull(last(app, "sogou.timo.push.message.receive"));

        deliver(app, new Intent().putExtra("message", new MiPushMessage("x1", "{\"b\":2}")).putExtra("message_type", 1));
        Intent out = last(app, "sogou.timo.push.message.receive");
        assertEquals("xiaomi", out.getStringExtra("from"));
        assertEquals("x1", out.getStringExtra("msg_id"));
        assertEquals("{\"b\":2}", out.getStringExtra("msg"));
    }
}
