package com.evrovan.upd.x1.utils;

import com.evrovan.upd.x1.bean.DeviceBean;

/**
 * The watch picked on the phone screen, and the call minutes of a watch this month from its
 * device record (voice_used, voice_remainder).
 */
public class CallTimeUtils {
    public static String selectedUserId;

    /**
     * Used plus remaining minutes, or -1 when the watch or its remaining minutes are unknown.
     */
    public static int getTotalMinutes(String userId) {
        DeviceBean device = FamilyUtils.getDeviceBean(userId);
        if (device == null || device.voice_remainder < 0) {
            return -1;
        }
        return device.voice_used + device.voice_remainder;
    }

    public static int getUsedMinutes(String userId) {
        DeviceBean device = FamilyUtils.getDeviceBean(userId);
        return device == null ? 0 : device.voice_used;
    }

    public static int getRemainingMinutes(String userId) {
        DeviceBean device = FamilyUtils.getDeviceBean(userId);
        return device == null ? 0 : device.voice_remainder;
    }
}
