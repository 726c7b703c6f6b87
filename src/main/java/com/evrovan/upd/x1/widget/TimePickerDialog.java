package com.evrovan.upd.x1.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

/**
 * A dialog with an hour wheel (0-23) and a minute wheel (0-59). OK reports {hour, minute} to the
 * OnTimeSelectedListener; Cancel and the back key report onCancel.
 */
public class TimePickerDialog extends Dialog {

    public interface OnTimeSelectedListener {
        void onTimeSelected(int[] times);

        void onCancel();
    }

    public TimePickerDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private OnTimeSelectedListener listener;
        private int hour;
        private int minute;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnTimeSelectedListener(OnTimeSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSelecHour(int hour) {
            this.hour = hour;
            return this;
        }

        public Builder setSelectSecond(int minute) {
            this.minute = minute;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TimePickerDialog create() {
            final TimePickerDialog dialog = new TimePickerDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            final NumberPicker hourPicker = PickerDialogs.picker(context, 0, 23, hour);
            final NumberPicker minutePicker = PickerDialogs.picker(context, 0, 59, minute);
            dialog.setContentView(PickerDialogs.content(context, dialog, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onTimeSelected(new int[]{hourPicker.getValue(), minutePicker.getValue()});
                    }
                }
            }, hourPicker, minutePicker));
            dialog.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(android.content.DialogInterface d) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            return dialog;
        }
    }

    /**
     * The shared parts of the picker dialogs: a wheel, and the content with the wheels in a row
     * above Cancel and OK.
     */
    static class PickerDialogs {
        static NumberPicker picker(Context context, int min, int max, int value) {
            NumberPicker picker = new NumberPicker(context);
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(Math.max(min, Math.min(max, value)));
            return picker;
        }

        static View content(Context context, final Dialog dialog, View.OnClickListener ok, NumberPicker... pickers) {
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            LinearLayout wheels = new LinearLayout(context);
            wheels.setGravity(Gravity.CENTER);
            for (NumberPicker picker : pickers) {
                wheels.addView(picker);
            }
            root.addView(wheels);
            LinearLayout buttons = new LinearLayout(context);
            Button cancelBtn = new Button(context);
            cancelBtn.setText(android.R.string.cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            Button okBtn = new Button(context);
            okBtn.setText(android.R.string.ok);
            okBtn.setOnClickListener(ok);
            buttons.addView(cancelBtn, new LinearLayout.LayoutParams(0, -2, 1));
            buttons.addView(okBtn, new LinearLayout.LayoutParams(0, -2, 1));
            root.addView(buttons);
            return root;
        }
    }
}
