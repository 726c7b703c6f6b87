package com.evrovan.upd.x1.cut;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.PublishActivity;
import com.evrovan.upd.x1.gallery.VideoAlbumHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {

    /** Once the video is ready, OK cuts it (the machine's ffmpeg) and the publish page gets the cut, as long as the video. */
    @Test
    public void okCutsTheVideoForThePublishPage() throws Exception {
        Host.start();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.copy(Paths.get("stubs/backend/example/photos/walk.mp4"), video.toPath(), StandardCopyOption.REPLACE_EXISTING); // 3 s
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class)
                .putExtra("Path", video.getAbsolutePath());
        VideoCutActivity activity = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the screen shown gets window focus (the host's WindowFocus)
        Finger.tap(activity.findViewById(R.id.tv_ok));

        Intent publish = null;
        for (int i = 0; i < 100 && publish == null; i++) { // ffmpeg's run
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            publish = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals(3, VideoAlbumHelper.getHelper().getPlayTime(publish.getStringArrayListExtra("uri").get(0)));
    }
}
