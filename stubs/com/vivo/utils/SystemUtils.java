/* Stand-in for the vivo account SDK's system helper. */
package com.vivo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class SystemUtils {

    public static String getProductName() {
        return Build.MODEL;
    }

    /**
     * The device id from the telephony service; throws when it cannot be read (no permission).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        if (imei == null) {
            throw new IllegalStateException("no device id");
        }
        return imei;
    }
}
