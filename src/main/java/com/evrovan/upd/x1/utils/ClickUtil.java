package com.evrovan.upd.x1.utils;

/**
 * Tells a repeated tap from a new one.
 */
public class ClickUtil {
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True when this tap comes within MIN_CLICK_INTERVAL ms of the last one (it is then ignored).
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < MIN_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }
}
