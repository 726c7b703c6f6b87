/*
 * Lets the user crop an image passed as the "image_uri" extra and returns the result as a JPEG
 * file Uri. onCreate runs initData before initView: initData reads the image bounds, decodes a
 * copy downsampled by a power of two to fit the screen, and rotates it when EXIF says 90 degrees.
 * Only then does initView hand mBitmap to the FeedImageLayout. Confirming clips through that
 * layout, writes icon.jpg under the app's files directory and finishes with RESULT_OK; cancelling
 * just finishes.
 */
package com.evrovan.upd.x1.cropimage;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.ImageColumns;
import android.util.DisplayMetrics;
import android.view.View;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.app.AppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropHeaderActivity extends MonitoredActivity implements
        View.OnClickListener {

    private FeedImageLayout mClipImageLayout;
    /**
     * Start values are placeholders; initData replaces them with the screen's pixel size, which
     * becomes the largest size the decoded bitmap may have.
     */
    private int DEFAULT_WIDTH = 512;
    private int DEFAULT_HEIGHT = 384;
    Uri targetUri;
    private ContentResolver mContentResolver;

    private Bitmap mBitmap;
    private int width;
    private int height;
    /**
     * Power-of-two decode factor chosen in getBitmap and reused for the out-of-memory fallback
     * scale and for clipping.
     */
    private int sampleSize = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        initData();
        initView();
    }


    private void initData() {
        AppManager.getAppManager().addActivity(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        DEFAULT_WIDTH = dm.widthPixels;
        DEFAULT_HEIGHT = dm.heightPixels;

        Intent targetIntent = getIntent();
        if (targetIntent != null) {
            targetUri = targetIntent.getParcelableExtra("image_uri");
        }
        mContentResolver = getContentResolver();
        // The bounds must be read first, since getBitmap's sampleSize loop depends on width and
        // height.
        getBitmapSize();
        getBitmap();
        startFaceDetection(isRotateImage(getFilePath(targetUri)));
    }

    private void getBitmapSize() {
        InputStream is = null;
        try {
            is = getInputStream(targetUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds only outWidth and outHeight are filled and decodeStream
            // returns null, so mBitmap stays null until getBitmap runs.
            options.inJustDecodeBounds = true;
            mBitmap = BitmapFactory.decodeStream(is, null, options);
            width = options.outWidth;
            height = options.outHeight;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // do nothing here
                }
            }
        }
    }

    private Bitmap getBitmap() {
        InputStream is = null;
        try {
            try {
                is = getInputStream(targetUri);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Doubles sampleSize until both sides fit: a 4000x3000 image on a 1080x1920 screen
            // goes 1, 2, 4, where 1000x750 fits. If the bounds read failed, width and height stay
            // 0 and the factor stays 1.
            while ((width / sampleSize) > DEFAULT_WIDTH
                    || height / sampleSize > DEFAULT_HEIGHT) {
                sampleSize = 2 * sampleSize;
            }

            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            newOpts.inSampleSize = sampleSize;
            // A fresh stream is used because getBitmapSize consumed and closed the first one.
            mBitmap = BitmapFactory.decodeStream(is, null, newOpts);
            return mBitmap;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // do nothing here
                }
            }
        }
    }

    private InputStream getInputStream(Uri uri) throws IOException {
        InputStream is = null;
        try {
            if (uri.getScheme().equals("file")) {
                is = new FileInputStream(uri.getPath());
            } else {
                is = mContentResolver.openInputStream(uri);
            }
        } catch (FileNotFoundException e) {
            return null;
        }
        return is;
    }

    private String getFilePath(Uri uri) {
        if (uri.getScheme().equals("file")) {
            return uri.getPath();
        } else {
            return getFilePathByUri(uri);
        }
    }

    private String getFilePathByUri(Uri uri) {
        // Reads the path from the DATA column of the first row; the result is null when there is
        // no cursor, no such column or no row.
        Cursor cursor = mContentResolver.query(uri, new String[] { ImageColumns.DATA },
                null, null, null);
        String imgPath = null;
        if (cursor != null) {
            try {
                int index = cursor.getColumnIndex(ImageColumns.DATA);
                if (index != -1 && cursor.moveToFirst()) {
                    imgPath = cursor.getString(index);
                }
            } finally {
                cursor.close();
            }
        }
        return imgPath;
    }

    private void startFaceDetection(boolean isNeedRotate) {
        if (isFinishing()) {
            return;
        }
        // Rotation is the only work done here, and it is skipped once the activity is finishing.
        if (isNeedRotate) {
            initBitmap();
        }
    }

    private void initBitmap() {
        Matrix matrix = new Matrix();
        matrix.setRotate(90);
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        try {
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, matrix, true);
        } catch (OutOfMemoryError e) {
            // If the full-size rotation runs out of memory, the retry also shrinks by 1/sampleSize
            // per side, so with sampleSize 4 the rotated bitmap is a quarter as wide and high.
            matrix.postScale(1.0f / sampleSize, 1.0f / sampleSize);
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, matrix,
                    true);
        }
    }

    private boolean isRotateImage(String filepath) {
        if (filepath == null) {
            return false;
        }
        ExifInterface exif;
        try {
            exif = new ExifInterface(filepath);
            // A missing Orientation tag reads as 1, normal; only ROTATE_90 triggers a turn, so
            // other orientations keep the decoded layout.
            int orientation = exif.getAttributeInt("Orientation", 1);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90 ) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initView() {
        mClipImageLayout = (FeedImageLayout) findViewById(R.id.id_clipImageLayout);
        mClipImageLayout.setImageView(mBitmap);
        mClipImageLayout.setHorizontalPadding(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.crop_cancel:
                finish();
                break;
            case R.id.crop_sure:
                // Passes the clip the factor the shown image was decoded with.
                jump(mClipImageLayout.clip(sampleSize));
                break;
            default:
                break;
        }
    }

    private void jump(Bitmap bitmap) {
        // Resolves to the files folder under the app data directory, so each confirm overwrites
        // the same icon.jpg.
        String targetPath = AppContext.getContext().getFilesDir()
                .getParent().concat("/files/").concat("icon.jpg");
        saveDrawableToCache(bitmap, targetPath);
        Uri uri = Uri.fromFile(new File(targetPath));
        Intent intent = new Intent("inline-data");
        intent.putExtra("data",uri);
        CropHeaderActivity.this.setResult(RESULT_OK, intent);
        this.finish();
    }

    private void saveDrawableToCache(Bitmap bitmap, String filePath) {
        FileOutputStream fos = null;
        try {
            final File file = new File(filePath);
            file.createNewFile();
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // do nothing here
                }
            }
            // The displayed bitmap is recycled whether or not saving succeeded, so onDestroy finds
            // mBitmap null afterwards.
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the decoded bitmap when the activity is left without confirming.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }
}
