/*
 * Pair of coordinates, used by callers as longitude x and latitude y, with a static distance
 * helper that delegates to CoordinateConvertor.DistanceLL.
 */
package com.evrovan.upd.x1.map;

import com.evrovan.map.mobile.engine.utils.CoordinateConvertor;

/**
 * 地理位置点的抽象表示
 *
 */
public class MapPoint {

    private double x;

    private double y;

    public MapPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public MapPoint(double[] xy) {
        // Rejects a null array or any length other than exactly two.
        if (xy == null || xy.length != 2) {
            throw new IllegalArgumentException();
        }
        this.x = xy[0];
        this.y = xy[1];
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * Argument order is x1, y1, x2, y2, so both points must use the same longitude/latitude
     * convention.
     */
    public static double calcDistance(MapPoint mp1, MapPoint mp2) {
        return CoordinateConvertor.DistanceLL(mp1.getX(), mp1.getY(), mp2.getX(), mp2.getY());
    }

    @Override
    public String toString() {
        return "MapPoint[" + x + "," + y + "]";
    }

}
