/*
 * RelativeLayout whose height is capped at its width times a height-to-width ratio. The ratio
 * starts at 0.75, and setAspectRatio changes it and requests a new layout.
 */
package com.evrovan.upd.x1.imageprocess;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TagRelativeLayout extends RelativeLayout {
    /**
     * Height-to-width ratio read by onMeasure; it stays within [0.25, 1.2].
     */
    private double value;
    private static final double DEFAULT_ASPECT_RATIO = 0.75;

    public TagRelativeLayout(Context context) {
        super(context);
        value = DEFAULT_ASPECT_RATIO;
    }

    public TagRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        value = DEFAULT_ASPECT_RATIO;
    }

    public TagRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        value = DEFAULT_ASPECT_RATIO;
    }

    // Height is limited to the width scaled by the aspect ratio
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 400 at ratio 0.75 gives 300; the cast drops any fraction.
        int height = (int) (width * value);
        // AT_MOST lets the content be shorter than the cap but never taller.
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    // Ratio is height / width, clamped to [0.25, 1.2]
    public void setAspectRatio(double width, double height) {
        // A zero on either side resets to the default instead of dividing.
        if (width == 0 || height == 0) {
            value = DEFAULT_ASPECT_RATIO;
        } else {
            // Example: 1000 by 2000 gives 2.0, cut to 1.2; 1000 by 100 gives 0.1, raised to 0.25.
            value = height / width;
            if (value > 1.2) {
                value = 1.2;
            } else if (value < 0.25) {
                value = 0.25;
            }
        }
        // Makes onMeasure run again with the new ratio.
        requestLayout();
    }
}
