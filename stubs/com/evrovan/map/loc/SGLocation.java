// Stand-in for the maker's location client library (com.evrovan.map.loc): one fix, x/y in spherical Mercator metres.
package com.evrovan.map.loc;

public class SGLocation {
    public static final int TYPE_STATION = 3;
    public static final int TYPE_GPS = 4;
    public static final int TYPE_WIFI = 5;

    private final double longitude;
    private final double latitude;
    private final long createTime;
    private final float accuracy;
    private final float speed;
    private final float bearing;
    private final int type;

    public SGLocation(double longitude, double latitude, long createTime, float accuracy, float speed, float bearing, int type) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.createTime = createTime;
        this.accuracy = accuracy;
        this.speed = speed;
        this.bearing = bearing;
        this.type = type;
    }

    /** Mercator x. */
    public double getLongitude() {
        return longitude;
    }

    /** Mercator y. */
    public double getLatitude() {
        return latitude;
    }

    public long getCreateTime() {
        return createTime;
    }

    public float getAccuracy() {
        return accuracy;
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

    @Override
    public String toString() {
        return "SGLocation[" + longitude + "," + latitude + ",type=" + type + "]";
    }
}
