/*
 * Immutable location reading built from either of two location types, with longitude, latitude,
 * time, speed, accuracy, bearing and a provider code. The SGLocation path converts its coordinates
 * through CoordinateConvertor.Mer2LL. The TencentMapLocation path copies coordinates as given and
 * maps the provider string onto one of the three codes.
 */
package com.evrovan.upd.x1.map;

import com.evrovan.map.loc.SGLocation;
import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;
import com.evrovan.upd.x1.bean.TencentMapLocation;

public class MapLocation {
    /**
     * Provider codes stored in type; the TencentMapLocation constructor sets one of these three,
     * while the SGLocation constructor copies the source's own type value.
     */
    public static final int STATION_PROVIDER = 3;//基站
    public static final int GPS_PROVIDER = 4;//GPS
    public static final int WIFI_PROVIDER = 5;
    private double lon;
    private double lat;
    private long createTime;
    private int type;
    private float speed;
    private float accuracy;
    private float bearing;

    public double getLon() {
        return lon;
    }

    public double getLat() {
        return lat;
    }

    public long getCreateTime() {
        return createTime;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public int getType() {
        return type;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public MapLocation(SGLocation loc) {
        // Mer2LL returns a pair whose element 0 is stored as longitude and element 1 as latitude.
        double[] lngLat = CoordinateConvertor.Mer2LL(loc.getLongitude(), loc.getLatitude());
        this.lon = lngLat[0];
        this.lat = lngLat[1];
        this.createTime = loc.getCreateTime();
        this.speed = loc.getSpeed();
        this.bearing = loc.getBearing();
        this.type = loc.getType();
        this.accuracy = loc.getAccuracy();
    }

    public MapLocation(TencentMapLocation loc) {
        this.lon = loc.getLongitude();
        this.lat = loc.getLatitude();
        this.createTime = loc.getTime();
        // The source values are doubles and are narrowed to float here.
        this.accuracy = (float) loc.getAccuracy();
        this.speed = (float) loc.getSpeed();
        this.bearing = (float) loc.getBearing();

        // "gps" maps to GPS_PROVIDER and "network" to WIFI_PROVIDER; any other value, null
        // included, falls back to STATION_PROVIDER.
        String provider = loc.getProvider();
        if ("gps".equals(provider)) {
            this.type = GPS_PROVIDER;
        } else if ("network".equals(provider)) {
            this.type = WIFI_PROVIDER;
        } else {
            this.type = STATION_PROVIDER;
        }
    }

    @Override
    public String toString() {
        return "MapLocation[" + lon + "," + lat + "]";
    }

}
