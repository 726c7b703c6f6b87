package com.evrovan.upd.x1.cut;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {

    /**
     * "OK" stays off until the video is ready; on a machine with no ffmpeg (this host) the "device not
     * supported" dialog stands over the screen and its OK leaves.
     */
    @Test
    public void okWaitsForTheVideoAndTheUnsupportedDialogLeaves() {
        Host.start();
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCutActivity.class)
                .putExtra("Path", video.getAbsolutePath());
        VideoCutActivity activity = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.tv_ok).isEnabled());

        AlertDialog unsupported = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(unsupported.isShowing());
        Finger.tap(unsupported.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }
}
