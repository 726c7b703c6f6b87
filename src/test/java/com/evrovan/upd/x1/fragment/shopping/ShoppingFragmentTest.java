package com.evrovan.upd.x1.fragment.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.YouzanClientActivity;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShoppingFragmentTest {

    /** The shopping tab of home: with the tag list unreachable it builds no tabs or pages; its cart button opens the shop's cart. */
    @Test
    public void shoppingTabOpensTheCart() {
        Host.start();
        System.loadLibrary("map"); // the watch tab's map engine, which the app loads as it starts (AppContext)
        LocalVariable.getInstance().setToken("tok");
        LocalVariable.getInstance().saveStrSP("Permission", "2");
        LocalVariable.getInstance().saveShowGuide2(true); // the tab guides were seen before
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TabHost tabs = activity.findViewById(android.R.id.tabhost);
        Finger.tap(activity.findViewById(R.id.indicator_shopping));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(HomeActivity.TAG_FRAGMENT_SHOPPING, tabs.getCurrentTabTag());
        Fragment shopping = activity.getSupportFragmentManager().findFragmentByTag(HomeActivity.TAG_FRAGMENT_SHOPPING);
        assertTrue(shopping instanceof ShoppingFragment && shopping.isResumed());
        // eshop/youzan/tags.do failed: no tag, so no tab and no page
        assertEquals(0, ((TabLayout) shopping.getView().findViewById(R.id.tl_tab)).getTabCount());
        assertNull(((ViewPager) shopping.getView().findViewById(R.id.shopping_viewpager)).getAdapter());

        Finger.tap(shopping.getView().findViewById(R.id.iv_shopcar));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(YouzanClientActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(YouzanClientActivity.TRADECART_URL, next.getStringExtra("url"));
        assertEquals("购物车", next.getStringExtra("title"));
    }
}
