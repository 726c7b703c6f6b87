package com.evrovan.upd.x1.activity;

import static org.junit.Assert.assertEquals;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    /** The story tab's download screen shows its downloads page: "download manage" title and, with nothing downloaded, the empty view. */
    @Test
    public void showsTheDownloadManagePage() {
        Host.start();
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.download_manage),
                ((TextView) activity.findViewById(R.id.activity_base_title_tv)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_empty).getVisibility());
    }
}
