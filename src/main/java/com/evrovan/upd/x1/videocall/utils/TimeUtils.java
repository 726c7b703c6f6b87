package com.evrovan.upd.x1.videocall.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {

    /**
     * 日期，如 2019-05-20
     */
    public static String timeAllFormat(long stamp) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(stamp));
    }

    /**
     * 距今的时间：刚刚、x分钟前、x小时前，更早则为日期时间。stamp 为毫秒
     */
    public static String getRecentTime(long stamp) {
        long diff = System.currentTimeMillis() - stamp;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(stamp));
    }
}
