package com.evrovan.upd.x1.utils.popup;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention only; like XGravity, it uses values 0 to 4, with ABOVE and BELOW in place of
 * LEFT and RIGHT.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface YGravity {
    /**
     * Position background above or below anchor, or draw the horizontal line of background
     * on the top, center, or bottom of anchor
     */
    int CENTER = 0;
    int ABOVE = 1;
    int BELOW = 2;

    /**
     * Align the top or bottom edge of background with the top or bottom edge of anchor
     */
    int ALIGN_TOP = 3;
    int ALIGN_BOTTOM = 4;
}
