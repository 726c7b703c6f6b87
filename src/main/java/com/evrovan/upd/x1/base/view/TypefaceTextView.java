package com.evrovan.upd.x1.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evrovan.upd.x1.base.utils.TextViewUtil;

/**
 * A TextView drawn in the app's number font (Barlow Condensed Medium).
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewUtil.Companion.setTypeFaceBarlowMedium(context, this);
    }
}
