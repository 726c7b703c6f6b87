/*
 * Records up to a minute of video from the first back-facing camera, or camera 0 if none faces
 * back, and passes the file on to PublishActivity. Once the record permission is granted,
 * surfaceCreated opens the camera and starts the preview, and surfaceDestroyed tears it down. A
 * click on the record button calls startRecord, which hands the unlocked camera to a
 * MediaRecorder, or stopRecord, which ends recording and calls publishRecording. A Timer ticks
 * once a second to update the label, and at 60 seconds it opens a dialog whose ok also publishes.
 * The button's tag, "start" while recording and "stop" otherwise, tells onClick which way to go.
 */
package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.cut.CameraHelper;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RecordActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private SurfaceView preview;
    private MediaRecorder mediaRecorder;//录制视频的类
    private SurfaceHolder holder;
    private Camera camera;
    private ImageView recordIv;
    private TextView recordTv;
    private Timer timer;
    /**
     * Seconds elapsed in the current recording, counted by the timer task started in start().
     */
    private int duration;//记录时间

    private int width;
    private int height;

    /**
     * Display rotation in degrees from setCameraDisplayOrientation; it drives the preview
     * rotation, the swap of the recorder's video size and the recorder's orientation hint.
     */
    private int mOrientation;
    private Camera.Size optimalSize;

    /**
     * Portrait 3:4 frame; the pair sets both the on-screen preview aspect and the recorded video
     * size.
     */
    private static final int RECORD_WIDTH = 480;
    private static final int RECORD_HEIGHT = 640;

    /**
     * The name is built once when the activity is constructed, so each instance writes its own
     * timestamped file.
     */
    private String output = Constants.SAVEVIDEOPATH + System.currentTimeMillis() + "_send_video.mp4";

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_record);
        setFullScreen(8);
        mHandler = new Handler();
        initCompoent();
        TracLog.opIn("videorecord");
        PermissionUtils.getInstance(this).requestRecordPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void accept() {
                // The directory is created and any leftover file at this instance's path is
                // removed before recording. Both ask and refuse close the screen, so recording
                // never starts without the permission.
                Files.mkdir(Constants.SAVEVIDEOPATH);
                File file = new File(output);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void ask(String msg) {
                finish();
            }

            @Override
            public void refuse(String msg) {
                finish();
            }
        });
    }

    private void initCompoent() {
        preview = (SurfaceView) findViewById(R.id.surfaceView);
        recordIv = (ImageView) findViewById(R.id.iv_record);
        recordTv = (TextView) findViewById(R.id.tv_record);

        holder = preview.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        setSurfaceSize();
    }

    private void setSurfaceSize() {
        // desired aspect ratio
        int previewHeight = RECORD_HEIGHT;
        int previewWidth = RECORD_WIDTH;

        DisplayMetrics dm = new DisplayMetrics();
        (getWindowManager().getDefaultDisplay()).getMetrics(dm);

        width = dm.widthPixels;
        //保持屏幕宽度填充
        height = width * previewHeight / previewWidth;
        holder.setFixedSize(width, height);
        ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
        layoutParams.width = (int) Math.ceil(width);
        layoutParams.height = (int) Math.ceil(height);
        preview.setLayoutParams(layoutParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            int cameraId = getId();
            camera = Camera.open(cameraId); //打开摄像头
            mOrientation = setCameraDisplayOrientation(this, cameraId, camera);
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();

            // At 90 or 270 degrees the width and height are passed swapped, because the preview is
            // rotated relative to the screen.
            if (mOrientation == 90 || mOrientation == 270) {
                optimalSize = CameraHelper.getOptimalPreviewSize(sizeList, height, width);
            } else {
                optimalSize = CameraHelper.getOptimalPreviewSize(sizeList, width, height);
            }
            CamcorderProfile cc = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            cc.videoFrameWidth = optimalSize.width;
            cc.videoFrameHeight = optimalSize.height;

            // The chosen size goes into a high-quality CamcorderProfile and from there becomes the
            // preview size.
            parameters.setPreviewSize(cc.videoFrameWidth, cc.videoFrameHeight);

            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            camera.setDisplayOrientation(mOrientation);
            camera.setParameters(parameters);
            camera.startPreview(); //开始预览
            camera.cancelAutoFocus();
        } catch (Exception e) {
            if (camera != null) {
                camera.release();
                camera = null;
            }
            ToastUtil.showShort(R.string.camera_open_fail);
            e.printStackTrace();
        }
    }

    /**
     * Returns the index of the first back-facing camera, or 0 when there is none.
     */
    public static int getId() {
        int cameraId = 0;
        int mNumberOfCameras = Camera.getNumberOfCameras();
        //查找后置
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < mNumberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    public static int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera example: sensor orientation 270 at rotation 0 gives 270, and mirroring
            // turns it into (360-270)%360 = 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            // Adding 360 keeps the result non-negative: orientation 90 at rotation 270 gives
            // (90-270+360)%360 = 180.
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        recordTv.setText("00:00:00");
        // The recorder is stopped first. Then the camera, which startRecord unlocked for the
        // recorder, is locked back before its preview stops and it is released.
        release();
        // onRestart adds this callback back, so surfaceCreated reopens the camera when the screen
        // returns.
        holder.removeCallback(this); // 移除mHolder回调
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.lock();
            camera.stopPreview(); // 停止预览
            camera.release(); // 释放摄像头资源
            camera = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_record:
                if (recordIv.getTag().toString().equals("start")) {
                    TracLog.opClick("videorecord", "videoendrecord");
                    // The button stays disabled until the timer's first tick re-enables it, or
                    // until a failed start re-enables it in startRecord.
                    recordIv.setEnabled(false);
                    stopRecord();
                } else if (recordIv.getTag().toString().equals("stop")) {
                    TracLog.opClick("videorecord", "videostartrecord");
                    recordIv.setEnabled(false);
                    startRecord();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TracLog.opClick("videorecord", "videocancelrecord");
    }

    private void startRecord() {
        recordIv.setTag("start");
        recordIv.setImageResource(R.drawable.selector_record_stop);
        duration = 0;
        mediaRecorder = new MediaRecorder();
        if (camera != null) {
            //在采集视频前需要调用 unlock() 和 setCamera()使用摄像机
            camera.unlock();
            mediaRecorder.setCamera(camera);
        }
        //设置音频源
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        //设置视频图像源
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        //设置视频输出格式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        //设置视频采集大小
        if (mOrientation == 90 || mOrientation == 270) {
            // A rotation of 90 or 270 records 640 by 480 and relies on the orientation hint to
            // play back upright.
            mediaRecorder.setVideoSize(RECORD_HEIGHT, RECORD_WIDTH);
        } else {
            mediaRecorder.setVideoSize(RECORD_WIDTH, RECORD_HEIGHT);
        }
        mediaRecorder.setVideoFrameRate(30);
        //设置音频编码格式
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        //设置视频编码格式
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        //设置视频比特率
        mediaRecorder.setVideoEncodingBitRate(1 * 1024 * 1024);
        //设置输出文件路径
        mediaRecorder.setOutputFile(output);
        //限制视频文件最长录制时间为1分钟
        mediaRecorder.setMaxDuration(60 * 1000);
        //视频方向与摄像头显示方向一致
        mediaRecorder.setOrientationHint(mOrientation);
        mediaRecorder.setPreviewDisplay(holder.getSurface());

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            start();
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If prepare or start throws, release resets the tag and icon to "stop" and frees the
            // recorder, and the camera is locked back for the preview.
            release();
            if (camera != null) {
                camera.lock();
            }
            recordIv.setEnabled(true);
        }
    }

    /**
     * Resets the button to the "stop" state, cancels the timer and frees the recorder. An
     * exception from stop(), such as one after too short a recording, is only logged so that
     * release() still runs.
     */
    private void release() {
        recordIv.setTag("stop");
        recordIv.setImageResource(R.drawable.selector_record_start);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaRecorder != null) {
            try {
                //停止录像
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.stop();
            } catch (Exception e) {
                LogUtil.e("mediaRecorder stop failed");
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Runs on the main thread when the timer reaches 60 seconds; release stops the recording and
     * the timer before the dialog appears.
     */
    private void showStopDialog() {
        release();
        CommonDialog.CallBack callback = new CommonDialog.CallBack() {
            @Override
            public void ok() {
                publishRecording();
            }

            @Override
            public void cancel() {

            }
        };
        CommonDialog.showKnowDialogNoLine(this, getString(R.string.tv_record_finish),
                getString(R.string.tv_video_max_60_s), callback);
    }

    private void stopRecord() {
        recordIv.setTag("stop");
        recordIv.setImageResource(R.drawable.selector_record_start);
        timer.cancel();
        timer = null;

        if (mediaRecorder != null) {
            // Unlike release, this stop() is not wrapped in a try block.
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        publishRecording();
    }

    /**
     * Shared by the 60-second dialog's ok and the manual stop: if the file at output exists, it is
     * handed to the media scanner and to PublishActivity and this screen finishes; otherwise only
     * the failure toast shows.
     */
    private void publishRecording() {
        if (new File(output).exists()) {
            //请求扫描录制的视频文件
            RecordActivity.this.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(output))));
            ArrayList<String> list = new ArrayList<String>();
            list.add(output);
            // The publisher receives a single-item path list tagged as a video feed.
            PublishActivity.toActivity(RecordActivity.this, list, PublishActivity.FEED_VIDEO);
            finish();
        } else {
            ToastUtil.showShort(getString(R.string.tv_record_failed));
        }
    }

    private void start() {
        // Guards against a second Timer while one is running; release and stopRecord clear the
        // field.
        if (timer != null) {
            return;
        }
        // The task runs on the Timer's thread, so each view update is posted through mHandler,
        // which was created on the main thread in onCreate.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                duration++;
                if (duration >= 60) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showStopDialog();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            recordIv.setEnabled(true);
                            recordTv.setText(getDateHMS(duration));
                        }
                    });
                }
            }
        };
        timer = new Timer();
        // The first tick comes one second after start, so duration counts whole recorded seconds.
        timer.schedule(task, 1000, 1000);//每隔1秒执行一次
    }

    /**
     * For example, 7 gives "00:00:07" and 75 gives m=1, s=15, "00:01:15". The hour is always "00",
     * and a value of 3600 or more matches neither branch and returns "00:00:00".
     */
    private String getDateHMS(int duration) {
        String hour = "00";
        String minute = "00";
        String second = "00";
        if (duration < 60) {
            minute = "00";
            if (duration < 10)
                second = "0" + duration;
            else
                second = duration + "";
        } else if (duration >= 60 && duration < 60 * 60) {
            int m = duration / 60;
            if (m < 10)
                minute = "0" + m;
            else
                minute = m + "";
            int s = duration % 60;
            if (s < 10)
                second = "0" + s;
            else
                second = s + "";
        }
        return hour + ":" + minute + ":" + second;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        holder.addCallback(this);
    }

    @Override
    protected void onStop() {
        // Leaving the screen resets the label and ends any recording in progress without
        // publishing it.
        super.onStop();
        recordTv.setText("00:00:00");
        release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TracLog.opOut("videorecord");
    }
}
