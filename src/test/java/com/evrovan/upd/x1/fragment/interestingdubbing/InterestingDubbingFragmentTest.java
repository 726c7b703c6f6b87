package com.evrovan.upd.x1.fragment.interestingdubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.health_sport.Family;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InterestingDubbingFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** The dubbing page of a child opens with its title. */
    @Test
    public void opens() throws Exception {
        Family.startApp();
        Bundle args = new Bundle();
        args.putString("user_id", Family.CHILD);
        args.putInt("dubbing_switch", 1);
        BasePageFragActivity activity = Host.openPage("interestingdubbing", args);
        assertEquals("糖猫趣配音", ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
    }

    /** The user leaves the dubbing page before the server answers its scores; the late answer fills nothing and the app runs on. */
    @Test
    public void aReplyAfterLeavingFillsNothing() throws Exception {
        Host.answer(data.getRoot(), "dubbing/get.do", "{\"code\":200,\"data\":{\"achieve\":{\"flowers\":3,\"today_score\":80,"
                + "\"top_score\":95,\"days\":5},\"all_rank\":{\"today\":{\"ranks\":[],\"self\":{}},\"week\":{\"ranks\":[],\"self\":{}}},\"records\":[]}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Family.startApp();
            Bundle args = new Bundle();
            args.putString("user_id", Family.CHILD);
            signal(server, "STOP"); // the server is slow to answer
            ActivityController<BasePageFragActivity> page = Robolectric.buildActivity(BasePageFragActivity.class, new Intent()
                    .putExtra("BUNDLE_KEY_NAME", "interestingdubbing").putExtra("BUNDLE_KEY_ARGS", args)).setup();
            Finger.tap(page.get().findViewById(R.id.activity_base_title_left_iv));
            assertTrue(page.get().isFinishing());
            page.pause().stop().destroy();
            signal(server, "CONT");
            Host.sent(data.getRoot(), "/dubbing/get.do");
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertFalse("the app crashed", ShadowProcess.wasKilled(android.os.Process.myPid()));
        } finally {
            signal(server, "CONT");
            server.destroy();
            server.waitFor();
        }
    }

    private static void signal(Process process, String signal) throws Exception {
        new ProcessBuilder("sh", "-c", "kill -" + signal + " " + process.pid()).start().waitFor();
    }
}
