/*
 * Runs a press-and-hold voice recorder, shown as a dialog, that records a short sound and returns
 * the file path and start time to the caller through setResult. Touch events on the activity drive
 * a state machine kept in flag. A press inside mBtnRcd starts the shared SoundMeter. A release
 * then cancels, discards a take shorter than a second, or stops and returns the file. While
 * recording, a Timer ticks each second and posts to chatHandler to show a countdown and auto-stop
 * at 15 seconds, and mPollTask redraws the volume icon every 300 ms; start() and stop() stay
 * paired through isRecording.
 */
package com.evrovan.upd.x1.activity.alarm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.SetRecordActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.SoundMeter;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmRecordRingDialogActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AlarmRecordRingDialogActivity.class.getSimpleName();
    /**
     * Delay in milliseconds between amplitude polls done by mPollTask.
     */
    private static final int POLL_INTERVAL = 300;
    private SoundMeter mSensor;
    private ImageView volume;
    private TextView cancelsend;
    private RelativeLayout voice_layout;
    /**
     * True while the too-short hint is on screen, so the delayed swap from the loading hint to the
     * recording hint is skipped.
     */
    private boolean isShosrt = false;
    private TextView mBtnRcd;
    /**
     * Touch state: 1 is idle and accepts a press, 2 is recording with the finger down, -1 is just
     * released and 3 is auto-stopped at 15 seconds. Both -1 and 3 return to 1 after 600 ms.
     */
    private int flag = 1;
    /**
     * Created with the activity on the UI thread; runs the delayed hint resets, the poll loop and
     * the flag resets.
     */
    private Handler mHandler = new Handler();
    private String voiceName;
    private long startVoiceT;
    private long endVoiceT;
    private LinearLayout voice_rcd_hint_tooshort;
    private View rcChat_popup;
    private LinearLayout voice_rcd_hint_loading;
    private LinearLayout voice_rcd_hint_rcding;
    private LinearLayout voice_rcd_hint_toolong;
    private LinearLayout voice_rcd_hint_toolongview;
    private TextView countdown;
    /**
     * Whole seconds of recording as computed by MyTimerTask; stopTimer and goBack reset it to 0.
     */
    private int seconds = 0;
    private TimerTask task;
    private Timer timer;
    /**
     * Built in initData on the UI thread, so runnables posted from the Timer thread run on the UI
     * thread.
     */
    private Handler chatHandler = null;
    /**
     * Keeps mPollTask rescheduling itself; start() sets it and stop() clears it, which ends the
     * loop at its next tick.
     */
    private boolean preparedel = false;
    /**
     * Guard shared by start() and stop(), so a second start or a stop without a recording does
     * nothing.
     */
    private boolean isRecording = false;
    private LocalVariable lv = LocalVariable.getInstance();
    /**
     * Posted by MyTimerTask while seconds is 12 to 14 and shows the seconds left: at 13 the
     * countdown reads 15 - 13 = 2.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            AlarmRecordRingDialogActivity.this.voice_rcd_hint_loading.setVisibility(View.GONE);
            AlarmRecordRingDialogActivity.this.voice_rcd_hint_rcding.setVisibility(View.GONE);
            AlarmRecordRingDialogActivity.this.voice_rcd_hint_toolong.setVisibility(View.VISIBLE);
            AlarmRecordRingDialogActivity.this.countdown.setText((15 - AlarmRecordRingDialogActivity.this.seconds) + "");
        }
    };
    /**
     * Posted once when MyTimerTask sees exactly 15 seconds; stops the recording and returns the
     * file as if the finger had been lifted.
     */
    Runnable runnableUis = new Runnable() {
        @Override
        public void run() {
            AlarmRecordRingDialogActivity.this.startVoiceT = AlarmRecordRingDialogActivity.this.mSensor.startVoiceT;
            // Names the file from the local user id, as the release path does; both paths append
            // "_", the start time in ms and the recorder extension.
            AlarmRecordRingDialogActivity.this.voiceName = AlarmRecordRingDialogActivity.this.lv.getLocalUserId() + "_" + AlarmRecordRingDialogActivity.this.startVoiceT + Constants.recorder_extension;
            AlarmRecordRingDialogActivity.this.rcChat_popup.setVisibility(View.VISIBLE);
            AlarmRecordRingDialogActivity.this.cancelsend.setText(R.string.alarm_record_start);
            AlarmRecordRingDialogActivity.this.voice_rcd_hint_toolong.setVisibility(View.GONE);
            AlarmRecordRingDialogActivity.this.voice_rcd_hint_loading.setVisibility(View.GONE);
            AlarmRecordRingDialogActivity.this.voice_rcd_hint_rcding.setVisibility(View.GONE);
            AlarmRecordRingDialogActivity.this.voice_rcd_hint_toolongview.setVisibility(View.VISIBLE);
            // With flag 3, onTouchEvent ignores presses (which need 1) and releases (which need 2)
            // until the 600 ms reset below sets it back to 1.
            AlarmRecordRingDialogActivity.this.flag = 3;
            AlarmRecordRingDialogActivity.this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("15秒自动停止", "弹起后600毫秒后，设置flag=1");
                    AlarmRecordRingDialogActivity.this.voice_rcd_hint_toolongview.setVisibility(View.GONE);
                    AlarmRecordRingDialogActivity.this.voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                    AlarmRecordRingDialogActivity.this.cancelsend.setText(R.string.alarm_record_start);
                    AlarmRecordRingDialogActivity.this.flag = 1;
                    AlarmRecordRingDialogActivity.this.mBtnRcd.setEnabled(true);
                }
            }, 600L);
            LogUtil.e("stop", "15秒自动停止flag=" + AlarmRecordRingDialogActivity.this.flag);
            AlarmRecordRingDialogActivity.this.endVoiceT = System.currentTimeMillis();
            // stop() returns false when nothing was recording or the sensor failed to stop; that
            // case goes to recordEndError.
            if (AlarmRecordRingDialogActivity.this.stop()) {
                LogUtil.e("###", "15s后录制完成stop,更新界面并send");
                // Waits 200 ms on a separate thread, then calls goBack, which sets the result and
                // finishes the activity.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            sleep(200L);
                            AlarmRecordRingDialogActivity.this.goBack(Constants.SAVESOUNDPATH + AlarmRecordRingDialogActivity.this.voiceName, AlarmRecordRingDialogActivity.this.startVoiceT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                return;
            }
            AlarmRecordRingDialogActivity.this.recordEndError();
        }
    };
    /**
     * Reads the amplitude on each tick and redraws only while the icon is tagged "recording", so
     * the cancel icon set during a move is not overwritten.
     */
    private Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            double amp = AlarmRecordRingDialogActivity.this.mSensor.getAmplitude();
            if (AlarmRecordRingDialogActivity.this.preparedel) {
                if (AlarmRecordRingDialogActivity.this.volume.getTag() != null && AlarmRecordRingDialogActivity.this.volume.getTag().equals("recording")) {
                    AlarmRecordRingDialogActivity.this.updateDisplay(amp);
                }
                // Reposts itself only while preparedel holds, so clearing it in stop() ends the
                // loop.
                AlarmRecordRingDialogActivity.this.mHandler.postDelayed(AlarmRecordRingDialogActivity.this.mPollTask, POLL_INTERVAL);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_ring);
        setFullScreen(View.GONE);
        setBackGround(R.drawable.shdow, View.GONE);
        initView();
        initData();
        // Both a permission request and a refusal show the recording guide dialog; acceptance does
        // nothing more.
        checkPermission(Manifest.permission.RECORD_AUDIO, new PermissionUtils.PermissionListener() {
            @Override
            public void ask(String permissionName) {
                AlarmRecordRingDialogActivity.this.showRecordErrorDialog();
            }

            @Override
            public void accept() {
            }

            @Override
            public void refuse(String permissionName) {
                AlarmRecordRingDialogActivity.this.showRecordErrorDialog();
            }
        });
    }

    public void initView() {
        this.mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
        this.volume = (ImageView) findViewById(R.id.volume);
        this.rcChat_popup = findViewById(R.id.rcChat_popup);
        this.voice_layout = (RelativeLayout) findViewById(R.id.viewlayout);
        this.cancelsend = (TextView) findViewById(R.id.cancelsend);
        this.voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        this.voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        this.voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        this.voice_rcd_hint_toolong = (LinearLayout) findViewById(R.id.voice_rcd_hint_toolong);
        this.voice_rcd_hint_toolongview = (LinearLayout) findViewById(R.id.voice_rcd_hint_toolongview);
        this.voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        this.countdown = (TextView) findViewById(R.id.countdown);
        // SoundMeter is a shared instance, and setting the listener here replaces any earlier one.
        this.mSensor = SoundMeter.getInstance();
        this.mSensor.setRecordListener(new SoundMeter.RecordListener() {
            @Override
            public void error() {
                // Sensor failures go to recordError, which stops at once and shows the dialog 600
                // ms later.
                AlarmRecordRingDialogActivity.this.recordError();
            }

            @Override
            public void setStartTime(long startTime) {
                // Keeps this activity's start time in step with the one the sensor reports.
                AlarmRecordRingDialogActivity.this.startVoiceT = AlarmRecordRingDialogActivity.this.mSensor.startVoiceT;
            }
        });
        // Returns false, so this listener does not consume touches; the press is detected in
        // onTouchEvent by testing the button's window bounds.
        this.mBtnRcd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint({"ClickableViewAccessibility"})
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public void initData() {
        this.chatHandler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        TracLog.opIn("talking");
        // A full card only shows a toast; recording is not blocked here.
        long available = Utils.getSDAvailableSize();
        if (available <= 0) {
            ToastUtil.showShort("SDCard已满");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TracLog.opOut("talking");
        // Stops any recording in progress when the activity leaves the foreground, so the
        // microphone and timer do not keep running.
        stop();
        this.cancelsend.setText(R.string.alarm_record_start);
    }

    /**
     * First tick comes after one second, then one each second. The old task is cancelled and a new
     * one made, since a TimerTask instance can be scheduled only once.
     */
    private void startTimer() {
        if (this.timer == null) {
            this.timer = new Timer();
        }
        if (this.task == null) {
            this.task = new MyTimerTask();
        }
        if (this.timer != null && this.task != null) {
            this.task.cancel();
            this.task = new MyTimerTask();
            this.timer.schedule(this.task, 1000L, 1000L);
        }
    }

    private void stopTimer() {
        if (this.timer != null) {
            // A cancelled Timer cannot schedule again, so it is dropped and startTimer builds a
            // new one.
            this.timer.cancel();
            this.timer = null;
        }
        if (this.task != null) {
            this.task.cancel();
            this.task = null;
        }
        this.seconds = 0;
    }

    public void sendMessage(int msgId) {
        if (this.chatHandler != null) {
            // The message carries msgId as its what code and goes to chatHandler.
            Message current = Message.obtain(this.chatHandler, msgId);
            this.chatHandler.sendMessage(current);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    @SuppressLint({"ResourceAsColor"})
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is refused while the app's directory is missing.
        if (!AppContext.getInstance().getDirFile().exists()) {
            ToastUtil.showShort("目录不存在");
            return false;
        }
        // Window coordinates of the button and of voice_layout, compared below against the event
        // coordinates for hit tests and the cancel zone.
        int[] buttonPotision = new int[2];
        this.mBtnRcd.getLocationInWindow(buttonPotision);
        int topY = buttonPotision[1];
        int x = buttonPotision[0];
        int[] re_location = new int[2];
        this.voice_layout.getLocationInWindow(re_location);
        int reY = re_location[1];
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtil.e("#1", "ACTION_DOWN");
            // A press counts only when idle; in states 2, -1 and 3 it falls through unhandled.
            if (this.flag == 1) {
                LogUtil.e("ACTION_DOWN", "ACTION_DOWN , flag=1");
                if (!AppContext.getInstance().getDirFile().exists()) {
                    ToastUtil.showShort("No SDCard");
                    return false;
                }
                File dir = new File(Constants.SAVESOUNDPATH);
                if (!dir.exists()) {
                    // mkdir creates only the last path segment, so the parent must already exist.
                    dir.mkdir();
                }
                // Hit test is open on the top and left edges and closed on the bottom and right:
                // with x = 100 and width 200, a touch at 100 misses and one at 300 hits.
                if (event.getY() > topY && event.getY() <= topY + this.mBtnRcd.getHeight() && event.getX() > x && event.getX() <= x + this.mBtnRcd.getWidth()) {
                    // The button stays disabled until a 600 ms reset sets flag back to 1.
                    this.mBtnRcd.setEnabled(false);
                    this.rcChat_popup.setVisibility(View.VISIBLE);
                    this.cancelsend.setText(R.string.alarm_record_end);
                    this.voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                    this.voice_rcd_hint_rcding.setVisibility(View.GONE);
                    this.voice_rcd_hint_tooshort.setVisibility(View.GONE);
                    this.voice_rcd_hint_toolong.setVisibility(View.GONE);
                    // After 100 ms swaps the loading hint for the recording hint, unless the
                    // too-short hint is showing.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (!AlarmRecordRingDialogActivity.this.isShosrt) {
                                AlarmRecordRingDialogActivity.this.voice_rcd_hint_loading.setVisibility(View.GONE);
                                AlarmRecordRingDialogActivity.this.voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    this.mHandler.postDelayed(runnable, 100L);
                    this.flag = 2;
                    this.startVoiceT = System.currentTimeMillis();
                    start();
                    LogUtil.e(TAG, "开启录音，flag=2");
                    return super.onTouchEvent(event);
                }
                // A press outside the button while idle closes the activity without recording.
                finish();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && this.flag == 2) {
            LogUtil.e("ACTION_UP", "ACTION_UP");
            if (this.flag == 2) {
                LogUtil.e("ACTION_UP", "ACTION_UP , flag = 2");
                // Stops first, so the file is closed before it is deleted or returned.
                boolean result = stop();
                // Releasing within 100 px below the bottom of voice_layout cancels: the recording
                // is stopped and its file deleted.
                if (event.getY() <= reY + this.voice_layout.getHeight() + 100) {
                    this.cancelsend.setText(R.string.alarm_record_start);
                    this.startVoiceT = this.mSensor.startVoiceT;
                    this.voiceName = this.lv.getLocalUserId() + "_" + this.startVoiceT + Constants.recorder_extension;
                    File file = new File(Constants.SAVESOUNDPATH + this.voiceName);
                    if (file.exists()) {
                        LogUtil.e("delete", "时间太短delete pcm");
                        file.delete();
                    }
                } else {
                    LogUtil.e("ACTION_UP", "flag = 2，在按钮上手指弹起");
                    // The sensor's start time is used both for the duration and for the file name.
                    this.startVoiceT = this.mSensor.startVoiceT;
                    this.voiceName = this.lv.getLocalUserId() + "_" + this.mSensor.startVoiceT + Constants.recorder_extension;
                    this.endVoiceT = System.currentTimeMillis();
                    // Integer division in whole seconds: 1900 ms gives 1 and is kept, 900 ms gives
                    // 0 and is too short.
                    int time = (int) ((this.endVoiceT - this.startVoiceT) / 1000);
                    // Needs the sensor to mark the take valid as well as last at least one second;
                    // otherwise the file is deleted as too short.
                    if (this.mSensor.valid && time >= 1) {
                        this.cancelsend.setText(R.string.alarm_record_start);
                        if (result) {
                            LogUtil.e("###", "手指正常弹起后录制完成stop,更新界面并send");
                            // Returns the file 100 ms after the release.
                            this.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AlarmRecordRingDialogActivity.this.goBack(Constants.SAVESOUNDPATH + AlarmRecordRingDialogActivity.this.voiceName, AlarmRecordRingDialogActivity.this.startVoiceT);
                                }
                            }, 100L);
                        } else {
                            recordEndError();
                        }
                    } else {
                        // Set before the hint swap so the pending 100 ms runnable leaves the
                        // too-short hint in place; cleared 500 ms later.
                        this.isShosrt = true;
                        File file2 = new File(Constants.SAVESOUNDPATH + this.voiceName);
                        if (file2.exists()) {
                            file2.delete();
                        }
                        this.voice_rcd_hint_loading.setVisibility(View.GONE);
                        this.voice_rcd_hint_rcding.setVisibility(View.GONE);
                        this.voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                        this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AlarmRecordRingDialogActivity.this.voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                AlarmRecordRingDialogActivity.this.voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                                AlarmRecordRingDialogActivity.this.cancelsend.setText(R.string.alarm_record_start);
                                AlarmRecordRingDialogActivity.this.isShosrt = false;
                            }
                        }, 500L);
                    }
                }
                // Flag -1 blocks new presses and releases until the reset 600 ms later sets flag
                // to 1 and enables the button.
                this.flag = -1;
                this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("ACTION_UP", "flag = 2,延迟600毫秒后flag=1");
                        AlarmRecordRingDialogActivity.this.flag = 1;
                        AlarmRecordRingDialogActivity.this.mBtnRcd.setEnabled(true);
                    }
                }, 600L);
            } else {
                stop();
                this.cancelsend.setText(R.string.alarm_record_start);
                this.startVoiceT = this.mSensor.startVoiceT;
                this.voiceName = this.lv.getLocalUserId() + "_" + this.startVoiceT + Constants.recorder_extension;
                File file3 = new File(Constants.SAVESOUNDPATH + this.voiceName);
                if (file3.exists() && this.flag != 1 && this.flag != 3) {
                    file3.delete();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && this.flag == 2) {
            if (event.getY() <= reY + this.voice_layout.getHeight() + 100) {
                this.volume.setImageResource(R.drawable.ic_tips_cancel);
                this.volume.setTag("cancel");
                this.cancelsend.setText(getString(R.string.tv_release_finger_recordagain));
            } else {
                this.volume.setImageResource(R.drawable.ic_tips_volume1);
                this.volume.setTag("recording");
                this.cancelsend.setText(R.string.alarm_record_end);
            }
        }
        return super.onTouchEvent(event);
    }

    @SuppressLint({"InflateParams"})
    private void showDialog(Context context, int type) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(LayoutInflater.from(context).inflate(R.layout.serverunused, (ViewGroup) null));
        TextView ok = (TextView) window.findViewById(R.id.cancel);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Returns result code 20 with the extras "ringtime" (start time in ms) and "amrpath" (full
     * file path), then finishes.
     */
    private void goBack(String amrPath, long ringtime) {
        this.seconds = 0;
        Intent result = new Intent(this, AlarmRingActivity.class);
        result.putExtra("ringtime", ringtime);
        result.putExtra("amrpath", amrPath);
        setResult(20, result);
        finish();
    }

    /**
     * Starts the sensor, the 300 ms poll loop and the one-second timer once per recording; a
     * repeat call while recording is ignored.
     */
    private void start() {
        if (!this.isRecording) {
            this.mSensor.start();
            this.preparedel = true;
            this.mHandler.postDelayed(this.mPollTask, POLL_INTERVAL);
            // Falls back to the current time when the sensor has no start time, so MyTimerTask can
            // still count seconds.
            if (this.mSensor.startVoiceT == 0) {
                this.mSensor.startVoiceT = System.currentTimeMillis();
            }
            startTimer();
            this.isRecording = true;
        }
    }

    /**
     * Returns the sensor's stop result, or false when nothing was recording; it also stops the
     * timer and ends the poll loop.
     */
    private boolean stop() {
        boolean result = false;
        if (this.isRecording) {
            stopTimer();
            result = this.mSensor.stop();
            this.preparedel = false;
            // After 50 ms resets the icon to the lowest level and the tag to "recording", so the
            // next recording's poll updates it.
            this.mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AlarmRecordRingDialogActivity.this.volume.setTag("recording");
                    AlarmRecordRingDialogActivity.this.volume.setImageResource(R.drawable.ic_tips_volume0);
                }
            }, 50L);
            this.isRecording = false;
        }
        return result;
    }

    /**
     * Maps the integer part of the amplitude to seven icons, two values per level: 5.8 becomes 5
     * and shows volume3, and 12 or more, or a negative value, shows volume7.
     */
    private void updateDisplay(double signalEMA) {
        int size = (int) signalEMA;
        LogUtil.e(TAG, "语音分贝：" + size);
        switch (size) {
            case 0:
            case 1:
                this.volume.setImageResource(R.drawable.ic_tips_volume1);
                return;
            case 2:
            case 3:
                this.volume.setImageResource(R.drawable.ic_tips_volume2);
                return;
            case 4:
            case 5:
                this.volume.setImageResource(R.drawable.ic_tips_volume3);
                return;
            case 6:
            case 7:
                this.volume.setImageResource(R.drawable.ic_tips_volume4);
                return;
            case 8:
            case 9:
                this.volume.setImageResource(R.drawable.ic_tips_volume5);
                return;
            case 10:
            case 11:
                this.volume.setImageResource(R.drawable.ic_tips_volume6);
                return;
            default:
                this.volume.setImageResource(R.drawable.ic_tips_volume7);
                return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen. Every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return false;
    }

    /**
     * Called from the sensor's error callback: stops at once, then 600 ms later returns the screen
     * to idle and shows the guide dialog.
     */
    private void recordError() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                AlarmRecordRingDialogActivity.this.voice_rcd_hint_toolongview.setVisibility(View.GONE);
                AlarmRecordRingDialogActivity.this.cancelsend.setText(R.string.alarm_record_start);
                AlarmRecordRingDialogActivity.this.flag = 1;
                AlarmRecordRingDialogActivity.this.mBtnRcd.setEnabled(true);
                AlarmRecordRingDialogActivity.this.showRecordErrorDialog();
            }
        };
        this.mHandler.postDelayed(runnable, 600L);
        stop();
    }

    /**
     * Calls mSensor.stop() directly and clears isRecording itself, so no 50 ms icon reset runs. It
     * zeroes both sensor times, so MyTimerTask counts 0 and the next start() takes a fresh start
     * time.
     */
    private void recordEndError() {
        stopTimer();
        this.mSensor.stop();
        this.isRecording = false;
        this.preparedel = false;
        this.mSensor.endVoiceT = 0L;
        this.mSensor.startVoiceT = 0L;
        showRecordErrorDialog();
    }

    @SuppressLint({"InflateParams"})
    private void showRecordErrorDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        if (dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.handledialog, (ViewGroup) null);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(R.string.recordguidetitle);
        window.setContentView(view);
        TextView check = (TextView) window.findViewById(R.id.ok);
        check.setText(getString(R.string.dialog_btn_check_guide));
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(AlarmRecordRingDialogActivity.this, SetRecordActivity.class);
                AlarmRecordRingDialogActivity.this.startActivityForResult(intent, 1);
                dlg.cancel();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText(getString(R.string.dialog_btn_ignore));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /* Tracks elapsed recording time: shows a countdown from 12s and stops the recording at 15s. */
    class MyTimerTask extends TimerTask {
        MyTimerTask() {
        }

        @Override
        public void run() {
            // Runs on the Timer thread. With no start time it counts 0, while recording it
            // measures to now, and after the sensor has an end time it measures the finished take.
            if (AlarmRecordRingDialogActivity.this.mSensor.startVoiceT == 0) {
                AlarmRecordRingDialogActivity.this.seconds = 0;
            } else if (AlarmRecordRingDialogActivity.this.mSensor.endVoiceT == 0) {
                AlarmRecordRingDialogActivity.this.seconds = (int) ((System.currentTimeMillis() - AlarmRecordRingDialogActivity.this.mSensor.startVoiceT) / 1000);
            } else {
                AlarmRecordRingDialogActivity.this.seconds = (int) ((AlarmRecordRingDialogActivity.this.mSensor.endVoiceT - AlarmRecordRingDialogActivity.this.mSensor.startVoiceT) / 1000);
            }
            // Below 12 seconds nothing is posted.
            if (AlarmRecordRingDialogActivity.this.seconds >= 12) {
                if (AlarmRecordRingDialogActivity.this.seconds < 15) {
                    AlarmRecordRingDialogActivity.this.chatHandler.post(AlarmRecordRingDialogActivity.this.runnableUi);
                }
                // Exactly 15 triggers the full auto-stop and return. A later tick only stops,
                // which covers a count that skips past 15 or a timer that keeps running after the
                // auto-stop.
                if (AlarmRecordRingDialogActivity.this.seconds == 15) {
                    AlarmRecordRingDialogActivity.this.chatHandler.post(AlarmRecordRingDialogActivity.this.runnableUis);
                } else if (AlarmRecordRingDialogActivity.this.seconds > 15) {
                    LogUtil.e("stop", "在TimerTask中调用stop");
                    AlarmRecordRingDialogActivity.this.chatHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AlarmRecordRingDialogActivity.this.stop();
                        }
                    });
                }
            }
        }
    }
}
