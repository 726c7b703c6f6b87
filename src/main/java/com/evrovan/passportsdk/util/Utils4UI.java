package com.evrovan.passportsdk.util;

import android.content.Context;

public class Utils4UI {

    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
