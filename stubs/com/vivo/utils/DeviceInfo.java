/* Stand-in for the vivo account SDK's device info cache: keeps the screen density and model. */
package com.vivo.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    public static float density;
    public static String model;

    public static void initInfo(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        model = Build.MODEL;
    }
}
