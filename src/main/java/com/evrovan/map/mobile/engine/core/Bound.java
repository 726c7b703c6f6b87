package com.evrovan.map.mobile.engine.core;

/**
 * 覆盖物的矩形范围（地图坐标）
 */
public class Bound {
    public double minX;
    public double minY;
    public double maxX;
    public double maxY;

    public Bound(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    /**
     * 是否相交，只相接不算
     */
    public boolean intersets(Bound other) {
        if (other == null) {
            return false;
        }
        return minX < other.maxX && other.minX < maxX && minY < other.maxY && other.minY < maxY;
    }
}
