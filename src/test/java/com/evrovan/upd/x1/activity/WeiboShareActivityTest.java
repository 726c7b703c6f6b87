package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertTrue;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareActivityTest {

    /** Without the Weibo app the screen says so and closes. */
    @Test
    public void withoutWeiboItTellsAndFinishes() {
        Host.start();
        WeiboShareActivity activity = Robolectric.buildActivity(WeiboShareActivity.class).setup().get();
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.noinstalledsina)));
        assertTrue(activity.isFinishing());
    }
}
