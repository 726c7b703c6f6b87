package com.evrovan.upd.x1.utils;

/**
 * Logging under a tag, written through LogUtil; log() is the debug level.
 */
public class AppLogger {

    public static void log(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        LogUtil.v(tag, msg);
    }
}
