/*
 * Static checks for whether a string fully matches a SimpleDateFormat pattern.
 */
package com.evrovan.upd.x1.widget;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

public class JudgeDate {

    /**
     * 判断字符串是否是一个日期
     * yyyy-MM-dd HH:mm:ss
     * yyyy-MM-dd
     * @param strDate
     * @param format
     * @return
     */
    public static boolean isDate(String strDate,String format) {
        if (isNull(strDate))
            return false;
        // Non-lenient parsing rejects out-of-range fields, and the ParsePosition parse rejects
        // trailing text, such as a valid date plus one extra character; a bad pattern throws here,
        // before the try.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setLenient(false);
        try {
            sdf.format(sdf.parse(strDate));
            ParsePosition pos = new ParsePosition(0);
            sdf.parse(strDate, pos);
            if (pos.getIndex() != strDate.length())
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 判断字符串是否为null
     * @param s
     * @return
     */
    public static boolean isNull(String s) {
        return s == null;
    }
}
