package com.evrovan.upd.x1.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.app.AppContext;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

/**
 * Bitmap helpers: decoding, rotating, scaling, saving, and loading the family's head icons.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * A content uri from the app's FileProvider (authority: package name + ".fileprovider") on
     * Android 7 and later, a file uri before.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    private static BitmapFactory.Options readBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    public static int getBitmapWidth(String path) {
        return readBounds(path).outWidth;
    }

    public static int getBitmapHeight(String path) {
        return readBounds(path).outHeight;
    }

    public static Bitmap Uri2Bitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogUtil.e(TAG, "Uri2Bitmap " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Shows the head icon held in the member's photo JSON (200x200, else 100x100).
     */
    public static void loadIcon(String photo, ImageView imageView, int type) {
        ImageLoader.getInstance().displayImage(FamilyUtils.getUserIconFromJSONStr(photo), imageView);
    }

    private static boolean writeBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "writeBitmap " + e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Saves the bitmap as a JPEG at path and adds it to the gallery.
     */
    public static void saveImage(Context context, Bitmap bitmap, String path) {
        if (writeBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)) {
            insertToCamera(context, Uri.fromFile(new File(path)));
        }
    }

    /**
     * Copies the GIF file at srcPath to path and adds it to the gallery.
     */
    public static void saveGifImage(Context context, String srcPath, String path) {
        if (Files.copyFile(new File(srcPath), new File(path))) {
            insertToCamera(context, Uri.fromFile(new File(path)));
        }
    }

    public static void saveImages(String path, Bitmap bitmap) {
        writeBitmap(bitmap, path, Bitmap.CompressFormat.PNG);
    }

    /**
     * Tells the media scanner about the picture so that gallery apps list it.
     */
    public static void insertToCamera(Context context, Uri uri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
    }

    public static boolean containsEmoji(String source) {
        for (int i = 0; i < source.length(); ) {
            int cp = source.codePointAt(i);
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || (cp >= 0xFE00 && cp <= 0xFE0F) || cp == 0x200D) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * The rotation in degrees that the picture's EXIF orientation asks for.
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Turns the photo at path upright by its EXIF orientation, rewriting the file.
     */
    public static void rotatePhoto(String path) {
        int degree = readPictureDegree(path);
        if (degree == 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            writeBitmap(rotaingImageView(degree, bitmap), path, Bitmap.CompressFormat.JPEG);
        }
    }

    /**
     * Scales the picture down to Constants.maxBitmapWidth x maxBitmapHeight and saves it as
     * Constants.SAVEPICPATH + photoId + ".jpg"; that path, or null. The uri is read first, the
     * file at path when the uri cannot be read.
     */
    public static String imageZoom(Uri uri, String photoId, String path) {
        Bitmap bitmap = Uri2Bitmap(AppContext.getContext(), uri);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) Constants.maxBitmapWidth / bitmap.getWidth(),
                (float) Constants.maxBitmapHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        Files.mkdir(Constants.SAVEPICPATH);
        String smallPath = Constants.SAVEPICPATH + photoId + ".jpg";
        return writeBitmap(bitmap, smallPath, Bitmap.CompressFormat.JPEG) ? smallPath : null;
    }

    /**
     * The phone maker's name under "result" ("" when no guide page is known for it) and the key of
     * its guide page under "device".
     */
    public static HashMap<String, String> checkDevice(ImageView deviceIv) {
        HashMap<String, String> map = new HashMap<>();
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String[][] known = {{"xiaomi", "小米"}, {"huawei", "华为"}, {"honor", "荣耀"}, {"oppo", "OPPO"},
                {"vivo", "vivo"}, {"meizu", "魅族"}, {"samsung", "三星"}};
        map.put("result", "");
        map.put("device", "");
        for (String[] item : known) {
            if (maker.contains(item[0])) {
                map.put("result", item[1]);
                map.put("device", item[0]);
                break;
            }
        }
        return map;
    }

    /**
     * The file that universal-image-loader's disk cache holds for the uri, or null.
     */
    public static File getCacheFile(String uri) {
        File file = DiskCacheUtils.findInCache(uri, ImageLoader.getInstance().getDiskCache());
        return file != null && file.exists() ? file : null;
    }

    /**
     * Lays the view out at width x height and draws it into a bitmap.
     */
    public static Bitmap getViewBitmap(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A blurred copy of the bitmap: a box blur of the given radius run twice across and down.
     */
    public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pix, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pix, h, w, radius, w, 1);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours within radius along lines of length len; step is the
     * distance between pixels on a line, lineStep between lines.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0, n = 0;
            for (int k = 0; k < Math.min(len, radius); k++) {
                int c = in[base + k * step];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
            }
            for (int i = 0; i < len; i++) {
                if (i + radius < len) {
                    int c = in[base + (i + radius) * step];
                    a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff; n++;
                }
                if (i - radius - 1 >= 0) {
                    int c = in[base + (i - radius - 1) * step];
                    a -= c >>> 24; r -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff; n--;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }
}
