package com.evrovan.map.mobile.engine.core;

public interface MapViewStatusChangeListener {
    void onMapStatusChangeStart(MapStatus mapStatus);

    void onMapStatusChanging(MapStatus mapStatus);

    void onMapStatusChangeFinished(MapStatus mapStatus);
}
