package com.evrovan.map.mobile.engine.utils;

import android.content.Context;

public class ViewUtils {

    /**
     * dp转像素，四舍五入
     */
    public static int getPixel(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
