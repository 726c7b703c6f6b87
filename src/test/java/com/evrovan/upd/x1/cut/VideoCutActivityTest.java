package com.evrovan.upd.x1.cut;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {

    /** "OK" stays off until the video is ready; "cancel" leaves. */
    @Test
    public void okWaitsForTheVideoAndCancelLeaves() {
        Host.start();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class)
                .putExtra("Path", video.getAbsolutePath());
        VideoCutActivity activity = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.tv_ok).isEnabled());

        Finger.tap(activity.findViewById(R.id.tv_cancel));
        assertTrue(activity.isFinishing());
    }
}
