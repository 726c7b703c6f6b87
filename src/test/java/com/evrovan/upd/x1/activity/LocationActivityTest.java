package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.maptrace.MapTraceActivity;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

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

    /** The watch's location from the server shows its address and its marker on the map, and a refresh keeps them. */
    @Test
    public void showsTheWatchsAddressAndMarkerThroughARefresh() throws Exception {
        File answer = new File(data.getRoot(), "geo/sync.do");
        answer.getParentFile().mkdirs();
        Files.copy(new File("stubs/backend/example/single/geo/sync.do").toPath(), answer.toPath());
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            MapFamily.signIn();
            ActivityController<LocationActivity> screen = Robolectric.buildActivity(LocationActivity.class,
                    new Intent().putExtra("user_id", MapFamily.CHILD)).setup();
            LocationActivity activity = screen.get();
            Host.sent(data.getRoot(), "/geo/sync.do");
            TextView address = activity.findViewById(R.id.tv_location_time_location);
            for (int i = 0; i < 50 && !address.getText().toString().contains("1 Example Road"); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertTrue(address.getText().toString(), address.getText().toString().contains("1 Example Road, Beijing"));
            MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.layout_map)).getChildAt(0);
            assertEquals(1, markersAtTheWatch(map));

            Finger.tap(activity.findViewById(R.id.layout_location_refresh));
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertFalse(activity.isFinishing());
            assertEquals(1, markersAtTheWatch(map));
            screen.pause().stop().destroy();
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The markers at the example watch's place (39.9087, 116.3975, shifted to the map's coordinates). */
    private static int markersAtTheWatch(MapView map) {
        int count = 0;
        for (Marker marker : map.getMap().getMarkers()) {
            if (Math.abs(marker.getPosition().latitude - 39.91) < 0.01 && Math.abs(marker.getPosition().longitude - 116.40) < 0.01) {
                count++;
            }
        }
        return count;
    }
}
