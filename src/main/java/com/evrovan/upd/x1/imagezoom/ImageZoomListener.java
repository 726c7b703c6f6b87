package com.evrovan.upd.x1.imagezoom;

/**
 * Zoom changes of a zoomable picture.
 */
public interface ImageZoomListener {
    void onZoomChanged(float scale);
}
