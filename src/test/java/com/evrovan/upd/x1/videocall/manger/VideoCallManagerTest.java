package com.evrovan.upd.x1.videocall.manger;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
public class VideoCallManagerTest {

    /** The call manager's network receiver: when the phone loses its network it sends the trace server a
     * video call exception ping (seen in the app's own HTTP log). */
    @Test
    public void losingTheNetworkSendsAVideoCallExceptionPing() throws Exception {
        List<String> http = new CopyOnWriteArrayList<>();
        Handler capture = new Handler() {
            @Override
            public void publish(LogRecord record) {
                http.add(String.valueOf(record.getMessage()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger.getLogger("").addHandler(capture);
        try {
            Application app = Host.start();
            // the phone's id the app keeps from an earlier start (made with MD5, which this JVM's sandbox lacks)
            LocalVariable.getInstance().saveStrSP("udid", "0a1b2c3d4e5f");
            ReflectionHelpers.setStaticField(VideoCallManager.class, "instance", null);
            VideoCallManager.getInstance();
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            http.clear();

            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

            String ping = null;
            for (int i = 0; i < 50 && ping == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
                for (String line : http) {
                    if (line.startsWith("--> GET") && line.contains("ping.gif") && line.contains("op=exception")) {
                        ping = line;
                    }
                }
            }
            assertTrue(String.valueOf(http), ping != null && ping.contains("op=exception") && ping.contains("tag=videocall")
                    && ping.contains("Network"));
        } finally {
            Logger.getLogger("").removeHandler(capture);
        }
    }
}
