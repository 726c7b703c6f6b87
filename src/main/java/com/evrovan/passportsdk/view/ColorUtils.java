package com.evrovan.passportsdk.view;

/**
 * Default colours of the passport v2 views (ARGB).
 */
public class ColorUtils {
    public static final int COLOR_V2_BLACK = 0xFF000000;
    public static final int COLOR_V2_GRAY_7B = 0xFF7B7B7B;
    public static final int COLOR_V2_MAIN_ERROR = 0xFFFF4040;
    public static final int COLOR_V2_MAIN_NOTE = 0xFF999999;
}
