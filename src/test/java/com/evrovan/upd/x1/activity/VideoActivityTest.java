package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /** The player loads the given video; once it is ready it plays and the play button works; tapping it pauses. */
    @Test
    public void playsTheVideoOnceReadyAndPausesOnTap() throws Exception {
        Host.start();
        String path = "/sdcard/DCIM/clip.mp4";
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                new Intent().putExtra("Path", path).putExtra("pageFrom", 1)).setup().get();
        VideoView video = activity.findViewById(R.id.vv);
        ShadowVideoView player = shadowOf(video);
        for (int i = 0; i < 50 && player.getVideoURIString() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(path, player.getVideoURIString());
        View play = activity.findViewById(R.id.iv_play);
        assertFalse(play.isEnabled());

        player.getOnPreparedListener().onPrepared(null);
        assertTrue(play.isEnabled());
        assertTrue(video.isPlaying());
        Finger.tap(play);
        assertFalse(video.isPlaying());
    }
}
