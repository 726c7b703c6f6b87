package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.maptrace.MapTraceActivity;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;

import org.junit.After;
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

    /** Signs out, so the next test's app starts without this one's token (and fetches no device list that empties its own). */
    @After
    public void signOut() {
        LocalVariable.getInstance().setToken("");
    }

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

    /** Before the watch has any position, the head row at the bottom of the location screen shows the child's head. */
    @Test
    public void showsTheChildsHeadBeforeItsWatchHasAPosition() {
        Host.start();
        MapFamily.signIn();
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class,
                new Intent().putExtra("user_id", MapFamily.CHILD)).setup().get();
        ViewGroup heads = activity.findViewById(R.id.ll_rush);
        assertEquals(1, heads.getChildCount());
        assertEquals(View.VISIBLE, heads.getChildAt(0).findViewById(R.id.view_select).getVisibility());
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
            assertEquals(1, markersAt(map, 39.91, 116.40));

            Finger.tap(activity.findViewById(R.id.layout_location_refresh));
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            assertFalse(activity.isFinishing());
            assertEquals(1, markersAt(map, 39.91, 116.40));
            screen.pause().stop().destroy();
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** After a refresh that answers the watch's new place (39.93, 116.43; 39.93, 116.44 on the map), its marker is there, no longer at the first, and the accuracy label reads on its pill. */
    @Test
    public void aRefreshMovesTheWatchsMarkerToItsNewPlace() throws Exception {
        Host.answer(data.getRoot(), "geo/sync.do", new String(Files.readAllBytes(new File("stubs/backend/example/single/geo/sync.do").toPath()), "UTF-8"));
        Process server = Host.startServer(data.getRoot());
        try {
            Host.start();
            MapFamily.signIn();
            Constants.aui.deviceBeans.get(0).online = 1; // the refresh is enabled while the watch is online
            LocationActivity activity = Robolectric.buildActivity(LocationActivity.class,
                    new Intent().putExtra("user_id", MapFamily.CHILD)).setup().get();
            MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.layout_map)).getChildAt(0);
            Host.sent(data.getRoot(), "/geo/sync.do");
            for (int i = 0; i < 50 && markersAt(map, 39.91, 116.40) == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            Host.answer(data.getRoot(), "geo/sync.do", "{\"code\":200,\"data\":{\"geos\":[{\"user_id\":\"30001\",\"online\":1,\"binded\":1,\"geo\":"
                    + "\"ewLK738zjKalFT8q8evAty6/t99AOI2W48G/2UBYYE5Y6wK49aZb7AxdcOetmiOPehAFYWth2zIH3U57CFmtRrtPOpQLZZw1HgsJcotOUz55oac+PeeD\"}]}}");
            Finger.tap(activity.findViewById(R.id.layout_location_refresh));
            for (int i = 0; i < 60 && markersAt(map, 39.91, 116.40) == 1; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(100);
            }
            assertEquals(0, markersAt(map, 39.91, 116.40));
            assertEquals(1, markersAt(map, 39.93, 116.44));
            TextView label = activity.findViewById(R.id.tv_location_type_accuracy); // Wifi定位   精度30米 reads on its pill
            assertNotEquals(label.getCurrentTextColor(), ((GradientDrawable) label.getBackground()).getColor().getDefaultColor());
        } finally {
            server.destroy();
            server.waitFor();
        }
    }

    /** The phone's fix abroad (Tokyo) and then back home (Shanghai, 31.23, 121.47 on the map): the phone's own marker shows at home again. */
    @Test
    public void thePhonesMarkerShowsAgainWhenItIsBackFromAbroad() {
        Application app = Host.start();
        MapFamily.signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager phone = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(phone).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(phone).simulateLocation(fix(35.68, 139.69));
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class,
                new Intent().putExtra("user_id", MapFamily.CHILD)).setup().get();
        MapView map = (MapView) ((ViewGroup) activity.findViewById(R.id.layout_map)).getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        shadowOf(phone).simulateLocation(fix(31.2281, 121.4691));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // the next fix comes 10 s on
        assertEquals(1, markersAt(map, 31.23, 121.47));
    }

    private static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    /** The markers at a place in the map's coordinates (the example watch's 39.9087, 116.3975 is 39.91, 116.40 there). */
    private static int markersAt(MapView map, double latitude, double longitude) {
        int count = 0;
        for (Marker marker : map.getMap().getMarkers()) {
            if (Math.abs(marker.getPosition().latitude - latitude) < 0.01 && Math.abs(marker.getPosition().longitude - longitude) < 0.01) {
                count++;
            }
        }
        return count;
    }
}
