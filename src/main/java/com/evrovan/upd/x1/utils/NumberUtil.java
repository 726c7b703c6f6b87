package com.evrovan.upd.x1.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks on phone numbers: mobile numbers, fixed lines and their area codes.
 */
public class NumberUtil {
    private static final Pattern NUMERIC = Pattern.compile("[0-9]+");
    private static final Pattern MOBILE = Pattern.compile("^((\\+86)|(86))?1[3-9]\\d{9}$");
    private static final Pattern FIXED = Pattern.compile("^(010|02\\d|0[3-9]\\d{2})?-?\\d{6,8}$");
    private static final Pattern ZIP = Pattern.compile("^(010|02\\d|0[3-9]\\d{2})-?\\d{6,8}$");

    public static boolean isNumeric(String str) {
        return str != null && NUMERIC.matcher(str).matches();
    }

    public static boolean isMobileNO(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    public static boolean isFixedPhone(String str) {
        return str != null && FIXED.matcher(str).matches();
    }

    /** The area code of a fixed-line number, or null when it has none. */
    public static String getZipFromHomephone(String str) {
        if (str == null) return null;
        Matcher m = ZIP.matcher(str);
        return m.matches() ? m.group(1) : null;
    }
}
