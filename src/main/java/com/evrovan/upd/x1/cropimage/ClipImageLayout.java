package com.evrovan.upd.x1.cropimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * @description 截图布局（CropNewActivity 用），与 FeedImageLayout 相同
 */
public class ClipImageLayout extends FeedImageLayout {

    public ClipImageLayout(Context context) {
        super(context);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
