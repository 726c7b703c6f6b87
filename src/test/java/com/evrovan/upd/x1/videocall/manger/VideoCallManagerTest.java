package com.evrovan.upd.x1.videocall.manger;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.evrovan.upd.x1.activity.FeedBackActivity;
import com.evrovan.upd.x1.activity.MapFamily;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** A call from the watch, pushed over TCP (123, sub_type 28 "apply"), is answered over TCP with
     * "online" to the caller, so the watch learns the phone is there (the stand-in server's log). */
    @Test
    public void aCallInOverTcpIsAnsweredOnlineOverTcp() throws Exception {
        Host.answer(data.getRoot(), "push/123-call.json", "{\"sub_type\":28,\"data\":{\"type\":\"apply\",\"localSession\":\"s-7\","
                + "\"data\":{\"from_user_id\":" + MapFamily.CHILD + ",\"from_name\":\"Tom\",\"source\":\"online\",\"stamp\":1,\"sig\":\"x\"}}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            LocalVariable.getInstance().saveStrSP("udid", "0a1b2c3d4e5f");
            MapFamily.signIn();
            LocalVariable.getInstance().setPolicyConfirm();
            // signed in, the first screen starts the app's TCP connection (one a process; this JVM keeps the last test's)
            ReflectionHelpers.setStaticField(TCPService.class, "sInstance", null);
            ReflectionHelpers.setStaticField(TCPService.class, "isInit", false);
            ReflectionHelpers.setStaticField(VideoCallManager.class, "instance", null);
            VideoCallManager.getInstance();
            Robolectric.buildActivity(FeedBackActivity.class).setup();

            String online = Host.sent(data.getRoot(), "tcp <- type 123");
            assertTrue(online, online.contains("online") && online.contains("s-7") && online.contains(MapFamily.CHILD));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }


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
