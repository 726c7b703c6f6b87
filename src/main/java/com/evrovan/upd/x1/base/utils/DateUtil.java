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
        return (int) ((getStamp(end) - getStamp(start)) / (24L * 60 * 60 * 1000));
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
     * The period around the stamp: the day, the week (Monday to Sunday), the month or the year.
     */
    public static String getDateRange(long stamp, DateTab tab) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(stamp);
        switch (tab) {
            case WEEK:
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                calendar.add(Calendar.DAY_OF_WEEK, 2 - (dayOfWeek == Calendar.SUNDAY ? 8 : dayOfWeek));
                long weekStart = calendar.getTimeInMillis();
                calendar.add(Calendar.DAY_OF_WEEK, 6);
                return formatDate(weekStart, "yyyy/MM/dd") + " - " + formatDate(calendar.getTimeInMillis(), "yyyy/MM/dd");
            case MONTH:
                return formatDate(stamp, "yyyy/MM");
            case YEAR:
                return formatDate(stamp, "yyyy");
            default:
                return formatDate(stamp, "yyyy/MM/dd");
        }
    }
}
