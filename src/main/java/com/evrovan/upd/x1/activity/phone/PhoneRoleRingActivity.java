/*
 * Records a short prompt tone for a role and uploads it, returning the server's RingBean to the
 * caller through setResult. A touch that goes down inside nextimg starts the shared SoundMeter,
 * and a one-second Timer counts elapsed seconds to show a countdown. Lifting the finger on the
 * button, or reaching recordTime seconds, stops recording, converts the file to amr and uploads it
 * on a worker thread. Lifting in the cancel zone, or after less than a second, deletes the file
 * instead. The field flag gates the touch handling: 1 is idle, 2 is recording, and 3 or -1 is a
 * 600 ms cool-down before returning to 1. mHandler runs every delayed UI step, the volume polling
 * and toasts sent from the upload thread.
 */
package com.evrovan.upd.x1.activity.phone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.SetRecordActivity;
import com.evrovan.upd.x1.activity.alarm.AlarmRecordRingDialogActivity;
import com.evrovan.upd.x1.bean.RingBean;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.PhoneRingUtils;
import com.evrovan.upd.x1.utils.SoundMeter;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.UploadUtil;
import com.evrovan.upd.x1.utils.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneRoleRingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AlarmRecordRingDialogActivity.class.getSimpleName();

    private TextView tv_rolename, mBtnRcd;
    private ImageView volume;
    private View rcChat_popup;
    private TextView cancelsend;
    private LinearLayout voice_rcd_hint_loading, voice_rcd_hint_rcding,
            voice_rcd_hint_tooshort, voice_rcd_hint_toolong;
    private RelativeLayout voice_layout;
    private ImageView nextimg;

    private LinearLayout voice_rcd_hint_toolongview;
    /**
     * Set while the "too short" hint is showing so the 100 ms delayed swap from the loading hint
     * to the recording hint does not overwrite it; cleared 500 ms later.
     */
    private boolean isShosrt = false;
    /**
     * Touch state: ACTION_DOWN acts only at 1, ACTION_UP and ACTION_MOVE only at 2; 3 and -1 block
     * both until a delayed runnable sets it back to 1.
     */
    private int flag = 1;
    private TextView countdown;
    /**
     * Written by MyTimerTask on the Timer thread and read by runnableUi on the main thread; reset
     * to 0 by stopTimer and goBack.
     */
    private int seconds = 0;

    private Handler chatHandler = null;
    /**
     * Usually copied from mSensor.startVoiceT; it becomes part of the file name and is the number
     * uploadRing uses to find the converted amr file.
     */
    private long startVoiceT;
    private long endVoiceT;

    private RelativeLayout uploading;

    /**
     * Shared singleton supplying the token and local user id that go into file names and the
     * upload request.
     */
    private LocalVariable lv = LocalVariable.getInstance();
    private String voiceName;
    /**
     * Keeps mPollTask rescheduling itself; setting it false ends the polling loop at its next run.
     */
    private boolean preparedel = false;//录音进行中时轮询音量
    /**
     * Guards start and stop so each does its work once per recording session.
     */
    private boolean isRecording = false;
    //只读
    private String roleName;
    /**
     * Recording limit in seconds; the countdown shows recordTime minus seconds, and reaching it
     * triggers runnableUis.
     */
    private final static int recordTime = 5;

    //定时器
    private Timer timer;
    /**
     * Replaced on every startTimer, because a TimerTask that has been scheduled or cancelled
     * cannot be scheduled again.
     */
    private TimerTask task;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_ring_record);
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("添加提示音");

        // initData must run before any touch, since it creates mHandler and mSensor, which start,
        // stop and sendToast use; initView binds the views that setupView fills.
        initData();//获取传进来的角色信息
        initView();

        //检查录音权限，未授予时弹出录音引导
        checkPermission(Manifest.permission.RECORD_AUDIO, new PermissionUtils.PermissionListener() {
            @Override
            public void accept() {

            }

            // A pending request and a refusal both lead to the same guide dialog; accept needs no
            // action because recording only begins on a touch.
            @Override
            public void ask(String permission) {
                showRecordErrorDialog();
            }

            @Override
            public void refuse(String permission) {
                showRecordErrorDialog();
            }
        });

        setupView();//更新界面中可见的数据
    }

    /**
     * Binds every view field; setupView and all touch handling rely on these being non-null.
     */
    public void initView() {
        tv_rolename = (TextView) findViewById(R.id.tv_rolename);
        mBtnRcd = (TextView) findViewById(R.id.btn_rcd);
        volume = (ImageView) this.findViewById(R.id.volume);
        rcChat_popup = this.findViewById(R.id.rcChat_popup);
        voice_layout = (RelativeLayout) this.findViewById(R.id.viewlayout);
        cancelsend = (TextView) this.findViewById(R.id.cancelsend);
        voice_rcd_hint_rcding = (LinearLayout) this
                .findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading = (LinearLayout) this
                .findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = (LinearLayout) this
                .findViewById(R.id.voice_rcd_hint_tooshort);
        voice_rcd_hint_toolong = (LinearLayout) this
                .findViewById(R.id.voice_rcd_hint_toolong);
        voice_rcd_hint_toolongview = (LinearLayout) this
                .findViewById(R.id.voice_rcd_hint_toolongview);
        voice_rcd_hint_tooshort = (LinearLayout) this
                .findViewById(R.id.voice_rcd_hint_tooshort);
        countdown = (TextView) this.findViewById(R.id.countdown);
        nextimg = (ImageView) findViewById(R.id.nextimg);
        uploading = (RelativeLayout) findViewById(R.id.uploading);
    }

    /**
     * Both Handlers are created here on the main thread, so runnables posted to them from the
     * Timer or upload threads run on the main thread.
     */
    public void initData() {
        if (getIntent() != null) {
            roleName = getIntent().getStringExtra("RoleName");
        }

        chatHandler = new Handler();
        mSensor = SoundMeter.getInstance();
        // error() routes into recordError; setStartTime ignores its argument and copies the
        // sensor's own startVoiceT field.
        mSensor.setRecordListener(new SoundMeter.RecordListener() {
            @Override
            public void error() {
                recordError();
            }

            @Override
            public void setStartTime(long start_time) {
                //录音开始
                startVoiceT = mSensor.startVoiceT;
            }
        });

        // Only what == 1 is handled, showing msg.obj as a short toast; sendToast is the sender.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    CharSequence tips = (CharSequence) msg.obj;
                    Toast.makeText(PhoneRoleRingActivity.this, tips, Toast.LENGTH_SHORT).show();
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * 把UI上可见的数据进行更新
     */
    private void setupView() {
        // roleName may be null when the intent carried no "RoleName" extra.
        tv_rolename.setText(roleName);

        //不消费触摸事件，交给Activity的onTouchEvent处理
        nextimg.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reported available size of zero or less only produces a warning here; onTouchEvent is
        // where recording is actually refused.
        if (Utils.getSDAvailableSize() <= 0) {
            Toast.makeText(PhoneRoleRingActivity.this, "SDCard已满", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends any recording in progress; stop() does nothing when no recording
        // is active, and the prompt text is restored.
        TracLog.opOut("talking");
        stop();
        cancelsend.setText(R.string.alarm_record_start);
    }


    // start Timer
    private void startTimer() {
        // The Timer is created lazily because stopTimer cancels and discards it, and a cancelled
        // Timer cannot schedule new tasks.
        if (timer == null) {
            timer = new Timer();
        }

        if (task == null) {
            task = new MyTimerTask();
        }

        // The previous task is cancelled and a fresh one scheduled: the first tick comes after one
        // second, then one every second.
        if (timer != null && task != null) {
            task.cancel();
            task = new MyTimerTask();
            timer.schedule(task, 1 * 1000, 1 * 1000);
        }
    }

    // stop Timer
    private void stopTimer() {
        // Cancelling the Timer ends its background thread; nulling both fields lets the next
        // startTimer build new ones, and seconds restarts at 0.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }

        seconds = 0;
    }

    public void sendMessage(int what) {
        if (chatHandler != null) {
            Message msg = Message.obtain(chatHandler, what);
            chatHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the Timer thread once a second and derives whole elapsed seconds from the sensor's
     * start and end times. For example, a start of 10,000 ms and a current time of 13,400 ms give
     * 3, so runnableUi shows 2 left. A start time of 0 means nothing is recording, and seconds
     * stays 0.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mSensor.startVoiceT == 0) {
                seconds = 0;
            } else {
                if (mSensor.endVoiceT == 0) {
                    seconds = (int) ((System.currentTimeMillis() - mSensor.startVoiceT) / 1000);
                } else {
                    seconds = (int) ((mSensor.endVoiceT - mSensor.startVoiceT) / 1000);
                }
            }

            if (seconds < recordTime) {
                chatHandler.post(runnableUi);
            }

            // Usually one tick lands exactly on recordTime and triggers the automatic stop and
            // upload; a tick that lands past it only stops the recording, calling stop() from this
            // Timer thread.
            if (seconds == recordTime) {
                chatHandler.post(runnableUis);
            } else if (seconds > recordTime) {
                LogUtil.e("stop", "在TimerTask中调用stop");
                stop();
            }
        }
    }

    /**
     * Reads seconds when it runs on the main thread, not when it was posted; it reuses the "too
     * long" hint as the container for the countdown digits.
     */
    Runnable runnableUi = new Runnable() {
        @Override
        public void run() {
            voice_rcd_hint_loading.setVisibility(View.GONE);
            voice_rcd_hint_rcding.setVisibility(View.GONE);
            voice_rcd_hint_toolong.setVisibility(View.VISIBLE);
            cancelsend.setText("");
            countdown.setText((recordTime - seconds) + "");
        }
    };


    /**
     * 录制满recordTime秒后自动停止并上传
     */
    Runnable runnableUis = new Runnable() {
        @Override
        public void run() {
            // This automatic path builds the file name from the token, while the finger-release
            // path builds it from the local user id.
            startVoiceT = mSensor.startVoiceT;
            voiceName = lv.getToken() + "_" + startVoiceT + Constants.recorder_extension;
            rcChat_popup.setVisibility(View.VISIBLE);
            cancelsend.setText(R.string.alarm_record_start);
            voice_rcd_hint_toolong.setVisibility(View.GONE);
            voice_rcd_hint_loading.setVisibility(View.GONE);
            voice_rcd_hint_rcding.setVisibility(View.GONE);
            voice_rcd_hint_toolongview.setVisibility(View.VISIBLE);

            // Flag 3 makes both ACTION_DOWN and ACTION_UP ignore touches until the 600 ms runnable
            // below sets it back to 1.
            flag = 3;
            //延迟0.6秒后把界面还原
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e("15秒自动停止", "弹起后600毫秒后，设置flag=1");
                    voice_rcd_hint_toolongview.setVisibility(View.GONE);
                    rcChat_popup.setVisibility(View.GONE);
                    flag = 1;
                    mBtnRcd.setTextColor(Color.parseColor("#ffffff"));
                    nextimg.setImageResource(R.drawable.next_btn);
                }
            }, 600);

            LogUtil.e("stop", "15秒自动停止flag=" + flag);
            // The result of stop() decides between uploading and showing the permission guide;
            // stop() returns false if the recording was already stopped.
            endVoiceT = System.currentTimeMillis();
            boolean startresult = stop();
            if (startresult) {
                LogUtil.e("###", "15s后录制完成stop,更新界面并send");
                rcChat_popup.setVisibility(View.GONE);
                // goBack runs on the main thread 200 ms later, so the UI does not stall before it.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // uploadRing finds the converted file by the start time passed here; the
                        // path argument is only checked for being non-empty.
                        goBack(Constants.SAVESOUNDPATH + voiceName, startVoiceT);
                    }
                }, 200);


            } else {
                //提示需开始录音权限
                recordEndError();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the title-bar back icon is registered with this listener, so other clicks are
        // ignored.
        if (v.getId() == R.id.activity_base_title_left_iv) {
            finish();
        }
    }


    @SuppressLint("ResourceAsColor")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // These storage checks run for every touch event and return before any recording state
        // changes.
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(PhoneRoleRingActivity.this, "No SDCard", Toast.LENGTH_LONG)
                    .show();
            return false;
        }
        if (Utils.getSDAvailableSize() <= 0) {
            Toast.makeText(PhoneRoleRingActivity.this, "SDCard已满！", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Window positions of nextimg and voice_layout, compared directly with the event's
        // coordinates for the hit test and the cancel zone.
        int[] nextimg_location = new int[2];
        nextimg.getLocationInWindow(nextimg_location);
        int nextimg_y = nextimg_location[1];
        int nextimg_x = nextimg_location[0];

        int[] viewlayout_location = new int[2];
        voice_layout.getLocationInWindow(viewlayout_location);
        int viewlayout_y = viewlayout_location[1];

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtil.e("#1", "ACTION_DOWN");
            if (flag == 1) {
                LogUtil.e("ACTION_DOWN", "ACTION_DOWN , flag=1");
                //判断是否有sd卡
                if (!Environment.getExternalStorageDirectory().exists()) {//判断是否存在sd卡的根目录
                    Toast.makeText(PhoneRoleRingActivity.this, "No SDCard", Toast.LENGTH_LONG)
                            .show();
                    return false;
                } else {
                    // mkdir creates only the last directory level of the path; its result is not
                    // checked.
                    File v_file = new File(Constants.SAVESOUNDPATH);
                    if (!v_file.exists()) {//目录不存在时创建
                        v_file.mkdir();
                    }
                }

                // Hit test on nextimg, with the left and top edges excluded and the right and
                // bottom edges included. For example, a 200×200 button at window position (100,
                // 800) accepts x in (100, 300] and y in (800, 1000].
                if (event.getY() > nextimg_y && event.getY() <= (nextimg_y + nextimg.getHeight()) && event.getX() > nextimg_x && event.getX() <= (nextimg_x + nextimg.getWidth())) {
                    mBtnRcd.setTextColor(getResources().getColor(R.color.gray_del));
                    nextimg.setImageResource(R.drawable.btn_disabled);
                    rcChat_popup.setVisibility(View.VISIBLE);
                    cancelsend.setText(R.string.alarm_record_end);
                    voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    voice_rcd_hint_tooshort.setVisibility(View.GONE);
                    voice_rcd_hint_toolong.setVisibility(View.GONE);

                    // 100 ms later the loading hint gives way to the recording hint, unless a "too
                    // short" result has taken over the popup in the meantime.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isShosrt) {
                                voice_rcd_hint_loading.setVisibility(View.GONE);
                                voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 100);
                    // The flag is set before start() so the following ACTION_MOVE and ACTION_UP
                    // events are handled as part of a recording; start() keeps the sensor's own
                    // start time if one is already set.
                    flag = 2;
                    startVoiceT = System.currentTimeMillis();
                    start();
                    LogUtil.e(TAG, "开启录音，flag=2");
                } else {
                    // A press outside the button while idle closes the screen without returning a
                    // result.
                    finish();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
            LogUtil.e("ACTION_UP", "ACTION_UP");
            if (flag == 2) {
                LogUtil.e("ACTION_UP", "ACTION_UP , flag = 2");

                // Recording is stopped before deciding whether to keep the file, so the recorder
                // is released on every release path.
                boolean startResult = stop();
                // Cancel zone: the finger is lifted no more than 30 px below voice_layout's
                // bottom. For example, a layout at y = 400 with height 300 deletes the recording
                // when the finger lifts at y ≤ 730.
                if (event.getY() <= (viewlayout_y + voice_layout.getHeight() + 30)) {//手指在取消区域松开，删除录音

                    rcChat_popup.setVisibility(View.GONE);
                    startVoiceT = mSensor.startVoiceT;
                    voiceName = lv.getLocalUserId() + "_" + startVoiceT + Constants.recorder_extension;

                    File v_file = new File(Constants.SAVESOUNDPATH + voiceName);
                    if (v_file.exists()) {//删除该录音文件，不发送
                        LogUtil.e("delete", "时间太短delete pcm");
                        v_file.delete();
                    }
                } else {
                    LogUtil.e("ACTION_UP", "flag = 2，在按钮上手指弹起");
                    startVoiceT = mSensor.startVoiceT;
                    voiceName = lv.getLocalUserId() + "_" + mSensor.startVoiceT + Constants.recorder_extension;
                    endVoiceT = System.currentTimeMillis();
                    // Whole seconds between the sensor's start and now. For example, 10,000 ms to
                    // 10,900 ms gives 0, which takes the "too short" branch even when
                    // mSensor.valid is true.
                    int time_int = (int) ((endVoiceT - startVoiceT) / 1000);
                    //对时间进行控制 取消小于1秒的录音
                    if (mSensor.valid && time_int >= 1) {
                        //判断是否停止录取成功
                        rcChat_popup.setVisibility(View.GONE);
                        if (startResult) {
                            LogUtil.e("###", "手指正常弹起后录制完成stop,更新界面并send");
                            // Upload starts 100 ms later on the main thread; the uploading overlay
                            // appears inside uploadRing.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    goBack(Constants.SAVESOUNDPATH + voiceName, startVoiceT);
                                }
                            }, 100);

                        } else {
                            recordEndError();
                        }
                    } else {//时间太短，控制录音时长
                        // The short recording is deleted, and the "too short" hint shows for 500
                        // ms before the popup closes.
                        isShosrt = true;
                        File v_file = new File(Constants.SAVESOUNDPATH + voiceName);
                        if (v_file.exists()) {//删除该录音文件，不发送
                            v_file.delete();
                        }
                        voice_rcd_hint_loading.setVisibility(View.GONE);
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                rcChat_popup.setVisibility(View.GONE);
                                isShosrt = false;
                            }
                        }, 500);
                    }
                }
                // -1 ignores new presses until the 600 ms runnable restores the idle state and the
                // button's appearance.
                flag = -1;
                //延迟0.6秒后把界面还原
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("ACTION_UP", "flag = 2,延迟600毫秒后flag=1");
                        flag = 1;
                        mBtnRcd.setTextColor(Color.parseColor("#ffffff"));
                        nextimg.setImageResource(R.drawable.next_btn);
                    }
                }, 600);
            } else {
                stop();
                rcChat_popup.setVisibility(View.GONE);
                startVoiceT = mSensor.startVoiceT;
                voiceName = lv.getLocalUserId() + "_" + startVoiceT + Constants.recorder_extension;

                File v_file = new File(
                        Constants.SAVESOUNDPATH + voiceName);
                if (v_file.exists() && flag != 1 && flag != 3) {//删除该录音文件，不发送
                    v_file.delete();
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (flag == 2) {
                // While recording, moving within 100 px below voice_layout's bottom shows the
                // cancel icon. Its "cancel" tag also stops mPollTask from replacing the icon,
                // because updateDisplay runs only while the tag is "recording".
                if (event.getY() <= (viewlayout_y + voice_layout.getHeight() + 100)) {
                    volume.setImageResource(R.drawable.ic_tips_cancel);
                    volume.setTag("cancel");
                    cancelsend.setText("松开手指，重新录制");
                } else {
                    volume.setImageResource(R.drawable.ic_tips_volume1);
                    volume.setTag("recording");
                    cancelsend.setText(R.string.alarm_record_end);
                }
            }
        }

        return super.onTouchEvent(event);
    }


    @SuppressLint("InflateParams")
    private void showDialog(Context context, int which) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(LayoutInflater.from(context).inflate(R.layout.serverunused, null));
        TextView tv_csdn = (TextView) window.findViewById(R.id.tx_no);
        tv_csdn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }


    /**
     * Clears the countdown seconds before uploading.
     */
    private void goBack(String fileName, long time) {
        seconds = 0;
        uploadRing(fileName, time);
    }


    /**
     * ********************************语音方法
     */
    private static final int POLL_INTERVAL = 300;
    /**
     * Main-thread handler for delayed UI changes, volume polling and toasts.
     */
    private Handler mHandler;
    /**
     * Shared recorder singleton; its startVoiceT, endVoiceT and valid fields are read and reset
     * directly by this activity.
     */
    private SoundMeter mSensor;

    /**
     * Starts recording, the volume poll after 300 ms and the timer. The sensor's start time is
     * filled in only when it is 0, so MyTimerTask counts from now instead of reporting 0 seconds.
     */
    private void start() {
        if (!isRecording) {
            mSensor.start();
            preparedel = true;
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            if (mSensor.startVoiceT == 0) {
                mSensor.startVoiceT = System.currentTimeMillis();
            }

            startTimer();//开启定时器
            isRecording = true;
        }
    }

    /**
     * Returns the recorder's own stop result, or false when nothing was recording. The volume icon
     * and its tag are reset 50 ms later on the main thread, and clearing preparedel ends the
     * polling loop.
     */
    private boolean stop() {
        boolean result = false;
        if (isRecording) {
            stopTimer();//关闭定时器
            result = mSensor.stop();
            preparedel = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    volume.setTag("recording");
                    volume.setImageResource(R.drawable.ic_tips_volume0);
                }
            }, 50);
            isRecording = false;
        }
        return result;
    }

    /**
     * Samples the amplitude every 300 ms and reschedules itself only while preparedel is true; the
     * icon changes only while the tag is "recording".
     */
    private Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            double amp = mSensor.getAmplitude();
            if (preparedel) {
                if (volume.getTag() != null && volume.getTag().equals("recording")) {
                    updateDisplay(amp);
                }
                mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            }
        }
    };

    /**
     * The integer part of the amplitude selects an icon in pairs: 0–1 gives level 1 and 10–11
     * gives level 6. Anything else, including 12 and above or negative values, gives level 7; for
     * example, 4.7 truncates to 4 and shows level 3.
     */
    private void updateDisplay(double signalEMA) {
        LogUtil.e(TAG, "语音分贝：" + (int) signalEMA);
        switch ((int) signalEMA) {
            case 0:
            case 1:
                volume.setImageResource(R.drawable.ic_tips_volume1);
                break;
            case 2:
            case 3:
                volume.setImageResource(R.drawable.ic_tips_volume2);

                break;
            case 4:
            case 5:
                volume.setImageResource(R.drawable.ic_tips_volume3);

                break;

            case 6:
            case 7:
                volume.setImageResource(R.drawable.ic_tips_volume4);

                break;
            case 8:
            case 9:
                volume.setImageResource(R.drawable.ic_tips_volume5);

                break;
            case 10:
            case 11:
                volume.setImageResource(R.drawable.ic_tips_volume6);
                break;
            default:
                volume.setImageResource(R.drawable.ic_tips_volume7);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; every key, including back, returns false, so the event is not
        // reported as consumed.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return false;
    }


    /**
     * Stops immediately, then after 600 ms restores the idle button state (flag 1) and shows the
     * recording guide dialog.
     */
    private void recordError() {
        //录音禁用或设置无权限
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                voice_rcd_hint_toolongview.setVisibility(View.GONE);
                rcChat_popup.setVisibility(View.GONE);
                flag = 1;
                mBtnRcd.setTextColor(Color.parseColor("#ffffff"));
                nextimg.setImageResource(R.drawable.next_btn);
                showRecordErrorDialog();
            }
        }, 600);

        stop();
    }

    /**
     * Tears down recording directly, without going through stop(), and zeroes the sensor's start
     * and end times so the next recording and MyTimerTask start from a clean state; flag is left
     * unchanged.
     */
    private void recordEndError() {
        stopTimer();
        mSensor.stop();
        isRecording = false;
        preparedel = false;
        mSensor.endVoiceT = 0;
        mSensor.startVoiceT = 0;
        showRecordErrorDialog();
    }

    /**
     * 录音开启指导弹窗
     */
    @SuppressLint("InflateParams")
    private void showRecordErrorDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
        TextView mTitle = (TextView) view.findViewById(R.id.content);
        mTitle.setText(R.string.recordguidetitle);
        window.setContentView(view);
        TextView intro_tx_yes = (TextView) window.findViewById(R.id.tx_yes);
        intro_tx_yes.setText("查看引导");
        intro_tx_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PhoneRoleRingActivity.this, SetRecordActivity.class);
                startActivityForResult(intent, 1);
                dlg.cancel();
            }
        });
        TextView intro_tx_no = (TextView) window.findViewById(R.id.tx_no);
        intro_tx_no.setText("忽略");
        intro_tx_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }


    /**
     * 将录制的提示音转码为amr并上传
     */
    private void uploadRing(String newFile, final long voiceName) {
        // The second parameter is the recording's start time despite its name; nothing happens
        // when the path is empty or the time is not positive.
        if (!Utils.isEmpty(newFile) && voiceName > 0) {

            uploading.setVisibility(View.VISIBLE);

            //转换成amr
            boolean result = PhoneRingUtils.amrFormat(voiceName + "");
            // The converter is given only the time, and its output is expected here; for example,
            // user id 42 and time 12345 give RING_PATH + "42_12345.amr". The converter's boolean
            // result is only logged.
            final String filePath = Constants.RING_PATH + LocalVariable.getInstance().getLocalUserId() + "_" + voiceName + ".amr";
            Utils.setLog(TAG + "转码结果：" + result);
            File file = new File(filePath);
            //转码成功后进入上传
            if (file.length() > 0) {
                //上传
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The network call runs off the main thread; a null response is reported
                        // as a network error.
                        JSONObject json = UploadUtil.uploadFile(file, URLs.PHONE_ROLE_RING_ADD, lv.getToken(), "amr");
                        if (json != null) {

                            try {
                                int data = json.getInt("code");
                                // Code 200 means success: the data string is parsed into a
                                // RingBean, tagged with the role name, and returned to the caller
                                // as the RingBean extra before the screen closes.
                                if (data == 200) {
                                    String str = json.getString("data");
                                    RingBean ring_bean = new Gson().fromJson(str, RingBean.class);
                                    LogUtil.e(TAG, "id===" + ring_bean.id + ", url==" + ring_bean.amr_url);
                                    ring_bean.role_name = roleName;
                                    Intent intent = new Intent();
                                    intent.putExtra("RingBean", ring_bean);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    String message = json.getString("message");
                                    if (!Utils.isEmpty(message)) {
                                        sendToast(json.getString("message"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // View changes must run on the main thread, so hiding the overlay
                                // goes through mHandler.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploading.setVisibility(View.GONE);
                                    }
                                });
                                sendToast("上传失败");
                            }
                        } else {
                            sendToast("网络异常");
                        }
                    }
                }).start();
            } else {
                uploading.setVisibility(View.GONE);
                sendToast("转码失败");
            }
        }
    }


    /**
     * 发送toast
     */
    private void sendToast(String sent) {
        // Wraps the text as a what == 1 message so the toast is shown on the main thread by
        // mHandler; this lets the upload thread call it.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = sent;
        mHandler.sendMessage(msg);
    }
}
