package com.evrovan.map.mobile.engine.core;

/**
 * 地图控件设置
 */
public class UISettings {
    private MapView mapView;

    UISettings(MapView mapView) {
        this.mapView = mapView;
    }

    public ScaleBar getScaleBar() {
        return mapView.getScaleBar();
    }
}
