// Stand-in for the Juphoon/JusTalk native call settings (com.justalk.cloud.lemon, not served):
// keeps the video settings the app passes; 0 means success as in the native library.
package com.justalk.cloud.lemon;

import java.util.HashMap;
import java.util.Map;

public class MtcCallDb {
    private static final Map<String, Boolean> codecEnable = new HashMap<>();
    private static final Map<String, Short> codecPriority = new HashMap<>();
    private static int[] arsParm = new int[4];

    public static int Mtc_CallDbSetVideoArsParm(int bitrateHi, int bitrateLo, int framerateHi, int framerateLo) {
        arsParm = new int[]{bitrateHi, bitrateLo, framerateHi, framerateLo};
        return 0;
    }

    public static int Mtc_CallDbSetVideoCodecEnable(String name, boolean enable) {
        codecEnable.put(name, enable);
        return 0;
    }

    public static int Mtc_CallDbSetVideoCodecByPriority(String name, short priority) {
        codecPriority.put(name, priority);
        return 0;
    }
}
