/*
 * Stand-in for the maker's own push service SDK (its push server is not rebuilt). The service
 * would send its bind, message and click intents to the app; the stand-in connects to nothing.
 */
package com.evrovan.udp.push;

import android.content.Context;

public class PushManager {

    public static void initialize(Context context, String appId) {
    }

    public static void active(Context context) {
    }

    public static void inActive(Context context) {
    }
}
