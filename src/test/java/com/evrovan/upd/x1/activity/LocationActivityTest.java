package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.maptrace.MapTraceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /** The location screen shows the chosen child; "history trace" opens the trace of that child. */
    @Test
    public void showsTheChildAndOpensItsTrace() {
        Host.start();
        MapFamily.signIn();
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class,
                new Intent().putExtra("user_id", MapFamily.CHILD)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Tom", ((TextView) activity.findViewById(R.id.tv_map_current_username)).getText().toString());

        shadowOf(activity).clearNextStartedActivities();
        Finger.tap(activity.findViewById(R.id.tv_location_track));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapTraceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MapFamily.CHILD, next.getStringExtra("currentUserId"));
    }
}
