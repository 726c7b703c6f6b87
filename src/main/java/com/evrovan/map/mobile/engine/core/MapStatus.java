package com.evrovan.map.mobile.engine.core;

/**
 * 地图状态：级别、旋转角、俯仰角与屏幕中心点
 */
public class MapStatus {
    public double zoomLevel;
    public double rotateAngle;
    public double tiltAngle;
    public Coordinate center;
}
