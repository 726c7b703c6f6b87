/*
 * Shows a live camera preview, takes a photo, rotates it 90 degrees, saves it as a JPEG and passes
 * its path under the "imgurl" key to EasyPageManager.oral.showMyPage. turnOnCamera opens the
 * camera from onCreate, onResume or the permission callback. The camera is configured only once
 * its preview surface is created, and onPause releases it, so mCamera is null between a pause and
 * the next resume. A thumbnail of the newest media store entry under /DCIM/Camera/ is shown.
 * Tapping it opens a viewer, and a path from the viewer's result is handed on the same way.
 */
package com.evrovan.upd.x1.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MathCaptureActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Only used to build the path that onActivityResult reads back for a CAMERA_REQUEST_CODE
     * result.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg"; //临时的头像文件名
    /**
     * Request codes given to startActivityForResult and matched by the switch in onActivityResult.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;

    private Context mContext;
    private TextView help_tv;
    private ImageView back_btn;
    private ImageView flash_iv;
    private ImageView last_img_iv;
    private Button captureBtn;
    /**
     * Null whenever no camera is held: set by turnOnCamera, and cleared by onPause or by a failed
     * preview setup in the surface callback.
     */
    private Camera mCamera;
    private SurfaceView mSurfaceView;
    /**
     * Kept so turnOnCamera can remove the previous callback before adding a new one, otherwise
     * each reopen would leave another callback configuring the camera.
     */
    private SurfaceHolder.Callback mSurfaceCallback;
    /**
     * Starts as the media store's newest DCIM/Camera path and is overwritten by each capture. The
     * thumbnail's click handler opens this file.
     */
    private String lastPicPath;
    ContentResolver cr;
    /**
     * Boxed flag, set to false in onCreate before flash() can unbox it; it mirrors whether the
     * torch mode was last applied.
     */
    private Boolean flashOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.math_camera);
        setFullScreen(View.GONE);
        setTitleLeftIv(R.drawable.btn_left, this);

        // Keeps the display awake while the preview runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.mContext = getApplicationContext();
        back_btn = (ImageView) findViewById(R.id.back_btn);
        flash_iv = (ImageView) findViewById(R.id.flash);
        help_tv = (TextView) findViewById(R.id.help_tv);
        captureBtn = (Button) findViewById(R.id.btn_takePic);
        mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        last_img_iv = (ImageView) findViewById(R.id.last_photo_iv);

        flashOn = false;

        cr = mContext.getContentResolver();
        // Must come after last_img_iv is looked up, because showImage writes the thumbnail into
        // it.
        setLastImage();

        last_img_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The viewer is launched only after external storage permission is granted, since
                // it opens a file path.
                PermissionUtils.getInstance(MathCaptureActivity.this).requestExternalPermissions(MathCaptureActivity.this, new PermissionUtils.SimplePermissionListener() {
                    @Override
                    public void accept() {
                        super.accept();
                        // The collection URI given to the constructor is replaced by
                        // setDataAndType, so the viewer receives the file URI of lastPicPath.
                        Intent in = new Intent(Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        File file = new File(lastPicPath);
                        in.setDataAndType(Uri.fromFile(file), "image/*");
                        startActivityForResult(in, IMAGE_REQUEST_CODE);
                    }
                });
            }
        });

        flash_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                flash();
            }
        });

        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens the camera here only if permission is already held. Otherwise onResume asks for it
        // through checkPermission.
        if (mCamera == null && PermissionUtils.getInstance(this).hasPermission(Manifest.permission.CAMERA)) {
            turnOnCamera();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Asks for camera permission and opens the camera on acceptance, unless one is already held.
     */
    public void checkPermission() {
        PermissionUtils.getInstance(this).requestCameraPermissions(this, new PermissionUtils.SimplePermissionListener() {
            @Override
            public void accept() {
                if (mCamera == null) {
                    turnOnCamera();
                }
            }
        });
    }

    @Override
    public void onPause() {
        // Clears the preview callback, stops the preview and releases the camera, then nulls it so
        // the next onResume opens a fresh instance.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no mounted storage only a toast is shown and the camera stays closed. If either
        // permission is missing, checkPermission is called, and it requests the camera permission.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (PermissionUtils.getInstance(this).hasPermission(Manifest.permission.CAMERA) && PermissionUtils.hasExternalPermission()) {
                if (mCamera == null) {
                    turnOnCamera();
                }
            } else {
                checkPermission();
            }

        } else {
            ToastUtil.showShort("请确保已插入SD卡");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. The viewer result is resolved from its URI, while the
        // camera result is read from the fixed file name in the app directory.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    if (data == null) {
                        break;
                    }
                    String imgUrl = getFilePath(data.getData());
                    Bundle bundle = new Bundle();
                    bundle.putString("imgurl", imgUrl);
                    EasyPageManager.oral.showMyPage(this, bundle);
                    break;
                case CAMERA_REQUEST_CODE:
                    if (PermissionUtils.hasExternalPermission()) {
                        String realPath = AppContext.getInstance().getDirFile() + "/" + IMAGE_FILE_NAME;
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("imgurl", realPath);
                        EasyPageManager.oral.showMyPage(this, bundle1);

                    } else {
                        ToastUtil.showShort("未找到存储卡，无法存储照片！");
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getFilePath(Uri uri) {
        if (uri == null)
            return null;
        if (uri.getScheme().equals("file"))
            return uri.getPath();
        return getFilePathByUri(uri);
    }

    private String getFilePathByUri(Uri uri) {
        // Queries the media DATA column. Returns null when there is no cursor, no row or no such
        // column, and the finally block closes the cursor on every path after a successful query.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        String res = null;
        if (cursor == null) {
            return res;
        }
        try {
            int index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            if (cursor.moveToFirst() && index >= 0) {
                res = cursor.getString(index);
            }
        } finally {
            cursor.close();
        }
        return res;
    }

    /**
     * Opens the default camera and installs the surface callback that configures it. It also
     * rebinds the capture button to the new instance.
     */
    private void turnOnCamera() {
        mCamera = Camera.open();
        if (mSurfaceCallback != null) {
            mSurfaceView.getHolder().removeCallback(mSurfaceCallback);
        }
        // surfaceCreated configures the camera in two passes: first preview size, frame rate and
        // orientation, then picture size, focus mode and the preview display.
        mSurfaceView.getHolder().addCallback(mSurfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                try {
                    if (mCamera != null) {
                        Camera.Parameters parameters = mCamera.getParameters();
                        List<Camera.Size> msize = parameters.getSupportedPreviewSizes();
                        int indexWidth = 0;
                        int indexHeight = 0;
                        int[] valueWidthList = new int[msize.size()];
                        int[] valueHeightList = new int[msize.size()];

                        for (int i = 0; i < msize.size(); i++) {
                            //获得宽和高
                            int msizeWidth = msize.get(i).height;
                            // Each supported preview width is compared with screenHeight, since
                            // the preview is shown rotated 90 degrees. For example, with
                            // screenHeight 1920 and widths 1280, 1920 and 640, the distances are
                            // 640, 0 and 1280.
                            valueWidthList[i] = Math.abs(msize.get(i).width - TimoActivity.screenHeight);
                            valueHeightList[i] = Math.abs(msizeWidth - TimoActivity.screenWidth);
                        }

                        // Using <= means the last of equally close sizes wins. For example,
                        // distances 0, 640 and 0 give indexWidth 2.
                        int valueWidthMin = valueWidthList[0];
                        for (int i = 0; i < valueWidthList.length; i++) {
                            if (valueWidthList[i] <= valueWidthMin) {
                                valueWidthMin = valueWidthList[i];
                                indexWidth = i;
                            }
                        }
                        int valueHeightMin = valueHeightList[0];
                        for (int i = 0; i < valueHeightList.length; i++) {
                            if (valueHeightList[i] < valueHeightMin) {
                                valueHeightMin = valueHeightList[i];
                                indexHeight = i;
                            }
                        }
                        //获得帧率
                        List<Integer> framerates = parameters.getSupportedPreviewFrameRates();
                        // Width and height are both taken from the entry chosen by the width loop,
                        // so the size is one the camera supports.
                        parameters.setPreviewSize(msize.get(indexWidth).width, msize.get(indexWidth).height);
                        //设置预览的帧率。
                        parameters.setPreviewFrameRate(framerates.get(framerates.size() - 1));
                        mCamera.setParameters(parameters);
                        // Rotates the preview 90 degrees so it appears upright in portrait.
                        mCamera.setDisplayOrientation(90);//设置横竖屏显示。
                        mCamera.startPreview();
                    }
                } catch (Exception e) {
                    if (mCamera != null) {
                        mCamera.release();
                    }
                    mCamera = null;
                }
                if (mCamera == null) {
                    return;
                }
                // The second pass re-reads the parameters, including the preview size set above,
                // then adds the picture size and focus mode.
                Camera.Parameters mparam = mCamera.getParameters();
                mCamera.setDisplayOrientation(90);
                List<Camera.Size> listSize = mparam.getSupportedPictureSizes();
                Camera.Size mPictureSize = listSize.get(getPictureSize(listSize));
                mparam.setPictureSize(mPictureSize.width, mPictureSize.height);
                // Continuous-picture focus is set only when listed as supported, since
                // setParameters throws on an unsupported mode.
                if (mparam.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mparam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
                mCamera.setParameters(mparam);

                try {
                    // Binds the preview to this surface. An IOException releases the camera and
                    // leaves mCamera null.
                    mCamera.setPreviewDisplay(surfaceHolder);
                    mCamera.startPreview();
                } catch (IOException e) {
                    if (mCamera != null) {
                        mCamera.release();
                    }
                    mCamera = null;
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

            }
        });

        captureBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only the JPEG callback is given. A RuntimeException from takePicture, for
                    // example while an earlier capture is still running, is reported by the toast
                    // below.
                    mCamera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            // Decodes the JPEG and rotates it 90 degrees to match the portrait
                            // preview. It is then saved under a millisecond-count name such as
                            // 1234567890123.jpg.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            // 创建matrix对象
                            Matrix matrix = new Matrix();
                            // 旋转bitmap 90度
                            matrix.postRotate(90);
                            // 创建新的图片。
                            Bitmap roBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                            String imgName = System.currentTimeMillis() + ".jpg";
                            String savedPath = saveBitmap(roBitmap, imgName);
                            // takePicture stops the preview, so it is started again to keep the
                            // viewfinder live.
                            mCamera.stopPreview();//停止预览。
                            mCamera.startPreview();//开启预览。
                            // The thumbnail is refreshed from the media store, and the path is that
                            // of the file just saved, which may not be indexed yet.
                            setLastImage();
                            // Assigned after setLastImage, so the saved file's path replaces the
                            // one read from the media store.
                            lastPicPath = savedPath;

                            Bundle bundle = new Bundle();
                            bundle.putString("imgurl", lastPicPath);
                            EasyPageManager.oral.showMyPage(MathCaptureActivity.this, bundle);
                        }
                    });
                } catch (RuntimeException e) {
                    ToastUtil.showShort("拍照过于频繁");
                }
            }
        });
    }

    /**
     * Returns the first index whose width is within 50 pixels of screenWidth. For example,
     * screenWidth 1080 with widths 4000, 1088 and 1024 gives distances 2920 and 8, so the result
     * is 1. When nothing matches, the middle index is used: five sizes give 2.
     */
    private int getPictureSize(List<Camera.Size> list) {
        //获取合适的值
        int width = screenWidth;//屏幕宽度
        int abs = 0, newIndex = -1;
        for (int index = 0; index < list.size(); ++index) {
            abs = Math.abs(width - list.get(index).width);
            //保证差值在50 以内
            if (abs > 50)
                continue;
            else {
                newIndex = index;
                break;
            }
        }
        if (newIndex == -1) {
            newIndex = list.size() / 2;//获取为-1 的时候取一半
        }
        return newIndex;
    }

    /**
     * Broadcasts a media-scanner request for the file and returns at once. Indexing happens later,
     * so queries right after this may not see the file yet.
     */
    public void scanFileAsync(Context ctx, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(scanIntent);
    }

    /**
     * Toggles between torch and off, swapping the icon to match. With no camera held nothing
     * changes, including flashOn.
     */
    private void flash() {
        if (mCamera != null) {
            Camera.Parameters param = mCamera.getParameters();
            if (!flashOn) {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                flash_iv.setImageResource(R.drawable.btn_flash_close);
                flashOn = true;
            } else {
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                flash_iv.setImageResource(R.drawable.btn_flash);
                flashOn = false;
            }
            mCamera.setParameters(param);
        }
    }

    /**
     * Queries the external files table for entries whose path contains /DCIM/Camera/, newest
     * date_added first, and returns the first row's _data. Returns "" when there is no match.
     */
    public static String getRecentlyPhotoPath(Context context) {
        String photoPath = "";
        String[] columns = new String[]{"_data", "_size"};
        String selection = "_data LIKE '%/DCIM/Camera/%' ";
        Uri contentUri = MediaStore.Files.getContentUri("external");
        Cursor cursor = context.getContentResolver().query(contentUri, columns, selection, null, "date_added DESC");
        if (cursor != null && cursor.moveToFirst()) {
            photoPath = cursor.getString(cursor.getColumnIndex("_data"));
        }
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        return photoPath;
    }

    /**
     * Refreshes lastPicPath from the media store, asks the scanner to index it, then redraws the
     * thumbnail.
     */
    private void setLastImage() {
        lastPicPath = getRecentlyPhotoPath(this);
        scanFileAsync(mContext, lastPicPath);
        showImage();
    }

    /**
     * Looks up the newest DCIM/Camera entry's id and, if one exists, loads its micro image
     * thumbnail. When that is null, it tries a video thumbnail with the same id, because the files
     * table holds both kinds.
     */
    protected void showImage() {

        String recentlyPhotoId = getRecentlyPhotoId(mContext);

        if (!TextUtils.isEmpty(getRecentlyPhotoId(mContext))) {
            Bitmap bitMap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                    Long.parseLong(recentlyPhotoId), MediaStore.Images.Thumbnails.MICRO_KIND, null);
            if (bitMap != null) {
                last_img_iv.setImageBitmap(bitMap);
            } else {
                last_img_iv.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(getContentResolver(),
                        Long.parseLong(recentlyPhotoId), MediaStore.Images.Thumbnails.MICRO_KIND, null));
            }
        }
    }

    /**
     * Writes a quality-100 JPEG into DCIM/Camera under the app directory, replacing any file with
     * the same name. It is added to the gallery only when compression succeeds. The scan broadcast
     * is always sent. Returns the file's path.
     */
    public String saveBitmap(Bitmap bitmap, String name) {
        File file = null;
        // With an app directory of /x/app, the file becomes /x/app/DCIM/Camera/<name>. This path
        // matches the '%/DCIM/Camera/%' selection used by getRecentlyPhotoPath and
        // getRecentlyPhotoId once it is indexed.
        String path = AppContext.getInstance().getDirFile().getPath() + "/DCIM/Camera/";
        file = new File(path + name);
        // Creates DCIM/Camera under the app directory if needed, and the delete below makes the
        // JPEG start from an empty file.
        file.getParentFile().mkdirs();
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
                out.close();
                // 插入图库
                MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), name, null);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // 发送广播，通知刷新图库的显示
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path + name)));
        // Returned whether or not compression succeeded. The capture callback passes it on
        // unchanged.
        return path + name;
    }

    /**
     * Runs the same query as getRecentlyPhotoPath but returns the _id column as text, or "" with
     * no match. showImage parses it as a long.
     */
    public static String getRecentlyPhotoId(Context context) {
        String id = "";
        String[] columns = new String[]{"_id"};
        String selection = "_data LIKE '%/DCIM/Camera/%' ";
        Uri contentUri = MediaStore.Files.getContentUri("external");
        Cursor cursor = context.getContentResolver().query(contentUri, columns, selection, null,
                "date_added DESC");
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex("_id"));
        }
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        return id;
    }
}
