/*
 * Looks up the device IMEI through SystemUtils, returning a fixed fifteen-digit string whenever
 * that lookup throws.
 */
package com.vivo.utils;

import android.content.Context;

public class ImeiUtis {
    public static final String TAG = "ImeiUtis";

    public static String getImei(Context context) {
        try {
            return SystemUtils.getImei(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "123456789012345";
    }


}
