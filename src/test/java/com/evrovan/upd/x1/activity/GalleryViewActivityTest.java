package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.gallery.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryViewActivityTest {

    /** One dot a picture, no delete icon for a single upload; "finished" hands back the page shown. */
    @Test
    public void showsDotsAndReturnsThePosition() {
        GalleryViewActivity activity = open(2, 1, "/sdcard/p0.jpg", "/sdcard/p1.jpg", "/sdcard/p2.jpg");
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.indicator)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_right).getVisibility());

        Finger.tap(activity.findViewById(R.id.activity_base_title_right_tv));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("CurrentPosition", -1));
        assertTrue(result.getBooleanExtra("Finished", false));
    }

    /** Of two pictures, deleting the second leaves the first shown and the viewer open. */
    @Test
    public void deletingTheSecondOfTwoPicturesKeepsTheFirst() {
        GalleryViewActivity activity = open(1, 1, "/sdcard/p0.jpg", "/sdcard/p1.jpg");

        Finger.tap(activity.findViewById(R.id.iv_right));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.mbtnAgree));

        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewer)).getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    /** A chat's GIF held down keeps the viewer open: lifting the finger after the hold is no tap. */
    @Test
    public void holdingAGifKeepsTheViewerOpen() {
        GalleryViewActivity activity = open(3, 0, "/sdcard/p0.gif");

        Finger.press(((ViewPager) activity.findViewById(R.id.viewer)).getChildAt(0).findViewById(R.id.iv_image_gif));

        assertFalse(activity.isFinishing());
    }

    /** Opens the viewer on these pictures, as the screen of ImageFrom hands them in. */
    private static GalleryViewActivity open(int imageFrom, int currentPosition, String... paths) {
        Host.start();
        List<ImageItem> items = new ArrayList<>();
        for (String path : paths) {
            ImageItem item = new ImageItem();
            item.imagePath = path;
            item.thumbnailPath = path;
            items.add(item);
        }
        GalleryViewActivity.setPaths(items);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryViewActivity.class)
                .putExtra("ImageFrom", imageFrom).putExtra("CurrentPosition", currentPosition)
                .putStringArrayListExtra("SelectItems", new ArrayList<String>());
        return Robolectric.buildActivity(GalleryViewActivity.class, intent).setup().get();
    }
}
