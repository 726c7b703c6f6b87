package com.evrovan.upd.x1.views.oral;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holder of the oral-maths picture and its marks.
 */
public class ImageLayout extends RelativeLayout {

    public ImageLayout(Context context) {
        super(context);
    }

    public ImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
