package com.evrovan.map.mobile.engine.core;

/**
 * 原生截图结果：RGB_565像素与尺寸，由原生层创建
 */
public class BitmapData {
    private byte[] data;
    private int width;
    private int height;

    public BitmapData(byte[] data, int width, int height) {
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
