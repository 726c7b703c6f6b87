/*
 * Lets the user crop an image passed in the "image_uri" extra and returns the crop to the caller.
 * onCreate must call getBitmapSize before getBitmap, because the raw width and height it records
 * set sampleSize for the downsampled decode. The image is then turned a quarter turn if its EXIF
 * orientation asks for it, and shown in the clip layout. Save clips the view using the same
 * sampleSize, writes a JPEG into the app's files folder, and returns that file's Uri under "data".
 * Discard just finishes.
 */
package com.evrovan.upd.x1.cropimage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @description 截图
 */
public class CropNewActivity extends MonitoredActivity {

    private ClipImageLayout mClipImageLayout;

    /**
     * The decoded and possibly rotated source image shared by getBitmapSize, getBitmap and
     * initBitmap; saveDrawableToCache recycles it and sets it to null.
     */
    private Bitmap mBitmap;

    private static final int DEFAULT_WIDTH = 512;
    private static final int DEFAULT_HEIGHT = 384;
    /**
     * Power-of-two decode factor set in getBitmap, kept so that clip and the out-of-memory
     * fallback in initBitmap can scale by it.
     */
    private int sampleSize = 1;

    /**
     * Full pixel size of the source, read without decoding pixels; stays 0 if reading fails, which
     * leaves sampleSize at 1.
     */
    private int width;
    private int height;

    private final Handler mHandler = new Handler();

    Uri targetUri;
    private ContentResolver mContentResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        targetUri = getIntent().getParcelableExtra("image_uri");
        mContentResolver = getContentResolver();

        mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
        getBitmapSize();

        getBitmap();

        // Rotation has to happen before setImageView so that the view gets the upright bitmap.
        startFaceDetection(isRotateImage(getFilePath(targetUri)));

        mClipImageLayout.setImageView(mBitmap);

        findViewById(R.id.save).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Bitmap bitmap = mClipImageLayout.clip(sampleSize);
                        jump(bitmap);
                    }
                }
        );
        // Discard current changes and finish.
        findViewById(R.id.discard).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        finish();
                    }
                });
    }

    /**
     * Any exception while reading EXIF is swallowed and treated as no rotation.
     */
    private boolean isRotateImage(String srcPath) {
        try {
            ExifInterface exifInterface = new ExifInterface(srcPath);
            int imagePosition = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only value 6 (ExifInterface.ORIENTATION_ROTATE_90) causes a rotation; other
            // orientations are shown unchanged.
            if (imagePosition == 6) {
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * A null Uri gives null, "file" Uris give their path directly, and other schemes are looked up
     * in MediaStore.
     */
    private String getFilePath(Uri currentUri) {
        String filePath = null;
        if (currentUri == null) {
            return filePath;
        }
        if (currentUri.getScheme().equals("file")) {
            filePath = currentUri.getPath();
            return filePath;
        }
        filePath = getFilePathByUri(currentUri);
        return filePath;
    }

    private String getFilePathByUri(Uri mUri) {
        String path = null;
        // Returns null when the provider gives no cursor, has no rows, or lacks the DATA column.
        Cursor cursor = mContentResolver.query(mUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return path;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst() && index >= 0) {
                path = cursor.getString(index);
            }
        } finally {
            cursor.close();
        }
        return path;
    }


    private void jump(Bitmap bitmap) {

        // The parent of the files directory plus "/files/" names the files directory itself, so
        // each save overwrites the same icon.jpg.
        String path = AppContext.getContext().getFilesDir().getParent().concat("/files/").concat("icon.jpg");
        saveDrawableToCache(bitmap,path);

        Uri uri = Uri.fromFile(new File(path));
        Intent intent = new Intent("inline-data");

        intent.putExtra("data", uri);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }


    private Bitmap getBitmap() {
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(targetUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Doubles until the image fits within 1024x768; for example 4000x3000 goes 1 → 2 (2000 >
        // 1024) → 4 (1000x750), so 4 is used.
        while (width / sampleSize > 1024
                || height / sampleSize > 768) {
            sampleSize *= 2;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            mBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            mBitmap = Tools.imageZoom(mBitmap);
            return mBitmap;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    private void getBitmapSize() {
        InputStream inputStream = null;
        try {
            inputStream = getInputStream(targetUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only outWidth and outHeight are filled in, and decodeStream
            // returns null, so mBitmap holds no pixels after this.
            options.inJustDecodeBounds = true;
            mBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            width = options.outWidth;
            height = options.outHeight;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }


    private void initBitmap() {
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        try {
            int bw = mBitmap.getWidth();
            int bh = mBitmap.getHeight();
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, bw, bh, matrix, true);
        } catch (OutOfMemoryError e) {
            // If the full-size rotation runs out of memory, it retries with the rotation plus a
            // 1/sampleSize scale; with sampleSize 4 the retry is a quarter as wide and high.
            matrix.postScale(1 / (float) sampleSize, 1 / (float) sampleSize);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                    matrix, true);
        } catch (Exception e) {
            LogUtil.e("error");
        }
    }

    private void startFaceDetection(boolean isNeedRotate) {
        // Leaves the bitmap unrotated if the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        if (isNeedRotate) {
            initBitmap();
        }
    }

    private InputStream getInputStream(Uri currentUri) throws IOException {
        InputStream is = null;
        // Any failure to open is swallowed and null is returned, so callers must allow for a null
        // stream.
        try {
            if (currentUri.getScheme().equals("file")) {
                is = new FileInputStream(currentUri.getPath());
            } else {
                is = mContentResolver.openInputStream(currentUri);
            }
        } catch (Exception ex) {

        }
        return is;
    }


    private void saveDrawableToCache(Bitmap bitmap, String str) {
        OutputStream out = null;
        try {
            File tempFile = new File(
                    str);
            // createNewFile does nothing if the file exists; FileOutputStream then truncates it,
            // so the old icon is replaced.
            tempFile.createNewFile();
            out = new FileOutputStream(tempFile);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            // The source bitmap is recycled whether or not the write succeeded, so it must not be
            // drawn again; jump finishes the activity right after this call.
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }
    }
}
