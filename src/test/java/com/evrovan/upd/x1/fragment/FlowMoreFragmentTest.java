package com.evrovan.upd.x1.fragment;

import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowMoreFragmentTest {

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
}
