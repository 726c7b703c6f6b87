package com.evrovan.map.mobile.engine.core;

/**
 * 地图引擎数据管理：加载引擎库，并告诉原生层缓存目录与库目录
 */
public class DataManager {
    static {
        System.loadLibrary("map");
    }

    public static void init(String cachePath, String libPath) {
        nativeInit(cachePath, libPath);
    }

    static native void nativeInit(String cachePath, String libPath);
}
