package com.evrovan.map.mobile.geometry;

/**
 * 双精度的二维点
 */
public class GeoPoint {
    private double x;
    private double y;

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }
}
