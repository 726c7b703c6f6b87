package com.evrovan.upd.x1.fragment.news;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewsTabFragmentTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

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

    /** The server's channels become tabs and the first channel's news show as rows of the page shown, though
     * both the ads and the channels answer (each rebuilds the pages). */
    @Test
    public void firstChannelShowsItsNews() throws Exception {
        Host.answer(data.getRoot(), "kankan/config.do", "{\"code\":200,\"data\":{\"kankan_config\":["
                + "{\"idx\":0,\"display_name\":\"Hot\",\"request_name\":\"hot\"},"
                + "{\"idx\":1,\"display_name\":\"Tech\",\"request_name\":\"tech\"}]}}");
        Host.answer(data.getRoot(), "kankan/adlist.do", "{\"code\":200,\"data\":{\"ad_list\":[]}}");
        Host.answer(data.getRoot(), "discover_agent/getlist", "{\"url_infos\":[{\"doc_id\":\"n1\",\"title\":\"Science fair opens\","
                + "\"type\":\"hot\"},{\"doc_id\":\"n2\",\"title\":\"Sports day\",\"type\":\"hot\"}]}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsTabFragment()).commitNow();
            Host.sent(data.getRoot(), "/discover_agent/getlist");
            ViewPager pages = activity.findViewById(R.id.vp_content);
            Finger.showingSoon(pages, "Sports day");

            assertEquals("Hot", ((TextView) ((TabLayout) activity.findViewById(R.id.tl_tab)).getTabAt(0)
                    .getCustomView().findViewById(R.id.tv_tab_name)).getText().toString());
            assertNotNull(Finger.showing(pages, "Science fair opens"));
            assertNotNull(Finger.showing(pages, "Sports day"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The server's channel list is shorter than the cached one: the pages are rebuilt for it and the old pages go. */
    @Test
    public void fewerChannelsRebuildThePages() throws Exception {
        Host.answer(data.getRoot(), "kankan/config.do", "{\"code\":200,\"data\":{\"kankan_config\":["
                + "{\"idx\":0,\"display_name\":\"Hot\",\"request_name\":\"hot\"}]}}");
        Host.answer(data.getRoot(), "kankan/adlist.do", "{\"code\":200,\"data\":{\"ad_list\":[]}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            RuntimeEnvironment.getApplication().getSharedPreferences("com.evrovan.upd.x1", Context.MODE_PRIVATE).edit()
                    .putString(NewsTabFragment.KEY_TAB_INFO, "{\"code\":0,\"data\":{\"kankan_config\":["
                            + "{\"idx\":0,\"display_name\":\"Hot\",\"request_name\":\"hot\"},"
                            + "{\"idx\":1,\"display_name\":\"Tech\",\"request_name\":\"tech\"},"
                            + "{\"idx\":2,\"display_name\":\"Art\",\"request_name\":\"art\"}]}}").commit();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsTabFragment()).commitNow();
            TabLayout tabs = activity.findViewById(R.id.tl_tab);
            assertEquals(3, tabs.getTabCount());
            Host.sent(data.getRoot(), "/kankan/config.do");
            for (int i = 0; i < 50 && tabs.getTabCount() != 1; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

            assertEquals(1, tabs.getTabCount());
            int pages = 0;
            for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof NewsTabContentFragment) {
                    pages++;
                }
            }
            assertEquals(1, pages);
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
