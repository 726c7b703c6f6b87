package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.cut.VideoCutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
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

    /** The phone's videos are listed by folder with their length; a video tapped in its folder opens the cutter with it. */
    @Test
    public void aVideoOfItsFolderOpensTheCutter() throws Exception {
        System.setProperty("phone.data", "stubs/backend/example"); // its photos/ hold walk.mp4, 3 s
        try {
            shadowOf(Host.start()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            VideoChooseActivity activity = Robolectric.buildActivity(VideoChooseActivity.class).setup().get();
            for (int i = 0; i < 50 && activity.findViewById(R.id.list) == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Finger.tap(activity.findViewById(R.id.list), "photos");
            for (int i = 0; i < 50 && activity.findViewById(R.id.tv_time) == null; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals("00:03", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
            Finger.tap(activity.findViewById(R.id.image));

            Intent cut = shadowOf(activity).getNextStartedActivity();
            assertEquals(VideoCutActivity.class.getName(), cut.getComponent().getClassName());
            assertEquals(new File("stubs/backend/example/photos/walk.mp4").getAbsolutePath(), cut.getStringExtra("Path"));
        } finally {
            System.clearProperty("phone.data");
        }
    }
}
