package com.evrovan.upd.x1.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts up from 0 to the number it is given.
 */
public class NumberAnimTextView extends TextView {
    private static final long DURATION = 1000;
    private ValueAnimator animator;

    public NumberAnimTextView(Context context) {
        super(context);
    }

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumberString(String number) {
        if (animator != null) {
            animator.cancel();
        }
        long target;
        try {
            target = Long.parseLong(number);
        } catch (NumberFormatException e) {
            setText(number);
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            float f = (Float) animation.getAnimatedValue();
            setText(String.valueOf(f >= 1f ? target : Math.round(target * (double) f)));
        });
        animator.start();
    }
}
