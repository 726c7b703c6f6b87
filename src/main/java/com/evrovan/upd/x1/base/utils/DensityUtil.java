package com.evrovan.upd.x1.base.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.evrovan.upd.x1.app.AppContext;

/**
 * dp and sp to pixels, and the screen adaptation that makes every screen 360 dp wide.
 */
public class DensityUtil {

    /** 设计稿宽度（dp） */
    private static final float DESIGN_WIDTH = 360f;

    public static int dip2px(float dpValue) {
        return dip2px(AppContext.getContext(), dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(float spValue) {
        final float scale = AppContext.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Scales the activity's density so that the screen width is DESIGN_WIDTH dp, keeping the
     * user's font scale.
     */
    public static void adaptScreen(Activity activity) {
        DisplayMetrics appMetrics = activity.getApplication().getResources().getDisplayMetrics();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = metrics.widthPixels / DESIGN_WIDTH;
        float scaledDensity = density * (appMetrics.scaledDensity / appMetrics.density);
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = (int) (160 * density);
    }
}
