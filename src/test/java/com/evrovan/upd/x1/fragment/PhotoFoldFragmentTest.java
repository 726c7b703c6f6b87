package com.evrovan.upd.x1.fragment;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.PhotoChooseActivity;
import com.evrovan.upd.x1.gallery.ImageBucket;
import com.evrovan.upd.x1.gallery.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhotoFoldFragmentTest {

    static PhotoChooseActivity chooseWithFold(ArrayList<ImageItem> preselected) {
        Host.start();
        ImageBucket camera = new ImageBucket();
        camera.id = "1";
        camera.bucketName = "Camera";
        camera.count = 1;
        camera.imageList = new ArrayList<>();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoChooseActivity.class)
                .putExtra(PhotoChooseActivity.EXTRA_IMAGE_LIST, preselected);
        PhotoChooseActivity activity = Robolectric.buildActivity(PhotoChooseActivity.class, intent).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.photo_container,
                PhotoFoldFragment.newInstance(Collections.singletonList(camera), false), "fold_tag").commitNow();
        ListView albums = activity.findViewById(R.id.list);
        Finger.tapItem(albums, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The albums are listed; tapping one opens its photo grid (back returns to the albums). */
    @Test
    public void tappingAnAlbumOpensItsGrid() {
        PhotoChooseActivity activity = chooseWithFold(new ArrayList<ImageItem>());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("grid_tag"));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
