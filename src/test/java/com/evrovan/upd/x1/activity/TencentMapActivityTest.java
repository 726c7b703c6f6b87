package com.evrovan.upd.x1.activity;

import com.evrovan.upd.x1.host.Finger;
import com.evrovan.upd.x1.host.Host;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.evrovan.upd.x1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TencentMapActivityTest {

    /** "Show location" asks for fixes; the phone's fix is logged on the screen. */
    @Test
    public void showLocationLogsThePhonesFix() {
        Application app = Host.start();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        TencentMapActivity activity = Robolectric.buildActivity(TencentMapActivity.class).setup().get();
        Finger.tap(activity.findViewById(R.id.btn_show_location));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        String log = ((TextView) activity.findViewById(R.id.tv_log)).getText().toString();
        assertTrue(log, log.contains("onLocationChanged latLng"));
    }
}
