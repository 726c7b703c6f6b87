/*
 * Plays one video from the path or URL given in the launching Intent, with a seek bar, elapsed and
 * total time labels and a play/pause button, and lets the user save or delete it after a long
 * press. setupView sizes the VideoView from a thumbnail and then sets the URI. Once the video is
 * prepared, playback starts and refreshProgress runs a background loop that posts setView to the
 * main-thread Handler while the video plays. The top and bottom control bars are toggled by touch
 * and hidden by mRunnable three seconds after autoHide is called. Saving downloads the source on a
 * worker thread through getFileFromServer, and cloud-album deletions are collected and handed back
 * to the caller in back().
 */
package com.evrovan.upd.x1.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.dataManager.CloudAlbumHttpManager;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dialog.ActionSheet;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.gallery.ImageItem;
import com.evrovan.upd.x1.gallery.VideoThumbnailLoader;
import com.evrovan.upd.x1.music.MusicUtils;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private final String TAG = VideoActivity.class.getSimpleName();

    private RelativeLayout layout, topLayout;
    private LinearLayout bottomLayout;
    private VideoView vv;
    private ImageView playIv;
    private SeekBar sb;
    private TextView curTv, endTv;
    private ProgressBar bar_loading;

    private ProgressDialog progressDialog;

    /**
     * Stays true while the seek thumb is held, so refreshProgress skips its final setView and does
     * not snap the thumb back to the playback position.
     */
    private boolean drag = false;//是否正在拖动进度条

    /**
     * Pixel size given to the VideoView, computed in setVideoWH from the thumbnail's aspect ratio.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Last seek-bar value in milliseconds, because the bar's max is set to the duration in
     * milliseconds.
     */
    private int progress;
    private int duration;

    /**
     * Created in initData on the main thread; worker threads route every UI update through it, and
     * it also schedules the auto-hide runnable.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    private String path;//视频路径
    private long feedId;//Feed ID
    private String babyId;//婴儿Id
    private int pageFrom;//从哪里打开的VideoActivity,0表示从Message打开,1表示从CloudAlbum打开,2表示从VideoChat打开
    private String videoItemId;//视频Item ID, 用于删除云相册视频

    /**
     * Filled only after a successful cloud deletion and returned to the caller in
     * goBack2CloudAlbum.
     */
    private List<ImageItem> deleteItems = new ArrayList<ImageItem>();
    private String storageUsed = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fade_in_scale, R.anim.hold);
        setFullScreen(8);
        setContentView(R.layout.activity_video);
        // The order matters: initData creates mHandler and reads path, initView finds the views,
        // and setupView needs both.
        initData();
        initView();
        setupView();
    }

    private void initData() {
        mHandler = new Handler();
        // Missing extras fall back to FeedId 0 and pageFrom 0, so a caller that omits pageFrom
        // gets the Message long-press behaviour.
        feedId = getIntent().getLongExtra("FeedId", 0L);
        path = getIntent().getStringExtra("Path");
        pageFrom = getIntent().getIntExtra("pageFrom", 0);
        videoItemId = getIntent().getStringExtra("videoItemId");
        babyId = getIntent().getStringExtra("baby_Id");
        mRunnable = new Runnable() {
            @Override
            public void run() {
                hide();
            }
        };
    }

    private void initView() {
        layout = (RelativeLayout) findViewById(R.id.layout);
        vv = (VideoView) findViewById(R.id.vv);
        playIv = (ImageView) findViewById(R.id.iv_play);
        // Kept disabled until onPrepared, so the user cannot start playback before the source is
        // ready.
        playIv.setEnabled(false);
        curTv = (TextView) findViewById(R.id.tv_cur);
        endTv = (TextView) findViewById(R.id.tv_end);
        sb = (SeekBar) findViewById(R.id.sb);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.tv_downloading_1));
        bar_loading = (ProgressBar) findViewById(R.id.bar_loading);
        topLayout = (RelativeLayout) findViewById(R.id.layout_top);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
    }

    private void setupView() {
        layout.setOnTouchListener(this);
        // With an empty path no URI is set and no playback or seek listeners are installed; only
        // the control bars and the long-press menu are set up.
        if (!Utils.isEmpty(path)) {
            setVideoWH();
            vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Audio focus is requested before start and released on completion, on pause
                    // and in onDestroy.
                    MusicUtils.requestFocus();
                    playIv.setEnabled(true);
                    duration = vv.getDuration();
                    Log.i("@@@@@@@@@@", "duration|" + String.valueOf(duration) + "|" + TimestampUtils.getTimeStringMS(duration));
                    // Seek bar units are milliseconds: a 65000 ms video gives a max of 65000, so
                    // progress maps directly onto seekTo positions.
                    sb.setMax(duration);
                    endTv.setText(TimestampUtils.getTimeStringMS(duration));
                    vv.start();
                    setView();
                    // Called after start() because its loop ends as soon as isPlaying() returns
                    // false.
                    refreshProgress();
                    bar_loading.setVisibility(View.GONE);
                }
            });
            vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    playIv.setImageResource(R.drawable.selector_video_play);
                    // Rewinds without restarting, so the next tap on play begins from the start.
                    vv.seekTo(0);
                    MusicUtils.adbadonFocus();
                }
            });
            sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Records whether playback was running when the drag began, so onStopTrackingTouch
                // resumes playback only in that case.
                boolean isPlaying = false;

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    drag = false;
                    autoHide();
                    progress = seekBar.getProgress();
                    vv.seekTo(progress);
                    setView();
                    if (isPlaying) {
                        vv.start();
                        setView();
                        // A new refresh loop is needed because the earlier one ended when the drag
                        // paused playback.
                        refreshProgress();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    drag = true;
                    // Cancels the pending hide so the bars stay visible while dragging;
                    // onStopTrackingTouch re-arms it.
                    mHandler.removeCallbacks(mRunnable);
                    isPlaying = vv.isPlaying();
                    if (isPlaying) {
                        vv.pause();
                    }
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Stores every change, including the programmatic ones made by setView, not
                    // only user drags.
                    VideoActivity.this.progress = progress;
                }
            });
        }

        // The long-press action depends on pageFrom: 0 shows a save confirmation, 1 shows save and
        // delete, 2 shows save only, and any other value does nothing. Returning false reports the
        // long click as not consumed.
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CommonDialog.CallBack Callback = new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        TracLog.opClick("cloudalbum", "savesinglevideo");
                        PermissionUtils.getInstance(VideoActivity.this).requestExternalPermissions(VideoActivity.this, new PermissionUtils.SimplePermissionListener() {
                            @Override
                            public void accept() {
                                super.accept();
                                // Message videos are saved under the feed id, so a second save
                                // finds the existing file and only shows a toast with its
                                // location.
                                String outPath = Constants.SAVEVIDEOPATH + feedId + ".mp4";
                                downloadVideoToAlbum(outPath);
                            }
                        });
                    }

                    @Override
                    public void cancel() {
                    }
                };
                if (pageFrom == 0) { //Message视频进来
                    CommonDialog.showCancelDialog(VideoActivity.this, getString(R.string.tv_save_video), getString(R.string.tv_btn_cancel), Callback);
                } else if (pageFrom == 1) { //云相册视频进来
                    showActionSheetForCloudAlbum();
                } else if (pageFrom == 2) { //视频聊天进来
                    showActionSheetForVideoChat();
                }
                return false;
            }
        });
        // The bottom bar consumes all its touches, so taps there do not reach the layout's
        // show/hide toggle. A press cancels the pending hide and a release re-arms it.
        bottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mHandler.removeCallbacks(mRunnable);
                        break;
                    case MotionEvent.ACTION_UP:
                        autoHide();
                        break;
                }
                return true;
            }
        });
        // The controls start visible and hide after three seconds.
        show();
    }

    /**
     * Fits the video to the screen width first and falls back to the height if it would be too
     * tall. On a 1080x1920 screen, a 1280x720 thumbnail gives 1080x607. A 720x1440 thumbnail would
     * need 2160 px of height, so it becomes 1920 high and 1920*720/1440 = 960 wide.
     */
    private void setVideoWH() {
        VideoThumbnailLoader.getIns().display(path, null, 0, 0, true, this, new VideoThumbnailLoader.ThumbnailListener() {
            @Override
            public void onThumbnailLoadCompleted(String resourcePath, ImageView imageView, Bitmap bitmap) {
                if (bitmap != null) {
                    LogUtil.e(TAG, "[setup()]##### birmap.getWidth()====" + bitmap.getWidth() + ", bitmap.getHeight===" + bitmap.getHeight());
                    videoWidth = TimoActivity.screenWidth;
                    videoHeight = videoWidth * bitmap.getHeight() / bitmap.getWidth();
                    if (videoHeight > TimoActivity.screenHeight) {
                        videoHeight = TimoActivity.screenHeight;
                        videoWidth = TimoActivity.screenHeight * bitmap.getWidth() / bitmap.getHeight();
                    }
                    LogUtil.e(TAG, "[setup()]##### videoWidth====" + videoWidth + ", videoHeight====" + videoHeight);
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                    rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                    vv.setLayoutParams(rl);
                }
                // The URI is set even when no thumbnail loaded, and then the VideoView keeps its
                // layout size. Because this happens inside the callback, preparation starts only
                // after the thumbnail attempt.
                Uri uri = Uri.parse(path);
                vv.setVideoURI(uri);
            }
        });
    }

    /**
     * Runs on the worker thread started by downloadVideoToAlbum and streams the URL at path into
     * outPath in 2 KB chunks. On success it posts a media-library sync, a toast and the dialog
     * dismissal to mHandler, then returns the file. It returns null after any failure.
     */
    public File getFileFromServer(String path, String outPath, Handler handler) {
        try {
            // Requires mounted external storage and the storage permission; otherwise it dismisses
            // the dialog, shows a toast and writes nothing.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && PermissionUtils.hasExternalPermission()) {
                URL url = new URL(path);
                //创建连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.getContentLength();
                InputStream is = null;
                FileOutputStream fos = null;
                BufferedInputStream bis = null;
                File file = new File(outPath);
                try {
                    is = conn.getInputStream();
                    fos = new FileOutputStream(file);
                    bis = new BufferedInputStream(is);
                    byte[] buffer = new byte[1024 * 2];
                    int len;
                    while ((len = bis.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                    fos.close();
                } finally {
                    // Runs whether or not the copy throws, so the streams and the connection are
                    // released before the catch below handles the error.
                    IOUtils.closeQuietly(fos, bis, is);
                    conn.disconnect();
                }
                final String filePathAfterDownload = file.getAbsolutePath();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Files.synchronizeMediaLib(filePathAfterDownload);
                        ToastUtil.showShort(getString(R.string.tv_save_video_at) + filePathAfterDownload);
                        progressDialog.cancel();
                    }
                });
                return file;
            } else {
                cancelProgressDialog();
                ToastUtil.showShort(getString(R.string.tv_download_failed));
                return null;
            }
        } catch (Exception e) {
            // On any exception, including a malformed URL, the partly written output file is
            // deleted so a later save does not treat it as already saved.
            new File(outPath).delete();
            cancelProgressDialog();
            ToastUtil.showShort(getString(R.string.tv_download_failed));
            return null;
        }
    }

    /**
     * Posts the dismissal to the main thread because its callers run on the download worker.
     */
    private void cancelProgressDialog() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                progressDialog.cancel();
            }
        });
    }

    /**
     * Must run on the main thread; it syncs the button icon, time label and seek thumb with the
     * VideoView's state and position.
     */
    private void setView() {
        if (vv.isPlaying()) {
            playIv.setImageResource(R.drawable.selector_video_pause);
        } else {
            playIv.setImageResource(R.drawable.selector_video_play);
        }
        curTv.setText(TimestampUtils.getTimeStringMS(vv.getCurrentPosition()));
        sb.setProgress(vv.getCurrentPosition());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                if (vv.isPlaying()) {
                    MusicUtils.adbadonFocus();
                    vv.pause();
                } else {
                    MusicUtils.requestFocus();
                    vv.start();
                    // A new refresh loop is started because the previous one ended when playback
                    // paused.
                    refreshProgress();
                }
                break;
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.tv_ok:
                back();
                break;
        }
    }

    /**
     * Each call starts a new thread. It posts setView every 50 ms while the video plays, then
     * posts one final setView unless the thumb is being dragged, so the icon and time match the
     * paused or finished state.
     */
    private void refreshProgress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (vv.isPlaying()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setView();
                        }
                    });
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!drag) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setView();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Renders the view into a bitmap sized by its layout params. Both sizes must be positive pixel
     * values, since MATCH_PARENT and WRAP_CONTENT are negative and createBitmap rejects them.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap(v.getLayoutParams().width, v.getLayoutParams().height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
        v.draw(c);
        return b;
    }

    private void show() {

        topLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.VISIBLE);

        autoHide();
    }

    private void hide() {

        topLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);

    }

    /**
     * Removing first keeps only one hide pending, so repeated calls push the hide to 3000 ms after
     * the latest call.
     */
    private void autoHide() {
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 3000);
    }

    /**
     * Toggles the bars on ACTION_DOWN. Returning false leaves the gesture to the layout's own
     * handling, which is what still delivers the long-click callback.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (topLayout.getVisibility() == View.VISIBLE) {
                hide();
            } else {
                show();
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicUtils.adbadonFocus();
    }

    public void showActionSheetForCloudAlbum() {
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setCancelButtonTitle(getString(R.string.tv_btn_cancel));
        actionSheet.addItems(getString(R.string.tv_btn_save), getString(R.string.tv_del_from_cloud_album));
        actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                // Cloud-album saves are named by the current time in milliseconds, so each save
                // writes a new file and the same video can be saved more than once.
                if (itemPosition == 0) {    //保存云相册视频
                    String outPath = Constants.SAVEVIDEOPATH + System.currentTimeMillis() + ".mp4";
                    downloadVideoToAlbum(outPath);
                } else if (itemPosition == 1) {      //删除云相册视频
                    // Only the id is filled in, because the delete request needs nothing else from
                    // the item.
                    ImageItem imageItem = new ImageItem();
                    imageItem.imageId = videoItemId;
                    deleteVideoFromCloudAlbum(imageItem);
                }
            }
        });
        actionSheet.setCancelableOnTouchMenuOutside(true);
        actionSheet.showMenu();
    }

    public void showActionSheetForVideoChat() {
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.setCancelButtonTitle(getString(R.string.tv_btn_cancel));
        actionSheet.addItems(getString(R.string.tv_btn_save));
        actionSheet.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                if (itemPosition == 0) {    //保存视频
                    String outPath = Constants.SAVEVIDEOPATH + System.currentTimeMillis() + ".mp4";
                    downloadVideoToAlbum(outPath);
                }
            }
        });
        actionSheet.setCancelableOnTouchMenuOutside(true);
        actionSheet.showMenu();
    }

    /**
     * If path names an existing local file, nothing is copied and only its location is shown. The
     * same happens if outPath already exists. Otherwise the progress dialog opens and
     * getFileFromServer downloads the file and dismisses the dialog when it ends.
     */
    public void downloadVideoToAlbum(String outPath) {
        TracLog.opClick("videoplayer", "videosavealbum");
        if (PermissionUtils.hasExternalPermission()) {
            File file = new File(path);
            if (!file.exists()) {
                final File saveFileName = new File(outPath);
                if (!saveFileName.exists()) {
                    progressDialog.show();
                    final String outpath = saveFileName.getAbsolutePath();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getFileFromServer(path, outpath, mHandler);
                        }
                    }).start();
                } else {
                    ToastUtil.showShort(getString(R.string.tv_save_video_at) + saveFileName.getAbsolutePath());
                }
            } else {
                ToastUtil.showShort(getString(R.string.tv_save_video_at) + file.getAbsolutePath());
            }
        } else {
            ToastUtil.showShort(AppContext.getInstance().getString(R.string.toast_nopermission_cannot_save_photo));
        }
    }

    public void deleteVideoFromCloudAlbum(final ImageItem imageItem) {
        CommonDialog.CallBack Callback = new CommonDialog.CallBack() {
            @Override
            public void ok() {
                final List<ImageItem> mImageItemList = new ArrayList<ImageItem>();
                mImageItemList.add(imageItem);
                CloudAlbumHttpManager.deleteCloudPhotos(babyId, mImageItemList, new HttpListener() {
                    @Override
                    public void onSuccess(Object... params) {
                        ToastUtil.showShort(getString(R.string.tv_delete_video_success));
                        // The first callback parameter is taken as the storage-used string and
                        // sent back to the caller together with the deleted item.
                        storageUsed = (String) params[0];
                        deleteItems.add(imageItem);
                        back();
                    }

                    @Override
                    public void onFailure(Object... params) {

                    }
                });
            }

            @Override
            public void cancel() {
            }
        };
        CommonDialog.showTwoListenerDialog(this, getString(R.string.delete_confirm), getString(R.string.tv_delete_from_cloud_album_tips),
                getString(R.string.tv_btn_cancel), getString(R.string.delbtn), Callback, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() so that a cloud-album caller still receives the result
        // Intent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void back() {
        if (pageFrom == 1) {
            goBack2CloudAlbum();
        } else {
            finish();
        }
    }

    /**
     * Always returns RESULT_OK; when nothing was deleted the list is empty and storage_used is an
     * empty string.
     */
    public void goBack2CloudAlbum() {
        Intent mIntent = new Intent();
        mIntent.putExtra("deleteItems", (Serializable) deleteItems);
        mIntent.putExtra("storage_used", storageUsed);
        // 设置结果，并进行传送
        setResult(RESULT_OK, mIntent);
        finish();
        LogUtil.d(TAG, "goBack2CloudAlbum");
    }

    @Override
    public void finish() {
        // Every close path, including goBack2CloudAlbum, gets the exit animation here.
        super.finish();
        this.overridePendingTransition(R.anim.hold, R.anim.fade_out_scale);
    }
}
