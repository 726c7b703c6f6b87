package com.evrovan.upd.x1.cropimage;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

/**
 * 头像裁剪入口与存储卡检查
 */
public class CropImageUtils {

    public static void startCrop(Activity activity, Uri uri) {
        Tools.startCrop(activity, uri);
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardAvailable() {
        return isSdCardAvailable();
    }

    public static boolean hasSdCard() {
        return isSdCardAvailable();
    }
}
