package com.evrovan.upd.x1.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads gallery thumbnails off the main thread and keeps them in soft references. The thumbnail
 * file is used when there is one, else the source image is decoded at a reduced size.
 */
public class BitmapCache {

    private static final int THUMB_SIZE = 256;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * The callback gets sourcePath as params[0].
     */
    public void displayBmp(final ImageView iv, final String thumbPath, final String sourcePath,
                           final ImageCallback callback) {
        if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
            return;
        }
        final String path = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
        synchronized (imageCache) {
            SoftReference<Bitmap> reference = imageCache.get(path);
            Bitmap cached = reference == null ? null : reference.get();
            if (cached != null) {
                if (callback != null) {
                    callback.imageLoad(iv, cached, sourcePath);
                }
                return;
            }
        }
        iv.setImageBitmap(null);
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = decode(path);
                if (bitmap == null && !path.equals(sourcePath) && !TextUtils.isEmpty(sourcePath)) {
                    bitmap = decode(sourcePath);
                }
                if (bitmap != null) {
                    synchronized (imageCache) {
                        imageCache.put(path, new SoftReference<Bitmap>(bitmap));
                    }
                }
                final Bitmap result = bitmap;
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.imageLoad(iv, result, sourcePath);
                        }
                    });
                }
            }
        }.start();
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE && options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public interface ImageCallback {
        void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
    }
}
