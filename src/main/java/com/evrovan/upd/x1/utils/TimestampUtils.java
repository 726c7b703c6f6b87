/*
 * Static helpers that turn epoch milliseconds, Date, Timestamp and Calendar values into strings
 * and back, using fixed patterns such as yyyy-MM-dd, yyyyMMdd and HH:mm or patterns read from
 * string resources, and that build relative labels such as "n minutes before", "yesterday" or "n
 * days ago". The only static field is TAG, and formatters are created inside each call rather than
 * kept in fields. Relative-time methods read System.currentTimeMillis directly, and only
 * getAdjustTimeStamp adds the server delta cached by CacheVariableUtils. The week helpers move the
 * Calendar they are given and set it back to its starting day before returning. The string parsers
 * split on "-", " " and ":" and feed the deprecated Date and Timestamp constructors, which take
 * years counted from 1900 and zero-based months.
 */
package com.evrovan.upd.x1.utils;

import android.annotation.SuppressLint;
import android.text.format.Time;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.videocall.utils.CacheVariableUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimestampUtils {
    /**
     * Log tag used by getAdjustTimeStamp, getDayDiff and both getUpdateTime overloads;
     * viewShoppingGroupTime logs under its own literal tag instead.
     */
    private static final String TAG = TimestampUtils.class.getSimpleName();

    /**
     * Returns the device clock shifted by the server offset, for example a device time of
     * 1,000,000 and a cached delta of 5,000 give 1,005,000, so a positive delta moves the result
     * forward. The raw value, the delta and the result are logged on every call.
     */
    public static long getAdjustTimeStamp(){
        long stamp = System.currentTimeMillis();
        long delta = CacheVariableUtils.getInstance().getServerTimeStampDelta();
        long adjustStamp = stamp+delta;
        LogUtil.d(TAG, "time_adjust currentStamp:"+ stamp+",delta:"+delta+",adjustedStamp:"+adjustStamp);
        return adjustStamp;
    }

    /**
     * Returns the epoch milliseconds of local midnight at the start of today. HOUR_OF_DAY is set
     * rather than HOUR so the 24-hour field is cleared whether the current time is before or after
     * noon.
     */
    public static long getDayFirstTime() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.MILLISECOND, 0);

        return day.getTimeInMillis();
    }

    //流量助手
    public static String flowGetTimeString(long cal) {
        // Produces month, day and time separated by spaces with no year, for example "10 26
        // 15:14".
        SimpleDateFormat format = new SimpleDateFormat("MM dd HH:mm");
        Date date = new Date(cal);
        return format.format(date);
    }

    public static String getTimeString(long cal) {
        // The resource string supplies the month-day part of the pattern, so its text must be a
        // valid SimpleDateFormat pattern, or the constructor throws IllegalArgumentException at
        // run time.
        SimpleDateFormat format = new SimpleDateFormat(StringUtils.getString(R.string.tv_month_day_1) + " HH:mm");
        Date date = new Date(cal);
        return format.format(date);
    }

    public static String getTimeStringHm(long cal) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        Date date = new Date(cal);
        return format.format(date);
    }

    public static String getTimeStringMS(long cal) {
        // Only the minute and second fields of the local clock time are printed and the hour is
        // dropped, so two stamps exactly one hour apart give the same text.
        SimpleDateFormat format = new SimpleDateFormat("mm:ss");
        Date date = new Date(cal);
        return format.format(date);
    }

    public static String getTimeStringYMD(long cal) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(cal);
        return format.format(date);
    }

    public static String getTimeStringYMD_1(long cal) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date(cal);
        return format.format(date);
    }
    /**
     * Yesterday as yyyyMMdd. Calendar.add carries across month and year ends, so on 2006-03-01 it
     * gives 20060228.
     */
    public static String getProDayYMD_1() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(calendar.getTime());
    }
    //得到 时间
    public static Timestamp crunttime() {
        // Every "current" string helper below builds its text from this Timestamp, whose toString
        // has the shape yyyy-mm-dd hh:mm:ss.fffffffff.
        return new Timestamp(System.currentTimeMillis()); // 获取系统当前时间
    }

    // 得到 年月日
    public static String getCurrentDate() {
        Timestamp currentTime = crunttime();

        // The first 10 characters of the Timestamp text are the zero-padded date, for example
        // "2006-10-26".
        return currentTime.toString().substring(0, 10);
    }

    // 得到 年月日 时分秒
    public static String getCurrentDateTime() {
        Timestamp currentTime = crunttime();

        // The first 19 characters stop after the seconds, which drops the fractional part, for
        // example "2006-10-26 15:14:38".
        return currentTime.toString().substring(0, 19);
    }


    // 得到 时分秒
    public static String getCurrentTime() {
        // android.text.format.Time fields are read one by one, so the result is not zero-padded:
        // 09:05:03 comes out as "9:5:3".
        Time t = new Time();
        t.setToNow(); // 取得系统时间
        int hour = t.hour; // 0-23

        int minute = t.minute;

        int second = t.second;

        return hour + ":" + minute + ":" + second;
    }

    // 得到 MM月dd日
    public static String getCurrentMonthAndDay() {
        Time t = new Time();
        t.setToNow(); // 取得系统时间
        // Time.month is zero-based, so 1 is added to get the calendar month.
        int month = t.month+1; // 月
        int day = t.monthDay; // 日
        // The resource is a format string that takes two string arguments, the month first and
        // then the day, both passed as plain numbers.
        return String.format(StringUtils.getString(R.string.tv_month_day),""+month, day+"");
    }

    // 得到 MM月dd日
    public static String  getCurrentMonthAndDay(long timeStamp) {
        Time t = new Time();
        // Time.set(long) breaks the given epoch milliseconds into fields in the Time object's time
        // zone, which is the device default because none is passed.
        t.set(timeStamp); // 取得指定时间
        int month = t.month+1; // 月
        int day = t.monthDay; // 日
        return String.format(StringUtils.getString(R.string.tv_month_day),""+month, day+"");
    }

    //得到年月日：时分
    public static  String  getCurrentDateHm( ) {
        Timestamp currentTime = crunttime();

        // 16 characters keep the date, hours and minutes, for example "2006-10-26 15:14".
        return currentTime.toString().substring(0, 16);
    }

    // 得到 年月日
    public static String getStrDate(Timestamp vTimestamp) {
        return vTimestamp.toString().substring(0, 10);
    }

    // 得到 年月日 时分秒
    public static String getStrDateTime(Timestamp vTimestamp) {
        return vTimestamp.toString().substring(0, 19);
    }

    // 得到 年月日 时分
    public static String getStrDateHm(Timestamp vTimestamp) {
        return vTimestamp.toString().substring(0, 16);

    }

    // 得到 形如：2006-10-26 日期型的 日期
    public static Timestamp date(String vStrDate) {
        // 2006-10-26
        if (vStrDate.length() <= 10) {
            // Strings of 10 characters or fewer are split on "-". "2006-10-26" becomes year 106
            // (counted from 1900), month 9 (zero-based) and day 26, which is local midnight of
            // that date. Longer strings return null.
            String mDate[] = vStrDate.trim().split("-");
            int year = Integer.parseInt(mDate[0]) - 1900;
            int month = Integer.parseInt(mDate[1]) - 1;
            int day = Integer.parseInt(mDate[2]);
            return new Timestamp(year, month, day, 0, 0, 0, 0);
        } else {
            return null;
        }
    }

    // 当前时间向后加n天的日期 , n<0 为前 n 天
    public static Timestamp addDate(int n) {
        // The 24L makes the whole product long, because the millisecond count for 30 days is
        // 2,592,000,000, which is larger than the int maximum. The shift is a fixed 24 hours per
        // day, with no calendar arithmetic.
        return new Timestamp(crunttime().getTime() + n * 24L * 60 * 60 * 1000);
    }

    // 得到 形如：2006-10-26 15:14:38 日期型的 日期
    public static Timestamp datetime(String vStrDateTime) {
        // 2006-10-26 10:14:38
        if (vStrDateTime.length() > 10) {
            // Only strings longer than 10 characters are parsed. The text is split on the first
            // space into a date and a time, so "2006-10-26 10:14:38" yields the fields 106, 9, 26,
            // 10, 14, 38. A string without a space makes mDateTime[1] throw
            // ArrayIndexOutOfBoundsException.
            String mDateTime[] = vStrDateTime.trim().split(" ");
            String mDate[] = mDateTime[0].split("-");
            String mTime[] = mDateTime[1].split(":");
            int year = Integer.parseInt(mDate[0]) - 1900;
            int month = Integer.parseInt(mDate[1]) - 1;
            int day = Integer.parseInt(mDate[2]);
            int hour = Integer.parseInt(mTime[0]);
            int minute = Integer.parseInt(mTime[1]);
            int second = Integer.parseInt(mTime[2]);
            return new Timestamp(year, month, day, hour, minute, second, 0);
        } else {
            return null;
        }
    }

    // 得到 形如：2006-10-26 15:14 日期型的 日期
    public static Timestamp datetimeHm(String vStrDateTime) {
        // 2006-10-26 10:14
        if (vStrDateTime.length() > 10) {
            // Same split as datetime, but only hours and minutes are read from the time part, and
            // seconds are set to 0.
            String mDateTime[] = vStrDateTime.trim().split(" ");
            String mDate[] = mDateTime[0].split("-");
            String mTime[] = mDateTime[1].split(":");
            int year = Integer.parseInt(mDate[0]) - 1900;
            int month = Integer.parseInt(mDate[1]) - 1;
            int day = Integer.parseInt(mDate[2]);
            int hour = Integer.parseInt(mTime[0]);
            int minute = Integer.parseInt(mTime[1]);
            return new Timestamp(year, month, day, hour, minute, 0, 0);
        } else {
            return null;
        }
    }
    //获取前N月时间
    public static String getPreviousMonth(int month) {
        // Calendar.add on MONTH keeps the day where it can and pins it to the last valid day
        // otherwise, so one month back from 2006-03-31 gives "2006-02-28".
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        //日期减n个月
        calendar.add(Calendar.MONTH, -month);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }


    //获取前一天时间
    public static String getProDay() {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }

    //获取今天之后day天的日期
    public static String getNextDay(int day) {
        // A negative day moves backward, and month and year ends are carried, so 1 day after
        // 2006-12-31 is "2007-01-01".
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, day);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }


    //获取指定日期的后Count天日期
    public static String getNextDay(String dateTime, int count) {
        Calendar calendar = Calendar.getInstance();
        // The input must be yyyy-MM-dd with numeric parts, or parseInt throws
        // NumberFormatException. The deprecated Date constructor builds local midnight of that
        // date before Calendar adds the days. With count 0 the date is only normalised, so
        // "2006-1-5" comes back as "2006-01-05", and getDayOrDate relies on this.
        String mDate[] = dateTime.trim().split("-");
        int year = Integer.parseInt(mDate[0]) - 1900;
        int month = Integer.parseInt(mDate[1]) - 1;
        int day = Integer.parseInt(mDate[2]);
        calendar.setTime(new Date(year, month, day));
        calendar.add(Calendar.DATE, count);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }

    //获取指定日期的后Count个月日期
    public static String getNextMonth(String dateTime, int count) {
        Calendar calendar = Calendar.getInstance();
        // Same parsing as getNextDay(String, int), but months are added, and a day that does not
        // exist is pinned to the month end: "2006-01-31" plus 1 gives "2006-02-28".
        String mDate[] = dateTime.trim().split("-");
        int year = Integer.parseInt(mDate[0]) - 1900;
        int month = Integer.parseInt(mDate[1]) - 1;
        int day = Integer.parseInt(mDate[2]);
        calendar.setTime(new Date(year, month, day));
        calendar.add(Calendar.MONTH, count);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }

    public static Date strToDateLong(String strDate) {
        // Tries a full date-time first and falls back to a date only. When the first parse fails,
        // the ParsePosition index stays at 0, so the second attempt reads from the start of the
        // string again. If both patterns fail the result is null.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = formatter.parse(strDate, pos);
        if (strtodate == null){
            formatter = new SimpleDateFormat("yyyy-MM-dd");
            strtodate = formatter.parse(strDate, pos);
        }
        return strtodate;
    }


    /**
     * Parses yyyy-MM-dd as local midnight in epoch milliseconds.
     */
    public static long str2Stamp(String vStrDate) {
        return str2Stamp(vStrDate, "yyyy-MM-dd");
    }

    public static long str2Stamp(String vStrDate, String pattern) {

        SimpleDateFormat simpleDate = new SimpleDateFormat(pattern);

        // A parse failure returns 0, which is also the stamp of the epoch itself, so callers
        // cannot tell the two apart.
        long value = 0;
        try {
            Date date = simpleDate.parse(vStrDate);
            value = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

    // 得到如：2006-10-26 的日期型 时间
    public static String getStrDate(String vDateTime) {
        // Input longer than 10 characters returns the text before its first space. Anything 10
        // characters or shorter is ignored and today's date is returned in its place.
        if (vDateTime.length() > 10) {
            String mDateTime[] = vDateTime.trim().split(" ");

            return mDateTime[0];
        } else {
            return getCurrentDate();
        }
    }

    /**
     * Differs from getStrDate(String) in one case only: a string of exactly 10 characters is
     * returned unchanged rather than being replaced by today's date.
     */
    public static String getPolicyDate(String vDateTime) {
        if (vDateTime.length() > 10) {
            String mDateTime[] = vDateTime.trim().split(" ");
            return mDateTime[0];
        } else if (vDateTime.length() == 10) {
            return vDateTime;
        } else {
            return getCurrentDate();
        }
    }

    //获取当前时间的字符串表示，日期与时间之间以“_”分隔
    public static String getStrDateTime() {
        // Colons are removed and the space becomes an underscore, so "2006-11-05 11:05:30" turns
        // into "2006-11-05_110530".
        return crunttime().toString().substring(0, 19).replace(":", "")
                .replace(" ", "_");//2006-11-05_110530
    }

    /**
     * Null or empty input is returned as is. Otherwise strDate must be yyyy-MM-dd: it is
     * normalised through getNextDay and compared with today. It is labelled "today" if it matches,
     * and "yesterday" if adding one day matches. Any other date is returned unchanged.
     */
    public static String getDayOrDate(String strDate) {
        String result = strDate;
        if (strDate != null && !strDate.equals("")) {
            if (getNextDay(strDate, 0).equals(getCurrentDate())) {
                result = StringUtils.getString(R.string.tv_today);
            } else if (getNextDay(strDate, 1).equals(getCurrentDate())) {
                result = StringUtils.getString(R.string.tv_yestoday);
            }
        }
        return result;
    }

    //今天是一周中的第几天（周一为1，周日为7）
    public static int getMonOfWeek() {
        Calendar c = Calendar.getInstance();
        int index = c.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers SUNDAY as 1 and SATURDAY as 7, so subtracting 1 maps Monday (2) to 1
        // and Saturday (7) to 6. Sunday is the special case and is mapped to 7.
        return (index != Calendar.SUNDAY) ? (index - 1) : 7;
    }


    /**
     * Date类型转String类型
     */
    public static String date2String(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * 得到本周周日的日期
     *
     * @return String
     */
    public static String getSunDay() {
        Calendar c = Calendar.getInstance();
        int daysToSunday = 0;
        int index = c.get(Calendar.DAY_OF_WEEK);
        if (index != Calendar.SUNDAY) {
            // The week is taken to end on Sunday, so 8 minus DAY_OF_WEEK is the days still to go.
            // Monday (2) needs 6 and Saturday (7) needs 1, while Sunday needs 0.
            daysToSunday = 8 - c.get(Calendar.DAY_OF_WEEK);
        }
        // Calendar is lenient by default, so a day past the month end rolls over: Monday
        // 2006-10-30 plus 6 is day 36, which becomes 2006-11-05.
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + daysToSunday);
        // Month and day are not zero-padded here, so the result looks like "2006-11-5", unlike the
        // yyyyMMdd strings of the helpers below.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    /**
     * Returns the Monday and the Sunday of the calendar's week as yyyyMMdd, Monday first. The
     * passed Calendar is moved forward to Sunday and back six days to Monday, then returned to its
     * original day.
     */
    public static String[] getMonAndSun(Calendar calendar) {
        String[] arr = new String[2];
        int day = 0;
        // For Wednesday 2006-10-25 (DAY_OF_WEEK 4), day is 4, so Sunday is the 29th and Monday is
        // the 23rd. This gives {"20061023", "20061029"}.
        if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) day = 8 - calendar.get(Calendar.DAY_OF_WEEK);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
        arr[1] = calendar.get(Calendar.YEAR) + ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 6);
        arr[0] = calendar.get(Calendar.YEAR) + ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        // The calendar sits at start + day - 6 after the Monday step, so subtracting day and
        // adding 6 brings it back to its starting day. Callers can rely on their Calendar's date
        // being unchanged.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - day + 6);

        return arr;
    }

    /**
     * Same Monday-to-Sunday walk as getMonAndSun, but each end is printed as zero-padded MM.dd and
     * the two are joined, for example "10.23 - 10.29". The caller's Calendar is restored the same
     * way.
     */
    public static String getMonAndSunString(Calendar calendar) {
        String[] arr = new String[2];
        int day = 0;
        if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) day = 8 - calendar.get(Calendar.DAY_OF_WEEK);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
        arr[1] = ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + "." + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 6);
        arr[0] = ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + "." + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - day + 6);

        return arr[0] + " - " + arr[1];
    }

    /**
     * Fills the seven yyyyMMdd dates of the calendar's Monday-to-Sunday week. It starts at Sunday
     * in arr[6] and steps back one day per slot, so arr[0] is Monday. Lenient day arithmetic
     * carries across month and year ends.
     */
    public static String[] getWeek(Calendar calendar) {
        String[] arr = new String[7];
        int day = 0;
        //计算获取到星期天需要加的天数
        if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) day = 8 - calendar.get(Calendar.DAY_OF_WEEK);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
        arr[6] = calendar.get(Calendar.YEAR) + ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        arr[5] = calendar.get(Calendar.YEAR) + ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        arr[4] = calendar.get(Calendar.YEAR) + ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        arr[3] = calendar.get(Calendar.YEAR) + ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        arr[2] = calendar.get(Calendar.YEAR) + ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        arr[1] = calendar.get(Calendar.YEAR) + ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
        arr[0] = calendar.get(Calendar.YEAR) + ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        // After six single-day steps back from Sunday, the calendar is at start + day - 6, so this
        // line returns it to the starting day, as in getMonAndSun.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - day + 6);
        return arr;
    }

    /**
     * Returns the first day of the calendar's month as yyyyMMdd, for example "20061001". It saves
     * the day of month first so it can put the caller's Calendar back afterwards.
     */
    public static String getMonthFirstDay(Calendar calendar) {
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        String month = calendar.get(Calendar.YEAR) + ((calendar.get(Calendar.MONTH) + 1 < 10) ? ("0" + (calendar.get(Calendar.MONTH) + 1)) : (calendar.get(Calendar.MONTH) + 1) + "") + ((calendar.get(Calendar.DAY_OF_MONTH) < 10) ? ("0" + calendar.get(Calendar.DAY_OF_MONTH)) : (calendar.get(Calendar.DAY_OF_MONTH) + "")) + "";
        calendar.set(Calendar.DAY_OF_MONTH, today);
        return month;
    }

    /**
     * 得到两个日期间的相隔天数（nowDate - ean_date）
     *
     * @param nowDate  日期，格式 yyyy-MM-dd
     * @param ean_date 被减去的日期，格式 yyyy-MM-dd
     * @return 相隔天数，解析失败时为0
     */
    public static int getDayDiff(String nowDate, String ean_date) {
        int vDay = 0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf.parse(nowDate);
            long ld = date.getTime();
            Date ed = sdf.parse(ean_date);
            long lyd = ed.getTime();
            // The gap is rounded to whole days, so a daylight-saving hour does not change it. The
            // result is negative when nowDate is the earlier date, and 0 also stands for a parse
            // failure.
            vDay = (int) Math.round((ld - lyd) / (1000.0 * 60 * 60 * 24));

        } catch (Exception e) {
            // Any exception is caught here, including a NullPointerException from a null argument,
            // and it leaves vDay at 0. The logged label differs from the method's name.
            LogUtil.e(TAG, "getCountDown", e);
        }
        return vDay;
    }

    /**
     * 对字符串时间（HH:mm）进行比较 date1>date2==1，解析失败时返回-1
     */
    public static int compareString(String date1, String date2) {
        // Both strings are parsed as times of day on the same base date, so only hours and minutes
        // are compared. A result of -1 can mean either that date1 is earlier or that parsing
        // failed.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

        try {
            Date dt1 = formatter.parse(date1);
            Date dt2 = formatter.parse(date2);
            return dt1.compareTo(dt2);
        } catch (ParseException e) {

        }
        return -1;
    }

    //计算距今的时间描述
    public static String getUpdateTime(String dateSend) {
        String time = "";
        int seconds;
        int minutes;
        int hours;
        int days;
        SimpleDateFormat format = new SimpleDateFormat(("yyyy-MM-dd HH:mm:ss"));
        try {
            //将时间转化成戳
            Date dte = format.parse(dateSend);
            // The gap is truncated toward zero at each unit. For example, 90 minutes ago gives
            // days 0 and hours 1, which returns "1" followed by the hours-before suffix.
            long timeGap = System.currentTimeMillis() - dte.getTime();
            days = (int) (timeGap / (24 * 3600 * 1000));
            if (days < 1) {
                hours = (int) (timeGap / (3600 * 1000));
                if (hours < 1) {
                    minutes = (int) (timeGap / (60 * 1000));
                    if (minutes < 1) {
                        seconds = (int) (timeGap / 1000);
                        // Input more than a day old, or any time in the future, ends with the
                        // original string being returned. A future gap makes days, hours and
                        // minutes all at most 0 and seconds negative, so it reaches the else
                        // branch below.
                        if (seconds > 0 && seconds < 60) {
                            time = seconds + StringUtils.getString(R.string.tv_seconds_before);
                        } else if (seconds == 0) {
                            time = StringUtils.getString(R.string.tv_justnow);
                        } else {
                            time = dateSend;
                        }
                    } else {
                        time = minutes + StringUtils.getString(R.string.tv_minutes_before);
                    }
                } else {
                    time = hours + StringUtils.getString(R.string.tv_hours_before);
                }
            } else {
                time = dateSend;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getUpdateTime", e);
            time = dateSend;
        }
        return time;
    }


    //计算距今的时间描述，一分钟内显示“刚刚”
    public static String getUpdateTime2(long stamp) {
        String time = "";

        long current = System.currentTimeMillis();
        // Anything from 0 to 59 seconds ago shows the fixed text "刚刚". Future stamps and older
        // stamps are handed to getUpdateTime(long).
        long duration = (current-stamp)/1000;

        if(duration >=0 && duration < 60){
            time = "刚刚";
        }else{
            time = getUpdateTime(stamp);
        }

        return time;
    }


        /**
         * 由过去的一个时间戳得到到现在的描述
         *
         * @param stamp
         * @return
         */
    public static String getUpdateTime(long stamp) {

        String time = "";
        // The month-day text from the resource pattern is the default result. It is replaced only
        // when the stamp lies within the last 24 hours.
        SimpleDateFormat sdf = new SimpleDateFormat(StringUtils.getString(R.string.tv_month_day_1));
        Date dte = new Date(stamp);//stamp时间
        time = sdf.format(dte);

        int seconds;
        int minutes;
        int hours;
        int days;
        try {
            long timeGap = System.currentTimeMillis() - stamp;

            days = (int) (timeGap / (24 * 3600 * 1000));
            // The days >= 0 test leaves out gaps of a day or more into the future. A gap less than
            // one day into the future still passes, but it ends with negative seconds, so the
            // month-day default is kept.
            if (days < 1 && days >= 0) {
                hours = (int) (timeGap / (3600 * 1000));
                if (hours < 1) {
                    minutes = (int) (timeGap / (60 * 1000));
                    if (minutes < 1) {
                        seconds = (int) (timeGap / 1000);
                        // A gap under one second gives seconds 0, so the result is "0" followed by
                        // the seconds-before suffix.
                        if (seconds >= 0 && seconds < 60) {
                            time = seconds + StringUtils.getString(R.string.tv_seconds_before);
                        }
                    } else {
                        time = minutes + StringUtils.getString(R.string.tv_minutes_before);
                    }
                } else {
                    time = hours + StringUtils.getString(R.string.tv_hours_before);
                }
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getUpdateTime", e);
        }
        return time;
    }


    public static String getYear(long stamp) {
        Date date = new Date(stamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        return format.format(date);
    }

    //由时间戳获取由今天与今年确定的，与今天比较的时间描述
    //规则：如果是今年则有 月日 ，不是今年呢？有年份
    public static String getPrettyDateYMD(long stamp){

        String mess = "";

        Date current = new Date();
        Date passed = new Date(stamp);

        String formatStr = "";
        // The years are compared as yyyy strings. The year-less resource pattern is used only when
        // the stamp falls in the current calendar year.
        if(getYear(current.getTime()).equals(getYear(stamp))){
            formatStr = StringUtils.getString(R.string.tv_month_day_1);
        }else{
            formatStr = StringUtils.getString(R.string.tv_year_month_day);
        }

        SimpleDateFormat format = new SimpleDateFormat(formatStr);

        mess = format.format(passed);

        return mess;
    }

    public static String getDateYMD(long stamp){

        Date date = new Date(stamp);
        SimpleDateFormat format = new SimpleDateFormat(StringUtils.getString(R.string.tv_year_month_day));
        return format.format(date);
    }

    public static String getDateStr(long stamp){
        Date date = new Date(stamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    public static String getDateMD(long stamp) throws ParseException {
        String result=null;

        long sysStamp = System.currentTimeMillis();
        Calendar gc = Calendar.getInstance();
        Date date = new Date(stamp);
        Date sysDate = new Date(sysStamp);
        gc.setTime(date);

        // Truncating division makes timegap 0 for anything less than 24 hours in the past, and
        // also for anything less than 24 hours in the future. Within that window Utils.isYeaterday
        // chooses between a month-day and a clock-time label.
        long timegap = (sysStamp - stamp) / 86400000;
        SimpleDateFormat formatter1 = null;
        if (timegap == 0) {
            // A return value of 0 from Utils.isYeaterday selects MM-dd. Any other value shows
            // HH:mm.
            if(Utils.isYeaterday(date, sysDate)==0){
                formatter1 = new SimpleDateFormat("MM-dd");
                result=formatter1.format(date);
            }else{
                formatter1 = new SimpleDateFormat("HH:mm");
                result =formatter1.format(date);//16:28
            }
        } else {
            //MM-dd
            formatter1 = new SimpleDateFormat("MM-dd");
            result=formatter1.format(date);
        }


        return result;
    }

    public static String getDate(long stamp) {
        Date date = new Date(stamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String getDateString(long stamp) {
        Date date = new Date(stamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    public static String getCurrentDateString(){
        long stamp = System.currentTimeMillis();
        Date date = new Date(stamp);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }


    public static boolean checkDate(String date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date d = dateFormat.parse(date);
            // The parsed date is formatted again and compared with the input, so a string that the
            // lenient parser accepts but rolls over, such as "2006-02-30", fails the check.
            return date.equals(dateFormat.format(d));
        } catch (Exception ex) {
            return false;
        }
    }


    //规则是：当天显示时分，昨天显示“昨天 时分”，两周内显示几天前，更早显示日期
    public static String viewChatColDate(long flag) throws ParseException {
        String result = "";
        long sysStamp = System.currentTimeMillis();
        Calendar gc = Calendar.getInstance();
        Date date = new Date(flag);
        Date sysDate = new Date(sysStamp);
        gc.setTime(date);

        //mills / 1000是秒
        long seconds = (sysStamp - flag)/1000;
        //天数
        long days= (seconds/3600)/24;

        SimpleDateFormat formatter1 = null;
        // A days value of 0 covers anything under 24 hours ago, which can still fall on the
        // previous calendar day. Utils.isYeaterday decides between the two labels.
        if (days == 0) {
            if(Utils.isYeaterday(date, sysDate)==0){//如果是昨天
                formatter1 = new SimpleDateFormat("HH:mm");
                result =StringUtils.getString(R.string.tv_yestoday)+" "+formatter1.format(date);//昨天 15:30
            }else{
                formatter1 = new SimpleDateFormat("HH:mm");
                result =formatter1.format(date);//16:28
            }
        } else if (days == 1) {
            Calendar yc = Calendar.getInstance();
            yc.setTime(sysDate);
            yc.add(Calendar.DATE, -1);
            if (yc.get(Calendar.YEAR) == gc.get(Calendar.YEAR) && yc.get(Calendar.DAY_OF_YEAR) == gc.get(Calendar.DAY_OF_YEAR)) {
                //昨天 15:30
                formatter1 = new SimpleDateFormat("HH:mm");
                result =StringUtils.getString(R.string.tv_yestoday)+" "+ formatter1.format(date);
            } else {
                result =(days + 1) + StringUtils.getString(R.string.tv_days_ago);
            }
        } else if (days > 1 && days <= 14) {
            //2天前或3天前 ...
            result =days + StringUtils.getString(R.string.tv_days_ago);
        } else if (days > 14) {
            //2013-11-04
            formatter1 = new SimpleDateFormat("yyyy-MM-dd");
            result =formatter1.format(date);
        }else if (days < 0) {

            result =StringUtils.getString(R.string.tv_today);
        }

        return result;
    }
    //判断日期是不是今天
    public static boolean isToday(long flag) {
        Date date = new Date(flag);//你所要判断的时间
        Date date2 = new Date(System.currentTimeMillis());//当前系统时间
        // Formatting now and now + 24 hours as yyyy-MM-dd and parsing them back gives local
        // midnight today and tomorrow. The stamp counts as today when it lies in the half-open
        // range [today midnight, tomorrow midnight).
        Date date3= new Date(System.currentTimeMillis()+24 * 60 * 60 * 1000);//第二天
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate =format.format(date2);
        String nextDate =format.format(date3);
        Date today=null;
        Date tomorrow=date3;
        try {
            today = format.parse(nowDate);
            tomorrow = format.parse(nextDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //只比较日期，舍去时间
        long x = date.getTime();

        long y = today.getTime();

        long z = tomorrow.getTime();

        if (y <= x && x < z) {
            return true;
        } else {
            return false;
        }

    }


    public static String viewShoppingGroupTime(long flag) {

        long curent = System.currentTimeMillis();

        Calendar gc = Calendar.getInstance();
        gc.setTime(new Date(curent));
        int curentYear = gc.get(Calendar.YEAR);
        int curentMonth = gc.get(Calendar.MONTH) + 1;
        int curentDay = gc.get(Calendar.DAY_OF_MONTH);

        LogUtil.e("TimeStamp", "current year====" + curentYear + ", month===="
                + curentMonth + ", day ====" + curentDay);

        String result = "";
        Date date = new Date(flag);
        gc.setTime(date);
        int year = gc.get(Calendar.YEAR);
        int month = gc.get(Calendar.MONTH) + 1;
        int day = gc.get(Calendar.DAY_OF_MONTH);

        LogUtil.e("TimeStamp", "open year====" + year + ", month====" + month + ", day ====" + day);

        // Adding one day through Calendar carries across month and year ends, so on December 31
        // the "next day" test matches January 1.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(curent);
        next.add(Calendar.DATE, 1);

        // 比较年月日
        if(curentYear == year && curentMonth == month && curentDay == day){//日期相同
            result = Utils.getResultStr("HH:mm", date, "今日");
        }else if (next.get(Calendar.YEAR) == year && next.get(Calendar.MONTH) + 1 == month && next.get(Calendar.DAY_OF_MONTH) == day){//日期差一天
            result = Utils.getResultStr("HH:mm", date, "明日");
        }else{
            result = Utils.getResultStr("MM月dd日 HH:mm", date, "");
        }

        return result;
    }


    //获取之前n天  n的日期
    public static String getProDayYMD_beforeN(int vDateCount) {
        Calendar calendar = Calendar.getInstance();
        Date date = new Date();
        calendar.setTime(date);
        // A negative vDateCount moves forward instead, for example -1 gives tomorrow as yyyyMMdd.
        calendar.add(Calendar.DATE, -vDateCount);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(calendar.getTime());
    }


    public static String getDateStr(Date date){
        // Only the year and the month are kept, separated by a dot, for example "2006.10".
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM");
        return dateFormatter.format(date);
    }

    /**
     * 将日期格式化成 年-月-日 格式
     */
    public static Date cutDate2YearMonthDay(Date orginalDate) {
        // Formatting to yyyy-MM-dd and parsing back drops the time of day and leaves local
        // midnight of the same date. If that parse throws, the original Date is returned
        // unchanged.
        Date d = orginalDate;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = sdf.format(d);
        try {
            d = sdf.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }
}
