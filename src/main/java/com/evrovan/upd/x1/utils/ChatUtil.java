package com.evrovan.upd.x1.utils;

import java.util.regex.Pattern;

public class ChatUtil {
    private static final Pattern CH_LE_NUM = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9]+$");

    /** True when the text holds only Chinese characters, letters and digits. */
    public static boolean isChorLeOrNum(String str) {
        return str != null && CH_LE_NUM.matcher(str).matches();
    }
}
