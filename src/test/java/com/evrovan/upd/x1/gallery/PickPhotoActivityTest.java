package com.evrovan.upd.x1.gallery;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PickPhotoActivityTest {

    /** A finished pick from the grid is passed on to the caller and the album list closes. */
    @Test
    public void passesTheGridsPickBack() {
        Host.start();
        PickPhotoActivity activity = Robolectric.buildActivity(PickPhotoActivity.class).setup().get();
        Intent grid = new Intent(activity, ImageGridActivity.class);
        activity.startActivityForResult(grid, PickPhotoActivity.ALBUM_PREVIEW_BACK);
        Intent pick = new Intent().putExtra("finish", true).putExtra("imagelist", "/sdcard/a.jpg");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, pick);

        assertTrue(activity.isFinishing());
        assertEquals("/sdcard/a.jpg", shadowOf(activity).getResultIntent().getStringExtra("imagelist"));
    }
}
