/*
 * Callbacks a map view raises for icon taps, zoom changes and angle-mode changes.
 */
package com.evrovan.upd.x1.map;

public interface MapGestureListener {
    //点击图层回调
    boolean onClickIcon(int locIndex, int type);

    //地图放大缩小回调
    void setZoomStyle();

    //地图模式变化监听
    void onChangeAngle(LocationMapController.MapAngle angle, String from);
}
