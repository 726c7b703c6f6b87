package com.evrovan.upd.x1.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.LocationActivity;
import com.evrovan.upd.x1.activity.MapFamily;
import com.evrovan.upd.x1.host.Host;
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
public class LocationDataManagerTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /** A watch unbound while the location screen is open leaves the map at the next 10 s round of the timer (its
     *  loop threw ConcurrentModificationException: it removed the watch from the list it walked). */
    @Test
    public void aWatchUnboundWhileOpenLeavesTheMap() throws Exception {
        File answer = new File(data.getRoot(), "geo/sync.do");
        answer.getParentFile().mkdirs();
        Files.copy(new File("stubs/backend/example/single/geo/sync.do").toPath(), answer.toPath());
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            MapFamily.signIn();
            ActivityController<LocationActivity> screen = Robolectric.buildActivity(LocationActivity.class,
                    new Intent().putExtra("user_id", MapFamily.CHILD)).setup();
            MapView map = (MapView) ((ViewGroup) screen.get().findViewById(R.id.layout_map)).getChildAt(0);
            Host.sent(data.getRoot(), "/geo/sync.do");
            for (int i = 0; i < 50 && markersAtTheWatch(map) == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(1, markersAtTheWatch(map));

            Constants.aui.members.get(0).binded = "0";
            for (int i = 0; i < 120 && markersAtTheWatch(map) == 1; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertEquals(0, markersAtTheWatch(map));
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
