package com.evrovan.map.mobile.engine.core;

import android.graphics.Bitmap;

/**
 * 线覆盖物：points按x,y交替存放，counts为各点的抽稀权重
 */
public class OverLine extends Overlay {

    public static class Style {
        /**
         * 由下到上逐层绘制的线
         */
        public Cascade[] body;

        public static class Cascade {
            public int color;
            public float width;
            public Bitmap image;
        }
    }

    private float[] points;
    private int[] counts;
    private Style style;
    private float[] scales;

    public OverLine(float[] points, int[] counts) {
        this.points = points;
        this.counts = counts;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    /**
     * 每个级别的线宽缩放，下标为级别
     */
    public void setScales(float[] scales) {
        this.scales = scales;
    }

    @Override
    public void addToNative() throws Exception {
        super.addToNative();
        if (overlayLayer != null && overlayLayer.mapView.mapViewId != 0) {
            nativeOverlayPtr = nativeAddOverLine(overlayLayer.mapView.mapViewId, layer, points, counts, style, scales);
        }
    }

    static native long nativeAddOverLine(long mapViewId, int layer, float[] points, int[] counts, Style style, float[] scales);
}
