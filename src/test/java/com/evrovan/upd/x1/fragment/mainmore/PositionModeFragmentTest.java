package com.evrovan.upd.x1.fragment.mainmore;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrovan.upd.x1.PositionModeBean;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BasePageFragActivity;
import com.evrovan.upd.x1.activity.MapFamily;
import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PositionModeFragmentTest {

    /** The work mode page lists the watch's modes (kept from the last answer) in their order, the mode in use checked. */
    @Test
    public void listsTheModesInOrderWithTheCurrentOneChecked() {
        Application app = Host.start();
        MapFamily.signIn();
        SaveOrReadUtil.savePositionMode(app, new Gson().fromJson("{\"mode\":2,\"geo_configs\":["
                + "{\"title\":\"Power saving\",\"description\":\"Every hour\",\"value\":3,\"index\":3},"
                + "{\"title\":\"Precise\",\"description\":\"Every 10 minutes\",\"value\":1,\"index\":1},"
                + "{\"title\":\"Normal\",\"description\":\"Every 30 minutes\",\"value\":2,\"index\":2}]}", PositionModeBean.class));
        Bundle args = new Bundle();
        args.putString("userid", MapFamily.CHILD);
        Intent intent = new Intent().putExtra("BUNDLE_KEY_NAME", "poimode").putExtra("BUNDLE_KEY_ARGS", args);

        BasePageFragActivity activity = Robolectric.buildActivity(BasePageFragActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.rv_list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(3, list.getChildCount());
        String[] titles = {"Precise", "Normal", "Power saving"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_poi_mode_title)).getText().toString());
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_poi_mode).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.rl_empty_loading).getVisibility());
    }

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** A mode tapped is sent, and its row then shows the check mark, a picture the user sees. */
    @Test
    public void aTappedModeIsSentAndMarked() throws Exception {
        Host.answer(data.getRoot(), "geo/config/get.do", "{\"code\":200,\"data\":{\"mode\":2,\"geo_configs\":["
                + "{\"title\":\"Normal\",\"value\":2,\"index\":1},{\"title\":\"Power saving\",\"value\":3,\"index\":2}]}}");
        Host.answer(data.getRoot(), "geo/config/set.do", "{\"code\":200}");
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            MapFamily.signIn();
            Bundle args = new Bundle();
            args.putString("userid", MapFamily.CHILD);
            View root = Host.openPage("poimode", args).getWindow().getDecorView();
            View row = (View) Finger.showingSoon(root, "Power saving").getParent();
            Finger.tap(row);
            assertTrue(Host.sent(data.getRoot(), "/geo/config/set.do").contains("mode=3"));
            for (int i = 0; i < 50 && !row.findViewById(R.id.iv_poi_mode).isShown(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            View mark = row.findViewById(R.id.iv_poi_mode);
            assertTrue(mark.isShown() && mark.getWidth() > 0 && mark.getHeight() > 0);
        } finally {
            server.destroy();
        }
    }
}
