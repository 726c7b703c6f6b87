package com.evrovan.upd.x1.fragment;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.music.SimpleMusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowMoreFragmentTest {

    private static void bind(Application app, Class<? extends Service> service) {
        Intent intent = new Intent(app, service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, service),
                Robolectric.buildService(service, intent).create().get().onBind(intent));
    }

    /** Once the players are bound, the child's timeline page shows its timeline list. */
    @Test
    public void opensWithTheTimelineList() {
        Application app = Host.start();
        bind(app, SimpleMusicService.class);
        bind(app, MusicService.class);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FlowMoreFragment.getInstance("7")).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView timeline = activity.findViewById(R.id.flow_listview);
        assertNotNull(timeline.getAdapter());
    }
}
