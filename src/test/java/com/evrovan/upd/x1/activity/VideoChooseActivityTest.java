package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoChooseActivityTest {

    /** Once the phone's videos are read the folder list is shown; back closes the chooser. */
    @Test
    public void showsTheVideoFoldersAndBackCloses() throws Exception {
        Host.start();
        VideoChooseActivity activity = Robolectric.buildActivity(VideoChooseActivity.class).setup().get();
        for (int i = 0; i < 50 && activity.getSupportFragmentManager().findFragmentByTag("fold_tag") == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fold_tag"));

        Finger.tap(activity.findViewById(com.evrovan.upd.x1.R.id.activity_base_title_left_iv));
        assertTrue(activity.isFinishing());
    }
}
