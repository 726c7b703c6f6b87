package com.evrovan.upd.x1.fragment.news;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTabFragmentTest {

    /** The news tab shows the cached channel list as tabs, one news page each. */
    @Test
    public void cachedChannelsBecomeTabsWithPages() {
        Host.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.evrovan.upd.x1", Context.MODE_PRIVATE).edit()
                .putString(NewsTabFragment.KEY_TAB_INFO, "{\"code\":0,\"data\":{\"kankan_config\":["
                        + "{\"idx\":0,\"display_name\":\"Hot\",\"request_name\":\"hot\"},"
                        + "{\"idx\":1,\"display_name\":\"Tech\",\"request_name\":\"tech\"}]}}").commit();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsTabFragment()).commitNow();

        TabLayout tabs = activity.findViewById(R.id.tl_tab);
        assertEquals(2, tabs.getTabCount());
        ViewPager pages = activity.findViewById(R.id.vp_content);
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(((FragmentPagerAdapter) pages.getAdapter()).getItem(1) instanceof NewsTabContentFragment);
    }
}
