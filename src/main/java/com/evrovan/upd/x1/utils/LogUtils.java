package com.evrovan.upd.x1.utils;

/**
 * Debug log under a tag, written through LogUtil.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }
}
