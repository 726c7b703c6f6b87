package com.evrovan.upd.x1.fragment.cloudalbum;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.CloudAlbumActivity;
import com.evrovan.upd.x1.activity.GalleryViewActivity;
import com.evrovan.upd.x1.bean.TimoFeatureSupportBean;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudAlbumGridFragmentTest {

    static final String ALBUM = "{\"switch\":1,\"has_more\":0,\"medias\":["
            + "{\"type\":\"image\",\"tiny_url\":\"http://127.0.0.1/t1.jpg\",\"large_url\":\"http://127.0.0.1/l1.jpg\",\"id\":\"1\",\"time\":2},"
            + "{\"type\":\"image\",\"tiny_url\":\"http://127.0.0.1/t2.jpg\",\"large_url\":\"http://127.0.0.1/l2.jpg\",\"id\":\"2\",\"time\":1}]}";

    /** The cached photos fill the grid; tapping one opens the photo viewer. */
    @Test
    public void cachedPhotosFillTheGridAndOpenTheViewer() {
        Host.start();
        TimoFeatureSupportBean support = new TimoFeatureSupportBean(); // as the server sends for a watch with the album
        support.setCloud_image(1);
        LocalVariable.getInstance().saveTimoFeatureSupport("7", support);
        LocalVariable.getInstance().setBabyCloudAlbum("7", ALBUM);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudAlbumActivity.class).putExtra("baby_id", "7");
        CloudAlbumActivity activity = Robolectric.buildActivity(CloudAlbumActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CloudAlbumGridFragment grid = activity.getCloudAlbumGridFrag();
        assertEquals(2, grid.mAdapter.getCount());

        Finger.tap(((ViewGroup) activity.findViewById(R.id.gridView_cloudAlbum)).getChildAt(0).findViewById(R.id.image));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryViewActivity.class.getName(), next.getComponent().getClassName());
    }
}
