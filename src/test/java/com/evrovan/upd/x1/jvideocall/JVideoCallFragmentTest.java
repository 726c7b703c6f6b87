package com.evrovan.upd.x1.jvideocall;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.FeedBackActivity;
import com.evrovan.upd.x1.activity.MapFamily;
import com.evrovan.upd.x1.bus.RxBus;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.videocall.VideoCallActivity;
import com.evrovan.upd.x1.videocall.utils.VideoCallUtils;
import com.evrovan.upd.x1.videocall.base.CallDirection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The Juphoon call page of the call screen. */
@RunWith(RobolectricTestRunner.class)
public class JVideoCallFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private static Application signedIn() {
        ReflectionHelpers.setStaticField(RxBus.class, "defaultInstance", null); // a process's own event bus, without the last test's screens on it
        Application app = Host.start();
        LocalVariable.getInstance().saveStrSP("udid", "0a1b2c3d4e5f");
        MapFamily.signIn();
        LocalVariable.getInstance().setPolicyConfirm();
        // signed in, the first screen starts the app's TCP connection (one a process; this JVM keeps the last test's)
        ReflectionHelpers.setStaticField(TCPService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(TCPService.class, "isInit", false);
        VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.Idle); // no call on, as a process starts
        // the Juphoon call SDK, as AppContext.initSDK starts it once a process when the policy was agreed
        ReflectionHelpers.setStaticField(JCManager.class, "instance", null);
        JCManager.INSTANCE.get().initialize(app);
        return app;
    }

    private static VideoCallActivity callOut() {
        Application app = signedIn();
        VideoCallActivity activity = Robolectric.buildActivity(VideoCallActivity.class,
                VideoCallActivity.getJufengVideoCallActivity(app, CallDirection.CallOut.getValue(), 10001L, 2,
                        "Tom", "", MapFamily.CHILD)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private static View page(VideoCallActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(VideoCallActivity.FRAGMENT_VIDEOCALL).getView();
    }

    /** Calling out: the page shows whom it calls and that it is calling. */
    @Test
    public void callingOutShowsTheCalleeAndCalling() {
        VideoCallActivity activity = callOut();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(VideoCallActivity.FRAGMENT_VIDEOCALL) instanceof JVideoCallFragment);
        assertEquals("Tom", ((TextView) page(activity).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("正在呼叫", ((TextView) page(activity).findViewById(R.id.tv_connect_status)).getText().toString());
    }

    /** The watch calls over TCP and, told the app is ready, dials: the call screen the app opens (the stand-in server runs). */
    private VideoCallActivity callFromTheWatch() throws Exception {
        Host.answer(data.getRoot(), "push/123-call.json", "{\"sub_type\":34,\"data\":{\"type\":\"apply\",\"localSession\":\"s-7\","
                + "\"data\":{\"from_user_id\":" + MapFamily.CHILD + ",\"source\":\"online\",\"password\":\"pw\"}}}");
        Host.watchesDial(data.getRoot());
        Application app = signedIn();
        Robolectric.buildActivity(FeedBackActivity.class).setup();
        Intent call = null;
        for (int i = 0; i < 100 && call == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            call = shadowOf(app).getNextStartedActivity();
            call = call == null || call.getComponent().getClassName().equals(VideoCallActivity.class.getName()) ? call : null;
        }
        VideoCallActivity activity = Robolectric.buildActivity(VideoCallActivity.class, call).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /** A call from the watch: the call screen opens, accept answers, hang-up ends. */
    @Test
    public void aCallFromTheWatchIsAcceptedAndHungUp() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            VideoCallActivity activity = callFromTheWatch();
            assertEquals("邀请您进行视频通话", ((TextView) page(activity).findViewById(R.id.tv_connect_status)).getText().toString());

            Finger.tap(page(activity).findViewById(R.id.btn_accept));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertTrue(page(activity).findViewById(R.id.tv_chatSpendTime).isShown());
            assertFalse(page(activity).findViewById(R.id.btn_accept).isShown());

            Finger.tap(page(activity).findViewById(R.id.btn_hangeup));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals("通话结束", ((TextView) page(activity).findViewById(R.id.tv_connect_status)).getText().toString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The app's hang-up (TCP hungup_endcall) to the user id, once the stand-in server has logged it (up to 10 s). */
    private String hungUpTo(String userId) throws Exception {
        File log = new File(data.getRoot(), "requests.log");
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (String line : Files.readAllLines(log.toPath(), StandardCharsets.UTF_8)) {
                if (line.contains(" tcp <- type 123 ") && line.contains("hungup_endcall") && line.contains("[" + userId + "]")) {
                    return line;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no hungup_endcall to " + userId);
    }

    /** Another user's call that comes in during a call is turned down as busy, and hanging up the call still tells the watch. */
    @Test
    public void aSecondCallDuringACallIsTurnedDownAndHangUpStillTellsTheWatch() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            VideoCallActivity activity = callFromTheWatch();
            Finger.tap(page(activity).findViewById(R.id.btn_accept));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Host.answer(data.getRoot(), "push/123-call2.json", "{\"sub_type\":34,\"data\":{\"type\":\"apply\",\"localSession\":\"s-8\","
                    + "\"data\":{\"from_user_id\":10002,\"source\":\"online\",\"password\":\"pw\"}}}");
            assertTrue(hungUpTo("10002").contains("s-8"));

            Finger.tap(page(activity).findViewById(R.id.btn_hangeup));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals("通话结束", ((TextView) page(activity).findViewById(R.id.tv_connect_status)).getText().toString());
            hungUpTo(MapFamily.CHILD);
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The watch unbound during the call (TCP 28, its user_id quoted): the app hangs up, tells the watch and says why. */
    @Test
    public void anUnbindWithAQuotedUserIdDuringACallHangsUp() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            VideoCallActivity activity = callFromTheWatch();
            Finger.tap(page(activity).findViewById(R.id.btn_accept));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            Host.answer(data.getRoot(), "push/28-unbind.json", "{\"user_id\":\"" + MapFamily.CHILD + "\"}");
            hungUpTo(MapFamily.CHILD);
            for (int i = 0; i < 30 && !(activity.getSupportFragmentManager().findFragmentByTag(VideoCallActivity.FRAGMENT_VIDEOCALL)
                    instanceof JVideoCallHungupFragment); i++) { // the hang-up page comes a moment later
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals("糖猫被解绑,通话结束", ((TextView) page(activity).findViewById(R.id.tv_connect_status)).getText().toString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** A tick of the call's timer that comes after hang-up has taken the call page's view away does nothing. */
    @Test
    public void aTimerTickAfterTheCallPageIsGoneDoesNothing() throws Exception {
        Process server = Host.startServer(data.getRoot());
        try {
            VideoCallActivity activity = callFromTheWatch();
            Finger.tap(page(activity).findViewById(R.id.btn_accept));
            // the hang-up page takes a second to put in place of the call page; the timer ticks meanwhile
            activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewDestroyed(FragmentManager manager, Fragment fragment) {
                    try {
                        Thread.sleep(1100);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }, false);
            Finger.tap(page(activity).findViewById(R.id.btn_hangeup));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals("通话结束", ((TextView) page(activity).findViewById(R.id.tv_connect_status)).getText().toString());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
