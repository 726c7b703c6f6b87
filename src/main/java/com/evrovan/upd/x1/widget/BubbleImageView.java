package com.evrovan.upd.x1.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture or video cover shown in a chat bubble; it keeps the picture's aspect within the
 * bubble's size bounds.
 */
public class BubbleImageView extends ImageView {

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
