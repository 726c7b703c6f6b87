/*
 * Callbacks for map render completion and for new device location readings.
 */
package com.evrovan.upd.x1.map;

public interface MapStateChangeListener {
    /**
     * 渲染结束事件回调
     */
    void onMapStatusChangeFinished(boolean localVisible);

    /**
     * 定位事件回调
     */
    void onLocationUpdate(MapLocation loc);
}
