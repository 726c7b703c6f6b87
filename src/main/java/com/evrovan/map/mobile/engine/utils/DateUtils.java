package com.evrovan.map.mobile.engine.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 例如 2015年03月08日 14:05
     */
    public static String formatChineseDate(long millis) {
        return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
