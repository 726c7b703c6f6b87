package com.evrovan.upd.x1.widget;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期/时间选择：选好的日期写入点击的输入框，并与时间一起交给监听
 */
public class DatePicker {

    public interface onDataTimeListener {
        void onDateSet(String date, View v);

        void onTimeSet(int hourOfDay, int minute, View v);
    }

    /**
     * 选日期（isTime 为 false）；为 true 时以当前时间打开 24 小时制的时间选择
     */
    public static void showSelectDate(Activity activity, View v, boolean isTime, onDataTimeListener listener) {
        Calendar calendar = Calendar.getInstance();
        if (isTime) {
            showSelectDate(activity, v, true, true, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), listener);
            return;
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker picker, int year, int month, int dayOfMonth) {
                String date = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month + 1, dayOfMonth);
                if (v instanceof TextView) {
                    ((TextView) v).setText(date);
                }
                if (listener != null) {
                    listener.onDateSet(date, v);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void showSelectDate(Activity activity, View v, boolean isTime, boolean is24Hour, int hour, int minute,
                                      onDataTimeListener listener) {
        if (!isTime) {
            showSelectDate(activity, v, false, listener);
            return;
        }
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hourOfDay, int min) {
                if (listener != null) {
                    listener.onTimeSet(hourOfDay, min, v);
                }
            }
        }, hour, minute, is24Hour).show();
    }
}
