package com.evrovan.map.mobile.engine.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * 原生层按每像素4字节读取，其它格式的图先复制成ARGB_8888
     */
    public static Bitmap convertToARGB8888(Bitmap bitmap) {
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }
}
