package com.evrovan.map.mobile.engine.core;

import android.graphics.Bitmap;

import com.evrovan.map.mobile.engine.utils.BitmapUtils;

import java.nio.ByteBuffer;

/**
 * 点覆盖物：在坐标处画一张图，anchor为图上对准坐标的相对位置（0.5,0.5为中心）
 */
public class OverPoint extends Overlay {
    private Coordinate coordinate;
    private Pixel anchor;
    private Bitmap bitmap;
    private String id;
    private float rank;

    public OverPoint(Coordinate coordinate, Pixel anchor, Bitmap bitmap, String id) {
        this.coordinate = coordinate;
        this.anchor = anchor;
        this.bitmap = bitmap;
        this.id = id;
    }

    /**
     * 避让优先级，越大越优先显示
     */
    public void setRank(float rank) {
        this.rank = rank;
    }

    @Override
    public void addToNative() throws Exception {
        super.addToNative();
        if (overlayLayer != null && overlayLayer.mapView.mapViewId != 0) {
            byte[] image = null;
            int w = 0;
            int h = 0;
            if (bitmap != null) {
                Bitmap argb = BitmapUtils.convertToARGB8888(bitmap);
                w = argb.getWidth();
                h = argb.getHeight();
                ByteBuffer buffer = ByteBuffer.allocate(w * h * 4);
                argb.copyPixelsToBuffer(buffer);
                image = buffer.array();
            }
            nativeOverlayPtr = nativeAddOverPoint(overlayLayer.mapView.mapViewId, layer, coordinate.x, coordinate.y, coordinate.z,
                    anchor.x, anchor.y, image, w, h, id, rank);
        }
    }

    static native long nativeAddOverPoint(long mapViewId, int layer, double x, double y, double z, double anchorX, double anchorY,
                                          byte[] image, int w, int h, String id, float rank);
}
