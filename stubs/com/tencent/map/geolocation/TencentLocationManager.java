// Stand-in for the Tencent Location SDK (com.tencent.map.geolocation): not served from Maven Central.
// A device service: every request interval it reads the phone's last known fix from
// android.location.LocationManager (GPS first, then network) and hands it to the listener, shifted to
// GCJ-02 when that coordinate type is set, as the real SDK does.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
    public static final int COORDINATE_TYPE_WGS84 = 0;
    public static final int COORDINATE_TYPE_GCJ02 = 1;
    private static TencentLocationManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> watches = new HashMap<TencentLocationListener, Runnable>();
    private int coordinateType = COORDINATE_TYPE_WGS84;

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new TencentLocationManager(app != null ? app : context);
        }
        return instance;
    }

    public void setCoordinateType(int type) {
        coordinateType = type;
    }

    /** 0 ok, 1 bad arguments. */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        if (request == null || listener == null) {
            return 1;
        }
        removeUpdates(listener);
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                deliver(listener);
                handler.postDelayed(this, Math.max(1000, request.interval));
            }
        };
        watches.put(listener, poll);
        handler.post(poll);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable poll = watches.remove(listener);
        if (poll != null) {
            handler.removeCallbacks(poll);
        }
    }

    public void startIndoorLocation() {
    }

    public void stopIndoorLocation() {
    }

    private void deliver(TencentLocationListener listener) {
        Location fix = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (fix == null) {
                    fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (SecurityException e) {
            fix = null;
        }
        if (fix == null) {
            listener.onLocationChanged(new Fix(null, 0, 0, coordinateType), TencentLocation.ERROR_NETWORK, "no location");
            return;
        }
        double lat = fix.getLatitude();
        double lng = fix.getLongitude();
        if (coordinateType == COORDINATE_TYPE_GCJ02 && lng > 72.004 && lng < 137.8347 && lat > 0.8293 && lat < 55.8271) {
            double[] d = gcjOffset(lng - 105.0, lat - 35.0);
            double radLat = Math.toRadians(lat);
            double magic = 1 - 0.00669342162296594323 * Math.sin(radLat) * Math.sin(radLat);
            double sqrtMagic = Math.sqrt(magic);
            lat += (d[1] * 180.0) / ((6378245.0 * (1 - 0.00669342162296594323)) / (magic * sqrtMagic) * Math.PI);
            lng += (d[0] * 180.0) / (6378245.0 / sqrtMagic * Math.cos(radLat) * Math.PI);
        }
        listener.onLocationChanged(new Fix(fix, lat, lng, coordinateType), TencentLocation.ERROR_OK, "OK");
    }

    /** The GCJ-02 shift {dLng, dLat} before scaling, for x = lng - 105 and y = lat - 35. */
    private static double[] gcjOffset(double x, double y) {
        double common = (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x)) + common
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return new double[]{dLng, dLat};
    }

    private static class Fix implements TencentLocation {
        private final Location fix;
        private final double lat;
        private final double lng;
        private final int type;

        Fix(Location fix, double lat, double lng, int type) {
            this.fix = fix;
            this.lat = lat;
            this.lng = lng;
            this.type = type;
        }

        public float getAccuracy() { return fix == null ? 0 : fix.getAccuracy(); }
        public String getAddress() { return ""; }
        public double getAltitude() { return fix == null ? 0 : fix.getAltitude(); }
        public float getBearing() { return fix == null ? 0 : fix.getBearing(); }
        public int getCoordinateType() { return type; }
        public double getDirection() { return fix == null ? 0 : fix.getBearing(); }
        public long getElapsedRealtime() { return SystemClock.elapsedRealtime(); }
        public int getGPSRssi() { return 0; }
        public String getIndoorBuildingFloor() { return null; }
        public String getIndoorBuildingId() { return null; }
        public double getLatitude() { return lat; }
        public double getLongitude() { return lng; }
        public String getName() { return ""; }
        public String getProvider() { return fix == null ? null : fix.getProvider(); }
        public float getSpeed() { return fix == null ? 0 : fix.getSpeed(); }
        public long getTime() { return fix == null ? System.currentTimeMillis() : fix.getTime(); }
    }
}
