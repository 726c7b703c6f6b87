// Stand-in for the CalendarView library (com.othershe.calendarview): not served from Maven Central.
package com.othershe.calendarview.listener;

public interface OnPagerChangeListener {
    /** date: {year, month} of the month now shown. */
    void onPagerChanged(int[] date);
}
