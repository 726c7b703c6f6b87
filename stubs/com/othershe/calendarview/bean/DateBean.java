// Stand-in for the CalendarView library (com.othershe.calendarview): not served from Maven Central.
package com.othershe.calendarview.bean;

import java.util.Calendar;
import java.util.Date;

/** One day of the calendar: solar {year, month, day}; type 0 last month, 1 this month, 2 next month. */
public class DateBean {
    private final int[] solar;
    private final int type;

    public DateBean(int year, int month, int day, int type) {
        this.solar = new int[]{year, month, day};
        this.type = type;
    }

    public int[] getSolar() {
        return solar;
    }

    public int getType() {
        return type;
    }

    public Date toDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(solar[0], solar[1] - 1, solar[2]);
        return c.getTime();
    }
}
