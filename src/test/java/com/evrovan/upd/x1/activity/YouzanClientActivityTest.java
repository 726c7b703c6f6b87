package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YouzanClientActivityTest {

    /** A goods-detail link opens the shop's detail page with the item and tab, and leaves the web screen. */
    @Test
    public void goodsDetailLinkOpensTheDetailPage() {
        Host.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouzanClientActivity.class)
                .putExtra("url", "timo://eshopdetail?itemid=15&tabname=toys");
        YouzanClientActivity activity = Robolectric.buildActivity(YouzanClientActivity.class, intent).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BasePageFragActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shoppingdetail", next.getStringExtra("BUNDLE_KEY_NAME"));
        assertEquals(15, next.getBundleExtra("BUNDLE_KEY_ARGS").getInt("itemid"));
        assertEquals("toys", next.getBundleExtra("BUNDLE_KEY_ARGS").getString("TabName"));
        assertTrue(activity.isFinishing());
    }

    /** Opened as a goods page's 客服 opens it, the page shows that title in its own title bar. */
    @Test
    public void customerServiceShowsItsTitle() {
        Host.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YouzanClientActivity.class)
                .putExtra("title", "客服").putExtra("url", YouzanClientActivity.CUSTOMMER_SERVICE + "a1");
        YouzanClientActivity activity = Robolectric.buildActivity(YouzanClientActivity.class, intent).setup().get();

        assertNotNull(Finger.showing(activity.getWindow().getDecorView(), "客服"));
    }
}
