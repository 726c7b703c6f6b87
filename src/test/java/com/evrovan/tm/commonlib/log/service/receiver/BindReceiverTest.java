package com.evrovan.tm.commonlib.log.service.receiver;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.tm.commonlib.log.service.LogService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindReceiverTest {

    /** Any broadcast to it starts the log service. */
    @Test
    public void broadcastStartsTheLogService() {
        Application app = Host.start();
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("any.action").setComponent(new ComponentName(app, BindReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogService.class.getName(), started.getComponent().getClassName());
    }
}
