/*
 * Lets the user choose a segment of a local video, re-encodes it with the bundled FFmpeg binary
 * and hands the result to PublishActivity. A range seekbar holds two percentages, progressLow and
 * progressHigh. For clips up to 60 s the bar spans the whole clip; for longer clips it spans a 60
 * s window whose start comes from the scroll offset of a thumbnail strip. seekTo, makePlayStartEnd
 * and makeTime turn those values into milliseconds in playStart, playEnd and seekto. Thumbnail
 * extraction and playback polling run on worker threads and post view changes through mHandler.
 */
package com.evrovan.upd.x1.cut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.PublishActivity;
import com.evrovan.upd.x1.activity.VideoChooseActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.libffmpeg.ExecuteBinaryResponseHandler;
import com.evrovan.upd.x1.libffmpeg.FFmpeg;
import com.evrovan.upd.x1.libffmpeg.LoadBinaryResponseHandler;
import com.evrovan.upd.x1.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.evrovan.upd.x1.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.evrovan.upd.x1.music.MusicUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.PictureHScrollView;

import java.io.File;
import java.util.ArrayList;

public class VideoCutActivity extends Activity implements View.OnClickListener {
    /**
     * Two-thumb range bar reporting positions as percentages from 0 to 100, either of the whole
     * clip or of the current 60-second window.
     */
    private SeekBarPressure mRangeSeekbar;
    private PictureHScrollView mHScrollView;
    private VideoView mVideoView;
    private ImageView mCtrlIv;
    private ImageView sliderBtn;
    private TextView cutTimeTv;
    private TextView tv_ok;
    private LinearLayout rl_cut_bg;
    private ProgressBar progressBar;

    private Handler mHandler;
    /**
     * Horizontal scroll of the thumbnail strip in pixels; dividing it by viewW/duration gives the
     * millisecond start of the 60-second window.
     */
    private int offsetX;
    /**
     * Last position handed to the player, in milliseconds; playback returns here when it reaches
     * playEnd.
     */
    private int seekto;
    /**
     * Strip width minus the slider; for clips over 60 s, setThumbnailView widens it to cover the
     * whole clip at the window's pixels-per-millisecond rate.
     */
    private int viewW;
    /**
     * Segment bounds in milliseconds from the start of the clip.
     */
    private double playStart;
    private double playEnd;

    private MediaMetadataRetriever mmr;
    /**
     * Half the slider width; it stays zero until the first window focus, and the zero check keeps
     * the strip from being built twice.
     */
    private int padding;
    private int delay;
    private int topThumbnail;
    private LinearLayout thumbnailLayout;
    private RelativeLayout layerLayout;

    private File mediaFile;
    
    private String mPath;
    private String outputPath;
    
    private int videoWidth;
    private int videoHeight;
    private int duration;
    
    private FFmpeg ffmpeg;
    
    private double cutStart;//开始切割的时间
    private double cutLength;//切割的时长
    /**
     * Bounds start at the full bar, so the first playEnd covers the whole clip or the whole first
     * window.
     */
    private double progressLow=0;
    private double progressHigh=100;

    /**
     * Target for the shorter side when both sides of the video exceed it.
     */
    private int minW=480;
    private final String TAG="FFmpeg";
    public static final String videoFileName = "cut_video.mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_seek);
        initData();
        initView();
        setupView();
    }
    
    private void initData() {
        mHandler = new Handler();
        delay = 10;//图片间的间隔
        topThumbnail = 25;//上载图上下间隔

        // Source path from the caller; onWindowFocusChanged checks it again before extracting
        // thumbnails.
        mPath = getIntent().getStringExtra("Path");
        mediaFile = new File(mPath);

        loadFFMpegBinary();
    }

    /**
     * Loading is asynchronous; both the failure callback and an unsupported-device exception lead
     * to a dialog that closes the screen.
     */
    private void loadFFMpegBinary() {
        ffmpeg = FFmpeg.getInstance(this);
        try {
            //获取FFMpeg二进制执行文件失败
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, so OK, which finishes the activity, is the only way out.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(VideoCutActivity.this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.device_not_supported))
                .setMessage(getString(R.string.device_not_supported_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    private void initView(){
        mRangeSeekbar = (SeekBarPressure) findViewById(R.id.seekbar);
        mRangeSeekbar.setTouch(true);

        mVideoView = (VideoView) findViewById(R.id.vv);
        mCtrlIv = (ImageView) findViewById(R.id.iv_ctrl);
        // Play and OK stay disabled until onPrepared enables them, once the player knows the
        // duration.
        mCtrlIv.setEnabled(false);

        mHScrollView = (PictureHScrollView) findViewById(R.id.sv_thumbnail);
        sliderBtn = (ImageView) findViewById(R.id.btn_slider);
        cutTimeTv = (TextView) findViewById(R.id.tv_cut_time);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setEnabled(false);

        rl_cut_bg = (LinearLayout) findViewById(R.id.rl_cut_bg);
        // Busy overlays stay hidden until a cut runs; setCutView toggles them.
        rl_cut_bg.setVisibility(View.GONE);

        layerLayout = (RelativeLayout) findViewById(R.id.layout_layer);
        layerLayout.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.cut_progress);
        thumbnailLayout = (LinearLayout) findViewById(R.id.layout_thumbnail);
    }

    /**
     * @param state 0 可点击 1 不可点击
     */
    private void setCutView(int state){
        // State 0 returns to editing and refreshes the length label; any other value shows the
        // busy overlays and locks the range bar while FFmpeg works.
        if (state == 0){
            tv_ok.setEnabled(true);
            rl_cut_bg.setVisibility(View.GONE);
            layerLayout.setVisibility(View.GONE);
            mRangeSeekbar.setTouch(true);
            makeTime();
        }else {
            tv_ok.setEnabled(false);
            rl_cut_bg.setVisibility(View.VISIBLE);
            layerLayout.setVisibility(View.VISIBLE);
            mRangeSeekbar.setTouch(false);
        }
    }
    
    private void setupView(){
        mRangeSeekbar.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBarPressure seekBarPressure, double progressLow, double progressHigh) {
                
            }

            @Override
            public void onProgressBefore() {
                // Touching a thumb hides the playback marker and pauses, so the polling thread
                // ends before the range changes.
                mRangeSeekbar.setProgressVisable(false);
                pause();
            }

            @Override
            public void onProgressAfter(double progressLow, double progressHigh) {
                // drag updates the bounds and seekto; the seek below shows the frame at the moved
                // thumb.
                drag(progressLow, progressHigh);

                mRangeSeekbar.setProgress(false, progressLow);
                mVideoView.seekTo(seekto);
            }
        });

        // If the file is missing, no path is set, onPrepared never runs and the controls stay
        // disabled.
        if (mediaFile.exists()) {
            mVideoView.setVideoPath(mediaFile.getAbsolutePath());
            mVideoView.requestFocus();
            mVideoView.setZOrderOnTop(false);
            mVideoView.seekTo(1);

            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of playback, audio focus is given up and the control icon goes
                    // back to play.
                    MusicUtils.adbadonFocus();
                    drawCtrlView();
                }
            });

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    tv_ok.setEnabled(true);
                    mCtrlIv.setEnabled(true);
                    // The player's duration; setThumbnailView also writes this field from the
                    // container metadata.
                    duration = mVideoView.getDuration();//获得视频时长
                    mVideoView.start();
                    mVideoView.pause();
                }
            });
        }

        mHScrollView.setScrollViewListener(new PictureHScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(PictureHScrollView scrollView, int x, int y, int oldx, int oldy) {
                offsetX = x;
                // Converts the scroll offset to milliseconds and adds the left thumb's place in
                // the 60-second window. Example: a 600 px strip and a 120 s clip give viewW 1200,
                // or 0.01 px per ms, so offsetX 300 is 30000 ms; with progressLow 50 the seek
                // lands at 60000 ms.
                seekTo((int) (offsetX / ((float) viewW / duration) + progressLow / 100.0 * 60.0 * 1000.0));
                makePlayStartEnd();
                makeTime();
            }
        });
    }
    
    /**
     * The listener reports both bounds, so each one is compared with the stored value to tell
     * which thumb moved.
     */
    private void drag(double progressLow, double progressHigh) {
        // Cleared here and set again only after a right-thumb move, so play() seeks back to the
        // start only when the player was last parked at the end.
        useSeekTo = false;
        if (progressLow != this.progressLow) {//drag left
            this.progressLow = progressLow;
            // At 0, seekto is reset to 0 but the player is sent to 1 ms, as in setupView.
            if (progressLow == 0) {
                seekto = 0;
                mVideoView.seekTo(1);
            } else {
                seekTo();
            }
        }
        if (progressHigh != this.progressHigh) {//drag right
            this.progressHigh = progressHigh;

            // Seeks to the new end so the user sees the last frame of the segment.
            if (duration <= 60 * 1000) {
                seekTo((int) (progressHigh / 100.0 * duration));
            } else {
                seekTo((int) (offsetX / ((float) viewW / duration) + progressHigh / 100.0 * 60.0 * 1000.0));
            }

            useSeekTo = true;
        }
        makePlayStartEnd();
        makeTime();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Widths are known only after layout, so the strip is built on the first focus, inset by
        // half the slider width on each side; a missing file still leaves padding set, so this is
        // not retried.
        if (padding == 0 && hasFocus) {
            padding = sliderBtn.getWidth() / 2;
            thumbnailLayout.setPadding(padding, 0, padding, 0);
            if(Utils.isEmpty(mPath) || !new File(mPath).exists()){
                ToastUtil.showShort(AppContext.getContext().getString(R.string.tv_video_donot_exist));
                return;
            }
            setThumbnailView();
        }
    }
    
    private boolean useSeekTo;
    
    private void play() {
        // After a right-thumb drag the player sits at the segment end, so it first returns to
        // playStart.
        if (useSeekTo) {
            seekTo();
            useSeekTo = false;
        }

        mVideoView.start();
        // The polling thread starts after start(), so its first isPlaying check can see playback
        // running.
        refreshProgress();
        drawCtrlView();
    }

    private void pause() {
        mVideoView.pause();
        drawCtrlView();
    }

    /**
     * Uses the same start formula as makeTime, but without truncation, and also moves the player
     * there.
     */
    private void seekTo() {
        if (duration <= 60 * 1000) {
            playStart = progressLow / 100.0 * duration;
        } else {
            playStart = offsetX / ((float) viewW / duration) + progressLow / 100.0 * 60.0 * 1000.0;
        }

        seekTo((int) playStart);
    }

    private void seekTo(int msec) {
        seekto = msec;
        mVideoView.seekTo(seekto);
    }

    /**
     * Only the end is recomputed here; playStart is kept by seekTo and makeTime.
     */
    private void makePlayStartEnd() {
        if (duration <= 60 * 1000) {
            playEnd = progressHigh / 100.0 * duration;
        } else {
            playEnd = offsetX / ((float) viewW / duration) + progressHigh / 100.0 * 60.0 * 1000.0;
        }

    }
    
    private void drawCtrlView() {
        if (mVideoView.isPlaying()) {
            mCtrlIv.setImageResource(R.drawable.selector_cut_stop);
        } else {
            mCtrlIv.setImageResource(R.drawable.selector_cut_play);
        }
    }
    
    /**
     * Example: a 30 s clip with bounds 10 and 50 gives 3000 ms to 15000 ms, so the label is built
     * from 12000 ms.
     */
    private void makeTime() {
        if (duration <= 60 * 1000) {
            playStart = (int) (progressLow / 100.0 * duration);
        } else {
            playStart = (int) (offsetX / ((float) viewW / duration) + progressLow / 100.0 * 60.0 * 1000.0);
        }
        cutTimeTv.setText(TimestampUtils.getTimeStringMS((int) (playEnd - playStart)));
    }

    private void refreshProgress() {
        // Each setProgress call sleeps 100 ms, so the bar refreshes about ten times a second until
        // the player stops; an exception from isPlaying counts as stopped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean playing = false;
                try {
                    playing = mVideoView.isPlaying();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                while (playing) {
                    setProgress(true);
                    // 播放停止后结束刷新
                    try {
                        playing = mVideoView.isPlaying();
                    } catch (Exception e) {
                        playing = false;
                    }
                }

                // One last update with playing false once the loop ends.
                setProgress(false);
            }
        }).start();
    }

    private void setProgress(final boolean playing) {
        // Runs on the polling thread; only reading the position and sleeping happen here, and view
        // changes are posted to mHandler.
        int position = mVideoView.getCurrentPosition();
        // Percent of the whole clip, used as it is when the bar spans the clip.
        int progressAll = position * 100 / duration;
        
        final int progress;
        if (duration <= 60 * 1000) {
            progress = progressAll;
        } else {
            // Over 60 s the position is taken relative to the window. Example: position 45000 ms
            // with the window at 30000 ms gives (45000 - 30000) * 100 / 60000 = 25.
            progress = (int) ((position - offsetX / ((float) viewW / duration)) * 100 / 60000f);
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRangeSeekbar.setProgress(playing, progress);
            }
        });

        // At the segment end, playback pauses and returns to seekto, which ends the polling loop
        // at its next isPlaying check.
        if (position >= playEnd) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    pause();
                    mVideoView.seekTo(seekto);
                }
            });
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void setThumbnailView() {
        // Runs on the UI thread at first focus; mmr is released here on early failure and
        // otherwise by the worker in getVideoThumbnail.
        mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mPath);
        } catch (RuntimeException e) {
            e.printStackTrace();
            releaseRetriever();
            return;
        }
        Bitmap bitmap = null;

        try {
            bitmap = mmr.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a first frame there is no aspect ratio to scale thumbnails by, so no strip is
        // built.
        if (bitmap == null) {
            releaseRetriever();
            return;
        }

        int videoWH[] = getVideoWH(bitmap);
        int w = videoWH[0];
        int h = videoWH[1];

        // Width and height are kept for the scale filter in cut.
        videoWidth = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        videoHeight = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        // Thumbnails fill the strip height minus the top and bottom margins, and their width
        // follows the frame's ratio plus the gap. Example: a 1280x720 frame and a 150 px strip
        // give h_ 100 and w_ 1280*100/720 = 177, plus 10, for 187.
        int h_ = mHScrollView.getHeight() - (topThumbnail * 2);
        int w_ = Math.round(w * h_ / h) + delay;
        viewW = mHScrollView.getWidth() - sliderBtn.getWidth();

        if (duration >= 60000) {
            // Both branches give 2.1 seconds of range in viewW units: 21/600 is 2.1 s of a 60 s
            // window, and a 30 s clip with viewW 600 gives 2.1*600*1000/30000 = 42.
            mRangeSeekbar.setMinSpace(21 * viewW / 600);
        } else {
            mRangeSeekbar.setMinSpace((int) (2.1 * viewW * 1000 / duration));
        }

        // Computed before viewW is widened below.
        if (duration <= 60 * 1000) {
            playEnd = progressHigh / 100.0 * duration;
        } else {
            playEnd = offsetX / ((float) viewW / duration) + progressHigh / 100.0 * 60.0 * 1000.0;
        }

        // Example: 600 px and a 120000 ms clip give 1200 px, which keeps 0.01 px per ms.
        if (duration > 60000) viewW = (int) (viewW / 60000f * duration);

        // The count rounds up so the strip covers viewW; the last thumbnail may be cropped in
        // getVideoThumbnail.
        int size = (int) Math.ceil((float) viewW / (float) w_);

        // The gap counts only toward the tile spacing above; the images themselves are w_ wide.
        w_ -= delay;

        long[] times = new long[size];

        // Frame times fall at the end of equal slices, with integer division: 30000 ms and 7
        // thumbnails give 4285, 8570 and so on up to 29995.
        for (int i = 1; i <= size; i++) {
            times[i - 1] = i * (duration / size);
        }

        compose(w_, h_, viewW, times);

        // A film-strip background is tiled horizontally behind the thumbnails.
        Bitmap bg = BitmapFactory.decodeResource(getResources(), R.drawable.bj_film01);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bg);

        bd.setTileModeX(Shader.TileMode.REPEAT);
        bd.setDither(true);
        thumbnailLayout.setBackgroundDrawable(bd);

        makeTime();
    }
    
    private void releaseRetriever() {
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void compose(final int w, final int h, final int viewW, final long[] times) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getVideoThumbnail(w, h, viewW, times);
            }
        }).start();
    }
    
    private Bitmap[] getVideoThumbnail(int w, int h, int viewW, final long[] times) {
        // Runs on the worker thread; getFrameAtTime takes microseconds, hence the factor of 1000,
        // and padding_next tracks the x position where the next thumbnail starts.
        Bitmap[] bitmaps = new Bitmap[times.length];

        Bitmap bitmap;
        int padding_next = padding;
        try {
            for (int i = 0; i < bitmaps.length; i++) {
                bitmap = mmr.getFrameAtTime(times[i] * 1000);
                bitmaps[i] = ThumbnailUtils.extractThumbnail(bitmap, w, h);
                
                // A frame that fails to decode reuses the previous thumbnail, so the strip has no
                // hole.
                if (i > 0 && bitmaps[i] == null) {
                    bitmaps[i] = bitmaps[i - 1];
                }
                
                if (bitmap != null) bitmap.recycle();
                
                // Crops the thumbnail that would pass viewW. Example: viewW 1200, padding 20 and
                // padding_next 1140 (1120 px used) cut a 177 px image to 1200 - 1140 + 20 = 80 px.
                if (bitmaps[i].getWidth() + padding_next - padding > viewW) {
                    bitmaps[i] = Bitmap.createBitmap(bitmaps[i], 0, 0, viewW - padding_next + padding, h);
                }
                
                addImageView(viewW, bitmaps[i]);
                padding_next += bitmaps[i].getWidth() + delay;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmaps;
    }

    private void addImageView(final int viewW, final Bitmap bitmap) {
        // View creation is posted to the UI thread; each image after the first gets a left margin
        // of delay, matching the spacing counted in getVideoThumbnail.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ImageView imageView = new ImageView(VideoCutActivity.this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (thumbnailLayout.getChildCount() != 0) layoutParams.leftMargin = delay;
                imageView.setLayoutParams(layoutParams);
                imageView.setImageBitmap(bitmap);
                thumbnailLayout.addView(imageView);
            }
        });
    }
    
    private void cut(String path, double start, double end) {
        // Output goes to the app-specific "video" directory on external storage, which is created
        // if missing.
        outputPath = getExternalFilesDir("video").getPath() + File.separator;
        File file = new File(outputPath);
        if (!file.exists()) {
            file.mkdirs();
        }

        int w = videoWidth;
        int h = videoHeight;
        String scale;
        // Scales the shorter side down to minW and keeps the ratio; a video with either side at or
        // below 480 keeps its size. Example: 1920x1080 gives a height of 480 and a width of
        // 1920*480/1080 = 853.
        if (videoWidth > minW && videoHeight > minW) {
            if (videoWidth > videoHeight) {
                h = minW;
                w = videoWidth * h / videoHeight;
                scale = "scale=" + w + ":minW";
            } else {
                w = minW;
                h = videoHeight * w / videoWidth;
                scale = "scale=minW:" + h;
            }
        }

        // libx264 with 4:2:0 chroma needs even dimensions, so odd sizes are rounded up (853
        // becomes 854), and the filter is built from these values.
        w = w % 2 != 0 ? (w + 1) : w;
        h = h % 2 != 0 ? (h + 1) : h;
        scale = "scale=" + w + ":" + h;

        // A millisecond timestamp prefix gives each output its own name.
        outputPath = outputPath + System.currentTimeMillis() + "_" + videoFileName;
        double length = end - start;

        // Arguments are joined with | and split back apart below. -ss placed before -i seeks in
        // the input, -t limits the output to the segment length in seconds, video is re-encoded
        // with x264 and a keyframe every 25 frames, audio is copied, and faststart moves the index
        // to the front.
        String cmd = "-y|-ss|" + start + "|-i|" +
                path + "|-t|" +
                length + "|-c:v|libx264|-preset:v|ultrafast|-r|28.97|-keyint_min|25|-g|25|-sc_threshold|0|-movflags|faststart|-vf|" +
                scale + "|-c:a|copy|-crf:v|28|" + outputPath;
        
        LogUtil.e(TAG, cmd);

        // Kept for onProgress, which turns FFmpeg's time= field into a percentage of cutLength.
        this.cutStart = start;
        this.cutLength = length;
        
        String[] command = cmd.split("\\|");
        if (command.length != 0) {
            execFFmpegBinary(command, length);
        } else {
            ToastUtil.showShort(getString(R.string.empty_command_toast));
        }
    }
    
    private int[] getVideoWH(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] a = new int[2];
        a[0] = w;
        a[1] = h;
        return a;
    }
    
    private void execFFmpegBinary(final String[] command, final double length) {
        // The command runs asynchronously and reports through the handler callbacks; a command
        // already running is only logged.
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    ToastUtil.showShort(getString(R.string.tv_video_cut_failed));
                    // Returns to editing so the user can try again.
                    setCutView(0);
                }

                @Override
                public void onSuccess(String s) {
                    // Passes the single output path to PublishActivity and closes both this screen
                    // and the video picker.
                    TracLog.opClick("videocut","videoendcut-" + (int)length);
                    progressBar.setProgress(100);
                    ArrayList<String> mCutPaths = new ArrayList<>();
                    mCutPaths.add(outputPath);
                    PublishActivity.toActivity(VideoCutActivity.this, mCutPaths, PublishActivity.FEED_VIDEO);
                    finish();
                    AppManager.getAppManager().finishActivity(VideoChooseActivity.class);
                }

                @Override
                public void onProgress(String s) {
                    LogUtil.e(TAG, "onProgress " + s);
                    try {
                        // Lines that carry time= update the bar; any other line, or a hidden bar,
                        // switches to the busy view through setCutView(1).
                        if (progressBar.getVisibility() == View.VISIBLE && s.contains("time=")) {
                            int start=s.indexOf("time=")+5;
                            char[] cs = s.toCharArray();
                            // Reads the 11 characters HH:MM:SS.ss after time=. Example:
                            // time=00:00:05.00 with cutLength 10 gives 5 s and a progress of 50;
                            // short lines or bad numbers fall into the empty catch.
                            String copyValueOf = String.copyValueOf(cs, start, 11);
                            String str1[] = copyValueOf.split(":");
                            float use_c = Integer.valueOf(str1[0]) * 3600 +//h转化为s
                                    Integer.valueOf(str1[1]) * 60 +  //min转化为s
                                    Float.valueOf(str1[2]);          //s
                            int progress = (int) (use_c * 100 / cutLength);
                            progressBar.setProgress(progress);
                        }else {
                            setCutView(1);
                        }
                    }catch (Exception e){
                        // 进度解析失败时忽略
                    }
                }

                @Override
                public void onStart() {
                    LogUtil.e(TAG, "onStart");
                }

                @Override
                public void onFinish() {
                    LogUtil.e(TAG, "onFinish");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
             LogUtil.e(TAG,"FFmpegCommandAlreadyRunningException=="+ e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_ctrl:
                // The button toggles playback, taking audio focus before playing and giving it up
                // on pause.
                if (mVideoView.isPlaying()){
                    MusicUtils.adbadonFocus();
                    pause();
                }else{
                    MusicUtils.requestFocus();
                    play();
                }
                break;
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_ok:
                // Disabled so only one cut starts; a failure re-enables it through setCutView(0).
                tv_ok.setEnabled(false);
                TracLog.opClick("videocut","videostartcut-" + duration / 1000);
                // Bounds are converted from milliseconds to seconds for FFmpeg.
                cut(mPath, playStart / 1000.0, playEnd / 1000.0);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicUtils.adbadonFocus();
        // An encode still running when the screen closes is killed.
        if (ffmpeg != null && ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
    }
}
