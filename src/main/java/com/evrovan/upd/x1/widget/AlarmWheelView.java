package com.evrovan.upd.x1.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The vertical wheel the control screens pick a number with.
 */
public class AlarmWheelView extends TosGallery {

    public AlarmWheelView(Context context) {
        super(context);
        mVertical = true;
    }

    public AlarmWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVertical = true;
    }
}
