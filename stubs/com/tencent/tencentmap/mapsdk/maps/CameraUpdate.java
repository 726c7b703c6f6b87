// Stand-in for the Tencent Map SDK (com.tencent.tencentmap.mapsdk.maps, vector map 4.x): not served from Maven Central.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/** A camera change: a new target (null keeps it) and a new zoom (NaN keeps it). */
public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
