package com.evrovan.upd.x1.base.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date helpers: dates are written "yyyy-MM-dd" and stamps are milliseconds.
 */
public class DateUtil {

    public static String formatDate(long stamp, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(stamp));
    }

    public static String getDateStr(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    public static String getToday() {
        return getDateStr(new Date());
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * "yyyy-MM-dd" to [year, month, day] (month from 1).
     */
    public static List<Integer> getDateForString(String date) {
        List<Integer> list = new ArrayList<>();
        for (String part : date.split("-")) {
            list.add(Integer.parseInt(part.trim()));
        }
        return list;
    }

    /**
     * Whole days from the day of start to the day of end (both stamps in milliseconds).
     */
    public static int getDayDiff(long start, long end) {
        return (int) Math.round((getStamp(end) - getStamp(start)) / (24.0 * 60 * 60 * 1000));
    }

    /**
     * Start of the given day; month counts from 0 as in Calendar.
     */
    public static long getStamp(int day, int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    private static long getStamp(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return getStamp(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    }

    /**
     * The time a row of a period stands for: its hour on the day tab, its day on the week and month tabs, its month
     * on the year tab.
     */
    public static String getDateRange(long stamp, DateTab tab) {
        switch (tab) {
            case DAY:
                return formatDate(stamp, "HH:00") + " - " + formatDate(stamp + 60 * 60 * 1000, "HH:00");
            case YEAR:
                return formatDate(stamp, "yyyy/MM");
            default:
                return formatDate(stamp, "yyyy/MM/dd");
        }
    }
}
