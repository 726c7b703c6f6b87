package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evrovan.upd.x1.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Recording, stopped by the same button, goes to the publish page with the video the camera filmed. */
    @Test
    public void aRecordingGoesToThePublishPage() throws Exception {
        Path filmed = Files.copy(Paths.get("stubs/backend/example/photos/walk.mp4"), data.getRoot().toPath().resolve("camera.mp4"));
        System.setProperty("phone.data", data.getRoot().getPath()); // the camera films DATA/camera.mp4
        try {
            shadowOf(Host.start()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            RecordActivity activity = Robolectric.buildActivity(RecordActivity.class).setup().get();
            View record = activity.findViewById(R.id.iv_record);
            Finger.tap(record);
            for (int i = 0; i < 30 && !record.isEnabled(); i++) { // the button comes back after the first second
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Finger.tap(record);

            Intent publish = shadowOf(activity).getNextStartedActivity();
            assertEquals(PublishActivity.class.getName(), publish.getComponent().getClassName());
            assertEquals(PublishActivity.FEED_VIDEO, publish.getIntExtra("Feed_Type", 0));
            assertEquals(Files.size(filmed), new File(publish.getStringArrayListExtra("uri").get(0)).length());
        } finally {
            System.clearProperty("phone.data");
        }
    }
}
