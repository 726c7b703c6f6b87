package com.evrovan.upd.x1.fragment.news;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.utils.LocalVariable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsTabContentFragmentTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** Shown to the user, a channel page starts loading its news: spinner up, list hidden until they come. */
    @Test
    public void loadsWhenShown() {
        Host.start();
        LocalVariable.getInstance().saveStrSP("udid", "phone-1"); // the id an earlier start saved
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NewsTabContentFragment page = NewsTabContentFragment.newInstance("hot", new ArrayList<>());
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());

        assertEquals(View.GONE, activity.findViewById(R.id.listview).getVisibility());
    }

    /** A news item in the three-picture style that comes with one picture is listed. */
    @Test
    public void listsAnItemWithOnePicture() throws Exception {
        Host.answer(data.getRoot(), "discover_agent/getlist", "{\"url_infos\":[{\"doc_id\":\"n1\",\"gid\":1,"
                + "\"title\":\"Sports day\",\"type\":\"hot\",\"style\":\"three\",\"source\":\"News\","
                + "\"publish_time\":1765870000000,\"images\":[{\"url\":\"http://127.0.0.1/p1.jpg\"}]}]}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            LocalVariable.getInstance().saveStrSP("udid", "phone-1");
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            NewsTabContentFragment page = NewsTabContentFragment.newInstance("hot", new ArrayList<>());
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
            page.setUserVisibleHint(true);
            View root = activity.getWindow().getDecorView();
            assertNotNull(Finger.showingSoon(root, "Sports day"));
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
