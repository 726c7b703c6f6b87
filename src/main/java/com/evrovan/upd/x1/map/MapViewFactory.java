/*
 * Builds the map view implementation for a numeric map type.
 */
package com.evrovan.upd.x1.map;

import android.content.Context;

public class MapViewFactory {
    public static final int TYPE_SOGOU = 1;
    public static final int TYPE_TENCENT = 2;

    /**
     * Returns null for any type other than TYPE_SOGOU or TYPE_TENCENT, so callers must check the
     * result.
     */
    public static X1MapView getMapView(int mapType, Context mContext) {
        X1MapView mapView = null;
        switch (mapType) {
            case TYPE_SOGOU:
                mapView = new SogouMapView(mContext, mapType);
                break;
            case TYPE_TENCENT:
                mapView = new TencentMapView(mContext, mapType);
                break;
        }
        return mapView;
    }
}
