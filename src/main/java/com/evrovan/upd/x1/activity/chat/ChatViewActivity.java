/*
 * Shows one chat session, chosen by the "Session" extra, and lets the user send hold-to-record
 * voice clips, text, emoticons and photos into it. Each outgoing message becomes a ChatMsgBean
 * that is stored locally and appended to mDataArrays, the list ChatMsgAdapter draws. It is then
 * packed as a type-122 JSON packet for TCPService.mServiceHandler, and an ACK broadcast later
 * marks it sent. Recording runs from onTouchEvent through start() and stop() on the shared
 * SoundMeter, while a Timer thread counts seconds and posts countdown and auto-stop work to
 * chatHandler. onResume reloads history and input locks, and two receivers feed in incoming
 * messages, connection state and headset changes.
 */
package com.evrovan.upd.x1.activity.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.Constant.Constants.ChatType;
import com.evrovan.upd.x1.Constant.Constants.ProductionVersionType;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.TimoActivity;
import com.evrovan.upd.x1.activity.BaseActivity;
import com.evrovan.upd.x1.activity.HomeActivity;
import com.evrovan.upd.x1.activity.PhotoChooseActivity;
import com.evrovan.upd.x1.activity.SetPushActivity;
import com.evrovan.upd.x1.activity.SetRecordActivity;
import com.evrovan.upd.x1.activity.ShareVoicePreviewActivity;
import com.evrovan.upd.x1.adapter.ChatMsgAdapter;
import com.evrovan.upd.x1.adapter.ExpressionPagerAdapter;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.AckInfoBean;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.EmotionBean;
import com.evrovan.upd.x1.bean.EmotionPackageBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.chat.EmotionManager;
import com.evrovan.upd.x1.chat.NoSupportManager;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.dataManager.ChatManager;
import com.evrovan.upd.x1.database.ChatDao;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.database.SessionDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.http.UploadProgressListener;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.AndroidBug5497Workaround;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.Files;
import com.evrovan.upd.x1.utils.ImageUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.NetUtils;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.PopupWindowHelper;
import com.evrovan.upd.x1.utils.SoundMeter;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.CustomViewPager;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.io.File;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the title icons, the banner close icon and the image
 * button, and its own listener for the proximity sensor registered in onResume. Recording gestures
 * arrive through the overridden onTouchEvent rather than through a listener on the record button.
 */
public class ChatViewActivity extends BaseActivity implements OnClickListener, SensorEventListener {
    private static final String TAG = "ChatViewActivity";

    /**
     * Name of the camera output file: userid plus current millis plus ".png", set when the camera
     * is launched. Being static, it outlives a recreated instance in the same process, and
     * onActivityResult rebuilds the photo path from it.
     */
    private static String IMAGE_FILE_NAME;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them. Code 1 is used
     * separately by both the push-settings screen and the recording guide.
     */
    private static final int IMAGE_REQUEST_CODE = 4097;
    private static final int CAMERA_REQUEST_CODE = 4098;
    private static final int REQUEST_CHAT_DETAIL = 4099;
    /**
     * Public so other screens can open the big-image viewer with it. A non-cancelled result only
     * sets showBigImage, so the following onResume skips its reload.
     */
    public static final int SHOW_BIGIMAGE_CODE = 4100;
    private PullLoadListView mListView;
    private RelativeLayout btnlayout, noSupportLayout;
    private TextView btn_rcd, nochatdatas, noSupportTv;
    private ImageView imageIv, status_bar;
    private TextView btn_share, cancelsend;
    private LinearLayout rl_enable;
    private RelativeLayout layout_push_notify, layout_btn_share;
    private TextView mTvPushNotify;
    private ImageView mIvClosePushNotify;
    private RelativeLayout rl_remote_photoing;
    private ImageView rightIv;
    private ImageView ivIcon;
    /**
     * Used only by MyReceiver, which vibrates once with pattern when an incoming message's sender
     * differs from this session's chat_id.
     */
    private Vibrator vibrator;
    /**
     * 添加录音效果
     */
    private RelativeLayout mrlRecordWindow;
    private FrameLayout mflWave;
    private ImageView mivWave;
    private TextView tvCountDown;
    private TextView mtvCancel;
    private ImageView mivClose;
    private TextView mtvSend;
    private ImageView mivBottom;

    /**
     * Backing list shared by reference with ChatMsgAdapter, which is built from it once. The
     * reload paths clear and refill this same list instead of assigning a new one, so the adapter
     * keeps seeing the current rows. The ACK and image paths find rows in it by message id.
     */
    private List<ChatMsgBean> mDataArrays = new ArrayList<ChatMsgBean>();
    private ImageView volume;
    private LinearLayout voice_volume, voice_layout, voice_rcd_hint_rcding, voice_rcd_hint_loading,
            voice_rcd_hint_tooshort, voice_rcd_hint_toolong, voice_rcd_hint_toolongview;
    private TextView countdown;
    private ChatMsgAdapter mAdapter;

    /**
     * Set when a release is judged too short. It stops the 100 ms delayed switch from the loading
     * hint to the recording hint, and it is cleared 500 ms after the too-short hint appears.
     */
    private boolean isShosrt = false;
    /**
     * Recording gate read by onTouchEvent. 1 means ready, and only then does ACTION_DOWN start
     * recording. 2 means recording, -1 is the 600 ms pause after a release, and 3 is the 600 ms
     * pause after the 60-second auto-stop. Each pause ends by posting flag = 1, so a second press
     * during it is ignored.
     */
    private int flag = 1;
    private Handler mHandler = new Handler();
    private SoundMeter mSensor;
    /**
     * Whole seconds of the current recording. MyTimerTask writes it on the Timer thread and
     * runnableUi reads it on the main thread; stopTimer and sendVoice reset it to 0.
     */
    private int seconds = 0;
    /**
     * Created in initData on the main thread, so the runnables MyTimerTask posts here run where
     * views may be touched.
     */
    private Handler chatHandler = null;
    /**
     * Lets a press on the record button in a blocked family chat show the no-bind dialog once. It
     * is re-armed only when ACTION_UP lands on the button.
     */
    private boolean toastflag = true;
    /**
     * While true, mPollTask reschedules itself every POLL_INTERVAL ms. start() sets it, and stop()
     * or recordEndError clear it, which ends polling after at most one more run.
     */
    private boolean preparedel = false;
    /**
     * Makes start() and stop() idempotent. A second start() while recording does nothing, and
     * stop() while idle does nothing and returns false.
     */
    private boolean isRecording = false;

    private Timer timer;
    private TimerTask task;
    private DatabaseOperator database;
    private long startVoiceT;
    private long endVoiceT;
    /**
     * File name userid_startstamp plus Constants.recorder_extension, built from SoundMeter's start
     * stamp. It is joined with Constants.SAVESOUNDPATH both for the message content and for
     * deleting cancelled or too-short clips.
     */
    private String voiceName;
    private String title;
    private SessionBean sessionBean;
    private UserInfo.Member member;
    private ImageLoader imageLoader;
    /**
     * Copy of the whole text taken in beforeTextChanged. The emoji filter restores it to undo a
     * change that brought in a rejected character.
     */
    private String inputAfterText;
    private String mTakePhotoFilePath;
    private SystemReceiver systemReceiver;
    private MyReceiver mReceiver;
    //画布
    private View rcChat_popup;

    /**
     * Milliseconds between amplitude reads in mPollTask, and also the delay before the first read
     * after start().
     */
    private static final int POLL_INTERVAL = 300;

    private ImageView earphoneIv;
    /**
     * Static, so after the push banner is closed or a request-code-1 result returns,
     * checkPushService stops showing the banner on every chat screen opened later in the same
     * process.
     */
    private static boolean isCheckpush = true;

    private PopupWindowHelper popupWindowHelper;
    private ToggleButton voiceKeyboardTb;
    private EditText textEt;
    private ToggleButton keyboardExpressionTb;
    private View activityRootView;
    private RelativeLayout btnlayout0;
    private TextView btn_rcd0;
    /**
     * Guards against re-entry. It is set just before textEt.setText(inputAfterText), so the nested
     * onTextChanged only clears it and beforeTextChanged does not overwrite the snapshot with the
     * rejected text.
     */
    private boolean resetText;
    private LinearLayout panelEmotionLayout;
    private LinearLayout emotionNavLayout;
    private CustomViewPager expressionPager;
    private ExpressionPagerAdapter expressionPagerAdapter;
    private List<View> emotionViewList;
    private List<List<EmotionBean>> emotionPager;
    private EmotionPackageBean emotionPackageBean;

    private static final int MAX_VOICE_COUNTDOWN_NUM = 9;
    /**
     * Recording cap in seconds. MyTimerTask starts the countdown at 51, runnableUi shows 60 minus
     * the elapsed seconds, and voice lengths above 60 are clamped to 60.
     */
    private static final int MAX_VOICE_LENGTH = 60;

    private ChatMsgAdapter.ChatListener chatListener;

    private static final int BGCOLOR_NORMAL = 0xFFF2F1F5;
    private static final int BGCOLOR_RECORD = 0xD9000000;
    /**
     * Vibrator pattern: the first value is the delay before switching on and the second is the on
     * time, both in ms. MyReceiver passes -1 so it plays once.
     */
    private long[] pattern = new long[]{100, 400};
    /**
     * Set by onActivityResult for SHOW_BIGIMAGE_CODE. onResume then skips the reload once and
     * clears the flag at its end.
     */
    private boolean showBigImage = false;
    /**
     * True only between onCreate and the first posted scroll in onResume, so the jump to the
     * newest message happens once per creation.
     */
    private boolean createFlag = false;

    /**
     * Index of the emoticon page now showing. The pager listener keeps it up to date, so a touch
     * release can clear the press highlight on that page's eight slots.
     */
    private int currentSelect = 0;
    private int cursorPos;
    private MusicService.MusicBinder musicBinder;
    /**
     * Result of bindService; onDestroy unbinds only when it is true.
     */
    private boolean musicServiceBound = false;

    //声音
    private AudioManager audioManager;
    private Sensor sensor;
    /**
     * True while setHandSetMode is in force. onSensorChanged uses it so a near reading switches to
     * the earpiece only once, and a far reading switches back only from earpiece mode.
     */
    private boolean volumeFlag = false;
    private SensorManager mSensorManager;
    /**
     * True while a wired headset is plugged in, as reported by SystemReceiver. onSensorChanged
     * ignores the proximity sensor while it is set.
     */
    private boolean earphone = false;
    /**
     * Chat permission taken from the session; it stays 1 when no session extra is given. With 0,
     * setChatEnable shows the rl_enable overlay, and onResume adds a permission-closed notice row
     * and disables the inputs.
     */
    private int authorized = 1;
    /**
     * Share-edit mode, flipped by editView(). While true, onTouchEvent skips recording, onResume
     * skips its reload, and back or the title icons leave the mode instead of closing the screen.
     */
    private boolean clickedit = false;
    private int inputPanelType;// 0=语音输入模式，1=文字键盘输入模式，2=表情输入模式
    private int resumeCount;// onResume 执行次数

    /**
     * Order matters. initView binds the views that initData and setupView use, and initData loads
     * sessionBean before setupView reads its type. The microphone request here only explains
     * itself on refusal; permission is checked again when the user switches to voice input.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);
        AndroidBug5497Workaround.assistActivity(this);
        initView();
        initData();
        setupView();
        connectToMusicService();
        registerReceiver();
        // Tells the first onResume to post one scroll to the newest row.
        createFlag = true;
        checkPermission(Manifest.permission.RECORD_AUDIO, new PermissionUtils.PermissionListener() {
            @Override
            public void accept() {

            }

            @Override
            public void refuse(String permission) {
                CommonDialog.showKnowDialog(ChatViewActivity.this, "录音需要使用麦克风权限,请进行授权");
            }

            @Override
            public void ask(String permission) {
                CommonDialog.showKnowDialog(ChatViewActivity.this, "录音需要使用麦克风权限,请进行授权");
            }
        });
    }

    /**
     * The binder arrives asynchronously after bindService. It is handed to the adapter here only
     * if the adapter already exists; otherwise it is just kept in musicBinder.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicBinder = (MusicService.MusicBinder) service;
            if (mAdapter != null) {
                mAdapter.setBinder(musicBinder);
            }
        }
    };

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The boolean result is kept so
     * onDestroy does not unbind a connection that was never made.
     */
    private void connectToMusicService() {
        Intent intent = new Intent(this, MusicService.class);
        musicServiceBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Looks up every view once. setupView and later code read these fields, and setupView may swap
     * btn_rcd for btn_rcd0.
     */
    public void initView() {
        activityRootView = findViewById(R.id.layout_parent);
        rightIv = (ImageView) findViewById(R.id.activity_base_title_right_iv);

        noSupportLayout = (RelativeLayout) findViewById(R.id.layout_no_support);
        noSupportTv = (TextView) findViewById(R.id.tv_no_support);

        ivIcon = (ImageView) findViewById(R.id.iv_icon);

        earphoneIv = (ImageView) findViewById(R.id.earphone);

        mListView = (PullLoadListView) findViewById(R.id.listview);
        // Both pull directions are off because onResume loads the session's whole stored history
        // at once.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        applyScrollListener();
        nochatdatas = (TextView) findViewById(R.id.nochatdatas);
        btnlayout0 = (RelativeLayout) findViewById(R.id.btnlayout0);
        btn_rcd0 = (TextView) findViewById(R.id.btn_rcd0);
        btnlayout = (RelativeLayout) findViewById(R.id.btnlayout);
        voiceKeyboardTb = (ToggleButton) findViewById(R.id.tb_change_keyboard_voice);
        btn_rcd = (TextView) findViewById(R.id.btn_rcd);
        textEt = (EditText) findViewById(R.id.et_text);
        keyboardExpressionTb = (ToggleButton) findViewById(R.id.tb_expression);
        imageIv = (ImageView) findViewById(R.id.iv_image);

        layout_btn_share = (RelativeLayout) findViewById(R.id.layout_btn_share);
        btn_share = (TextView) findViewById(R.id.btn_share);

        rl_enable = (LinearLayout) findViewById(R.id.rl_enable);

        panelEmotionLayout = (LinearLayout) findViewById(R.id.layout_panel_expression);

        expressionPager = (CustomViewPager) findViewById(R.id.pager_expression);

        emotionNavLayout = (LinearLayout) findViewById(R.id.layout_emotion_nav);
        layout_push_notify = (RelativeLayout) findViewById(R.id.layout_push_notify);
        mTvPushNotify = (TextView) findViewById(R.id.tv_push_notify);
        mIvClosePushNotify = (ImageView) findViewById(R.id.iv_close_notify);
        rl_remote_photoing = (RelativeLayout) findViewById(R.id.rl_remote_photoing);

        //以下是新添加的录音效果
        mrlRecordWindow = (RelativeLayout) findViewById(R.id.mrlRecordWindow);
        mflWave = (FrameLayout) findViewById(R.id.mflWave);
        mivWave = (ImageView) findViewById(R.id.mivWave);
        tvCountDown = (TextView) findViewById(R.id.tvCountDown);
        mtvCancel = (TextView) findViewById(R.id.mtvCancel);
        mivClose = (ImageView) findViewById(R.id.mivClose);
        mtvSend = (TextView) findViewById(R.id.mtvSend);
        mivBottom = (ImageView) findViewById(R.id.mivBottom);

        voice_volume = (LinearLayout) findViewById(R.id.voice_volume);
        voice_volume.setVisibility(View.GONE);
        volume = (ImageView) findViewById(R.id.volume);
        rcChat_popup = findViewById(R.id.rcChat_popup);
        voice_layout = (LinearLayout) findViewById(R.id.viewlayout);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        voice_rcd_hint_toolong = (LinearLayout) findViewById(R.id.voice_rcd_hint_toolong);
        voice_rcd_hint_toolongview = (LinearLayout) findViewById(R.id.voice_rcd_hint_toolongview);
        countdown = (TextView) findViewById(R.id.countdown);
        cancelsend = (TextView) findViewById(R.id.cancelsend);

        // SoundMeter is a single shared recorder, and its startVoiceT and endVoiceT fields are
        // read directly here and by MyTimerTask. The listener copies the recorder's own start
        // stamp rather than the parameter. An error reported by the recorder goes to recordError.
        mSensor = SoundMeter.getInstance();
        mSensor.setRecordListener(new SoundMeter.RecordListener() {

            @Override
            public void setStartTime(long startVoiceT) {
                ChatViewActivity.this.startVoiceT = mSensor.startVoiceT;
            }

            @Override
            public void error() {
                recordError();
            }
        });

        StatusBarUtils.setStatusBarHeight(this, status_bar);

    }

    /**
     * Without a "Session" extra the screen defaults to the local family group with type 1. With
     * one, the title prefers role_name over name and authorized comes from the session. It also
     * restores the per-chat input panel type saved by goBack.
     */
    public void initData() {
        title = "聊天";
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        sessionBean = (SessionBean) getIntent().getSerializableExtra("Session");

        if (sessionBean == null) {
            sessionBean = new SessionBean();
            sessionBean.chat_id = lv.getLocalFamilyId();
            sessionBean.type = 1;
        } else {
            title = Utils.isEmpty(sessionBean.role_name) ? sessionBean.name : sessionBean.role_name;
            authorized = sessionBean.authorized;
        }
        member = FamilyUtils.getMember(sessionBean.chat_id);
        // 0 is voice, 1 keyboard and 2 emoticon, as saved by goBack for this chat_id; setupView
        // applies only the keyboard case.
        inputPanelType = lv.getInputPanelType(sessionBean.chat_id);
        LogUtil.e(TAG, "authorized==" + authorized);
        imageLoader = ImageLoader.getInstance();
        database = DatabaseOperator.getInstance();

        chatHandler = new Handler();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // Drops anything queued in Constants.chatVectors before this screen opened. The history
        // itself comes from ChatDao in onResume, and MyReceiver drains new entries from the queue.
        Constants.chatVectors.clear();

        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setSelector(R.color.transparent);

//        接收事件 重新发送的消息类型
        chatListener = new ChatMsgAdapter.ChatListener() {

            @Override
            public void onClickReSend(ChatMsgBean entity, int position) {
                // 重新发送
                Utils.setLog("retry send chat data----userid:" + lv.getLocalUserId() + "\n chattype:"
                        + entity.getChattype());
                switch (entity.getChattype()) {
                    case 1:
                        sendVoice(entity);
                        break;
                    case 11:
                        sendText(entity);
                        break;
                    case 111:
                        repeatSendImage(entity, position);
                        break;
                    case 1111:
                        sendEmotion(entity);
                        break;
                    default:
                        break;
                }
            }
        };

        popupWindowHelper = new PopupWindowHelper();
    }

    /**
     * Rebuilds the emoticon panel from EmotionManager's package on every full onResume. Each page
     * holds up to eight emoticons, with one inflated view and one navigation dot per page. The
     * adapter is created the first time and only notified afterwards, since it holds
     * emotionViewList by reference. A null package or emoticon list leaves the panel with no pages
     * and no dots.
     */
    @SuppressLint("InflateParams")
    private void initExpression() {
        emotionNavLayout.removeAllViews();// 清空表情导航
        LayoutInflater inflater = LayoutInflater.from(this);
        if (emotionPager == null) {
            emotionPager = new ArrayList<List<EmotionBean>>();
        } else {
            emotionPager.clear();
        }
        emotionPackageBean = EmotionManager.getInstance().getEmotionPackage(this);
        if (emotionPackageBean == null || emotionPackageBean.emoticons == null) {
            return;
        }
        // Page count, rounded up. For 19 emoticons, 19 / 8 = 2.375, giving 3 pages: indexes 0–7,
        // 8–15 and 16–18, the last clamped by the toIndex check.
        double pagerCount = Math.ceil((double) emotionPackageBean.emoticons.size() / 8);
        for (int i = 0; i < pagerCount; i++) {
            int fromIndex = i * 8;
            int toIndex = (i + 1) * 8;
            if (toIndex > emotionPackageBean.emoticons.size()) {
                toIndex = emotionPackageBean.emoticons.size();
            }
            // subList returns a view over the package's list, not a copy, so each page stays tied
            // to emotionPackageBean.emoticons.
            List<EmotionBean> pageEmotions = emotionPackageBean.emoticons.subList(fromIndex, toIndex);
            emotionPager.add(pageEmotions);
        }
        if (emotionViewList == null) {
            emotionViewList = new ArrayList<View>();
        } else {
            emotionViewList.clear();
        }
        final List<ImageView> pointList = new ArrayList<ImageView>();
        for (List<EmotionBean> pageEmotions : emotionPager) {
            View pagerView = inflater.inflate(R.layout.pager_expression, null);
            ImageView[] emotionIv = new ImageView[8];
            emotionIv[0] = (ImageView) pagerView.findViewById(R.id.iv_emotion_1);
            emotionIv[1] = (ImageView) pagerView.findViewById(R.id.iv_emotion_2);
            emotionIv[2] = (ImageView) pagerView.findViewById(R.id.iv_emotion_3);
            emotionIv[3] = (ImageView) pagerView.findViewById(R.id.iv_emotion_4);
            emotionIv[4] = (ImageView) pagerView.findViewById(R.id.iv_emotion_5);
            emotionIv[5] = (ImageView) pagerView.findViewById(R.id.iv_emotion_6);
            emotionIv[6] = (ImageView) pagerView.findViewById(R.id.iv_emotion_7);
            emotionIv[7] = (ImageView) pagerView.findViewById(R.id.iv_emotion_8);

            final List<TextView> descViews = new ArrayList<TextView>();
            descViews.add((TextView) pagerView.findViewById(R.id.desc_emotion_1));
            descViews.add((TextView) pagerView.findViewById(R.id.desc_emotion_2));
            descViews.add((TextView) pagerView.findViewById(R.id.desc_emotion_3));
            descViews.add((TextView) pagerView.findViewById(R.id.desc_emotion_4));
            descViews.add((TextView) pagerView.findViewById(R.id.desc_emotion_5));
            descViews.add((TextView) pagerView.findViewById(R.id.desc_emotion_6));
            descViews.add((TextView) pagerView.findViewById(R.id.desc_emotion_7));
            descViews.add((TextView) pagerView.findViewById(R.id.desc_emotion_8));
            // Only the first pageEmotions.size() slots of a page are made visible and filled. The
            // image prefers static_url and falls back to url, and the tag is shown below it.
            for (int i = 0; i < pageEmotions.size(); i++) {
                emotionIv[i].setVisibility(View.VISIBLE);
                if (!Utils.isEmpty(pageEmotions.get(i).static_url)) {
                    com.evrovan.upd.x1.imageprocess.ImageLoader.showImage(this, emotionIv[i], pageEmotions.get(i).static_url);
                } else {
                    com.evrovan.upd.x1.imageprocess.ImageLoader.showImage(this, emotionIv[i], pageEmotions.get(i).url);
                }
                descViews.get(i).setVisibility(View.VISIBLE);
                descViews.get(i).setText(pageEmotions.get(i).tag);
            }
            emotionViewList.add(pagerView);
            // Walks all eight slots but wires listeners only to visible ones. This relies on slots
            // past the page size not being VISIBLE from the layout, so pageEmotions.get(j) stays
            // in range.
            for (int j = 0; j < 8; j++) {
                if (emotionIv[j].getVisibility() == View.VISIBLE) {
                    final EmotionBean emotion = pageEmotions.get(j);
                    final View gifview = emotionIv[j];
                    // Slot index captured for showGifPopView, which picks the bubble shape and
                    // offset from it.
                    final int poi = j;
                    emotionIv[j].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping an emoticon builds a 1111-type message whose id is
                            // userid_timestamp and marks it sending (flag 0). refreshByAdd saves
                            // it and adds it to the list before it is sent, so the row exists
                            // before any ACK arrives.
                            ChatMsgBean msg = new ChatMsgBean();

                            long inserstamp = System.currentTimeMillis();
                            msg.setIcon(Constants.aui.userIcon);
                            msg.setId(getLocalString("userid", "") + "_" + inserstamp);
                            // The date comes from inserstamp, the send time.
                            // Text and image messages follow the same pattern.
                            msg.setDate(TimestampUtils.getDate(inserstamp));
                            msg.setUserid(getLocalString("userid", ""));
                            msg.setLoginuserid(getLocalString("userid", ""));
                            msg.setChattype(1111);//1111 emotion
                            msg.setInsertstamp(inserstamp);
                            msg.setServicestamp(inserstamp);
                            msg.setChatsendflag(0); // 0:发送中
                            msg.setName(Constants.aui.userName);
                            msg.setMsgType(false);
                            msg.setFamilyid(getLocalString("familyid", ""));
                            msg.setEmotion_id(emotion.id);
                            msg.setEmotion_tag(emotion.tag);
                            msg.setEmotion_url(emotion.url);
                            msg.setChatStyle(sessionBean.type);
                            msg.setToId(sessionBean.chat_id);
                            refreshByAdd(msg);
                            sendEmotion(msg);
                        }
                    });
                    // A long press highlights the slot and shows the animated preview from url.
                    // The touch listener below removes both on release.
                    emotionIv[j].setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            v.setBackgroundResource(R.drawable.white_btn_pressed);
                            showGifPopView(gifview, poi, emotion.url);
                            return false;
                        }
                    });
                    // Returns false so click and long-click detection still receive the events; it
                    // only undoes the highlight and popup on ACTION_UP.
                    emotionIv[j].setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                v.setBackgroundResource(0);
                                popupWindowHelper.dismiss();
                            }
                            return false;
                        }
                    });
                }
            }
            ImageView pointIv = new ImageView(this);
            pointIv.setImageResource(R.drawable.selector_point_gray);
            pointIv.setPadding(5, 0, 5, 0);
            emotionNavLayout.addView(pointIv);
            pointList.add(pointIv);
        }
        if (expressionPagerAdapter == null) {
            expressionPagerAdapter = new ExpressionPagerAdapter(emotionViewList);
            expressionPager.setAdapter(expressionPagerAdapter);
        } else {
            expressionPagerAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i < pointList.size(); i++) {
            if (i != 0) {
                pointList.get(i).setEnabled(false);
            } else {
                pointList.get(i).setEnabled(true);
            }
        }
        // Enables the dot of the selected page, disables the others, and remembers the page for
        // the release handler below.
        expressionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                for (int i2 = 0; i2 < pointList.size(); i2++) {
                    if (i2 != position) {
                        pointList.get(i2).setEnabled(false);
                    } else {
                        pointList.get(i2).setEnabled(true);
                    }
                }
                currentSelect = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                LogUtil.e(TAG, "onPageScrolled");
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // A release anywhere on the pager clears the highlight on every slot of the current page
        // and closes the preview, which covers a finger that slid off the slot it long-pressed.
        // The size check guards currentSelect against a page list rebuilt shorter.
        expressionPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (emotionViewList != null && emotionViewList.size() > currentSelect && emotionViewList.get(currentSelect) != null) {
                        emotionViewList.get(currentSelect).findViewById(R.id.iv_emotion_1).setBackgroundResource(0);
                        emotionViewList.get(currentSelect).findViewById(R.id.iv_emotion_2).setBackgroundResource(0);
                        emotionViewList.get(currentSelect).findViewById(R.id.iv_emotion_3).setBackgroundResource(0);
                        emotionViewList.get(currentSelect).findViewById(R.id.iv_emotion_4).setBackgroundResource(0);
                        emotionViewList.get(currentSelect).findViewById(R.id.iv_emotion_5).setBackgroundResource(0);
                        emotionViewList.get(currentSelect).findViewById(R.id.iv_emotion_6).setBackgroundResource(0);
                        emotionViewList.get(currentSelect).findViewById(R.id.iv_emotion_7).setBackgroundResource(0);
                        emotionViewList.get(currentSelect).findViewById(R.id.iv_emotion_8).setBackgroundResource(0);
                    }
                    popupWindowHelper.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Places the preview bubble by slot index. Slots 0 and 4 get bubble_l shifted 10 dp left,
     * slots 3 and 7 get bubble_r shifted 76 dp, and any other slot gets bubble_m shifted 46 dp.
     * For poi 5 the first test passes and the second fails, so it takes the middle case.
     */
    private void showGifPopView(View view, int poi, String url) {
        View popView = LayoutInflater.from(this).inflate(R.layout.chat_gif_popview, null);
        ImageView ivBg = (ImageView) popView.findViewById(R.id.iv_bg);
        com.evrovan.upd.x1.imageprocess.ImageLoader.showImage(this, (ImageView) popView.findViewById(R.id.iv_gif), url);
        if (poi != 0 && poi != 4) {
            if (poi == 3 || poi == 7) {
                ivBg.setImageResource(R.drawable.bubble_r);
                popupWindowHelper.setPopupView(popView);
                popupWindowHelper.showAsPopUp(view, -DensityUtil.dip2px(76),0);
            } else {
                ivBg.setImageResource(R.drawable.bubble_m);
                popupWindowHelper.setPopupView(popView);
                popupWindowHelper.showAsPopUp(view, -DensityUtil.dip2px(46),0);
            }
        } else {
            ivBg.setImageResource(R.drawable.bubble_l);
            popupWindowHelper.setPopupView(popView);
            popupWindowHelper.showAsPopUp(view, -DensityUtil.dip2px(10),0);
        }
    }

    /**
     * Applies the per-session layout once after initData. Sessions that are neither family nor
     * custom group always use btnlayout; group sessions use btnlayout0 when
     * FamilyUtils.hasOnlyT2T1SerialTimo() is true. It then wires the input toggles, the emoji
     * filter, the keyboard detector and the image button rule.
     */
    private void setupView() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitle(title);
        setBackGroundColor(BGCOLOR_NORMAL);
        mListView.setHeaderViewBg(BGCOLOR_NORMAL);

        if (sessionBean.type.intValue() != ChatType.FAMILYCHAT.getValue() &&
                sessionBean.type.intValue() != Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {
            btnlayout0.setVisibility(View.GONE);
            btnlayout.setVisibility(View.VISIBLE);
            setTitleRightIv(R.drawable.ic_more_notice, this);
        } else {
            setTitleRightIv(R.drawable.ic_more_notice, this);// 群组右边到按钮
            if (FamilyUtils.hasOnlyT2T1SerialTimo()) {
                btnlayout0.setVisibility(View.VISIBLE);
                btnlayout.setVisibility(View.GONE);
                // From here on btn_rcd points at the alternate button, so recording hit tests,
                // enabling and colouring in the rest of the class act on it. btn_rcd0 still refers
                // to the same view.
                btn_rcd = btn_rcd0;
            } else {
                btnlayout0.setVisibility(View.GONE);
                btnlayout.setVisibility(View.VISIBLE);
            }
        }

        // Returning false leaves the touch unconsumed by this listener. Touches that no view
        // consumes fall through to the activity's onTouchEvent, where the press, slide and release
        // of recording are handled.
        btn_rcd.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }

        });
        textEt.requestFocus();
        textEt.setFocusable(true);
        textEt.setHorizontallyScrolling(false);
        textEt.setMaxLines(Integer.MAX_VALUE);
        // Sends on IME_NULL, the send action or an Enter key event. It always returns true, so the
        // editor never handles the key itself, and an empty or null text is swallowed without
        // sending. After sending, both the field and the saved draft for this chat are cleared.
        textEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (textEt.getText() == null) {
                        return true;
                    }
                    String input = textEt.getText().toString();
                    if (Utils.isEmpty(input)) {
                        return true;
                    }
                    ChatMsgBean msg = new ChatMsgBean();

                    long inserstamp = System.currentTimeMillis();
                    msg.setIcon(Constants.aui.userIcon);
                    msg.setId(getLocalString("userid", "") + "_" + inserstamp);
                    msg.setDate(TimestampUtils.getDate(inserstamp));
                    msg.setUserid(getLocalString("userid", ""));
                    msg.setLoginuserid(getLocalString("userid", ""));
                    msg.setChattype(11); // 文本类型
                    msg.setInsertstamp(inserstamp);
                    msg.setServicestamp(inserstamp);
                    msg.setChatsendflag(0); // 0:发送中
                    msg.setName(Constants.aui.userName);
                    msg.setMsgType(false);
                    msg.setFamilyid(getLocalString("familyid", ""));
                    msg.setContent(input);
                    msg.setChatStyle(sessionBean.type);
                    msg.setToId(sessionBean.chat_id);
                    refreshByAdd(msg);
                    sendText(msg);
                    closeInputMethod();
                    textEt.setText("");
                    lv.saveInputPanelText(sessionBean.chat_id, "");
                }
                return true;
            }
        });
        // Rejects emoji as they are inserted. Only changes that add two or more chars are checked,
        // which covers pastes and any character outside the basic plane, since that arrives as a
        // surrogate pair of two chars. A rejected change restores the snapshot from
        // beforeTextChanged and moves the cursor to the end. Exceptions from the check are only
        // logged with the text length.
        textEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (!resetText) {
                    try {
                        if (count >= 2) {
                            // Uses the start of the change. For example, start 3 and count 2
                            // inspect chars 3..4 of the new text.
                            CharSequence input = s.subSequence(start, start + count);
                            if (containsEmoji(input.toString())) {
                                resetText = true;
                                textEt.setText(inputAfterText);
                                CharSequence text = textEt.getText();
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable) text;
                                    Selection.setSelection(spanText, text.length());
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "s.length====" + s.length());
                    }

                } else {
                    resetText = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                if (!resetText) {
                    cursorPos = textEt.getSelectionEnd();
                    inputAfterText = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns with a toast at the limit; the LengthFilter set by setTextEtCharLimit
                // does the actual capping.
                checkEditTextCharLimit(s);
            }
        });
        // Restores keyboard mode saved for this chat, along with its draft text. Voice mode needs
        // nothing because btn_rcd is the default, and emoticon mode is not restored here.
        if (inputPanelType == 1) {
            voiceKeyboardTb.setChecked(true);
            btn_rcd.setVisibility(View.GONE);
            textEt.setVisibility(View.VISIBLE);
            textEt.requestFocus();
            if (!Utils.isEmpty(lv.getInputPanelText(sessionBean.chat_id))) {
                textEt.setText(lv.getInputPanelText(sessionBean.chat_id));
            }
            panelEmotionLayout.setVisibility(View.GONE);
        }
        // Switches between voice input (unchecked) and keyboard input (checked). Only family chats
        // with a bound device, single chats and custom groups may switch; other sessions get the
        // dialog. The isPressed test makes programmatic setChecked calls, from the expression
        // toggle or the permission callbacks, change only the toggle's state.
        voiceKeyboardTb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if ((sessionBean.type.intValue() == ChatType.FAMILYCHAT.getValue() && Constants.aui.isBind == 1)
                        || sessionBean.type.intValue() == ChatType.SINGLECHAT.getValue()
                        || sessionBean.type.intValue() == ChatType.CUSTOMGROUPCHAT.getValue()) {
                } else {
                    showNoBindTimoDialog(ChatViewActivity.this, R.string.noteemonovoice);
                    return;
                }
                if (!buttonView.isPressed()) {
                    return;
                }
                // Keyboard mode opens the soft keyboard, or the emoticon panel instead (type 2)
                // when the expression toggle is already on.
                if (isChecked) {
                    inputPanelType = 1;
                    btn_rcd.setVisibility(View.GONE);
                    textEt.setVisibility(View.VISIBLE);
                    textEt.requestFocus();
                    if (keyboardExpressionTb.isChecked()) {
                        inputPanelType = 2;
                        panelEmotionLayout.setVisibility(View.VISIBLE);
                        mListView.setSelection(mListView.getCount() - 1);
                        closeInputMethod();
                    } else {
                        inputPanelType = 1;
                        panelEmotionLayout.setVisibility(View.GONE);
                        changeInputMethod();
                    }
                } else {
                    // Voice mode needs the microphone. On refusal the toggle is put back to
                    // checked, and the isPressed test above keeps that from re-running this
                    // listener's panel logic.
                    checkPermission(Manifest.permission.RECORD_AUDIO, new PermissionUtils.PermissionListener() {
                        @Override
                        public void accept() {
                            inputPanelType = 0;
                            btn_rcd.setVisibility(View.VISIBLE);
                            textEt.setVisibility(View.GONE);
                            keyboardExpressionTb.setChecked(false);
                            panelEmotionLayout.setVisibility(View.GONE);
                            closeInputMethod();
                        }

                        @Override
                        public void refuse(String permission) {
                            voiceKeyboardTb.setChecked(true);
                            CommonDialog.showKnowDialog(ChatViewActivity.this, "录音需要使用麦克风权限,请进行授权");
                        }

                        @Override
                        public void ask(String permission) {
                            voiceKeyboardTb.setChecked(true);
                            CommonDialog.showKnowDialog(ChatViewActivity.this, "录音需要使用麦克风权限,请进行授权");
                        }
                    });

                }
            }
        });
        // Shows or hides the emoticon panel under the same session rule as the voice toggle.
        // Unchecking reopens the keyboard only in keyboard mode and only when the tag is not "1".
        // dispatchTouchEvent sets "1" for a tap on the message list, so that tap closes the panel
        // without raising the keyboard; the tag is reset to "0" right after.
        keyboardExpressionTb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                    if ((sessionBean.type.intValue() == ChatType.FAMILYCHAT.getValue()
                            && Constants.aui.isBind == 1)
                            || sessionBean.type.intValue() == ChatType.SINGLECHAT.getValue()
                            || sessionBean.type.intValue() == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {

                    } else {
                        showNoBindTimoDialog(ChatViewActivity.this, R.string.noteemonovoice);
                        return;
                    }
                if (!isChecked) {
                    if (voiceKeyboardTb.isChecked() && keyboardExpressionTb.getTag() != null && !keyboardExpressionTb.getTag().toString().equals("1")) {
                        inputPanelType = 1;
                        changeInputMethod();
                    }
                    keyboardExpressionTb.setTag("0");
                    panelEmotionLayout.setVisibility(View.GONE);
                } else {
                    // Checking always hides the keyboard. In voice mode the panel appears here; in
                    // keyboard mode the global layout listener shows it once the keyboard is gone.
                    // The setChecked(true) call on the voice toggle does not pass that toggle's
                    // isPressed test.
                    closeInputMethod();
                    if (!voiceKeyboardTb.isChecked()) {
                        inputPanelType = 2;
                        panelEmotionLayout.setVisibility(View.VISIBLE);
                        mListView.setSelection(mListView.getCount() - 1);
                        closeInputMethod();
                    }
                    voiceKeyboardTb.setChecked(true);
                }
            }
        });
        // Detects the soft keyboard from the gap between the root view and this layout, minus the
        // status bar. For example, root 1920, layout 1100 and status bar 72 give 748, which is
        // above 100, so the keyboard counts as open and the panel is hidden. A gap of 100 or less
        // counts as closed, and the panel is shown if the expression toggle is on and the session
        // allows it.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int rootViewHeight = activityRootView.getRootView().getHeight();
                int heightDiff = rootViewHeight - activityRootView.getHeight() - StatusBarUtils.getStatusBarHeight(ChatViewActivity.this);
                if (heightDiff > 100) {
                    panelEmotionLayout.setVisibility(View.GONE);
                    mListView.setSelection(mListView.getCount() - 1);
                    textEt.requestFocus();
                } else {
                    if (keyboardExpressionTb.isChecked() && ((sessionBean.type.intValue() == ChatType.FAMILYCHAT.getValue()
                            && Constants.aui.isBind == 1)
                            || sessionBean.type.intValue() == ChatType.SINGLECHAT.getValue()
                            || sessionBean.type.intValue() == Constants.ChatType.CUSTOMGROUPCHAT.getValue())) {
                        panelEmotionLayout.setVisibility(View.VISIBLE);
                        mListView.setSelection(mListView.getCount() - 1);
                    }
                }
            }
        });

        // The image button is hidden for a device without a camera, and for type 1 sessions when
        // FamilyUtils.hasTimoOverM1() is false; otherwise it is shown.
        if(FamilyUtils.isTimoWithoutCamera(sessionBean.chat_id)){
            imageIv.setVisibility(View.GONE);
        }else{
            if (sessionBean.type.intValue() == 1 && !FamilyUtils.hasTimoOverM1()) {
                imageIv.setVisibility(View.GONE);
            } else {
                imageIv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true at the first char that isEmojiCharacter rejects, so it reports any char outside
     * the accepted ranges. An empty string returns false.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts 0, tab, LF, CR, and the ranges 0x20–0xD7FF and 0xE000–0xFFFD. It rejects the other
     * control chars below 0x20, the surrogate halves 0xD800–0xDFFF, and 0xFFFE and 0xFFFF. Every
     * char checked is logged.
     */
    private static boolean isEmojiCharacter(char codePoint) {
        LogUtil.e(TAG, "codePoint===" + codePoint);
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                && (codePoint <= 0x10FFFF));
    }

    /**
     * With authorized 0, the rl_enable overlay is shown and both toggles are disabled. Any other
     * value hides the overlay and re-enables the toggles, though onResume's later blocks may
     * disable inputs again.
     */
    private void setChatEnable() {
        if (authorized == 0) {
            rl_enable.setVisibility(View.VISIBLE);
            rl_enable.setEnabled(false);
            voiceKeyboardTb.setEnabled(false);
            keyboardExpressionTb.setEnabled(false);
        } else {
            voiceKeyboardTb.setEnabled(true);
            rl_enable.setVisibility(View.GONE);
            keyboardExpressionTb.setEnabled(true);
        }
    }

    /**
     * Throttled banner for an unsupported-content notice. The key concatenates the session type
     * and chat_id; for example, type 1 and chat "88" give "188". The banner shows only when the
     * current time is past NoSupportManager's next time for that key. It then replaces the push
     * banner, records the showing with add, and hides itself after 5 s.
     */
    private void showNoSupportLayout(ChatMsgBean entity) {
        long nextTime = NoSupportManager.getInstance().getNextTime(sessionBean.type + sessionBean.chat_id);
        LogUtil.e("showNoSupportLayout" , System.currentTimeMillis() + " / " + nextTime);
        if (System.currentTimeMillis() > nextTime) {
            layout_push_notify.setVisibility(View.GONE);
            noSupportLayout.setVisibility(View.VISIBLE);
            String noSupportStr = entity.getContent();
            noSupportTv.setText(noSupportStr);
            NoSupportManager.getInstance().add(sessionBean.type + sessionBean.chat_id);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noSupportLayout.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    // 顶部提示条
    public void showHandSetTopHit(String message) {
        // Same banner as showNoSupportLayout but without throttling; onSensorChanged uses it for
        // the earpiece and speaker switch messages.
        layout_push_notify.setVisibility(View.GONE);
        noSupportLayout.setVisibility(View.VISIBLE);
        noSupportTv.setText(message);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noSupportLayout.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * Hiding needs a window token, which is taken from the focused view; with no focused view the
     * call is skipped.
     */
    private void closeInputMethod() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * toggleSoftInput flips the keyboard, showing it when hidden and hiding it when shown, and is
     * only attempted while the input method manager reports itself active.
     */
    private void changeInputMethod() {
        // Show or hide input method
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Local broadcasts from the TCP layer and the upload code go to MyReceiver, and connectivity
     * and wired-headset changes go to SystemReceiver. Headset plug is a sticky broadcast, so
     * SystemReceiver runs once right away with the current state and sets earphone and the audio
     * mode. Both receivers are unregistered in onDestroy.
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.ACK");
        filter.addAction("com.evrovan.x1.tcp.action.connected");
        filter.addAction("com.evrovan.x1.tcp.action.connecting");
        filter.addAction("com.evrovan.x1.tcp.action.disconnect");
        filter.addAction("com.evrovan.x1.tcp.action.chatnums");
        filter.addAction("com.evrovan.x1.tcp.action.notice.contentNotSupport");
        filter.addAction("com.evrovan.x1.tcp.action.sessionrefresh");
        filter.addAction("com.evrovan.upd.x1.chat.upload");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);

        systemReceiver = new SystemReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter2.addAction(Intent.ACTION_HEADSET_PLUG); //当有线耳机插拔的时候
        registerReceiver(systemReceiver, filter2);
    }


    /**
     * The full reload runs only outside share-edit mode and not right after the big-image viewer,
     * so returning from either keeps the list, selections and scroll as they were. It rebuilds
     * mDataArrays from ChatDao, appends notice rows, applies the input locks and the text limit,
     * and then refreshes the adapter and the emoticon panel.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!clickedit && !showBigImage) { // 非编辑状态且不是从大图查看返回时重新加载数据
            // Registered only on a full reload, but unregistered on every onPause.
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            TracLog.opIn("talking");
            if (Utils.getSDAvailableSize() <= 0) {
                ToastUtil.showShort("SDCard已满");
            }

            // Resets the stored new-message count, then may show the push banner.
            lv.saveChatNewNum(0);
            checkPushService();
            if (mDataArrays != null) {
                mDataArrays.clear();
            } else {
                mDataArrays = new ArrayList<ChatMsgBean>();
            }
            List<ChatMsgBean> chatDataList = ChatDao.getInstance().getChatDataById(sessionBean.chat_id, sessionBean.type, lv.getLocalUserId());
            if (chatDataList != null) {
                mDataArrays.addAll(chatDataList);
            }

            setChatEnable();
            member = FamilyUtils.getMember(sessionBean.chat_id);
            // The unbound-device notice is added on every full resume, since the list is reloaded
            // above. Like the other notices below, it exists only in the in-memory list.
            if (sessionBean.type.intValue() == 2 && member != null && member.role_type == 1 && !member.binded.equals("1")) {
                ChatMsgBean entity = new ChatMsgBean();
                entity.setNotice_type("contentNotSupport");
                String nickname = "糖猫";
                entity.setContent(nickname + "已解除绑定，无法与宝贝互动");
                entity.setChattype(3);
                entity.setServicestamp(System.currentTimeMillis());
                mDataArrays.add(entity);
                voiceKeyboardTb.setEnabled(false);
                keyboardExpressionTb.setEnabled(false);
                btn_rcd.setEnabled(false);
                btn_rcd0.setEnabled(false);
                textEt.setEnabled(false);
                imageIv.setEnabled(false);
                rl_enable.setVisibility(View.VISIBLE);
                rl_enable.setEnabled(false);
            }
            // A type 1 session where FamilyUtils.getBindBabys() returns 0 locks input without
            // adding a notice row.
            if (sessionBean.type.intValue() == 1 && FamilyUtils.getBindBabys() == 0) {
                voiceKeyboardTb.setEnabled(false);
                keyboardExpressionTb.setEnabled(false);
                btn_rcd.setEnabled(false);
                btn_rcd0.setEnabled(false);
                textEt.setEnabled(false);
                imageIv.setEnabled(false);
                rl_enable.setVisibility(View.VISIBLE);
                rl_enable.setEnabled(false);
            }
            // In a type 2 chat whose member is no longer found, a left-the-family notice row is
            // added and input is locked.
            if (member == null && sessionBean.type.intValue() == 2) {
                ChatMsgBean entity = new ChatMsgBean();
                entity.setNotice_type("contentNotSupport");
                String nickname = "此家长";
                entity.setContent(nickname + "已离开家庭");
                entity.setChattype(3);
                entity.setServicestamp(System.currentTimeMillis());
                mDataArrays.add(entity);
                voiceKeyboardTb.setEnabled(false);
                keyboardExpressionTb.setEnabled(false);
                btn_rcd.setEnabled(false);
                btn_rcd0.setEnabled(false);
                textEt.setEnabled(false);
                imageIv.setEnabled(false);
                rl_enable.setVisibility(View.VISIBLE);
                rl_enable.setEnabled(false);
            }

            // Unlike the blocks above, this one does not touch rl_enable, because setChatEnable
            // has already shown it for authorized 0.
            if (authorized == 0) {
                ChatMsgBean entity = new ChatMsgBean();
                entity.setNotice_type("noPermissionForChat");
                String name = Utils.isEmpty(sessionBean.role_name) ? sessionBean.name : sessionBean.role_name;
                entity.setContent(name + "的聊天权限已关闭");
                entity.setChattype(3);
                entity.setServicestamp(System.currentTimeMillis());
                mDataArrays.add(entity);
                voiceKeyboardTb.setEnabled(false);
                keyboardExpressionTb.setEnabled(false);
                btn_rcd.setEnabled(false);
                btn_rcd0.setEnabled(false);
                textEt.setEnabled(false);
                imageIv.setEnabled(false);
            }
            setTextEtCharLimit();
            // Notice rows count as data, so the empty hint appears only when there is neither
            // stored history nor a notice. The hint text depends on FamilyUtils.isBaby, then on
            // whether chat_id is the local family id, and otherwise falls back to the member text.
            if (mDataArrays == null || mDataArrays.size() == 0) {

                nochatdatas.setVisibility(View.VISIBLE);
                if (FamilyUtils.isBaby(sessionBean.chat_id)) {
                    nochatdatas.setText(R.string.chatnobaby);

                } else if (lv.getLocalFamilyId().equals(sessionBean.chat_id)) {
                    nochatdatas.setText(R.string.chatnogroup);

                } else {
                    nochatdatas.setText(R.string.chatnomember);
                }
                mListView.setPullRefreshEnable(false);
                if (sessionBean.type.intValue() == ChatType.FAMILYCHAT.getValue()
                        || sessionBean.type.intValue() == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {
                }
            } else {
                nochatdatas.setVisibility(View.GONE);
                if (sessionBean.type.intValue() == ChatType.FAMILYCHAT.getValue()
                        || sessionBean.type.intValue() == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {
                }

            }
            // The adapter is built once over mDataArrays and given the volume layout. On later
            // reloads, playback is stopped before the refreshed rows are drawn.
            if (mAdapter == null) {
                mAdapter = new ChatMsgAdapter(ChatViewActivity.this, this, mDataArrays, btn_share, mListView,
                        chatListener);
                mListView.setAdapter(mAdapter);
                mAdapter.setVolumeLayout(voice_volume);
            } else {
                mAdapter.setVolumeStop();
            }
            mAdapter.notifyDataSetChanged();
            initExpression();

            resumeCount++;
            mAdapter.setSessionId(sessionBean.chat_id);

            // A stored remote-photo time shows the in-progress banner for up to 30 s. An incoming
            // message with message_type 1 hides it sooner in MyReceiver.
            if (lv.getRemotePhotoTime(sessionBean.chat_id) != 0) {
                rl_remote_photoing.setVisibility(View.VISIBLE);
                rl_remote_photoing.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (rl_remote_photoing != null) {
                            rl_remote_photoing.setVisibility(View.GONE);
                        }
                    }
                }, 30000);
            } else {
                rl_remote_photoing.setVisibility(View.GONE);
            }
        }
        // Posted so the scroll runs after the list has laid out its rows. The selection skips
        // footers: with 12 positions and 1 footer it selects 10, the last message row.
        if (createFlag) {
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    createFlag = false;
                    mListView.requestFocusFromTouch();
                    mListView.setSelection(mListView.getCount() - 1 - mListView.getFooterViewsCount());
                }
            });

        }
        // Cleared on every resume, so only the one resume right after the big-image result is
        // skipped.
        showBigImage = false;
    }

    /**
     * Saves the read state before leaving, releases the proximity sensor, and ends any recording
     * or playback. A recording cut off here is stopped but not sent.
     */
    @Override
    public void onPause() {
        SessionDao.getInstance().updateUnRead(sessionBean.chat_id, sessionBean.type, lv.getLocalUserId());
        mSensorManager.unregisterListener(this);
        super.onPause();
        TracLog.opOut("talking");
        stop();
        mAdapter.setVolumeStop();
        setRecordStateVisable(false);
    }

    /**
     * A TimerTask cannot be scheduled again once it has been scheduled or cancelled, so each start
     * cancels the old task and schedules a fresh one. The first tick comes 1 s after start and
     * then one every second.
     */
    private void startTimer() {//录音开始 和 恢复录音显示时调用
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new MyTimerTask();
        }
        if (timer != null && task != null) {
            task.cancel();
            task = new MyTimerTask();
            timer.schedule(task, 1000, 1000);
        }
    }

    /**
     * Timer.cancel ends the timer thread and a cancelled Timer accepts no new tasks, which is why
     * the field is nulled for startTimer to recreate. Resetting seconds keeps a stale count from
     * reaching runnableUi.
     */
    private void stopTimer() {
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

    /**
     * Runs on chatHandler during the last seconds: it switches the hint to the countdown and hides
     * the wave. With seconds at 52, both counters read 8.
     */
    Runnable runnableUi = new Runnable() {

        @Override
        public void run() {
            voice_rcd_hint_loading.setVisibility(View.GONE);
            voice_rcd_hint_rcding.setVisibility(View.GONE);
            voice_rcd_hint_toolong.setVisibility(View.VISIBLE);
            countdown.setText("" + (MAX_VOICE_LENGTH - seconds));
            tvCountDown.setVisibility(View.VISIBLE);
            mivWave.setVisibility(View.GONE);
            tvCountDown.setText(getString(R.string.record_countdown, (MAX_VOICE_LENGTH - seconds) + ""));//倒数
        }
    };

    /**
     * Auto-stop at exactly 60 s. Setting flag to 3 means the finger's later release only runs the
     * idle branch of onTouchEvent, which keeps this file, and a new press is ignored for 600 ms.
     * If the recorder fails to stop, recordEndError clears its state and no message is made.
     * Otherwise the clip is saved and appended, then sent from a short-lived thread after 200 ms.
     */
    Runnable runnableUis = new Runnable() {

        @Override
        public void run() {
            startVoiceT = mSensor.startVoiceT;
            voiceName = getLocalString("userid", "") + "_" + startVoiceT
                    + Constants.recorder_extension;
            setRecordStateVisable(true);
            voice_rcd_hint_toolong.setVisibility(View.GONE);
            tvCountDown.setVisibility(View.GONE);
            mivWave.setVisibility(View.VISIBLE);
            voice_rcd_hint_loading.setVisibility(View.GONE);
            voice_rcd_hint_rcding.setVisibility(View.GONE);
            voice_rcd_hint_toolongview.setVisibility(View.VISIBLE);

            flag = 3;//录音达到最长时长后按手指弹起处理，自动终止录音
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    LogUtil.e("15秒自动停止", "弹起后600毫秒后，设置flag=1");
                    voice_rcd_hint_toolongview.setVisibility(View.GONE);
                    setRecordStateVisable(false);
                    flag = 1;
                    btn_rcd.setTextColor(Color.parseColor("#333333"));
                    btn_rcd.setBackgroundResource(R.drawable.chat_gray_btn);
                }
            }, 600);
            LogUtil.e("stop", "15秒自动停止flag=" + flag);

            endVoiceT = System.currentTimeMillis();
            boolean stopFlag = stop();
            if (!stopFlag) {
                recordEndError();
                return;
            }
            LogUtil.e("###", "15s后录制完成stop,更新界面并send");
            // Whole seconds between the two stamps. For example, start 1000 and end 61500 give 60;
            // anything larger is clamped to 60 below.
            int stopTime = (int) ((endVoiceT - startVoiceT) / 1000);

            ChatMsgBean msg = new ChatMsgBean();

            long inserstamp = System.currentTimeMillis();
            msg.setIcon(Constants.aui.userIcon);
            msg.setId(getLocalString("userid", "") + "_" + inserstamp);
            msg.setDate(TimestampUtils.getDate(startVoiceT));
            msg.setUserid(getLocalString("userid", ""));
            msg.setLoginuserid(getLocalString("userid", ""));
            msg.setChattype(1); // 语音类型
            msg.setInsertstamp(inserstamp);
            msg.setServicestamp(startVoiceT);
            msg.setChatsendflag(0); // 0:发送中
            msg.setName(Constants.aui.userName);
            msg.setMsgType(false);
            msg.setTime((stopTime >= 60 ? 60 : stopTime) + "");
            msg.setLength((stopTime >= 60 ? 60 : stopTime));
            msg.setReadflag(true);
            msg.setContent(Constants.SAVESOUNDPATH + voiceName);
            msg.setServicestamp(startVoiceT);
            msg.setFamilyid(getLocalString("familyid", ""));
            msg.setChatStyle(sessionBean.type);
            msg.setToId(sessionBean.chat_id);
            // Stored through DatabaseOperator rather than through refreshByAdd, so the session
            // list is updated only later, inside sendVoice.
            database.insertChat(msg);
            nochatdatas.setVisibility(View.GONE);
            mDataArrays.add(msg);

            mAdapter.notifyDataSetChanged();
            setRightIv();
            mListView.setSelection(mListView.getCount() - 1);
            final ChatMsgBean entity = msg;
            // sendVoice reads the file and posts to TCPService's handler off the main thread;
            // Handler.sendMessage may be called from any thread.
            Thread sendthread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(200);
                        sendVoice(entity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            sendthread.start();
        }
    };

    /**
     * Queues a bare Message with the given what on chatHandler; nothing happens when chatHandler
     * is null.
     */
    public void sendMessage(int msg) {
        if (chatHandler != null) {
            Message message = Message.obtain(chatHandler, msg);
            chatHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the Timer's own thread about once a second and turns the recorder's start and end
     * stamps into whole elapsed seconds. UI work and stop() are posted to chatHandler.
     */
    class MyTimerTask extends TimerTask {// 定时器事件
        @Override
        public void run() {
            // A zero start stamp means SoundMeter has not started, so no time is counted.
            if (mSensor.startVoiceT == 0) {
                seconds = 0;
            } else if (mSensor.endVoiceT == 0) {
                //正常点击
                seconds = (int) ((System.currentTimeMillis() - mSensor.startVoiceT) / 1000);
            } else {
                //录音自动结束时
                seconds = (int) ((mSensor.endVoiceT - mSensor.startVoiceT) / 1000);
            }

            // Only the last stretch before MAX_VOICE_LENGTH reacts. For example, 55 s posts
            // runnableUi (countdown shows 5), exactly 60 posts runnableUis (auto-stop and send),
            // and anything past 60 posts a stop of the recorder.
            if (seconds >= 51) {// 录音超过50秒时，显示剩余时间倒计时
                if (seconds < 60) {
                    chatHandler.post(runnableUi);
                }
                if (seconds == 60) {
                    chatHandler.post(runnableUis);
                } else if (seconds > 60) {
                    LogUtil.e("stop", "在TimerTask中调用stop");
                    // stop() changes recorder state shared with the touch handlers and posts view
                    // updates, so it runs on chatHandler's thread rather than on the Timer thread.
                    chatHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stop();
                        }
                    });
                }
            }
        }
    }

    /**
     * Pauses image loading while the list scrolls and while it flings, and resumes it when the
     * list settles.
     */
    private void applyScrollListener() {
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * Handles the title icons, the banner close icons, the share button, the push banner and the
     * image button. In share-edit mode the title icons leave the mode, going through the confirm
     * dialog when something is selected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                // The left icon leaves edit mode only while the chat is authorized and the lock
                // overlay is hidden; otherwise it closes the screen through goBack.
                if (clickedit && authorized == 1 && rl_enable.getVisibility() == View.GONE) {
                    if (mAdapter.getChoiceList().size() > 0) {
                        dialogView();
                    } else {
                        editView();
                    }
                } else {
                    goBack();
                }
                break;
            case R.id.iv_close:
            case R.id.layout_no_support:// 点击关闭不支持对话框
                noSupportLayout.setVisibility(View.GONE);
                break;
            // Outside edit mode, it opens the detail screen that matches the session type.
            // REQUEST_CHAT_DETAIL makes onActivityResult rename the title and reload the list.
            case R.id.activity_base_title_right_iv:
                if (!clickedit) {
                    Intent intent = new Intent();
                    if (sessionBean.type.intValue() == ChatType.FAMILYCHAT.getValue()) {
                        intent.setClass(this, ChatGroupDetailActivity.class);
                    } else if (sessionBean.type.intValue() == ChatType.SINGLECHAT.getValue()) {
                        intent.setClass(this, ChatSingleDetailActivity.class);
                    } else if (sessionBean.type.intValue() == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {
                        intent.setClass(this, ChatGroupCustomActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Session", sessionBean);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, REQUEST_CHAT_DETAIL);
                    TracLog.opClick("talking", "sessionprofile");
                } else {
                    TracLog.opClick("talking", "talkeditshare");
                    mAdapter.setVolumeStop();
                    if (clickedit && mAdapter.getChoiceList().size() > 0) {
                        dialogView();
                    } else {
                        editView();
                    }
                }
                break;
            case R.id.btn_share:// 分享操作
                // Shares only when something is selected; the selected rows are passed whole as a
                // Serializable extra.
                if (clickedit && mAdapter.getChoiceList().size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, ShareVoicePreviewActivity.class);
                    intent.putExtra("choicelist", (Serializable) mAdapter.getChoiceList());
                    startActivity(intent);
                }
                break;
            case R.id.layout_push_notify:// 解决推送
                TracLog.opClick("talking", "talkpushtips");
                Intent pushIntent = new Intent();
                pushIntent.setClass(this, SetPushActivity.class);
                // A non-cancelled result with request code 1 runs the onActivityResult branch that
                // hides this banner and clears isCheckpush.
                startActivityForResult(pushIntent, 1);
                break;
            case R.id.iv_close_notify:
                layout_push_notify.setVisibility(View.GONE);
                isCheckpush = false;
                break;
            case R.id.iv_image:// 拍照和相册选取
                // The picture chooser is offered under the same session rule as the input toggles.
                if ((sessionBean.type.intValue() == ChatType.FAMILYCHAT.getValue() && Constants.aui.isBind == 1)
                        || sessionBean.type.intValue() == ChatType.SINGLECHAT.getValue()
                        || sessionBean.type.intValue() == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {
                    showPicDialog();
                } else {
                    showNoBindTimoDialog(this, R.string.noteemonovoice);
                }
                break;
        }
    }

    /**
     * Camera: builds a file in the app disk cache named by IMAGE_FILE_NAME, passes its content URI
     * as EXTRA_OUTPUT, and waits for CAMERA_REQUEST_CODE. Gallery: after the storage permission is
     * granted, opens the multi-select picker, whose "ImageList" result is sent one image at a
     * time.
     */
    public void showPicDialog() {
        CommonDialog.setPicChoose(this, new CommonDialog.CallBackForPic() {

            @Override
            public void camera() {
                checkPermission(Manifest.permission.CAMERA, new PermissionUtils.PermissionListener() {
                    @Override
                    public void accept() {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        IMAGE_FILE_NAME = TimoActivity.lv.getLocalUserId() + System.currentTimeMillis() + ".png";
                        mTakePhotoFilePath = Files.getFileDiskCache(ChatViewActivity.this) + File.separator + IMAGE_FILE_NAME;
                        File file = new File(mTakePhotoFilePath);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtil.getUriForFile(ChatViewActivity.this, file));
                        startActivityForResult(intent, CAMERA_REQUEST_CODE);
                    }

                    @Override
                    public void refuse(String permission) {
                        CommonDialog.showKnowDialog(ChatViewActivity.this, "拍照需要使用相机权限,请进行授权");
                    }

                    @Override
                    public void ask(String permission) {
                        CommonDialog.showKnowDialog(ChatViewActivity.this, "拍照需要使用相机权限,请进行授权");
                    }
                });
            }

            @Override
            public void image() {
                PermissionUtils.getInstance(ChatViewActivity.this).requestExternalPermissions(ChatViewActivity.this, new PermissionUtils.SimplePermissionListener() {
                    @Override
                    public void accept() {
                        super.accept();
                        Intent intent = new Intent(ChatViewActivity.this, PhotoChooseActivity.class);
                        intent.putExtra("isMulti", true);
                        intent.putExtra("JumpType", 2);
                        startActivityForResult(intent, IMAGE_REQUEST_CODE);
                    }
                });
            }
        }, "添加图片");
    }

    /**
     * Asks before leaving share-edit mode with items selected. Touching outside or pressing back
     * cannot dismiss it; only its two buttons can. Confirming calls editView(), which flips the
     * mode off.
     */
    @SuppressLint("InflateParams")
    private void dialogView() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
        TextView content = (TextView) view.findViewById(com.vivo.push.R.id.content);
        content.setText(getString(R.string.exit_the_edition));
        window.setContentView(view);

        TextView exit = (TextView) window.findViewById(R.id.tv_exit);
        exit.setText(getString(R.string.tv_exit));
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editView();
                dlg.cancel();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
        cancel.setText(getString(R.string.dialog_btn_no));
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    // 编辑
    public void editView() {
        // Toggles share-edit mode. Entering hides both input bars, shows the share bar and
        // switches the adapter to selectable rows. Leaving picks the input bar by the same rule as
        // setupView and restores the title, icon and button text.
        clickedit = !clickedit;
        if (clickedit) {
            btnlayout.setVisibility(View.GONE);
            btnlayout0.setVisibility(View.GONE);
            layout_btn_share.setVisibility(View.VISIBLE);
            getTitleRightIv().setVisibility(View.INVISIBLE);

            editView("分享语音", R.drawable.ic_cancel_btn,
                    R.drawable.next_btn, "#73ae00", clickedit, "确定");
        } else {
            layout_btn_share.setVisibility(View.GONE);
            if ((sessionBean.type.intValue() == ChatType.FAMILYCHAT.getValue()
                    || sessionBean.type.intValue() == Constants.ChatType.CUSTOMGROUPCHAT.getValue())
                    && FamilyUtils.hasOnlyT2T1SerialTimo()) {
                btnlayout0.setVisibility(View.VISIBLE);
                btnlayout.setVisibility(View.GONE);
            } else {
                btnlayout0.setVisibility(View.GONE);
                btnlayout.setVisibility(View.VISIBLE);
            }
            getTitleRightIv().setVisibility(View.VISIBLE);
            int resId = sessionBean.type.intValue() == ChatType.FAMILYCHAT.getValue()
                    || sessionBean.type.intValue() == Constants.ChatType.CUSTOMGROUPCHAT.getValue() ?
                    R.drawable.selector_btn_people : R.drawable.selector_btn_people_one;
            editView(title, resId, R.drawable.chat_gray_btn,
                    "#333333", clickedit, "按住说话");
        }
    }

    /**
     * The lefticon argument is applied to the title's right icon. The next three arguments style
     * the share button, and chat_edit turns row selection on or off in the adapter.
     */
    private void editView(String titletxt, int lefticon, int bg, String btntxtcolor,
                          boolean chat_edit, String btnhint) {
        setTitleRightIv(lefticon, this);
        setTitle(titletxt);
        btn_share.setTextColor(Color.parseColor(btntxtcolor));
        btn_share.setText(btnhint);
        btn_share.setBackgroundResource(bg);
        mAdapter.setViewCheck(chat_edit);
    }

    /**
     * Every release anywhere in the window runs two hit tests before normal dispatch. A release
     * outside the text field hides the keyboard; one inside it hides the emoticon panel and
     * unchecks the toggle. A release on the message list also hides the panel and tags the toggle
     * "1", so the toggle's listener does not reopen the keyboard.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            boolean isHit = isShouldHideKeyboard(textEt, ev, true);
            if (isHit) {
                closeInputMethod();
            } else {
                panelEmotionLayout.setVisibility(View.GONE);
                keyboardExpressionTb.setChecked(false);
            }
            isHit = isShouldHideKeyboard(mListView, ev, false);
            if (!isHit) {
                panelEmotionLayout.setVisibility(View.GONE);
                keyboardExpressionTb.setTag("1");
                keyboardExpressionTb.setChecked(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 触摸点在 v 之外时返回 true
    private boolean isShouldHideKeyboard(View v, MotionEvent event, boolean ischeck) {
        // Returns true when the touch is outside v. With ischeck set, v must be an EditText or the
        // result is false, and a null view also gives false. The bounds are strict, so a touch
        // exactly on an edge counts as outside. For example, for a view at left 0 and top 1600
        // that is 1080 by 120 px, a touch at y 1650 is inside, so the method returns false.
        if (v != null && (!ischeck || (v instanceof EditText))) {
            int[] l = {
                    0, 0
            };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 按住录音和放开发送
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public boolean onTouchEvent(MotionEvent event) {//录音触摸事件
        // Recording gesture on btn_rcd, reached only by touches that no view consumed. Allowed
        // sessions are family chats with a bound device, single chats with authorized 1 and a
        // known member, and custom groups. Releasing above the send area cancels the clip and
        // deletes it. Otherwise a clip of at least 1 s that the recorder marked valid is stored,
        // appended and sent, and a shorter one shows the too-short hint and is deleted.
        if (clickedit) {//点击-分享语音
            return super.onTouchEvent(event);
        }
        voice_volume.setVisibility(View.GONE);

        int[] location = new int[2];
        btn_rcd.getLocationInWindow(location); // 获取在整个屏幕内的绝对坐标
        int btn_X = location[0];
        int btn_Y = location[1];

        int[] volume_location = new int[2];
        voice_layout.getLocationInWindow(volume_location);
        int view_Y = volume_location[1];

        if ((sessionBean.type.intValue() == ChatType.FAMILYCHAT.getValue() && Constants.aui.isBind == 1)
                || (sessionBean.type.intValue() == ChatType.SINGLECHAT.getValue() && authorized == 1
                && FamilyUtils.getMember(sessionBean.chat_id) != null)
                || sessionBean.type.intValue() == Constants.ChatType.CUSTOMGROUPCHAT.getValue()) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {//记录按下时间，显示【我在说话】 ，开启录音   ，手指触摸屏幕操作开始
                LogUtil.e("record_touch_event", "ACTION_DOWN");
                if (flag == 1) {
                    LogUtil.e("record_touch_event", "ACTION_DOWN , flag=1");
                    mAdapter.setVolumeStop();

                    // mkdir creates only the last folder of the path, so its parent must already
                    // exist.
                    File file = new File(Constants.SAVESOUNDPATH);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // A press starts recording only inside the button: strictly below its top and
                    // right of its left edge, and up to and including its bottom and right edges.
                    if (event.getY() > btn_Y && event.getY() <= btn_Y + btn_rcd.getHeight() && event.getX() > btn_X && event.getX() <= btn_X + btn_rcd.getWidth()) {
                        btn_rcd.setBackgroundResource(R.drawable.chat_gray_btn_pressed);

                        setRecordStateVisable(true);
                        voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.GONE);
                        rcChat_popup.setVisibility(View.GONE);
                        voice_rcd_hint_toolong.setVisibility(View.GONE);
                        tvCountDown.setVisibility(View.GONE);
                        mivWave.setVisibility(View.VISIBLE);
                        // The loading hint stays for 100 ms before the recording hint replaces it,
                        // unless a too-short release has set isShosrt in between.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!isShosrt) {
                                    voice_rcd_hint_loading.setVisibility(View.GONE);
                                    voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                                }
                            }
                        }, 100);
                        flag = 2;//开启录音
                        startVoiceT = System.currentTimeMillis();
                        start();
                        LogUtil.e("record_touch_event", "开启录音，flag=2");
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { //记录松开时间，添加到数据库，发送
                LogUtil.e("record_touch_event", "ACTION_UP");
                if (flag == 2) {  //flag 2代表正在录音：停止录音，记录停止时间，进行发送
                    LogUtil.e("record_touch_event", "ACTION_UP , flag = 2");
                    // Stops before deciding, so the recorder is released whichever way the release
                    // is handled.
                    boolean stopFlag = stop();//停顿
                    if (!isFingerSlideToCancelRecord(event, view_Y)) {//手指弹起的位置是否在取消区域
                        LogUtil.e("record_touch_event", "flag = 2，在按钮上手指弹起");
                        startVoiceT = mSensor.startVoiceT;
                        voiceName = getLocalString("userid", "") + "_" + mSensor.startVoiceT
                                + Constants.recorder_extension;
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        endVoiceT = System.currentTimeMillis();
                        // For example, start 10000 and end 10900 give 0, which takes the too-short
                        // branch even for a valid recording.
                        int stopTime = (int) ((endVoiceT - startVoiceT) / 1000);
                        if (mSensor.valid && stopTime >= 1) {//判断是否录音成功
                            setRecordStateVisable(false);
                            if (stopFlag) {
                                LogUtil.e("record_touch_event", "手指正常弹起后录制完成stop,更新界面并send");
                                ChatMsgBean msg = new ChatMsgBean();
                                long inserstamp = System.currentTimeMillis();
                                msg.setIcon(Constants.aui.userIcon);
                                msg.setId(getLocalString("userid", "") + "_" + inserstamp);
                                msg.setDate(TimestampUtils.getDate(startVoiceT));
                                msg.setUserid(getLocalString("userid", ""));
                                msg.setLoginuserid(getLocalString("userid", ""));
                                msg.setChattype(1); // 语音类型
                                msg.setInsertstamp(inserstamp);
                                msg.setServicestamp(startVoiceT);
                                msg.setChatsendflag(0); // 0:发送中
                                msg.setName(Constants.aui.userName);
                                msg.setMsgType(false);
                                msg.setTime((stopTime >= 60 ? 60 : stopTime) + "");
                                msg.setLength((stopTime >= 60 ? 60 : stopTime));
                                msg.setReadflag(true);
                                msg.setContent(Constants.SAVESOUNDPATH + voiceName);
                                msg.setServicestamp(startVoiceT);
                                msg.setFamilyid(getLocalString("familyid", ""));
                                msg.setChatStyle(sessionBean.type);
                                msg.setToId(sessionBean.chat_id);
                                database.insertChat(msg);
                                mDataArrays.add(msg);

                                mAdapter.notifyDataSetChanged();
                                setRightIv();
                                nochatdatas.setVisibility(View.GONE);
                                mListView.setSelection(mListView.getCount() - 1);
                                sendVoice(msg);
                            } else {
                                recordEndError();
                            }
                        } else { //录音时间过短
                            isShosrt = true;

                            File file = new File(Constants.SAVESOUNDPATH + voiceName);
                            if (file.exists()) {
                                file.delete();
                            }

                            voice_rcd_hint_loading.setVisibility(View.GONE);
                            voice_rcd_hint_rcding.setVisibility(View.GONE);
                            voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                            rcChat_popup.setVisibility(View.VISIBLE);
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    setRecordStateVisable(false);
                                    isShosrt = false;
                                }
                            }, 500);
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                    rcChat_popup.setVisibility(View.GONE);
                                }
                            }, 1500);
                        }
                    } else {
                        setRecordStateVisable(false);
                        startVoiceT = mSensor.startVoiceT;
                        voiceName = getLocalString("userid", "") + "_" + startVoiceT
                                + Constants.recorder_extension;
                        File file = new File(Constants.SAVESOUNDPATH + voiceName);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // -1 blocks new presses for 600 ms, and the posted runnable then restores flag
                    // 1 and the button style.
                    flag = -1;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            LogUtil.e("record_touch_event", "flag = 2,延迟600毫秒后flag=1");
                            flag = 1;
                            btn_rcd.setTextColor(Color.parseColor("#333333"));
                            btn_rcd.setBackgroundResource(R.drawable.chat_gray_btn);
                        }
                    }, 600);
                } else {
                    // Release when flag is not 2. After stopping and hiding the window, the clip
                    // named from SoundMeter's start stamp is deleted unless flag is 1 or 3. At 3
                    // this keeps the clip that the auto-stop sent.
                    stop();
                    setRecordStateVisable(false);
                    startVoiceT = mSensor.startVoiceT;
                    voiceName = getLocalString("userid", "") + "_" + startVoiceT
                            + Constants.recorder_extension;
                    File file = new File(Constants.SAVESOUNDPATH + voiceName);
                    if (file.exists() && flag != 1 && flag != 3) {
                        file.delete();
                    }
                }
                setRecordUIState(true);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {//手指滑动
                // Above the send area the wave tag becomes "cancel", which stops mPollTask from
                // redrawing the level, and the window switches to its cancel look. Moving back
                // restores both.
                if (isFingerSlideToCancelRecord(event, view_Y)) {
                    volume.setImageResource(R.drawable.ic_tips_cancel);
                    mivWave.setTag("cancel");
                    //手指向上滑动 当手指滑动超出区域 显示取消发送
                    setRecordUIState(false);
                } else {
                    mivWave.setBackgroundResource(R.drawable.ic_tips_volume1);
                    mivWave.setTag("recording");
                    setRecordUIState(true);
                }
            }
        } else {
            // Blocked sessions: a press on the button in a family chat shows the no-bind dialog
            // once, and toastflag is re-armed only by a release on the button.
            if (event.getY() > btn_Y && event.getY() <= btn_Y + btn_rcd.getHeight()
                    && event.getX() > btn_X && event.getX() <= btn_X + btn_rcd.getWidth()) {
                if (toastflag && sessionBean.type.intValue() == ChatType.FAMILYCHAT.getValue()) {
                    toastflag = false;
                    showNoBindTimoDialog(this, R.string.noteemonovoice);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    toastflag = true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The boundary is mtvSend's top plus its height, with getY measured within its parent,
     * compared against the touch Y; any point at or above it cancels. For example, with mtvSend at
     * 400 and height 60, a touch at y 460 or less cancels.
     */
    private boolean isFingerSlideToCancelRecord(MotionEvent event, int view_Y) {
        //手指向上滑动 当手指滑动到“松开 发送”以上 显示取消发送
        if (event.getY() <= mtvSend.getY() + mtvSend.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Shows the fixed serverunused layout with one close button whenever the context is not null.
     */
    @SuppressLint("InflateParams")
    public void showNoBindTimoDialog(Context mContext, int timoMessage) {
        if (mContext != null) {
            final AlertDialog dlg = new AlertDialog.Builder(mContext).create();
            dlg.show();
            Window window = dlg.getWindow();
            window.setContentView(LayoutInflater.from(mContext).inflate(R.layout.serverunused, null));
            TextView ok = (TextView) window.findViewById(R.id.tv_cancel);
            ok.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });

        }
    }

    /**
     * Builds a voice packet from a JSON header plus the file's bytes and queues it on
     * TCPService.mServiceHandler as what 1, arg1 122. Utils.amrFormat receives the start stamp as
     * a string, and its result is only logged. If the file cannot be read, nothing is sent and no
     * refresh is scheduled. A non-numeric user or target id makes Long.valueOf throw, which the
     * catch only prints.
     */
    private void sendVoice(ChatMsgBean msg) {
        String name = msg.getServicestamp() + "";
        boolean transcodeResult = Utils.amrFormat(name);
        ChatManager.getInstance().replace2Session(msg, "");
        Utils.setLog(TAG + "转码结果：" + transcodeResult);
        seconds = 0;
        JSONObject jsonObject = new JSONObject();
        try {
            byte[] voice = Files.readSoundData(msg.getContent());
            if (voice != null) {
                Utils.setLog(TAG + "sendVoide() 发送语音文件名=====" + msg.getContent() + ",语音文件长度===" + voice.length);
                jsonObject.put("id", msg.getId());
                jsonObject.put("chat_type", sessionBean.type);
                jsonObject.put("content_type", msg.getChattypeForServer());
                jsonObject.put("from_user_id", Long.valueOf(msg.getUserid()));
                jsonObject.put("to_id", Long.valueOf(msg.getToId()));
                // "stamp" is the send time, not the recording time, so a retry carries a new stamp
                // with the same id.
                jsonObject.put("stamp", System.currentTimeMillis());
                JSONObject Object_content = new JSONObject();
                Object_content.put("voice_length", msg.getLength());
                jsonObject.put("content", Object_content);
                byte[] data = Utils.createChatPacket(122, jsonObject, voice);

                Message message = TCPService.mServiceHandler.obtainMessage();
                message.what = 1;
                message.arg1 = 122;
                message.obj = data;
                TCPService.mServiceHandler.sendMessage(message);
                Utils.setLog("send chat data----userid:" + lv.getLocalUserId() + "\n type:"
                        + msg.getChattypeForServer() + "\n parsedata:" + jsonObject.toString());
                secondsLater(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same packet layout as sendVoice, with the text under "text" and no binary payload. Any
     * exception, including one from a non-numeric id, skips the send.
     */
    private void sendText(ChatMsgBean msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", msg.getId());
            jsonObject.put("chat_type", sessionBean.type);
            jsonObject.put("content_type", msg.getChattypeForServer());
            jsonObject.put("from_user_id", Long.valueOf(msg.getUserid()));
            jsonObject.put("to_id", Long.valueOf(msg.getToId()));
            jsonObject.put("stamp", System.currentTimeMillis());
            JSONObject Object_content = new JSONObject();
            Object_content.put("text", msg.getContent());
            jsonObject.put("content", Object_content);
            byte[] data = Utils.createChatPacket(122, jsonObject, null);
            Message message = TCPService.mServiceHandler.obtainMessage();
            message.what = 1;
            message.arg1 = 122;
            message.obj = data;
            TCPService.mServiceHandler.sendMessage(message);
            Utils.setLog("send chat data----userid:" + lv.getLocalUserId() + "\n type:"
                    + msg.getChattypeForServer() + "\n parsedata:" + jsonObject.toString());
            secondsLater(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Same packet layout, with only the emoticon id in content; the tag and url stay local for
     * drawing the row.
     */
    private void sendEmotion(ChatMsgBean msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", msg.getId());
            jsonObject.put("chat_type", sessionBean.type);
            jsonObject.put("content_type", msg.getChattypeForServer());
            jsonObject.put("from_user_id", Long.valueOf(msg.getUserid()));
            jsonObject.put("to_id", Long.valueOf(msg.getToId()));
            jsonObject.put("stamp", System.currentTimeMillis());
            JSONObject Object_content = new JSONObject();
            Object_content.put("id", msg.getEmotion_id());
            jsonObject.put("content", Object_content);
            byte[] data = Utils.createChatPacket(122, jsonObject, null);

            Message message = TCPService.mServiceHandler.obtainMessage();
            message.what = 1;
            message.arg1 = 122;
            message.obj = data;
            TCPService.mServiceHandler.sendMessage(message);
            Utils.setLog("send chat data----userid:" + lv.getLocalUserId() + "\n type:"
                    + msg.getChattypeForServer() + "\n parsedata:" + jsonObject.toString());
            secondsLater(msg);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A failed image whose small and large URLs are both set has finished uploading, so only the
     * TCP packet is resent, with -1 meaning no progress cell update. Otherwise the row position is
     * stored on the message and the file is uploaded again.
     */
    private void repeatSendImage(ChatMsgBean chat, int titlePoi) {
        if (!Utils.isEmpty(chat.getSmall_url()) && !Utils.isEmpty(chat.getLarge_url())) {
            sendImage(chat, -1);
        } else {
            chat.setPoisition(titlePoi);
            uploadImage(chat);
        }
        secondsLater(chat);
    }

    /**
     * Persists the message, refreshes its session entry, and swaps the row with the same id in
     * mDataArrays, stopping at the first match. The packet carries only image_id. With titlePoi
     * -1, as repeatSendImage passes, no progress cell is touched; any other value sets that row to
     * 99%.
     */
    private void sendImage(ChatMsgBean chat, final int titlePoi) {
        ChatDao.getInstance().replaceChat(chat);
        ChatManager.getInstance().replace2Session(chat, sessionBean.getMembers());
        for (int i = 0; i < mDataArrays.size(); i++) {
            if (mDataArrays.get(i).getId().equals(chat.getId())) {
                mDataArrays.set(i, chat);
                break;
            }
        }
        nochatdatas.setVisibility(View.GONE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", chat.getId());
            jsonObject.put("chat_type", sessionBean.type);
            jsonObject.put("content_type", chat.getChattypeForServer());
            jsonObject.put("from_user_id", Long.valueOf(chat.getUserid()));
            jsonObject.put("to_id", Long.valueOf(chat.getToId()));
            jsonObject.put("stamp", System.currentTimeMillis());
            JSONObject content_json = new JSONObject();
            content_json.put("image_id", chat.getImage_id());
            jsonObject.put("content", content_json);
            byte[] data = Utils.createChatPacket(122, jsonObject, null);
            Message message = TCPService.mServiceHandler.obtainMessage();
            message.what = 1;
            message.arg1 = 122;
            message.obj = data;
            TCPService.mServiceHandler.sendMessage(message);
            Utils.setLog("send chat data----userid:" + lv.getLocalUserId() + "\n type:"
                    + chat.getChattypeForServer() + "\n parsedata:" + jsonObject.toString());
            if (titlePoi != -1) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mAdapter.updateView(titlePoi, "99%");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 111-type message for one local file, with progress "0" and the bitmap's size. It
     * adds the message through refreshByAdd, then uploads it, or puts it on the send-failure list
     * when there is no network.
     */
    private void sendImageHttp(String imagePath) {//图片上传
        ChatMsgBean msg = new ChatMsgBean();

        long inserstamp = System.currentTimeMillis();
        msg.setIcon(Constants.aui.userIcon);
        msg.setId(getLocalString("userid", "") + "_" + inserstamp);
        msg.setDate(TimestampUtils.getDate(inserstamp));
        msg.setUserid(getLocalString("userid", ""));
        msg.setLoginuserid(getLocalString("userid", ""));
        msg.setChattype(111); // 图片类型
        msg.setInsertstamp(inserstamp);
        msg.setServicestamp(inserstamp);
        msg.setChatsendflag(0); // 0:发送中
        msg.setName(Constants.aui.userName);
        msg.setMsgType(false);
        msg.setFamilyid(getLocalString("familyid", ""));
        msg.setUrl(imagePath);
        msg.setImage_progress("0");
        msg.setChatStyle(sessionBean.type);
        msg.setToId(sessionBean.chat_id);
        int h = ImageUtil.getBitmapHeight(imagePath);
        int w = ImageUtil.getBitmapWidth(imagePath);
        msg.setHeight(h);
        msg.setWidth(w);

        refreshByAdd(msg);
        if (NetUtils.hasNet()) {
            // The new row is last, so its index is the adapter count minus one. For example, 7
            // rows give position 6, which is the position the progress updates address.
            msg.setPoisition(mAdapter.getCount() - 1);
            uploadImage(msg);
        } else {
            sendFailInfo(msg);
        }
        secondsLater(msg);
    }

    /**
     * Progress callbacks come from the upload thread and are moved to the UI thread. The
     * percentage is rounded to a whole number: 512 of 2048 bytes gives 25, shown as "25%". The
     * final callback, with done true, changes nothing here.
     */
    private void uploadImage(final ChatMsgBean msg) {
        ChatHttpManager.uploadImage(msg, new UploadProgressListener() {

            @Override
            public void onProgress(final long progress, final long total, final boolean done) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!done) { //未传输完，返回进度
                            NumberFormat numberFormat = NumberFormat.getInstance();
                            numberFormat.setMaximumFractionDigits(0);
                            String result = numberFormat.format((float) progress * 100 / total);
                            Logu.d("upload percent:" + result);
                            msg.setUploadResult(result + "%");
                            mAdapter.updateView(msg.getPoisition(), msg.getUploadResult()); //更新进度条
                        }
                    }
                });
            }
        });
    }

    // 向发送失败列表中插入图片
    public void sendFailInfo(ChatMsgBean entity) {
        // Hands the message to ChatHttpManager's list of images that failed to send.
        ChatHttpManager.addSendPicFailData(entity);
    }

    /**
     * Adds a new row. With chatSave, it first writes the message to ChatDao and the session list.
     * It then appends the row, creates or notifies the adapter, and posts a scroll to the last
     * message row after layout.
     */
    private void refreshByAdd(ChatMsgBean item, boolean chatSave) {
        if (chatSave) {
            ChatDao.getInstance().replaceChat(item);
            ChatManager.getInstance().replace2Session(item, sessionBean.getMembers());
        }
        mDataArrays.add(item);

        if (mAdapter == null) {

            // An adapter made here gets no volume layout, unlike the one onResume creates.
            mAdapter = new ChatMsgAdapter(ChatViewActivity.this, this, mDataArrays, btn_share, mListView, chatListener);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        nochatdatas.setVisibility(View.GONE);
        mListView.post(new Runnable() {

            @Override
            public void run() {
                mListView.requestFocusFromTouch();
                mListView.setSelection(mListView.getCount() - 1 - mListView.getFooterViewsCount());
            }
        });
    }

    /**
     * Always saves before adding.
     */
    private void refreshByAdd(ChatMsgBean item) {
        refreshByAdd(item, true);
    }

    /**
     * start MediaRecorder to record voice
     */
    private void start() {//检测是否已经开始录音，开始录音
        // Starts SoundMeter and turns on amplitude polling after POLL_INTERVAL. If SoundMeter left
        // its start stamp at zero, the stamp is filled in so MyTimerTask can count. It then starts
        // the second timer.
        if (!isRecording) {
            mSensor.start();
            preparedel = true;
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            if (mSensor.startVoiceT == 0) {
                mSensor.startVoiceT = System.currentTimeMillis();
            }

            startTimer();
            isRecording = true;
        }
    }

    /**
     * stop MediaRecorder to stop record timer
     */
    private boolean stop() {
        // Returns SoundMeter's stop result, or false when nothing was recording. It also stops the
        // timer and the polling. 50 ms later it resets the wave tag to "recording", so the next
        // recording's level is drawn again.
        boolean stopFlag = false;
        if (isRecording) {
            stopTimer();
            stopFlag = mSensor.stop();//停顿事件
            preparedel = false;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mivWave.setTag("recording");
                    mivWave.setBackgroundResource(R.drawable.ic_tips_volume1);
                }
            }, 50);
            isRecording = false;
        }
        return stopFlag;
    }

    /**
     * Reads the amplitude on every run, but draws it only while the wave tag is "recording". It
     * reschedules itself while preparedel holds, so after stop() the next run sees false and ends.
     */
    private Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            double amp = mSensor.getAmplitude();
            if (preparedel) {
                if (mivWave.getTag() != null
                        && mivWave.getTag().equals("recording")) {
                    updateDisplay(amp);
                }
                mHandler.postDelayed(mPollTask, POLL_INTERVAL);
            }
        }
    };


    /**
     * Truncates the amplitude to an int and maps each pair of levels to one of seven icons: 0–1,
     * 2–3 and so on up to 10–11. Anything higher, or negative, takes the last icon. For example,
     * 5.8 becomes 5, which gives the third icon.
     */
    private void updateDisplay(double signalEMA) {
        int level = (int) signalEMA;
        LogUtil.e(TAG, "语音分贝：" + level);

        switch (level) {
            case 0:
            case 1:
                mivWave.setBackgroundResource(R.drawable.ic_tips_volume1);
                break;
            case 2:
            case 3:
                mivWave.setBackgroundResource(R.drawable.ic_tips_volume2);
                break;
            case 4:
            case 5:
                mivWave.setBackgroundResource(R.drawable.ic_tips_volume3);
                break;
            case 6:
            case 7:
                mivWave.setBackgroundResource(R.drawable.ic_tips_volume4);
                break;
            case 8:
            case 9:
                mivWave.setBackgroundResource(R.drawable.ic_tips_volume5);
                break;
            case 10:
            case 11:
                mivWave.setBackgroundResource(R.drawable.ic_tips_volume6);
                break;
            default:
                mivWave.setBackgroundResource(R.drawable.ic_tips_volume7);
                break;
        }
    }

    /**
     * Undoes onCreate's registrations and sets the audio mode back to normal, since setHandSetMode
     * may have left it in communication mode.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        unregisterReceiver(systemReceiver);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        // Unbinds whenever bindService succeeded, even if no binder has arrived yet.
        if (musicServiceBound) {
            unbindService(serviceConnection);
            musicServiceBound = false;
            musicBinder = null;
        }
    }

    /**
     * Back outside edit mode closes the screen through goBack and reports the key as handled. In
     * edit mode, back leaves the mode, asking first when rows are selected. Other keys, and back
     * in edit mode, return false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!clickedit) {
                return goBack();
            } else {
                if (mAdapter.getChoiceList().size() > 0) {
                    dialogView();
                } else {
                    editView();
                }
            }
        }
        return false;
    }

    /**
     * Leaving the screen: clears the message queue, then returns to the home tab when the "PUSH"
     * extra is set. Otherwise it sets Constants.homeloop and stops playback. It saves the draft
     * text (or an empty one) and the input panel type for this chat, then finishes.
     */
    private boolean goBack() {
        TracLog.opBack("talking");
        Constants.chatVectors.clear();
        if (getIntent().getBooleanExtra("PUSH", false)) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            intent.putExtra("TabType", "timo");
            startActivity(intent);
        } else {
            Constants.homeloop = true;
            if (mAdapter != null) {
                mAdapter.setVolumeStop();
            }
        }
        if (!Utils.isEmpty(textEt.getText().toString())) {
            lv.saveInputPanelText(sessionBean.chat_id, textEt.getText().toString());
        } else {
            lv.saveInputPanelText(sessionBean.chat_id, "");
        }
        lv.saveInputPanelType(sessionBean.chat_id, inputPanelType);
        finish();
        return true;
    }

    /**
     * Stops recording right away. After 600 ms it hides the window, returns flag to 1 and offers
     * the recording guide dialog.
     */
    private void recordError() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                voice_rcd_hint_toolongview.setVisibility(View.GONE);
                setRecordStateVisable(false);
                flag = 1;
                btn_rcd.setTextColor(Color.parseColor("#333333"));
                btn_rcd.setBackgroundResource(R.drawable.chat_gray_btn);
                showRecordErrorDialog();
            }
        }, 600);
        stop();

    }

    /**
     * Clears recording state directly instead of through stop(), so it works even when isRecording
     * is already false. Zeroing SoundMeter's stamps makes MyTimerTask count nothing until the next
     * start.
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
     * Shown only while the activity is not finishing. The guide button opens SetRecordActivity
     * with request code 1, the same code as the push-settings screen, so a non-cancelled result
     * from the guide runs that same branch in onActivityResult.
     */
    @SuppressLint("InflateParams")
    private void showRecordErrorDialog() {
        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        if (isFinishing() || dlg == null) {
            return;
        }
        dlg.show();
        Window window = dlg.getWindow();
        View view = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
        TextView content = (TextView) view.findViewById(com.vivo.push.R.id.content);
        content.setText(R.string.recordguidetitle);
        window.setContentView(view);

        TextView fix = (TextView) window.findViewById(R.id.tv_exit);
        fix.setText(getString(R.string.dialog_btn_check_guide));
        fix.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ChatViewActivity.this, SetRecordActivity.class);
                startActivityForResult(intent, 1);
                dlg.cancel();
            }
        });
        TextView cancel = (TextView) window.findViewById(R.id.tv_cancel);
        cancel.setText(getString(R.string.dialog_btn_ignore));
        cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Switches playback output by distance, but only without a wired headset, only when
     * Utils.isHandSet() is false, and only while the adapter reports playback. A reading below the
     * sensor's maximum range counts as near and selects the earpiece; a reading at the maximum
     * returns to the speaker. For example, with a range of 5, a reading of 0 is near and 5 is far.
     * When nothing plays, only the icon is hidden and the mode stays as it is.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!earphone) {
            if (!Utils.isHandSet()) {
                if (mAdapter.getMediaPlayerStatus()) {
                    if (event.values[0] < sensor.getMaximumRange() && !volumeFlag) {
                        earphoneIv.setVisibility(View.VISIBLE);
                        setHandSetMode();
                        showHandSetTopHit("当前为听筒播放模式");
                    } else if (volumeFlag && event.values[0] >= sensor.getMaximumRange()) {
                        earphoneIv.setVisibility(View.GONE);
                        setSpeakerMode();
                        showHandSetTopHit("已从听筒切换为扬声器播放");
                    }
                } else {
                    earphoneIv.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Routes playback to the earpiece: communication mode on API 11 and later, in-call mode before
     * that, and speaker off. It rewinds the adapter's player to 0, so the clip restarts through
     * the earpiece.
     */
    public void setHandSetMode() { // 听筒
        ivIcon.setImageResource(R.drawable.ic_chat_headset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            // noinspection deprecation
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        audioManager.setSpeakerphoneOn(false);
        MediaPlayer mediaPlayer = mAdapter.getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
        }
        volumeFlag = true;
    }

    /**
     * Speaker mode rewinds only a player that is playing; an idle player is left where it is.
     */
    public void setSpeakerMode() { // 扬声器
        ivIcon.setImageResource(R.drawable.ic_chat_speaker);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        MediaPlayer mediaPlayer = mAdapter.getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        }
        volumeFlag = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result skips the whole switch. For the camera, that
        // leaves the empty target file unsent.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                // Each picked path becomes its own message and upload through sendImageHttp.
                case IMAGE_REQUEST_CODE:
                    List<String> imagePathList = data.getStringArrayListExtra("ImageList");
                    if (imagePathList != null && imagePathList.size() > 0) {
                        for (String str : imagePathList) {
                            sendImageHttp(str);
                        }
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    // Rebuilt from the static IMAGE_FILE_NAME rather than read from
                    // mTakePhotoFilePath.
                    mTakePhotoFilePath = Files.getFileDiskCache(this) + File.separator + IMAGE_FILE_NAME;
                    sendImageHttp(mTakePhotoFilePath);
                    break;
                // Renames the title when the detail screen returns a name, then reloads the
                // history. The notice rows that onResume adds are not re-added here.
                case REQUEST_CHAT_DETAIL:
                    if (data != null && !Utils.isEmpty(data.getStringExtra("name"))) {
                        sessionBean.name = data.getStringExtra("name");
                        setTitle(sessionBean.name);
                    }
                    if (mDataArrays != null) {
                        mDataArrays.clear();
                    } else {
                        mDataArrays = new ArrayList<ChatMsgBean>();
                    }
                    List<ChatMsgBean> chatDataList = ChatDao.getInstance().getChatDataById(sessionBean.chat_id, sessionBean.type, lv.getLocalUserId());
                    if (chatDataList != null) {
                        mDataArrays.addAll(chatDataList);
                    }
                    if (mDataArrays != null && mDataArrays.size() != 0) {

                        nochatdatas.setVisibility(View.GONE);
                    } else {
                        nochatdatas.setVisibility(View.VISIBLE);
                        mListView.setPullRefreshEnable(false);

                    }
                    if (mAdapter == null) {
                        mAdapter = new ChatMsgAdapter(ChatViewActivity.this, this, mDataArrays, btn_share, mListView,
                                chatListener);
                        mListView.setAdapter(mAdapter);
                        mAdapter.setVolumeLayout(voice_volume);
                    } else {
                        mAdapter.setVolumeStop();
                    }
                    mAdapter.notifyDataSetChanged();
                    break;
                // onActivityResult runs before onResume, so setting this makes the coming onResume
                // skip its reload.
                case SHOW_BIGIMAGE_CODE:
                    showBigImage = true;
                    break;
                // Request code 1 is shared by the push-settings screen and the recording guide; a
                // result from either hides the push banner for the rest of the process.
                case 1:
                    layout_push_notify.setVisibility(View.GONE);
                    isCheckpush = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Receives the local TCP and upload broadcasts registered in registerReceiver. Each action is
     * tested in turn against the same intent.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logu.e("action=" + action);
            // An ACK for a type-122 packet marks the row with the same id as sent, and voice rows
            // also take the URL from the ACK. The list is redrawn even when no row matched.
            if (action.equals("com.evrovan.x1.tcp.action.ACK")) {
                AckInfoBean ackInfo = (AckInfoBean) intent.getSerializableExtra("ackinfo");
                if (ackInfo.getType() == 122) {
                    for (ChatMsgBean entity : mDataArrays) {
                        if (!TextUtils.isEmpty(entity.getId()) && !TextUtils.isEmpty(ackInfo.id)
                                && entity.getId().equals(ackInfo.id)) {
                            entity.setChatsendflag(1);
                            if (entity.getChattype() == 1) {
                                entity.setUrl(ackInfo.url);
                            }
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                }
            }

            // Connection state appears only as a suffix on the stored title; the title field
            // itself is never changed here.
            if (action.equals("com.evrovan.x1.tcp.action.connected")) {
                setTitle(title);
            }
            if (action.equals("com.evrovan.x1.tcp.action.connecting")) {
                setTitle(title + "(连接中...)");
            }
            if (action.equals("com.evrovan.x1.tcp.action.disconnect")) {
                setTitle(title + "(未连接)");
            }
            // Incoming message. message_type 1 hides the remote-photo banner. In type 2 chats, a
            // removed-user or quit notice about this peer shows a toast and opens the session
            // list, leaving this screen open underneath. When the sender id differs from this
            // chat_id, the phone vibrates once, and then the queue in Constants.chatVectors is
            // drained into the list.
            if (action.equals("com.evrovan.x1.tcp.action.chatnums")) {//消息接收
                ChatMsgBean entity = (ChatMsgBean) intent.getSerializableExtra("ChatMsgBean");
                if (entity.getMessage_type() == 1) {
                    rl_remote_photoing.setVisibility(View.GONE);
                    if (entity.getChattype() == 111) {
                        TracLog.opClick("remotephoto", "remotephotosuccess");
                    }
                }
                if (sessionBean.type.intValue() == 2) {
                    if (entity != null && ("userRemove".equals(entity.getNotice_type()) || "userQuit".equals(entity.getNotice_type()))) {
                        if (sessionBean.chat_id.equals(entity.getUserid())) {
                            ToastUtil.showShort(entity.getContent());
                            Intent newIntent = new Intent();
                            newIntent.setClass(ChatViewActivity.this, SessionActivity.class);
                            startActivity(newIntent);
                            return;
                        }
                    }
                }

                if (entity != null && !Utils.isEmpty(entity.getUserid()) && sessionBean != null
                        && !Utils.isEmpty(sessionBean.chat_id)) {
                    if (!entity.getUserid().equals(sessionBean.chat_id)) {
                        vibrator.vibrate(pattern, -1);
                    }
                }

                // Every queued message is removed, but only those for this session are added. The
                // view follows new rows only when the user is near the bottom. With 30 positions
                // the last index is 29, so a last visible position of 28 gives a difference of 1
                // and scrolls, while 20 gives 9 and leaves the view where it is.
                while (Constants.chatVectors.size() > 0) {
                    int position = mListView.getLastVisiblePosition();
                    int count = mListView.getCount() - 1;
                    ChatMsgBean chatBean = Constants.chatVectors.remove(0);
                    if (checkChatBelongTo(chatBean)) {
                        mDataArrays.add(chatBean);
                        mAdapter.notifyDataSetChanged();
                        nochatdatas.setVisibility(View.GONE);
                        if ((count - position) < 2) {
                            mListView.setSelection(mListView.getCount() - 1 - mListView.getFooterViewsCount());
                        }
                    }
                }
            }
            // Unsupported-content notices are shown only in family chats, through the throttled
            // banner.
            if (sessionBean.type.intValue() == Constants.ChatType.FAMILYCHAT.getValue()
                    && action.equals("com.evrovan.x1.tcp.action.notice.contentNotSupport")) {
                ChatMsgBean entity = (ChatMsgBean) intent.getSerializableExtra("ChatMsgBean");
                showNoSupportLayout(entity);
            }
            // Closes the screen when the local contact list no longer contains this chat_id. An
            // empty or null list leaves it open.
            if (action.equals("com.evrovan.x1.tcp.action.sessionrefresh")) {
                List<ChatContactBean> chatContactList = ChatManager.getInstance().getChatContactsFromLocal(ChatViewActivity.this,
                        TimoActivity.lv.getLocalUserId());
                boolean isContained = false;
                if (chatContactList != null && chatContactList.size() > 0) {
                    for (ChatContactBean chatContact : chatContactList) {
                        if (sessionBean.chat_id.equals(chatContact.chat_id)) {
                            isContained = true;
                            break;
                        }
                    }
                    if (!isContained) {
                        finish();
                    }
                }
            }

            // An upload result containing "%" is progress for its row. Any other non-blank text is
            // treated as a failure: the message goes to the failure list and the text is shown as
            // a toast after 100 ms.
            if (action.equals("com.evrovan.upd.x1.chat.upload")) {
                final ChatMsgBean chatMsgBean = (ChatMsgBean) intent.getSerializableExtra("UploadTask");
                LogUtil.e(TAG, "upload bean[]---poi===" + chatMsgBean.getPoisition() + ", upload result===" + chatMsgBean.getUploadResult());
                if (!StringUtils.isBlank(chatMsgBean.getUploadResult())) {
                    if (chatMsgBean.getUploadResult().contains("%")) {
                        mAdapter.updateView(chatMsgBean.getPoisition(), chatMsgBean.getUploadResult());
                    } else {
                        sendFailInfo(chatMsgBean);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ToastUtil.showShort(chatMsgBean.getUploadResult());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 100);
                    }
                }
            }
        }

        /**
         * A message belongs here when its chat style equals the session type and either its target
         * or its sender is this chat_id. For example, in a single chat with chat_id "42", a
         * message from 42 matches by sender, and one sent to 42 matches by target.
         */
        private boolean checkChatBelongTo(ChatMsgBean chatMsg) {
            if (chatMsg.getChatStyle() == sessionBean.type.intValue()) {
                if (chatMsg.getToId().equals(sessionBean.chat_id) || chatMsg.getUserid().equals(sessionBean.chat_id)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Headset plug carries "state". 0 (unplugged) returns to the mode chosen by Utils.isHandSet();
     * 1 (plugged) applies earpiece mode with the speaker off. On a connectivity change, only the
     * no-network case acts, by marking the title as disconnected; an available network is just
     * logged.
     */
    public class SystemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    earphone = false;
                    if (Utils.isHandSet()) {
                        setHandSetMode();
                    } else {
                        setSpeakerMode();
                    }
                } else if (intent.getIntExtra("state", 0) == 1) {
                    earphone = true;
                    setHandSetMode();
                }
            }
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager networkManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = networkManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isAvailable()) {
                    int netType = networkInfo.getType();
                    String netName = networkInfo.getTypeName();
                    LogUtil.d(TAG, "当前网络type====" + netType + "当前网络名称：" + netName);
                } else {
                    setTitle(title + "(未连接)");
                }
            }
        }
    }

    /**
     * Reports the wired-headset flag kept by SystemReceiver.
     */
    public boolean isEarphone() {
        return earphone;
    }


    /**
     * Sets the text length cap by session and device. In a type 2 chat, member role 2 allows 100,
     * role 1 with product E1 allows 20, and role 1 with any product other than T1, T2, T2B, B2 and
     * E1 allows 70. Types 1 and 4 allow 70 when sessionHasDeviceOverE1() is true, and 20
     * otherwise. Everything else, including role 1 with T1, T2, T2B or B2, gets 20. The new filter
     * array replaces any filters already on textEt.
     */
    public void setTextEtCharLimit() {
        if (sessionBean.type.intValue() == 2 && member != null && member.role_type == 2) {
            InputFilter[] filters = {new LengthFilter(100)};
            textEt.setFilters(filters);
        } else if (sessionBean.type.intValue() == 2 && member != null && member.role_type == 1 && member.product_version == ProductionVersionType.E1.getValue()) {
            InputFilter[] filters = {new LengthFilter(20)};
            textEt.setFilters(filters);
        } else if (sessionBean.type.intValue() == 2 && member != null && member.role_type == 1 && member.product_version != ProductionVersionType.T1.getValue() && member.product_version != ProductionVersionType.T2.getValue() && member.product_version != ProductionVersionType.T2B.getValue() && member.product_version != ProductionVersionType.B2.getValue() && member.product_version != ProductionVersionType.E1.getValue()) {
            InputFilter[] filters = {new LengthFilter(70)};
            textEt.setFilters(filters);
        } else if (sessionBean.type.intValue() == 1 || sessionBean.type.intValue() == 4) {
            if (sessionHasDeviceOverE1()) {
                InputFilter[] filters = {new LengthFilter(70)};
                textEt.setFilters(filters);
            } else {
                InputFilter[] filters = {new LengthFilter(20)};
                textEt.setFilters(filters);
            }
        } else {
            InputFilter[] filters = {new LengthFilter(20)};
            textEt.setFilters(filters);
        }
    }

    /**
     * Mirrors setTextEtCharLimit's table and shows a toast whenever the text length is at or above
     * the cap. With a cap of 20, the toast appears once the 20th char is in.
     */
    public void checkEditTextCharLimit(Editable s) {
        if (sessionBean.type.intValue() == 2 && member != null && member.role_type == 2) {
            if (s.length() >= 100) {
                ToastUtil.showShort("最多输入100字");
            }
        } else if (sessionBean.type.intValue() == 2 && member != null && member.role_type == 1 && member.product_version == ProductionVersionType.E1.getValue()) {
            if (s.length() >= 20) {
                ToastUtil.showShort("最多输入20字");
            }
        } else if (sessionBean.type.intValue() == 2 && member != null && member.role_type == 1 && member.product_version != ProductionVersionType.T1.getValue() && member.product_version != ProductionVersionType.T2.getValue() && member.product_version != ProductionVersionType.T2B.getValue() && member.product_version != ProductionVersionType.B2.getValue() && member.product_version != ProductionVersionType.E1.getValue()) {
            if (s.length() >= 70) {
                ToastUtil.showShort("最多输入70字");
            }
        } else if (sessionBean.type.intValue() == 1 || sessionBean.type.intValue() == 4) {
            if (sessionHasDeviceOverE1()) {
                if (s.length() >= 70) {
                    ToastUtil.showShort("最多输入70字");
                }
            } else {
                if (s.length() >= 20) {
                    ToastUtil.showShort("最多输入20字");
                }
            }
        } else {
            if (s.length() >= 20) {
                ToastUtil.showShort("最多输入20字");
            }
        }
    }

    /**
     * Looks the session up in the local contact list on each call, which for type 1 and 4 sessions
     * happens on every text change. Returns false when the list is empty or does not contain this
     * chat_id.
     */
    public boolean sessionHasDeviceOverE1() {
        boolean hasDeviceOverE1 = false;
        List<ChatContactBean> chatList = ChatManager.getInstance().getChatContactsFromLocal(this, lv.getLocalUserId());
        ChatContactBean currentChatContactBean = null;
        if (chatList != null && chatList.size() > 0) {
            for (ChatContactBean chatContactBean : chatList) {
                if (sessionBean.chat_id.equals(chatContactBean.chat_id)) {
                    currentChatContactBean = chatContactBean;
                    break;
                }
            }
        }
        if (currentChatContactBean != null) {
            hasDeviceOverE1 = currentChatContactBean.sessionHasDeviceOverE1();
        }
        return hasDeviceOverE1;
    }

    private void setRightIv() {
    }

    /**
     * Shows or hides the recording overlay, and switches the title bar between the dark recording
     * colour and the normal one.
     */
    private void setRecordStateVisable(boolean show) {
        if (show) {
            mrlRecordWindow.setVisibility(View.VISIBLE);
            baseSetTitleBgColor(BGCOLOR_RECORD);
        } else {
            mrlRecordWindow.setVisibility(View.GONE);
            baseSetTitleBgColor(BGCOLOR_NORMAL);
        }
    }

    /**
     * Switches between the send look and the cancel look, swapping the visible caption and the
     * close, bottom and wave images together.
     */
    private void setRecordUIState(boolean isSendUI) {
        if (isSendUI) {
            mtvCancel.setVisibility(View.INVISIBLE);
            mtvSend.setVisibility(View.VISIBLE);
            mivClose.setImageResource(R.drawable.record_send_close);
            mivBottom.setBackgroundResource(R.drawable.record_send_bottom);
            mflWave.setBackgroundResource(R.drawable.record_send_wave);
        } else {
            mtvCancel.setVisibility(View.VISIBLE);
            mtvSend.setVisibility(View.INVISIBLE);
            mivClose.setImageResource(R.drawable.record_cancel_close);
            mivBottom.setBackgroundResource(R.drawable.record_cancel_bottom);
            mflWave.setBackgroundResource(R.drawable.record_cancel_wave);
        }
    }


    /**
     * Skips the banner for one manufacturer, matched by a fixed substring of the lower-cased
     * Build.MANUFACTURER. Otherwise it shows the banner while isCheckpush is true and
     * Constants.notifySetPush is set.
     */
    private void checkPushService() {
        String manufactorer = Build.MANUFACTURER;
        manufactorer = manufactorer.toLowerCase();
        if (manufactorer.contains("xiaomi")) {
            return;
        }
        if (isCheckpush && Constants.notifySetPush) {
            showPushNotify();
        }
    }

    /**
     * Colours all but the last four chars gray and the last four blue; for a text of length L the
     * spans are [0, L-4) and [L-4, L). The close icon is wired to onClick here.
     */
    private void showPushNotify() {
        TracLog.opShow("talking", "talkpushtips");
        String str = "发现您的手机可能无法正常接收糖猫新消息提醒，建议立即优化";
        int length = str.length();
        layout_push_notify.setVisibility(View.VISIBLE);
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan grayColor = new ForegroundColorSpan(Color.rgb(102, 102, 102));
        ForegroundColorSpan blueColor = new ForegroundColorSpan(Color.rgb(109, 182, 255));
        builder.setSpan(grayColor, 0, length - 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(blueColor, length - 4, length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvPushNotify.setText(builder);
        mIvClosePushNotify.setOnClickListener(this);
    }

    /**
     * 发送信息2分钟后刷新列表，以显示发送状态
     */
    public void secondsLater(ChatMsgBean msg) {
        // Each send schedules its own refresh 120 s later. If SessionActivity has a live instance,
        // it is told the message id right away.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        }, 120 * 1000);// 2分钟之后
        if (SessionActivity.instance != null) {
            SessionActivity.instance.sendState(msg.getId());
        }
    }

    /**
     * When Utils.isHandSet() is true, the title uses the variant with the headset icon; the text
     * is the same either way.
     */
    private void setTitle(String name) {
        if (Utils.isHandSet()) {
            setTitleTv(name, R.drawable.ic_chat_title_headset);
        } else {
            setTitleTv(name);

        }
    }
}
