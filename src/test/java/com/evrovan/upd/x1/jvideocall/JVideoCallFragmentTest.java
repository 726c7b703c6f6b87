package com.evrovan.upd.x1.jvideocall;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.MapFamily;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.videocall.VideoCallActivity;
import com.evrovan.upd.x1.videocall.base.CallDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The Juphoon call page of the call screen. */
@RunWith(RobolectricTestRunner.class)
public class JVideoCallFragmentTest {

    private static VideoCallActivity callOut() {
        Application app = Host.start();
        LocalVariable.getInstance().saveStrSP("udid", "0a1b2c3d4e5f");
        MapFamily.signIn();
        LocalVariable.getInstance().setPolicyConfirm();
        // signed in, the first screen starts the app's TCP connection (one a process; this JVM keeps the last test's)
        ReflectionHelpers.setStaticField(TCPService.class, "sInstance", null);
        ReflectionHelpers.setStaticField(TCPService.class, "isInit", false);
        // the Juphoon call SDK, as AppContext.initSDK starts it once a process when the policy was agreed
        ReflectionHelpers.setStaticField(JCManager.class, "instance", null);
        JCManager.INSTANCE.get().initialize(app);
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
}
