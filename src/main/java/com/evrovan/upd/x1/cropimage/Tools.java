package com.evrovan.upd.x1.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.ByteArrayOutputStream;

/**
 * 裁剪工具：启动裁剪界面，压缩图片
 */
public class Tools {

    /**
     * 头像裁剪的结果以此请求码返回
     */
    public static final int RESULT_REQUEST_CODE = 2;
    /**
     * 横幅裁剪（Fragment 发起）的结果以此请求码返回
     */
    public static final int BANNER_REQUEST_CODE = 21;

    private static final double MAX_SIZE_KB = 400.00;

    public static void startCrop(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, CropHeaderActivity.class);
        intent.putExtra("image_uri", uri);
        activity.startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    public static void startCrop(Fragment fragment, Uri uri) {
        Intent intent = new Intent(fragment.getActivity(), CropNewActivity.class);
        intent.putExtra("image_uri", uri);
        fragment.startActivityForResult(intent, BANNER_REQUEST_CODE);
    }

    /**
     * JPEG 大于 400KB 时按比例缩小
     */
    public static Bitmap imageZoom(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        double sizeKb = baos.toByteArray().length / 1024.0;
        if (sizeKb > MAX_SIZE_KB) {
            double scale = Math.sqrt(sizeKb / MAX_SIZE_KB);
            Matrix matrix = new Matrix();
            matrix.postScale((float) (1 / scale), (float) (1 / scale));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
