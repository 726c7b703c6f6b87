package com.evrovan.upd.x1.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One row of a wheel (widget.AlarmWheelView): a plain TextView whose size the wheel's listener
 * changes to mark the selected row.
 */
public class WheelTextView extends TextView {

    public WheelTextView(Context context) {
        super(context);
    }

    public WheelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
