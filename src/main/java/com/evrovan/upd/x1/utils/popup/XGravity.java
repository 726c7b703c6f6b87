package com.evrovan.upd.x1.utils.popup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention only: the compiler checks these int values, but the annotation is not kept at
 * runtime.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface XGravity {
    /**
     * Draw the vertical line of background on the left, center, or right of anchor
     */
    int CENTER = 0;
    int LEFT = 1;
    int RIGHT = 2;

    /**
     * Align the left or right edge of background with the left or right edge of anchor
     */
    int ALIGN_LEFT = 3;
    int ALIGN_RIGHT = 4;
}
