package com.evrovan.upd.x1.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * A dialog with year, month and day wheels. The select values are indexes: year - 1, month - 1
 * and day - 1. OK reports {year, month, day} (month and day from 1) to the
 * OnDateSelectedListener; the caller checks the date against the max values itself.
 */
public class DatePickerDialog extends Dialog {

    public interface OnDateSelectedListener {
        void onDateSelected(int[] date);

        void onCancel();
    }

    private static final int MIN_YEAR = 1900;

    public DatePickerDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private OnDateSelectedListener listener;
        private int selectYear;
        private int selectMonth;
        private int selectDay;
        private int maxYear = Calendar.getInstance().get(Calendar.YEAR);
        private int maxMonth = 12;
        private int maxDay = 31;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelectYear(int yearIndex) {
            selectYear = yearIndex;
            return this;
        }

        public Builder setSelectMonth(int monthIndex) {
            selectMonth = monthIndex;
            return this;
        }

        public Builder setSelectDay(int dayIndex) {
            selectDay = dayIndex;
            return this;
        }

        public void setMaxYear(int maxYear) {
            this.maxYear = maxYear;
        }

        public void setMaxMonth(int maxMonth) {
            this.maxMonth = maxMonth;
        }

        public void setMaxDay(int maxDay) {
            this.maxDay = maxDay;
        }

        public int getMaxYear() {
            return maxYear;
        }

        public int getMaxMonth() {
            return maxMonth;
        }

        public int getMaxDay() {
            return maxDay;
        }

        public DatePickerDialog create() {
            final DatePickerDialog dialog = new DatePickerDialog(context);
            final NumberPicker year = TimePickerDialog.PickerDialogs.picker(context, MIN_YEAR, Math.max(MIN_YEAR, maxYear), selectYear + 1);
            final NumberPicker month = TimePickerDialog.PickerDialogs.picker(context, 1, 12, selectMonth + 1);
            final NumberPicker day = TimePickerDialog.PickerDialogs.picker(context, 1, 31, selectDay + 1);
            NumberPicker.OnValueChangeListener monthDays = new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(year.getValue(), month.getValue() - 1, 1);
                    day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
            };
            year.setOnValueChangedListener(monthDays);
            month.setOnValueChangedListener(monthDays);
            monthDays.onValueChange(month, 0, 0);
            dialog.setContentView(TimePickerDialog.PickerDialogs.content(context, dialog, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDateSelected(new int[]{year.getValue(), month.getValue(), day.getValue()});
                    }
                }
            }, year, month, day));
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            return dialog;
        }
    }
}
