package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhotoChooseActivityTest {

    /** Once the album scan answers, the spinner goes and the album (fold) list is shown. */
    @Test
    public void showsTheAlbumListAfterTheScan() throws Exception {
        Host.start();
        PhotoChooseActivity activity = Robolectric.buildActivity(PhotoChooseActivity.class).setup().get();
        for (int i = 0; i < 50 && activity.findViewById(R.id.view_loading).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.view_loading).getVisibility());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("fold_tag"));
    }
}
