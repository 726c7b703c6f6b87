// Stand-in for the Tencent Map SDK (com.tencent.tencentmap.mapsdk.maps, vector map 4.x): not served from Maven Central.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Point;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/** Web Mercator with 256 px tiles: the camera target sits at the view's centre point. */
public class Projection {
    private static final double EARTH_CIRCUMFERENCE = 2 * Math.PI * 6378137.0;
    private final TencentMap map;

    Projection(TencentMap map) {
        this.map = map;
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = 256 * Math.pow(2, map.zoom);
        Point center = map.centerPoint();
        double x = (worldX(latLng.longitude) - worldX(map.target.longitude)) * scale + center.x;
        double y = (worldY(latLng.latitude) - worldY(map.target.latitude)) * scale + center.y;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public double metersPerPixel(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE / (256 * Math.pow(2, map.zoom));
    }
}
