// Stand-in for the CalendarView library (com.othershe.calendarview): not served from Maven Central.
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;

import java.util.Calendar;

/**
 * A month grid (weeks from Sunday) with one chosen day. Dates are "y.m.d" (any separator); days outside
 * the start-end range cannot be chosen.
 */
public class CalendarView extends LinearLayout {
    private Calendar start;
    private Calendar end;
    private Calendar shownMonth = Calendar.getInstance();
    private Calendar chosen;
    private OnPagerChangeListener pagerChangeListener;
    private OnSingleChooseListener singleChooseListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    private static Calendar parse(String text, boolean endOfMonth) {
        String[] parts = text.trim().split("[^0-9]+");
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) - 1 : 0, 1);
        if (parts.length > 2) {
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[2]));
        } else if (endOfMonth) {
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return c;
    }

    public CalendarView setStartEndDate(String startDate, String endDate) {
        start = parse(startDate, false);
        end = parse(endDate, true);
        return this;
    }

    public CalendarView setInitDate(String date) {
        shownMonth = parse(date, false);
        return this;
    }

    public CalendarView setSingleDate(String date) {
        chosen = parse(date, false);
        return this;
    }

    public void init() {
        render();
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        pagerChangeListener = listener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        singleChooseListener = listener;
    }

    /** Chooses the day before the chosen one and returns it. */
    public DateBean lastDate() {
        return step(-1);
    }

    /** Chooses the day after the chosen one and returns it. */
    public DateBean nextDate() {
        return step(1);
    }

    public void move2DateBean(DateBean bean) {
        int[] s = bean.getSolar();
        chosen = parse(s[0] + "." + s[1] + "." + s[2], false);
        showMonth((Calendar) chosen.clone());
    }

    private DateBean step(int days) {
        if (chosen == null) {
            chosen = Calendar.getInstance();
        }
        chosen.add(Calendar.DAY_OF_MONTH, days);
        return bean(chosen, 1);
    }

    private static DateBean bean(Calendar c, int type) {
        return new DateBean(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), type);
    }

    private void showMonth(Calendar month) {
        shownMonth = month;
        render();
        if (pagerChangeListener != null) {
            pagerChangeListener.onPagerChanged(new int[]{month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1});
        }
    }

    private boolean inRange(Calendar day) {
        return (start == null || !day.before(start)) && (end == null || !day.after(end));
    }

    private void render() {
        removeAllViews();
        LinearLayout header = new LinearLayout(getContext());
        addText(header, "<").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar m = (Calendar) shownMonth.clone();
                m.add(Calendar.MONTH, -1);
                showMonth(m);
            }
        });
        addText(header, shownMonth.get(Calendar.YEAR) + "." + (shownMonth.get(Calendar.MONTH) + 1));
        addText(header, ">").setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar m = (Calendar) shownMonth.clone();
                m.add(Calendar.MONTH, 1);
                showMonth(m);
            }
        });
        addView(header);
        Calendar day = (Calendar) shownMonth.clone();
        day.set(Calendar.DAY_OF_MONTH, 1);
        day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
        int month = shownMonth.get(Calendar.MONTH);
        for (int week = 0; week < 6; week++) {
            LinearLayout row = new LinearLayout(getContext());
            for (int i = 0; i < 7; i++) {
                final Calendar d = (Calendar) day.clone();
                int m = d.get(Calendar.MONTH);
                final int type = m == month ? 1 : (d.before(shownMonth) ? 0 : 2);
                TextView cell = addText(row, String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
                boolean selectable = inRange(d);
                cell.setTextColor(type != 1 || !selectable ? Color.LTGRAY : Color.BLACK);
                if (chosen != null && sameDay(d, chosen)) {
                    cell.setBackgroundColor(0xFF7BB8FF);
                }
                if (selectable) {
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (type == 1) {
                                chosen = d;
                                render();
                            }
                            if (singleChooseListener != null) {
                                singleChooseListener.onSingleChoose(v, bean(d, type));
                            }
                        }
                    });
                }
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            addView(row);
        }
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private TextView addText(LinearLayout row, String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return tv;
    }
}
