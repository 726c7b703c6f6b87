// Stand-in for the Tencent iLive SDK (not served): helper functions.
package com.tencent.ilivesdk;

public class ILiveFunc {
    public static long getCurrentSec() {
        return System.currentTimeMillis() / 1000;
    }
}
