package com.evrovan.upd.x1.fragment;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.FlowBean;
import com.evrovan.upd.x1.dataManager.FlowDataManager;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlowMoreFragmentTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** The child's timeline page binds its players (SimpleMusicService, MusicService) and shows its timeline list. */
    @Test
    public void opensWithTheTimelineList() {
        Host.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FlowMoreFragment.getInstance("7")).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView timeline = activity.findViewById(R.id.flow_listview);
        assertNotNull(timeline.getAdapter());
    }

    /**
     * The cached timeline shows first (a square sport picture, shown whole); the server's newer entry
     * (a 400x100 picture) is bound into the same laid-out row, whose picture frame then takes the new
     * ratio: at most a quarter of the row's width high.
     */
    @Test
    public void aRowsPictureFrameFollowsTheRatioOfTheServersNewerPicture() throws Exception {
        Host.answer(data.getRoot(), "social/dynamic/list.do", "{\"code\":200,\"data\":{\"dynamics\":[{\"id\":2,\"type\":10,"
                + "\"content\":\"跑了2000步\",\"stamp\":" + System.currentTimeMillis() + ",\"config\":\"{\\\"w\\\":400,\\\"h\\\":100,\\\"img\\\":\\\"\\\"}\"}]}}");
        Process server = Host.startServer(data.getRoot());
        try {
            Application app = Host.start();
            FlowBean<Object> cached = new FlowBean<>();
            cached.id = 1;
            cached.type = FlowBean.TYPE_SPORT;
            cached.content = "跑了1000步";
            cached.stamp = System.currentTimeMillis() - 60_000;
            cached.config = "{\"w\":100,\"h\":100,\"img\":\"\"}";
            cached.convert(new Gson());
            List<FlowBean<?>> timeline = new ArrayList<>();
            timeline.add(cached);
            FlowDataManager.saveTimeLineData(app, "7", timeline);

            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, FlowMoreFragment.getInstance("7")).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("跑了1000步", ((TextView) activity.findViewById(R.id.flow_tv)).getText().toString());
            View frame = activity.findViewById(R.id.flow_img_lay);
            assertEquals(activity.findViewById(R.id.flow_img).getHeight(), frame.getHeight());

            Host.sent(data.getRoot(), "/social/dynamic/list.do");
            for (int i = 0; i < 50 && !"跑了2000步".equals(((TextView) activity.findViewById(R.id.flow_tv)).getText().toString()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals("跑了2000步", ((TextView) activity.findViewById(R.id.flow_tv)).getText().toString());
            frame = activity.findViewById(R.id.flow_img_lay);
            assertEquals((int) (((View) frame.getParent()).getWidth() * 0.25), frame.getHeight());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }
}
