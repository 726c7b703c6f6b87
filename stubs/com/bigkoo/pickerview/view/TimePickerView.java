/*
 * Stand-in for Android-PickerView's time picker: wheel columns for year, month, day, hour,
 * minute and second (as the type flags choose) within the range dates.
 */
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final OnTimeSelectChangeListener changeListener;
    private final Calendar start;
    private final Calendar end;
    private final Calendar current;
    private final NumberPicker[] pickers = new NumberPicker[6];

    public TimePickerView(Context context, Options options, OnTimeSelectListener listener,
                          OnTimeSelectChangeListener changeListener, boolean[] type, Calendar start, Calendar end) {
        super(context, options);
        this.listener = listener;
        this.changeListener = changeListener;
        this.start = start;
        this.end = end;
        current = Calendar.getInstance();
        for (int i = 0; i < 6; i++) {
            if (type == null || (i < type.length && type[i])) {
                final int column = i;
                pickers[i] = addWheel(i);
                pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                        onColumnChanged(column, newVal);
                    }
                });
            }
        }
        clampAndRefresh();
    }

    private void onColumnChanged(int column, int value) {
        if (column == 2) {
            current.set(Calendar.DAY_OF_MONTH, value);
        } else {
            current.set(Calendar.DAY_OF_MONTH, 1);
            current.set(FIELDS[column], column == 1 ? value - 1 : value);
            int max = current.getActualMaximum(Calendar.DAY_OF_MONTH);
            current.set(Calendar.DAY_OF_MONTH, Math.min(pickers[2] == null ? 1 : pickers[2].getValue(), max));
        }
        clampAndRefresh();
        if (changeListener != null) {
            changeListener.onTimeSelectChanged(current.getTime());
        }
    }

    private void clampAndRefresh() {
        if (end != null && current.after(end)) {
            current.setTimeInMillis(end.getTimeInMillis());
        }
        if (start != null && current.before(start)) {
            current.setTimeInMillis(start.getTimeInMillis());
        }
        refresh();
    }

    /** Sets each column's range (narrowed by the range dates) and value from the current date. */
    private void refresh() {
        for (int i = 0; i < 6; i++) {
            if (pickers[i] == null) {
                continue;
            }
            int offset = i == 1 ? 1 : 0;
            int min = current.getActualMinimum(FIELDS[i]);
            int max = current.getActualMaximum(FIELDS[i]);
            if (i == 0) {
                min = start == null ? 1900 : start.get(Calendar.YEAR);
                max = end == null ? 2100 : end.get(Calendar.YEAR);
            }
            if (start != null && sameUpTo(current, start, i)) {
                min = start.get(FIELDS[i]);
            }
            if (end != null && sameUpTo(current, end, i)) {
                max = end.get(FIELDS[i]);
            }
            NumberPicker picker = pickers[i];
            picker.setMinValue(min + offset);
            picker.setMaxValue(max + offset);
            picker.setValue(current.get(FIELDS[i]) + offset);
        }
    }

    /** Whether a and b agree in every field before the given column. */
    private static boolean sameUpTo(Calendar a, Calendar b, int column) {
        for (int i = 0; i < column; i++) {
            if (a.get(FIELDS[i]) != b.get(FIELDS[i])) {
                return false;
            }
        }
        return column > 0;
    }

    /** Shows the date, kept within the range dates. */
    public void setDate(Calendar date) {
        current.setTimeInMillis(date.getTimeInMillis());
        clampAndRefresh();
    }

    @Override
    protected void onSubmit(View v) {
        if (listener != null) {
            listener.onTimeSelect(current.getTime(), v);
        }
    }
}
