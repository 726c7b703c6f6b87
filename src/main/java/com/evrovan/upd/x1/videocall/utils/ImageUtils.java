package com.evrovan.upd.x1.videocall.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视频帧转图片，图片保存到相册
 */
public class ImageUtils {

    /**
     * I420 (YUV 4:2:0 planar: Y plane, then U, then V) to ARGB pixels of width × height
     */
    public static int[] I420toARGB(byte[] yuv, int width, int height) {
        int frameSize = width * height;
        int chromaSize = frameSize / 4;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = yuv[j * width + i] & 0xff;
                int uvIndex = (j / 2) * (width / 2) + (i / 2);
                int u = (yuv[frameSize + uvIndex] & 0xff) - 128;
                int v = (yuv[frameSize + chromaSize + uvIndex] & 0xff) - 128;
                int r = clamp((int) (y + 1.402f * v));
                int g = clamp((int) (y - 0.344f * u - 0.714f * v));
                int b = clamp((int) (y + 1.772f * u));
                argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /**
     * 保存到相册目录并通知媒体库，返回图片路径；失败返回 ""
     */
    public static String saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!dir.exists() && !dir.mkdirs()) {
            return "";
        }
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file.getAbsolutePath();
    }
}
