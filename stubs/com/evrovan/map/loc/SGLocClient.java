// Stand-in for the maker's location client library (com.evrovan.map.loc): a device service. It reads the
// phone's last known fix from android.location.LocationManager (GPS first, then network) every interval
// and hands it to the listeners in spherical Mercator metres, as the real client does.
package com.evrovan.map.loc;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SGLocClient {
    public static final int ERROR_NO_LOCATION = 1;
    public static final int ERROR_NO_PERMISSION = 2;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SGLocListener> locListeners = new CopyOnWriteArrayList<SGLocListener>();
    private final List<SGErrorListener> errorListeners = new CopyOnWriteArrayList<SGErrorListener>();
    private long interval;
    private boolean watching;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!watching) {
                return;
            }
            deliver();
            handler.postDelayed(this, interval);
        }
    };

    public SGLocClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setKey(String key) {
    }

    public void setStrategy(int strategy) {
    }

    public void setExtra(int extra) {
    }

    public void addLocListener(SGLocListener listener) {
        locListeners.add(listener);
    }

    public void addErrorListener(SGErrorListener listener) {
        errorListeners.add(listener);
    }

    public void watchLocation(long intervalMs) {
        interval = Math.max(1000, intervalMs);
        handler.removeCallbacks(poll);
        watching = true;
        handler.post(poll);
    }

    public void clearWatch() {
        watching = false;
        handler.removeCallbacks(poll);
    }

    public void destroy() {
        clearWatch();
        locListeners.clear();
        errorListeners.clear();
    }

    private void deliver() {
        Location fix;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            fix = lm == null ? null : lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (fix == null && lm != null) {
                fix = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            error(ERROR_NO_PERMISSION, "no location permission");
            return;
        }
        if (fix == null) {
            error(ERROR_NO_LOCATION, "no location");
            return;
        }
        double r = 6378137.0;
        double lat = Math.max(-85.05112877980659, Math.min(85.05112877980659, fix.getLatitude()));
        double x = Math.toRadians(fix.getLongitude()) * r;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2)) * r;
        int type = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? SGLocation.TYPE_GPS : SGLocation.TYPE_WIFI;
        SGLocation loc = new SGLocation(x, y, fix.getTime(), fix.getAccuracy(), fix.getSpeed(), fix.getBearing(), type);
        for (SGLocListener l : locListeners) {
            l.onLocationUpdate(loc);
        }
    }

    private void error(int code, String msg) {
        for (SGErrorListener l : errorListeners) {
            l.onError(code, msg);
        }
    }
}
