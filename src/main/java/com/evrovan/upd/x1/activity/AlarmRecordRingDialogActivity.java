/*
 * Runs a press-and-hold screen that records an alarm ringtone through the shared VoiceRecorder and
 * hands the recording back to the calling activity. Touch events drive recordState: a press on the
 * microphone image starts recording, a release ends it, and a release inside the cancel zone above
 * discards the file. While recording, a java.util.Timer thread derives elapsed seconds from the
 * recorder's start and stop times. It posts UI work through uiHandler: a red countdown from 12
 * seconds, a limit notice at 15 and a stop after that. Results leave through finishWithResult as
 * result code 20 with the extras "ringtime" and "amrpath".
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.config.AppConfig;
import com.evrovan.upd.x1.utils.ConfigManager;
import com.evrovan.upd.x1.utils.PageTracker;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制闹铃界面
 */
public class AlarmRecordRingDialogActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = AlarmRecordRingDialogActivity.class.getSimpleName();
    /**
     * Set to true when a release is judged too short, and cleared by startRecordingTask 300 ms
     * after each recording starts.
     */
    boolean cancelled = false;
    // 录音状态：1-等待按下，2-录制中，-1-已结束
    int recordState = 1;
    /**
     * Built while the activity is constructed, so its delayed runnables run on the main thread.
     */
    Handler handler = new Handler();
    // 提示“正在加载”
    LinearLayout loadingHint;
    // 正在录制提示
    LinearLayout recordingHint;
    // Last known duration in seconds.
    int elapsedSeconds = 0;

    // 录制状态提示文本
    TextView cancelText;
    LinearLayout tooShortHint;    //录音时间太短提示
    LinearLayout tooLongHint;    //录音时间太长提示
    LinearLayout tooLongView;
    // Used to update UI from the Timer thread.
    private Handler uiHandler = null;
    /**
     * Both timer fields stay null while no recording is counted. stopTimer nulls them so that
     * startTimer builds a fresh Timer, because a cancelled java.util.Timer refuses new schedules.
     */
    private Timer timer;
    private TimerTask timerTask;

    //话筒图标
    ImageView nextImage;
    private LinearLayout viewLayout;
    // 倒计时文本
    TextView countdownText;
    //声音分贝值图片
    ImageView volumeImage;
    boolean recording = false;
    /**
     * Guards startRecording and stopRecording so that each runs its body once per recording, even
     * when onPause, the release and the timer all call stopRecording.
     */
    private boolean started = false;

    /**
     * Singleton whose user id becomes the prefix of every recording file name.
     */
    ConfigManager config = ConfigManager.getInstance();

    TextView recordButton;
    long startTime;
    long endTime;
    /**
     * Built as userId + "_" + recorder start time + AppConfig.recordSuffix and resolved against
     * AppConfig.recordDir; for user 42 with start time 123456 the file is recordDir + "42_123456"
     * + suffix.
     */
    String recordFileName;

    /**
     * Shared singleton; its public startTime, stopTime and recordStarted fields are read directly
     * by the touch handler and the timer task.
     */
    com.evrovan.upd.x1.utils.VoiceRecorder recorder;
    View popupView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.record_ring);
        this.setFullScreen(8);
        this.setBackGround(R.drawable.shdow, 8);

        initViews();
        initUiHandler();
    }

    public void initViews() {
        recordButton = (TextView)this.findViewById(R.id.btn_rcd);
        volumeImage = (ImageView) findViewById(R.id.volume);
        popupView = this.findViewById(R.id.rcChat_popup);
        viewLayout = (LinearLayout) findViewById(R.id.viewlayout);
        cancelText = (TextView) findViewById(R.id.cancelsend);
        recordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        loadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        tooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        tooLongHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_toolong);
        tooLongView = (LinearLayout) findViewById(R.id.voice_rcd_hint_toolongview);
        tooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        countdownText = (TextView) findViewById(R.id.countdown);

        // The recorder is a singleton, so setting the listener here points its callbacks at the
        // current instance of this screen.
        recorder = com.evrovan.upd.x1.utils.VoiceRecorder.getInstance();
        recorder.setListener(new RecorderListener(this));

        nextImage = (ImageView) findViewById(R.id.nextimg);
        nextImage.setOnTouchListener(new NextImageTouchListener(this));
    }


    // Handler created on the UI thread; the Timer thread posts UI updates to it.
    public void initUiHandler() {
        // A no-argument Handler binds to the calling thread's Looper; since onCreate calls this,
        // runnables posted from the Timer thread run on the UI thread.
        uiHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();

        PageTracker.onPageStart("talking");
        //当SD卡满时，提示空间不足
        if (Utils.getSdAvailableSize() <= 0) {
            Toast.makeText(AlarmRecordRingDialogActivity.this, "SDCard\u5df2\u6ee1", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        PageTracker.onPageEnd("talking");

        // Ends any running recording when the screen leaves the foreground so the shared recorder
        // is not left running; stopRecording does nothing if nothing was started.
        stopRecording();
        cancelText.setText(R.string.alarm_record_start);
    }

    //启动定时器，每秒执行一次
    private void startTimer() {
        // The first call creates both objects. Every call then cancels the current task and
        // schedules a new one, because a TimerTask can be scheduled only once. The first tick
        // comes after 1000 ms, then one each second.
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new RecordTimerTask();
        }
        if (timer != null && timerTask != null) {
            timerTask.cancel();//将原任务从队列中移除
            timerTask = new RecordTimerTask();//新建一个任务
            timer.schedule(timerTask, 1000, 1000);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // Cancelling the Timer ends its background thread; a fresh one is made on the next
            // startTimer.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        elapsedSeconds = 0;

    }

    @Override
    public void onClick(View paramView) {
        paramView.getId();
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public boolean onTouchEvent(MotionEvent event) {
        // Storage is checked before any gesture handling; returning false leaves the event
        // unhandled and changes no state.
        if(!Environment.getExternalStorageDirectory().exists()){
            // 如果SD卡不存在,则中止
            Toast.makeText(AlarmRecordRingDialogActivity.this, "No SDCard", Toast.LENGTH_LONG).show();
            return false;
        } else {
            // SD卡已满，不能录制闹铃
            if (Utils.getSdAvailableSize() <= 0) {
                Toast.makeText(AlarmRecordRingDialogActivity.this, "SDCard\u5df2\u6ee1\uff0c\u53d1\u9001\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
                return false;
            }

            int[] loc = new int[2];
            // Window coordinates of the microphone image and the top area; the press hit test and
            // the cancel zone are computed from them on every event.
            nextImage.getLocationInWindow(loc);    //获取在当前窗口内的绝对坐标
            int downShowY = loc[1];
            int downShowX = loc[0];

            int[] loc1 = new int[2];
            viewLayout.getLocationInWindow(loc1);    //获取在当前窗口内的绝对坐标
            int cancelShowY = loc1[1];

            //按下
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                com.evrovan.upd.x1.utils.LogUtil.d("#1", "ACTION_DOWN");

                // A press starts recording only in the waiting state; in states 2 and -1 a press
                // does nothing.
                if(recordState == 1) {
                    com.evrovan.upd.x1.utils.LogUtil.d("ACTION_DOWN", "ACTION_DOWN , flag=1");
                    if(!Environment.getExternalStorageDirectory().exists()){
                        // 如果SD卡不存在,则中止
                        Toast.makeText(AlarmRecordRingDialogActivity.this, "No SDCard", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    File file1 = new File(AppConfig.recordDir);
                    if (!file1.exists()) {
                        // mkdir creates only the last directory level of AppConfig.recordDir.
                        file1.mkdir();
                    }
                    // The hit test excludes the top and left edges and includes the bottom and
                    // right ones: for an image at y = 800 and 100 px tall, a press counts when 800
                    // < y <= 900. A press anywhere else closes the screen.
                    if (event.getY() > downShowY && event.getY() <= (downShowY + nextImage.getHeight()) && event.getX() > downShowX && event.getX() <= (downShowX + nextImage.getWidth())) {

                        recordButton.setTextColor(getResources().getColor(R.color.gray_del));
                        nextImage.setImageResource(R.drawable.btn_disabled);
                        popupView.setVisibility(View.VISIBLE);
                        cancelText.setText(R.string.alarm_record_end);

                        // 显示加载提示，隐藏其他提示
                        loadingHint.setVisibility(View.VISIBLE);
                        recordingHint.setVisibility(View.GONE);
                        tooShortHint.setVisibility(View.GONE);
                        tooLongHint.setVisibility(View.GONE);

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 100);
                        //开始录制录音
                        recordState = 2;
                        startTime = System.currentTimeMillis();
                        startRecording();
                        com.evrovan.upd.x1.utils.LogUtil.d(TAG, "\u5f00\u542f\u5f55\u97f3\uff0cflag=2");
                    } else { //在按钮外按下的结果
                        finish();
                    }
                }
            }
            // 手指弹起
            else if (event.getAction() == MotionEvent.ACTION_UP && recordState == 2) {
                com.evrovan.upd.x1.utils.LogUtil.d("ACTION_UP", "ACTION_UP");

                if (recordState == 2) { // 正常录制情况
                    com.evrovan.upd.x1.utils.LogUtil.d("ACTION_UP", "ACTION_UP , flag = 2");
                    // Stops first, whatever the finger position; isStop is the recorder's stop
                    // result, or false if no recording was running.
                    boolean isStop = stopRecording();

                    // 出按钮界面弹起，不发送，删除已经存储的pcm
                    if (event.getY() <= cancelShowY + viewLayout.getHeight() + 30) {
                        cancelText.setText(R.string.alarm_record_start);
                        startTime = recorder.startTime;
                        // The name is rebuilt from the recorder's own start time, so the deleted
                        // file is the one named after that recording.
                        recordFileName = config.getUserId() + "_" + startTime + AppConfig.recordSuffix;

                        File file = new File(AppConfig.recordDir + recordFileName);
                        if (file.exists()) {
                            com.evrovan.upd.x1.utils.LogUtil.d("delete", "\u65f6\u95f4\u592a\u77eddelete pcm");
                            file.delete();
                        }
                        // Returns to the waiting state and leaves early, skipping the later
                        // recordState = -1, so the user can press again at once.
                        recordState = 1;
                        popupView.setVisibility(View.GONE);
                        return super.onTouchEvent(event);
                        //在按钮上弹起，发送录音
                    } else {
                        com.evrovan.upd.x1.utils.LogUtil.d("ACTION_UP", "flag = 2\uff0c\u5728\u6309\u94ae\u4e0a\u624b\u6307\u5f39\u8d77");
                        //准备相关参数
                        startTime = recorder.startTime;
                        recordFileName = config.getUserId() + "_" + recorder.startTime + AppConfig.recordSuffix;
                        endTime = System.currentTimeMillis();
                        // Integer division truncates: a 1999 ms hold gives 1 second, and a 999 ms
                        // hold gives 0, which counts as too short.
                        final int time = (int) ((endTime - startTime) / 1000);

                        //判断时间是否过短
                        if (!(recorder.recordStarted) || time < 1) {
                            cancelled = true;
                            File file = new File(AppConfig.recordDir + recordFileName);
                            if (file.exists()) {
                                file.delete();
                            }
                            loadingHint.setVisibility(View.GONE);
                            recordingHint.setVisibility(View.GONE);
                            tooShortHint.setVisibility(View.VISIBLE);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishWithResult("", elapsedSeconds);
                                }
                            }, 500);

                            //发送录音
                        } else {
                            // 重置界面
                            cancelText.setText(R.string.alarm_record_start);

                            // Only a successful stop returns the file and its whole-second length;
                            // a failed stop resets the recorder and shows the guide dialog without
                            // closing the screen.
                            if (isStop) {
                                com.evrovan.upd.x1.utils.LogUtil.d("###", "\u624b\u6307\u6b63\u5e38\u5f39\u8d77\u540e\u5f55\u5236\u5b8c\u6210stop,\u66f4\u65b0\u754c\u9762\u5e76send");
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finishWithResult(recordFileName, time);
                                    }
                                }, 100);
                            } else {
                                resetRecording();
                            }
                        }
                    }
                    // 重置状态
                    recordState = -1;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 600);
                } else { // 非正常状态
                    stopRecording();

                    cancelText.setText(R.string.alarm_record_start);
                    startTime = recorder.startTime;
                    recordFileName = config.getUserId() + "_" + startTime + AppConfig.recordSuffix;

                    File file = new File(AppConfig.recordDir + recordFileName);
                    if (file.exists() && recordState != 1 && recordState != 3) {
                        file.delete();
                    }

                }
            }
            // 手指移到上面区域
            else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // While recording, dragging into the same cancel zone used on release swaps the
                // icon and tag to "cancel", and dragging back restores them; the zone itself is
                // only acted on at release.
                if (recordState == 2) {
                    if (event.getY() <= cancelShowY + viewLayout.getHeight() + 30) {
                        volumeImage.setImageResource(R.drawable.ic_tips_cancel);
                        volumeImage.setTag("cancel");
                        cancelText.setText("\u677e\u5f00\u624b\u6307\uff0c\u91cd\u65b0\u5f55\u5236");
                    } else {
                        volumeImage.setImageResource(R.drawable.ic_tips_volume1);
                        volumeImage.setTag("recording");
                        cancelText.setText(R.string.alarm_record_end);
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }


    // 返回录音结果并关闭界面
    final void finishWithResult(String amrPath, long duration) {
        // duration is stored as a long under "ringtime"; an empty "amrpath" marks a recording that
        // was too short. setResult delivers only the code and extras to the activity that started
        // this one.
        elapsedSeconds = 0;

        Intent intent = new Intent(AlarmRecordRingDialogActivity.this, AlarmRingActivity.class);
        intent.putExtra("ringtime", duration);
        intent.putExtra("amrpath", amrPath);
        setResult(20, intent);
        finish();
    }

    // runs on UI thread
    private void startRecording() {
        // recorder.startTime is stamped here only when the recorder left it at 0, so the timer
        // task and the file name always have a start time to work from.
        if (!started) {
            recorder.start();
            recording = true;
            handler.postDelayed(startRecordingTask, 300);
            if (recorder.startTime == 0) {
                recorder.startTime = System.currentTimeMillis();
            }
            startTimer();
            started = true;
        }
    }

    final boolean stopRecording() {
        boolean flag = false;
        // Returns false when nothing was started; otherwise it passes on recorder.stop(), which
        // the release handler uses to choose between returning the file and resetting.
        if(started) {
            stopTimer();
            flag = recorder.stop();
            recording = false;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 50);
            started = false;
        }
        return flag;
    }

    // 根据分贝值更新音量图标
    final void updateVolumeIcon(double volume) {
        com.evrovan.upd.x1.utils.LogUtil.d(TAG, "\u8bed\u97f3\u5206\u8d1d\uff1a" + (int)volume);
        // The value is truncated, and each pair of whole levels picks one icon; for example 5.9
        // becomes 5 and picks volume3. Levels of 12 and above, and any negative value, fall to the
        // default icon.
        switch ((int)volume) {
            case 0:
            case 1: {
                volumeImage.setImageResource(R.drawable.ic_tips_volume1);
                break;
            }
            case 2:
            case 3: {
                volumeImage.setImageResource(R.drawable.ic_tips_volume2);
                break;
            }
            case 4:
            case 5: {
                volumeImage.setImageResource(R.drawable.ic_tips_volume3);
                break;
            }
            case 6:
            case 7: {
                volumeImage.setImageResource(R.drawable.ic_tips_volume4);
                break;
            }
            case 8:
            case 9: {
                volumeImage.setImageResource(R.drawable.ic_tips_volume5);
                break;
            }
            case 10:
            case 11: {
                volumeImage.setImageResource(R.drawable.ic_tips_volume6);
                break;
            }
            default: {
                volumeImage.setImageResource(R.drawable.ic_tips_volume7);
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        // Key code 4 is KEYCODE_BACK; returning false for every key still lets the default key
        // handling run.
        if (paramInt == 4) {
            finish();
        }
        return false;
    }

    /**
     * Runs on the Timer thread and touches no views itself; all view changes are posted through
     * uiHandler. Elapsed time freezes once the recorder records a stopTime. Example: startTime
     * 10000, stopTime 0 and current time 22500 give 12 seconds, which shows the countdown.
     */
    class RecordTimerTask extends TimerTask {
        @Override
        public void run() {

            if(recorder.startTime == 0 ) {
                elapsedSeconds = 0;
            }
            else {
                if (recorder.stopTime == 0) {
                    elapsedSeconds = (int) ((System.currentTimeMillis()-recorder.startTime)/1000);
                }
                else {
                    elapsedSeconds = (int) ((recorder.stopTime - recorder.startTime) / 1000);

                }
            }

            // 从第12秒起显示倒计时，到15秒时达到上限，超过则停止录音
            if (elapsedSeconds >= 12) {


                // Seconds 12, 13 and 14 refresh the countdown, 15 posts limitReachedTask, and
                // anything above 15 posts stopRecording. That stop cancels this timer, so the stop
                // is normally posted only once.
                if (elapsedSeconds < 15) {
                    uiHandler.post(nearLimitTask);

                }
                if (elapsedSeconds == 15) {
                    uiHandler.post(limitReachedTask);
                } else if (elapsedSeconds > 15) {
                    com.evrovan.upd.x1.utils.LogUtil.d("stop", "\u5728TimerTask\u4e2d\u8c03\u7528stop");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopRecording();
                        }
                    });
                }
            }
        }
    }

    /**
     * 取消录音
     */
    final void cancelRecording() {
        // Stops the recording through stopRecording and keeps the file; nothing else is reset.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {

            }
        }, 600);

        stopRecording();
    }

    /**
     * 重置录音状态
     */
    final void resetRecording() {
        // Unlike stopRecording, this calls recorder.stop() unconditionally and zeroes the
        // recorder's start and stop times, so the next startRecording stamps a new start.
        stopTimer();

        recorder.stop();
        started = false;
        recording = false;
        recorder.stopTime = 0;
        recorder.startTime = 0;

        showGuideDialog();
    }

    /**
     * 录音失败时的引导对话框
     */
    @SuppressLint("InflateParams")
    final void showGuideDialog() {

        // show() is called before the content view is replaced, and the buttons are then found in
        // the window. Confirming dismisses the dialog and closes the screen; the other button only
        // dismisses it and leaves the screen open.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .create();

        if (this != null && dialog != null) {
            dialog.show();
            Window window = dialog.getWindow();
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.handledialog, null);
            TextView dialogTitle = (TextView) view.findViewById(R.id.content);
            dialogTitle.setText(R.string.recordguidetitle);
            window.setContentView(view);
            TextView confirmTextView = (TextView) window.findViewById(R.id.btn_ok);
            confirmTextView.setText("\u67e5\u770b\u5f15\u5bfc");
            confirmTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            TextView cancelTextView = (TextView) window.findViewById(R.id.btn_cancel);
            cancelTextView.setText("\u5ffd\u7565");
            cancelTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }

    }

    // 接近录音上限时显示倒计时
    Runnable nearLimitTask = new Runnable() {
        @Override
        public void run() {

            // DateUtils.formatElapsedTime gives MM:SS, so 13 seconds shows as 00:13 in red.
            countdownText.setTextColor(Color.RED);
            countdownText.setText(DateUtils.formatElapsedTime(elapsedSeconds));

        }
    };

    // 达到录音上限
    Runnable limitReachedTask = new Runnable() {
        @Override
        public void run() {

            // The current elapsedSeconds is captured before the delays, because the timer keeps
            // rewriting the field.
            final int duration = elapsedSeconds;
            //显示录音结束，超过最大录音时间
            tooLongHint.setVisibility(View.VISIBLE);
            nextImage.setImageResource(R.drawable.btn_disabled);
            recordButton.setTextColor(getResources().getColor(R.color.gray_del));
            cancelText.setText(R.string.alarm_record_start);

            // Two nested delays make the limit notice stay visible for about 1100 ms before
            // finishWithResult returns the current recordFileName with the captured duration.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishWithResult(recordFileName, duration);
                        }
                    }, 500);
                }
            }, 600);
        }
    };
    //话筒录音开始任务
    Runnable startRecordingTask = new Runnable() {
        @Override
        public void run() {
            // Runs 300 ms after startRecording posts it and clears the cancelled flag for the new
            // recording.
            cancelled = false;
            com.evrovan.upd.x1.utils.LogUtil.d(TAG, "startRecordingTask");
        }
    };
}
