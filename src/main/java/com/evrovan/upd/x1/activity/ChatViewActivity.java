/*
 * Runs one chat conversation screen. It reloads stored messages into ChatAdapter on each full
 * resume and lets the user send text, emoticon, voice and image messages. Each outgoing message is
 * a ChatMsgBean created with send flag 0, stored and appended to the shared messages list, then
 * posted to TCPService.handler. MyReceiver sets the flag to 1 when a matching ACK broadcast
 * arrives, and scheduleAckCheck sets still-pending ones to -1 after two minutes. Voice capture is
 * a press-and-release gesture in onTouchEvent, timed by RecordTimerTask and steered by
 * recordState, while sensor readings and headset broadcasts switch playback between earpiece and
 * speaker.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.ChatAdapter;
import com.evrovan.upd.x1.adapter.ExpressionPagerAdapter;
import com.evrovan.upd.x1.bean.AckInfoBean;
import com.evrovan.upd.x1.bean.ChatContactBean;
import com.evrovan.upd.x1.bean.ChatMsgBean;
import com.evrovan.upd.x1.bean.EmotionBean;
import com.evrovan.upd.x1.bean.EmotionPackageBean;
import com.evrovan.upd.x1.bean.SessionBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.chat.EmotionManager;
import com.evrovan.upd.x1.chat.NoSupportManager;
import com.evrovan.upd.x1.config.AppConfig;
import com.evrovan.upd.x1.cropimage.CropImageUtils;
import com.evrovan.upd.x1.dataManager.ChatDataManager;
import com.evrovan.upd.x1.database.ChatMessageDao;
import com.evrovan.upd.x1.database.DatabaseInitializer;
import com.evrovan.upd.x1.database.ReadStateDao;
import com.evrovan.upd.x1.music.MusicService;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.ActivityUtils;
import com.evrovan.upd.x1.utils.AudioRecorder;
import com.evrovan.upd.x1.utils.ContentUtils;
import com.evrovan.upd.x1.utils.DateUtils2;
import com.evrovan.upd.x1.utils.DensityUtils;
import com.evrovan.upd.x1.utils.FileUtils;
import com.evrovan.upd.x1.utils.ImageLoader2;
import com.evrovan.upd.x1.utils.InputUtils;
import com.evrovan.upd.x1.utils.LogUtils;
import com.evrovan.upd.x1.utils.NetworkUtils;
import com.evrovan.upd.x1.utils.PopupWindowHelper;
import com.evrovan.upd.x1.utils.StatisticsUtils;
import com.evrovan.upd.x1.utils.StatusBarUtils;
import com.evrovan.upd.x1.utils.UserInfoUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.CustomViewPager;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Acts as its own SensorEventListener, so onSensorChanged can move playback between outputs, and
 * as the click listener for the title bar, image, share and notification views, all handled in one
 * switch in onClick.
 */
public class ChatViewActivity extends BaseActivity implements SensorEventListener, View.OnClickListener {

    View parentLayout;
    static final String TAG = ChatViewActivity.class.getSimpleName();

    /**
     * Static, so it is shared by every instance of this screen in the process. Once the user
     * closes the push tip, or returns from the push settings screen with a result, the tip stays
     * off for later chats until the process ends.
     */
    private static boolean pushTipEnabled = true;

    ToggleButton toggleKeyboardVoice;
    ToggleButton toggleExpression;
    EditText inputEditText;

    /**
     * 表情滑动面板
     */
    LinearLayout expressionPanel;
    /**
     * 表情根页面
     */
    private CustomViewPager expressionPager;

    private ImageView avatarView;

    RelativeLayout noSupportLayout;
    private TextView noSupportText;

    private ImageView speakerIcon;//听筒扬声器切换icon
    private ImageView earphoneIcon;//耳机icon
    //chat body
    PullLoadListView chatListView;
    TextView emptyText;
    ChatAdapter chatAdapter;
    /**
     * Resend callbacks the adapter calls for failed messages. Each one routes back to the matching
     * send method here, so a resend builds its packet the same way as a first send.
     */
    private ChatAdapter.ChatListener chatListener;

    /**
     * Used by onTouchEvent for hit tests and background changes. setupInputViews and
     * toggleShareMode can point it at familyRecordButton, so it does not always refer to
     * R.id.btn_rcd.
     */
    TextView recordButton;
    //chat input

    private RelativeLayout familyRecordLayout;
    private TextView familyRecordButton;
    private RelativeLayout recordLayout;
    private RelativeLayout shareLayout;
    private TextView shareText;

    private TextView pushNotifyText;

    private ImageView titleRightIcon;
    private ImageView closeNotifyIcon;

    /**
     * Set by musicConnection when the service connects, and cleared on disconnect and in
     * onDestroy, so it is null until the bind completes.
     */
    MusicService.MusicBinder musicBinder;
    private MyReceiver chatReceiver;
    private SystemReceiver systemReceiver;
    String voiceFileName;
    String photoPath;
    /**
     * Set just before the camera is launched and read back in onActivityResult for request 4098.
     * Because it is static, the value lives as long as the process, not just this instance.
     */
    static String photoFileName;
    private ImageLoader imageLoader;

    /**
     * Milliseconds. On release, recordStartTime is overwritten with voiceRecorder.startTime, so
     * the duration check and the file name both use the recorder's own start time.
     */
    long recordStartTime, recordEndTime;
    /**
     * The list handed to ChatAdapter. It is cleared and refilled in place on a full resume and
     * after request 4099, and the receivers, send paths and ACK checks change its items and then
     * notify the adapter.
     */
    List<ChatMsgBean> messages = new ArrayList<ChatMsgBean>();
    LinearLayout tooShortHint, tooLongHint, recordingHint, recordLoadingHint;
    TextView countdownText;

    /**
     * 录音时的音量图标
     */
    ImageView volumeIcon;
    /**
     * 取消发送
     */
    private TextView cancelSendText;
    private LinearLayout recordViewLayout;
    /**
     * 表情页数据
     */
    private ExpressionPagerAdapter expressionAdapter;
    boolean unusedFlag;
    int unusedIndex = 0, unusedCount;
    String unusedString;
    List<View> emotionViews;
    private EmotionPackageBean emotionPackage;
    /**
     * 表情信息按照每页8个显示
     */
    private List<List<EmotionBean>> emotionPages;
    /**
     * 1 means text keyboard mode and 0 means voice mode. It is read per chat in initData, changed
     * by the two toggles, and saved per chat in exitChat.
     */
    int voiceInputMode = 0;
    /**
     * Taken from the "Session" intent extra or built in initData. Its chat_id and type choose
     * which messages load and which address outgoing packets carry.
     */
    SessionBean session;
    /**
     * 切换表情
     */
    private LinearLayout emotionNavLayout;
    /**
     * 提示window
     */
    PopupWindowHelper popupWindowHelper;

    private Vibrator vibrator;
    /**
     * Passed to vibrate with repeat -1: wait 100 ms, vibrate 400 ms, once.
     */
    private long[] vibratePattern = {100L, 400L};
    /**
     * Member record for session.chat_id, or null when none exists. onResume reads it again, and it
     * decides the leave and unbind tips and the input length limits.
     */
    private UserInfo.Member currentMember;
    DatabaseInitializer chatDatabase;

    /**
     * recordTimer and recordTimerTask are created by startTimer and nulled by stopTimer; a
     * cancelled Timer cannot schedule again, so a new one is made for each recording.
     */
    private Timer recordTimer;
    private TimerTask recordTimerTask;
    /**
     * Created in initData on the main thread. RecordTimerTask runs on the Timer's own thread and
     * uses this handler to post its view changes back to the main thread.
     */
    private Handler uiHandler = null;
    private AudioManager audioManager;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private String chatTitle;
    private int resumeCount;
    /**
     * Defaults to 1 and is copied from session.authorized. A value of 0 shows the mask, disables
     * input on resume and adds a notice; onClick and onTouchEvent require 1 for sharing and
     * single-chat recording.
     */
    private int authorizedState = 1;
    private LinearLayout enableLayout;
    /**
     * 语音音量框提示背景
     */
    private LinearLayout voiceVolumeLayout;
    /**
     * Binding connection for MusicService. It only stores or clears the binder; nothing in this
     * class calls the binder.
     */
    private ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicBinder = (MusicService.MusicBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBinder = null;
        }
    };
    private ImageView imageButton;
    /**
     * 推送引导
     */
    private RelativeLayout pushNotifyLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews must look up the views before initData configures
        // chatListView and setupInputViews attaches listeners to the inputs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        ActivityUtils.init(this);

        initViews();

        initData();
        setupInputViews();

        // The music service is bound here and unbound in onDestroy.
        bindMusicService();

        // 广播接受者接受连接状态的更改
        registerReceivers();
        // onResume checks this flag before posting an extra adapter refresh after layout.
        initialized = true;
    }

    /**
     * BIND_AUTO_CREATE creates MusicService if it is not running, and keeps it alive while this
     * binding exists.
     */
    private void bindMusicService() {
        Intent i = new Intent(this, MusicService.class);
        bindService(i, musicConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 初始化相关视图
     */
    public void initViews() {
        // Only looks up views and wires the recorder. The title, input modes and listeners are set
        // later in setupInputViews, once initData has loaded the session.
        parentLayout = findViewById(R.id.layout_parent);
        // 最右侧的图片按钮 (个人信息)
        titleRightIcon = (ImageView) findViewById(R.id.activity_base_title_right_iv);

        noSupportLayout = (RelativeLayout) findViewById(R.id.layout_no_support);
        noSupportText = (TextView) findViewById(R.id.tv_no_support);

        speakerIcon = (ImageView) findViewById(R.id.iv_icon);
        earphoneIcon = (ImageView) findViewById(R.id.earphone);

        // 整个的Listview
        chatListView = (PullLoadListView) findViewById(R.id.listview);
        // Pull-to-refresh and load-more are both off, because onResume loads the whole history
        // from ChatMessageDao in one call.
        chatListView.setPullRefreshEnable(false);
        chatListView.setPullLoadEnable(false);
        setupScrollListener();

        //在chatListView中显示的无数据提示
        emptyText = (TextView) findViewById(R.id.nochatdatas);
        // 群聊 按住说话 的View
        familyRecordLayout = (RelativeLayout) findViewById(R.id.btnlayout0);
        familyRecordButton = (TextView) findViewById(R.id.btn_rcd0);
        //文本输入 或者按住说话的地方  可输入表情和语音切换
        recordLayout = (RelativeLayout) findViewById(R.id.btnlayout);
        // 语音输入输入模式和文本输入模式的切换
        toggleKeyboardVoice = (ToggleButton) findViewById(R.id.tb_change_keyboard_voice);
        // 按住说话 (语音输入模式)
        recordButton = (TextView) findViewById(R.id.btn_rcd);
        // 文字输入模式
        inputEditText = (EditText) findViewById(R.id.et_text);
        // 表情输入切换
        toggleExpression = (ToggleButton) findViewById(R.id.tb_expression);
        // 图片输入按钮
        imageButton = (ImageView) findViewById(R.id.iv_image);

        //分享 布局
        shareLayout = (RelativeLayout) findViewById(R.id.layout_btn_share);
        //分享方式的TextView
        shareText = (TextView) findViewById(R.id.btn_share);
        // 无权限时显示的遮罩
        enableLayout = (LinearLayout) findViewById(R.id.rl_enable);

        // The whole press, move and release gesture on the record button goes to the activity's
        // onTouchEvent, whose result decides whether the view consumes it. The listener stays on
        // the view found here even when the recordButton field is later pointed elsewhere.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEvent(event);
            }
        });

        // 表情面板
        expressionPanel = (LinearLayout) findViewById(R.id.layout_panel_expression);

        expressionPager = (CustomViewPager) findViewById(R.id.pager_expression);

        // 表情页面指示器
        emotionNavLayout = (LinearLayout) findViewById(R.id.layout_emotion_nav);

        //  推送引导
        pushNotifyLayout = (RelativeLayout) findViewById(R.id.layout_push_notify);
        pushNotifyText = (TextView) findViewById(R.id.tv_push_notify);
        // 关闭推送引导
        closeNotifyIcon = (ImageView) findViewById(R.id.iv_close_notify);
        // 录音时的音量动画背景
        voiceVolumeLayout = (LinearLayout) findViewById(R.id.voice_volume);
        // Kept hidden here; onResume gives it to the adapter via setVolumeLayout, and onTouchEvent
        // hides it again at the start of each touch.
        voiceVolumeLayout.setVisibility(View.GONE);
        // 录音时的音量动画
        volumeIcon = (ImageView) findViewById(R.id.volume);

        recordPopup = findViewById(R.id.rcChat_popup);
        recordViewLayout = (LinearLayout) findViewById(R.id.viewlayout);

        recordingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        recordLoadingHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        tooShortHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        tooLongHint = (LinearLayout) findViewById(R.id.voice_rcd_hint_toolong);
        tooLongView = (LinearLayout) findViewById(R.id.voice_rcd_hint_toolongview);

        // 录音 {录音倒计时  取消发送}
        countdownText = (TextView) findViewById(R.id.countdown);
        cancelSendText = (TextView) findViewById(R.id.cancelsend);

        voiceRecorder = AudioRecorder.getInstance();
        // The recorder is a shared instance, so this listener and its startTime, endTime and
        // recordReady fields are read throughout the recording flow.
        voiceRecorder.setListener(new AudioRecorder.Listener() {
            @Override
            public void onError(int what, int extra) {

            }

            @Override
            public void onInfo(int what, int extra) {
                // Only info code 801 is handled, and every onError is ignored. After 500 ms it
                // runs the same steps as timeoutRunnable: state -1, too-long hint shown, then a
                // delayed stop and cleanup.
                if (what == 801) {
                    // 录制超时
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recordState = -1;
                            tooLongHint.setVisibility(View.VISIBLE);
                            stopRecordingDelayed();
                        }
                    }, 500);
                }
            }
        });

        StatusBarUtils.applyTo(this, avatarView);
    }

    /**
     * 初始化相关数据
     */
    public void initData() {
        // Default title, used only when no session extra is given.
        chatTitle = "聊天";
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        session = (SessionBean) getIntent().getSerializableExtra("Session");
        // With no "Session" extra, the screen falls back to the user's group chat with type 1.
        // Otherwise the title prefers role_name over name, so role_name "" and name "Mom" give the
        // title "Mom".
        if (session == null) {
            session = new SessionBean();
            session.chat_id = userSession.getGroupChatId();
            session.type = 1;
        } else {
            chatTitle = Utils.isEmpty(session.role_name) ? session.name : session.role_name;
            authorizedState = session.authorized;
        }
        // 从数据库中获取当前会话对应的成员
        currentMember = UserInfoUtils.getMember(session.chat_id);
        // 读取上次的消息模式
        voiceInputMode = userSession.getInputMode(session.chat_id);

        LogUtils.debug(TAG, "authorized==" + authorizedState);

        imageLoader = ImageLoader.getInstance();
        chatDatabase = DatabaseInitializer.getInstance();
        uiHandler = new Handler();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Requests the default sensor of type 8. onSensorChanged compares its reading with that
        // sensor's getMaximumRange().
        proximitySensor = sensorManager.getDefaultSensor(8);

        // Clears the shared incoming queue, so the chatnums handler in MyReceiver only appends
        // messages that arrive after this screen opened.
        AppConfig.pendingMessages.clear();
        chatListView.setCacheColorHint(0);// 滑动的过程中使背景颜色为透明色。解决拖动背景为黑色
        chatListView.setSelector(R.color.transparent); // 去掉 Listview 的 item 点击的选中效果的背景图形
        // Each resume callback passes the adapter's bean straight back to the send method for its
        // kind. Images also pass the row position, so progress updates reach that row.
        chatListener = new ChatAdapter.ChatListener() {
            @Override
            public void resendVoice(ChatMsgBean messageBean) {
                sendVoiceMessage(messageBean);
            }

            @Override
            public void resendText(ChatMsgBean messageBean) {
                sendTextMessage(messageBean);
            }

            @Override
            public void resendImage(ChatMsgBean messageBean, int position) {
                sendLocalImage(messageBean, position);
            }
        };
        popupWindowHelper = new PopupWindowHelper();
    }

    /**
     * 初始化表情
     */
    @SuppressLint("InflateParams")
    private void loadEmotionPanel() {
        // Old dots are removed first, so calling this on every resume does not pile up indicators.
        emotionNavLayout.removeAllViews();
        LayoutInflater mLayoutInflater = LayoutInflater.from(this);
        double dotLength = 0.0;

        if (emotionPages == null) {
            emotionPages = new ArrayList<List<EmotionBean>>();
        } else {
            emotionPages.clear();
        }

        emotionPackage = EmotionManager.getInstance().getEmotionPackage(this);
        // Returns with the pages and dots already cleared, so a missing package leaves an empty
        // panel and not stale pages.
        if (emotionPackage == null || emotionPackage.emoticons == null) {
            return;
        }

        // 总共分的页数
        dotLength = Math.ceil(emotionPackage.emoticons.size() / (float) 8);

        for (int i = 0; i < dotLength; i++) {
            int start = i * 8;
            // Clamps the last page: with 19 items, i = 2 gives start 16 and end min(24, 19) = 19.
            int end = (i + 1) * 8 > emotionPackage.emoticons.size() ? emotionPackage.emoticons.size() : (i + 1) * 8;
            // subList gives a view backed by emoticons, not a copy, so each page reads the
            // package's own list.
            List<EmotionBean> pagerItems = emotionPackage.emoticons.subList(start, end);//截取子列表
            emotionPages.add(pagerItems);
        }

        if (emotionViews == null) {
            emotionViews = new ArrayList<View>();
        } else {
            emotionViews.clear();
        }
        //存放不同的点
        List<ImageView> dotViews = new ArrayList<ImageView>();
        for (List<EmotionBean> pageEmotions : emotionPages) {
            // 加载的每页的表情总图
            View pagerEmotionLayout = mLayoutInflater.inflate(R.layout.pager_expression, null);
            // Eight fixed slots per page in two rows of four. Only the first pageEmotions.size()
            // of them are made VISIBLE below.
            SimpleDraweeView[] expressionViews = new SimpleDraweeView[]{
                    (SimpleDraweeView) pagerEmotionLayout.findViewById(R.id.iv_emotion_1),
                    (SimpleDraweeView) pagerEmotionLayout.findViewById(R.id.iv_emotion_2),
                    (SimpleDraweeView) pagerEmotionLayout.findViewById(R.id.iv_emotion_3),
                    (SimpleDraweeView) pagerEmotionLayout.findViewById(R.id.iv_emotion_4),
                    (SimpleDraweeView) pagerEmotionLayout.findViewById(R.id.iv_emotion_5),
                    (SimpleDraweeView) pagerEmotionLayout.findViewById(R.id.iv_emotion_6),
                    (SimpleDraweeView) pagerEmotionLayout.findViewById(R.id.iv_emotion_7),
                    (SimpleDraweeView) pagerEmotionLayout.findViewById(R.id.iv_emotion_8)
            };

            List<TextView> textViews = new ArrayList<TextView>();
            textViews.add((TextView) pagerEmotionLayout.findViewById(R.id.desc_emotion_1));
            textViews.add((TextView) pagerEmotionLayout.findViewById(R.id.desc_emotion_2));
            textViews.add((TextView) pagerEmotionLayout.findViewById(R.id.desc_emotion_3));
            textViews.add((TextView) pagerEmotionLayout.findViewById(R.id.desc_emotion_4));
            textViews.add((TextView) pagerEmotionLayout.findViewById(R.id.desc_emotion_5));
            textViews.add((TextView) pagerEmotionLayout.findViewById(R.id.desc_emotion_6));
            textViews.add((TextView) pagerEmotionLayout.findViewById(R.id.desc_emotion_7));
            textViews.add((TextView) pagerEmotionLayout.findViewById(R.id.desc_emotion_8));
            //每个页面上两行四列 8个总图
            for (int r = 0; r < pageEmotions.size(); r++) {
                expressionViews[r].setVisibility(View.VISIBLE);
                expressionViews[r].setAspectRatio(1.0F);
                // Shows static_url when it is set and falls back to url. The click and long-click
                // handlers below make the same choice.
                if (!Utils.isEmpty(pageEmotions.get(r).static_url)) {
                    ImageLoader2.display(expressionViews[r], pageEmotions.get(r).static_url);
                } else {
                    ImageLoader2.display(expressionViews[r], pageEmotions.get(r).url);
                }
                textViews.get(r).setVisibility(View.VISIBLE);
                textViews.get(r).setText(pageEmotions.get(r).tag);
            }
            emotionViews.add(pagerEmotionLayout);
            //动图设置点击事件 表情 点击发送事件
            for (int i = 0; i < 8; i++) {
                if (expressionViews[i].getVisibility() == View.VISIBLE) {
                    // Copied into finals so that each slot's listeners keep their own emoticon,
                    // view and index.
                    final EmotionBean emotion = pageEmotions.get(i);
                    final SimpleDraweeView emotionView = expressionViews[i];
                    final int index = i;
                    expressionViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Builds an emoticon message: chattype 8, send flag 0 (pending), and
                            // time stamps from one clock reading. It is stored and shown through
                            // addLocalMessage before sendEmotionMessage posts it, so the row
                            // appears even if sending throws.
                            ChatMsgBean message = new ChatMsgBean();
                            long currentTimeMillis = System.currentTimeMillis();
                            message.setIcon(AppConfig.userInfo.userIcon);
                            // The id is "<userid>_<millis>", for example "42_5000". The ACK
                            // handler in MyReceiver and saveAndSend match messages by this id.
                            message.setId(getLocalString("userid", "") + "_" + currentTimeMillis);
                            message.setUserid(getLocalString("userid", ""));
                            message.setLoginuserid(getLocalString("userid", ""));
                            message.setChattype(8);// 表情类型
                            message.setInsertstamp(currentTimeMillis);
                            message.setServicestamp(currentTimeMillis);
                            message.setChatsendflag(0);
                            message.setName(AppConfig.userInfo.userName);
                            message.setMsgType(false);
                            if (!Utils.isEmpty(emotion.static_url)) {
                                message.setUrl(emotion.static_url);
                            } else {
                                message.setUrl(emotion.url);
                            }
                            message.setEmotion_id(emotion.id);
                            message.setFamilyid(getLocalString("familyid", ""));
                            message.setChatStyle(session.type);
                            message.setToId(session.chat_id);
                            addLocalMessage(message);
                            sendEmotionMessage(message);
                        }
                    });
                    // 长按时显示大图 显示在表情上方
                    expressionViews[i].setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View arg0) {
                            if (!Utils.isEmpty(emotion.static_url)) {
                                showEmotionPopup(emotionView, index, emotion.static_url);
                            } else {
                                showEmotionPopup(emotionView, index, emotion.url);
                            }
                            return true;
                        }
                    });
                    // Returns false so click and long click still get the event. It only dismisses
                    // the preview when the finger lifts or the gesture is cancelled.
                    expressionViews[i].setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_CANCEL
                                    || event.getAction() == MotionEvent.ACTION_UP) {
                                // 首先隐藏动态表情
                                popupWindowHelper.dismiss();
                            }
                            return false;
                        }
                    });
                }
            }
            //页码显示
            ImageView imageView = new ImageView(ChatViewActivity.this);
            imageView.setImageResource(R.drawable.selector_point_gray);

            //设置每页页码显示的间隔
            imageView.setPadding(5, 0, 5, 0);
            emotionNavLayout.addView(imageView);//添加到导航

            dotViews.add(imageView);
        }

        // The adapter is created once, around emotionViews. Later calls refill that same list and
        // only notify the adapter.
        if (expressionAdapter == null) {
            // 创建viewpager的Adapter 并将上面加载的两行四列的表情加载到ViewPager中
            expressionAdapter = new ExpressionPagerAdapter(emotionViews);
            expressionPager.setAdapter(expressionAdapter);
        } else {
            expressionAdapter.notifyDataSetChanged();
        }

        // The first page starts selected: dot 0 enabled, all others disabled.
        for (int i = 0; i < dotViews.size(); i++) {
            if (i != 0) {
                dotViews.get(i).setEnabled(false);
            } else {
                dotViews.get(i).setEnabled(true);
            }
        }
        // ViewPager的滑动监听设置
        expressionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // Enables only the dot at the selected index. For example, page 2 of 3 leaves dots 0
            // and 2 disabled.
            public void onPageSelected(int arg0) {
                for (int i = 0; i < dotViews.size(); i++) {
                    if (arg0 == i) {
                        dotViews.get(i).setEnabled(true);
                    } else {
                        dotViews.get(i).setEnabled(false);
                    }
                }
            }
        });
        // 为表情页面设置OnTouch事件
        expressionPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL
                        || event.getAction() == MotionEvent.ACTION_UP) {
                    // 首先先隐藏动态表情
                    popupWindowHelper.dismiss();
                }
                return false;
            }
        });
    }

    /**
     * 显示表情大图
     */
    private void showEmotionPopup(View view, int position, String url) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.chat_gif_popview, null);
        ImageView popViewBg = (ImageView) contentView.findViewById(R.id.iv_bg);
        SimpleDraweeView popImageView = (SimpleDraweeView) contentView.findViewById(R.id.iv_gif);

        ImageLoader2.display(popImageView, url);
        //首尾两列使用不同的气泡和偏移，避免弹窗超出屏幕
        if (position == 0 || position == 4) {
            popViewBg.setImageResource(R.drawable.bubble_l);
            popupWindowHelper.setContentView(contentView);
            popupWindowHelper.showAt(view, -DensityUtils.dpToPx(10.0F), 0);
        } else if (position == 3 || position == 7) {
            popViewBg.setImageResource(R.drawable.bubble_r);
            popupWindowHelper.setContentView(contentView);
            popupWindowHelper.showAt(view, -DensityUtils.dpToPx(76.0F), 0);
        } else {
            popViewBg.setImageResource(R.drawable.bubble_m);
            popupWindowHelper.setContentView(contentView);
            popupWindowHelper.showAt(view, -DensityUtils.dpToPx(46.0F), 0);
        }
    }

    /**
     * Sets the title, chooses between the family record bar and the normal input bar, then wires
     * the editor, the text watcher, both toggles and keyboard-height detection, and finally sets
     * the image button's visibility. When the family bar is shown, recordButton is pointed at
     * familyRecordButton so onTouchEvent measures the visible button.
     */
    private void setupInputViews() {
        setTitleLeftIv(R.drawable.btn_left, this);
        setChatTitle(chatTitle);

        // Family and custom group chats get the people icon and may use the family record bar;
        // every other type gets the single-person icon and the normal bar.
        if (session.type == AppConfig.ChatType.FAMILYCHAT.getCode()
                || session.type == AppConfig.ChatType.CUSTOMGROUPCHAT.getCode()) {
            setTitleRightIv(R.drawable.selector_btn_people, this);
            if (UserInfoUtils.isFamilyEnabled()) {
                familyRecordLayout.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.GONE);
                recordButton = familyRecordButton;
            } else {
                familyRecordLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.VISIBLE);
            }
        } else {
            familyRecordLayout.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);
            setTitleRightIv(R.drawable.selector_btn_people_one, this);
        }
        inputEditText.requestFocus();
        inputEditText.setFocusable(true);

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only on a non-null ACTION_DOWN key event, so an IME action that arrives
                // without a KeyEvent sends nothing. The text is trimmed, then sent as chattype 0,
                // or rejected with a toast.
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String textMessage = v.getText() + "";
                    textMessage = textMessage.trim();
                    // hasIllegalChar rejects surrogate chars, so any emoji (stored as a surrogate
                    // pair in a Java string) leads to the "no emoji" toast. Whitespace-only input
                    // trims to empty and gets the empty-message toast.
                    if (!Utils.isEmpty(textMessage) && !hasIllegalChar(textMessage)) {
                        ChatMsgBean message = new ChatMsgBean();
                        long currentTimeMillis = System.currentTimeMillis();
                        message.setIcon(AppConfig.userInfo.userIcon);
                        message.setId(getLocalString("userid", "") + "_" + currentTimeMillis);
                        message.setUserid(getLocalString("userid", ""));
                        message.setLoginuserid(getLocalString("userid", ""));
                        message.setChattype(0);
                        message.setInsertstamp(currentTimeMillis);
                        message.setServicestamp(currentTimeMillis);
                        message.setChatsendflag(0);
                        message.setName(AppConfig.userInfo.userName);
                        message.setMsgType(false);
                        message.setContent(textMessage);
                        message.setServicestamp(currentTimeMillis);
                        message.setFamilyid(getLocalString("familyid", ""));
                        message.setChatStyle(session.type);
                        message.setToId(session.chat_id);
                        addLocalMessage(message);
                        sendTextMessage(message);
                    } else if (hasIllegalChar(textMessage)) {
                        InputUtils.showToast("暂时不支持 emoji");
                    } else {
                        InputUtils.showToast("不能发送空消息");
                    }
                    // The field is cleared in every branch, including rejected input.
                    v.setText("");
                    v.requestLayout();
                }
                return false;
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns. The real cap comes from the LengthFilter set in
                // applyInputLengthFilter, which uses the same limits.
                checkInputLength(s);
            }
        });
        // 首先初始化EditText
        if (voiceInputMode == 1) {
            // 文字输入模式
            toggleKeyboardVoice.setChecked(true);
            recordButton.setVisibility(View.GONE);
            inputEditText.setVisibility(View.VISIBLE);
            inputEditText.requestFocus();

            if (!Utils.isEmpty(userSession.getDraftText(session.chat_id))) {
                inputEditText.setText(userSession.getDraftText(session.chat_id));
            }
            expressionPanel.setVisibility(View.GONE);
        }

        // Add listener
        toggleKeyboardVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 文字输入模式
                    voiceInputMode = 1;
                    // If toggleExpression was checked, this runs its listener first, using the tag
                    // that listener left. The tag is forced to "1" right after, either way.
                    toggleExpression.setChecked(false);
                    toggleExpression.setTag("1");
                    recordButton.setVisibility(View.GONE);
                    inputEditText.setVisibility(View.VISIBLE);
                    inputEditText.requestFocus();
                    toggleKeyboard();
                    expressionPanel.setVisibility(View.GONE);
                } else {
                    // 语音输入模式
                    voiceInputMode = 0;
                    toggleExpression.setChecked(false);
                    toggleExpression.setTag("1");
                    hideKeyboard();
                    recordButton.setVisibility(View.VISIBLE);
                    inputEditText.setVisibility(View.GONE);
                    expressionPanel.setVisibility(View.GONE);
                }
            }
        });

        //表情模式 有键盘时
        toggleExpression.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Set before the branch, so leaving while the panel is open saves voice mode
                    // for this chat.
                    voiceInputMode = 0;
                    if ("1".equals(toggleExpression.getTag())) {
                        // 弹出表情面板
                        expressionPanel.setVisibility(View.VISIBLE);
                        // 隐藏软键盘
                        hideKeyboard();
                        recordButton.setVisibility(View.GONE);
                        inputEditText.setVisibility(View.VISIBLE);
                    } else {
                        // 弹出软键盘隐藏表情面板
                        inputEditText.requestFocus();
                        toggleKeyboard();
                        expressionPanel.setVisibility(View.GONE);
                    }
                    // 更新表情面板状态
                    toggleExpression.setTag("0");
                } else {
                    if ("1".equals(toggleExpression.getTag())) {
                        toggleKeyboardVoice.setChecked(true);
                        toggleExpression.setTag("0");
                    } else {
                        toggleExpression.setTag("1");
                        inputEditText.requestFocus();
                        toggleKeyboard();
                        expressionPanel.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 隐藏键盘
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(rect);
                if ((parentLayout.getRootView().getHeight() - (rect.bottom - rect.top)) <= 100
                        && toggleExpression.isChecked()) {
                    toggleExpression.setChecked(false);
                }
            }
        });

        // The image button is hidden when images are blocked for this chat, or for type 1 chats
        // with no bound device.
        if (UserInfoUtils.isImageBlocked(session.chat_id)) {
            imageButton.setVisibility(View.GONE);
        } else {
            if (session.type == 1 && !UserInfoUtils.hasBoundDevice()) {
                imageButton.setVisibility(View.GONE);
            } else {
                imageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * @param string text to check
     * @return true if the text contains a character that is not valid in XML
     */
    public static boolean hasIllegalChar(String string) {
        boolean illegal = false;
        int strLength = string.length();
        for (int offset = 0; offset < strLength; offset++) {
            if (!isValidChar(string.charAt(offset))) {
                illegal = true;
                break;
            }
        }
        return illegal;
    }

    /**
     * @param c character to check
     * @return false for \ufffe, \uffff, surrogates and most control characters
     */
    private static boolean isValidChar(char c) {
        LogUtils.debug(ChatViewActivity.TAG, "codePoint===" + c);
        return c == '\0' ||
                c == '\t' ||
                c == '\n' ||
                c == '\r' ||
                (c >= ' ' && c <= '\ud7ff') ||
                (c >= '\ue000' && c <= '\ufffd') ||
                (c >= 65536 && c <= 1114111);
    }

    /**
     * Only toggles the mask and the two mode toggles. onResume separately disables the record
     * buttons, the text field and the image button for the same state.
     */
    private void refreshPermissionState() {
        if (authorizedState == 0) {
            enableLayout.setVisibility(View.VISIBLE);
            //family和single的所有按钮均不可按
            enableLayout.setEnabled(false);
            toggleKeyboardVoice.setEnabled(false);
            toggleExpression.setEnabled(false);
        } else {
            toggleKeyboardVoice.setEnabled(true);
            enableLayout.setVisibility(View.GONE);
            toggleExpression.setEnabled(true);
        }
    }

    /**
     * Throttled per key, built by concatenating type and chat id: type 2 with chat id "55" gives
     * "255". The banner shows only once the current time passes the manager's next-show time; the
     * key is then recorded, and the banner hides after 5 s. The push tip is hidden first, so the
     * two banners never overlap.
     */
    private void showNoSupportTip(ChatMsgBean chat) {
        long nextShowTime = NoSupportManager.getInstance().getNextTime(session.type + session.chat_id);
        LogUtils.debug("showNoSupportLayout", System.currentTimeMillis() + " / " + nextShowTime);
        if (System.currentTimeMillis() > nextShowTime) {
            pushNotifyLayout.setVisibility(View.GONE);
            noSupportLayout.setVisibility(View.VISIBLE);
            noSupportText.setText(chat.getContent());
            NoSupportManager.getInstance().add(session.type + session.chat_id);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    noSupportLayout.setVisibility(View.GONE);
                }
            }, 5000);
        }
    }

    /**
     * The same banner without throttling. onSensorChanged uses it to announce output switches.
     */
    public void showNoSupportText(String content) {
        pushNotifyLayout.setVisibility(View.GONE);
        noSupportLayout.setVisibility(View.VISIBLE);
        noSupportText.setText(content);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                noSupportLayout.setVisibility(View.GONE);
            }
        }, 5000);
    }

    /**
     * Needs a focused view to get a window token; it does nothing when nothing has focus.
     */
    final void hideKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * toggleSoftInput shows the keyboard when it is hidden and hides it when shown, so callers
     * rely on it being hidden beforehand. It runs only when the input method manager reports
     * active.
     */
    final void toggleKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 广播接受者接受连接状态
    private void registerReceivers() {
        chatReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.tcp.action.ACK");
        intentFilter.addAction("com.evrovan.x1.tcp.action.connected");
        intentFilter.addAction("com.evrovan.x1.tcp.action.connecting");
        intentFilter.addAction("com.evrovan.x1.tcp.action.disconnect");
        intentFilter.addAction("com.evrovan.x1.tcp.action.chatnums");
        intentFilter.addAction("com.evrovan.x1.tcp.action.notice.contentNotSupport");
        intentFilter.addAction("com.evrovan.x1.tcp.action.sessionrefresh");
        intentFilter.addAction("com.evrovan.upd.x1.chat.upload");

        LocalBroadcastManager.getInstance(this).registerReceiver(chatReceiver, intentFilter);

        systemReceiver = new SystemReceiver();
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        systemFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(systemReceiver, systemFilter);
    }

    boolean initialized = false;

    /**
     * A full resume reloads history, adds state notices, locks inputs when needed, sets the length
     * filter, empty text and adapter, and rebuilds the emoticon panel. It is skipped in edit mode,
     * and once after result 4100.
     */
    @Override
    public void onResume() {
        super.onResume();

        // When skipped, the list and adapter keep their current items, and the sensor listener
        // that onPause removed is not registered again.
        if (!editMode && !refreshOnResume) {
            sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);

            StatisticsUtils.onPageStart("talking");

            // A zero or negative free size from Utils only produces a toast; loading continues.
            if (Utils.getAvailableSize() <= 0) {
                Toast.makeText(this, "SDCard已满", Toast.LENGTH_LONG).show();
            }
            // Opening the chat resets the stored unread count to zero.
            userSession.setUnreadCount(0);
            showPushTipIfNeeded();
            if (messages != null) {
                messages.clear();
            } else {
                messages = new ArrayList<ChatMsgBean>();
            }

            // History is read per chat id, chat type and current user, then copied into the
            // existing list so the adapter's reference stays valid.
            List<ChatMsgBean> result = ChatMessageDao.getInstance().getMessages(session.chat_id, session.type.intValue(), userSession.getUserId());
            if (result != null) {
                messages.addAll(result);
            }

            // Runs before the notices below. The member is read again because binding or
            // membership may have changed while the screen was away.
            refreshPermissionState();
            currentMember = UserInfoUtils.getMember(session.chat_id);
            // The unbound tip is added on every full resume, since messages are reloaded above.
            if (session.type == 2
                    && currentMember != null && currentMember.role_type == 1) {
                if (!currentMember.binded.equals("1")) {
                    ChatMsgBean tip = new ChatMsgBean();
                    tip.setNotice_type("contentNotSupport");
                    tip.setContent("糖猫已解除绑定，无法与宝贝互动");
                    tip.setChattype(3);
                    tip.setServicestamp(System.currentTimeMillis());
                    messages.add(tip);
                    toggleKeyboardVoice.setEnabled(false);
                    toggleExpression.setEnabled(false);
                    recordButton.setEnabled(false);
                    familyRecordButton.setEnabled(false);
                    inputEditText.setEnabled(false);
                    imageButton.setEnabled(false);
                    enableLayout.setVisibility(View.VISIBLE);
                    enableLayout.setEnabled(false);
                }
            }
            // Type 1 chats with zero contacts get the same lock as an unbound device, but no
            // notice row.
            if (session.type == 1 && UserInfoUtils.getContactCount() == 0) {
                toggleKeyboardVoice.setEnabled(false);
                toggleExpression.setEnabled(false);
                recordButton.setEnabled(false);
                familyRecordButton.setEnabled(false);
                inputEditText.setEnabled(false);
                imageButton.setEnabled(false);
                enableLayout.setVisibility(View.VISIBLE);
                enableLayout.setEnabled(false);
            }

            // A type 2 chat whose member record is gone gets a departed-parent notice, and all
            // input is locked.
            if (currentMember == null && session.type == 2) {
                ChatMsgBean tip = new ChatMsgBean();
                tip.setNotice_type("contentNotSupport");
                tip.setContent("此家长已离开家庭");
                tip.setChattype(3);
                tip.setServicestamp(System.currentTimeMillis());
                messages.add(tip);
                toggleKeyboardVoice.setEnabled(false);
                toggleExpression.setEnabled(false);
                recordButton.setEnabled(false);
                familyRecordButton.setEnabled(false);
                inputEditText.setEnabled(false);
                imageButton.setEnabled(false);
                enableLayout.setVisibility(View.VISIBLE);
                enableLayout.setEnabled(false);
            }

            // The notice names the chat by role_name, else name. The mask is already shown by
            // refreshPermissionState, so only the controls are disabled here.
            if (authorizedState == 0) {
                ChatMsgBean tip = new ChatMsgBean();
                tip.setNotice_type("noPermissionForChat");
                tip.setContent((Utils.isEmpty(session.role_name) ? session.name : session.role_name) + "的聊天权限已关闭");
                tip.setChattype(3);
                tip.setServicestamp(System.currentTimeMillis());
                messages.add(tip);
                toggleKeyboardVoice.setEnabled(false);
                toggleExpression.setEnabled(false);
                recordButton.setEnabled(false);
                familyRecordButton.setEnabled(false);
                inputEditText.setEnabled(false);
                imageButton.setEnabled(false);
            }

            // Applied on every full resume, because the member or contact data that sets the limit
            // may have changed.
            applyInputLengthFilter();
            // Notice rows count as messages, so a chat with only a lock notice hides the empty
            // text. The empty text itself is picked by chat kind: baby chat, the user's group
            // chat, or any other member.
            if (messages != null && messages.size() != 0) {
                emptyText.setVisibility(View.GONE);
                //往家庭或者 群组中心发消息才能选择联系人
                if (session.type == AppConfig.ChatType.FAMILYCHAT.getCode() || session.type == AppConfig.ChatType.CUSTOMGROUPCHAT.getCode()) {
                    setTitleRightIv(R.drawable.selector_btn_people, this);
                } else {
                    setTitleRightIv(R.drawable.selector_btn_people_one, this);
                }
            } else {
                emptyText.setVisibility(View.VISIBLE);
                if (UserInfoUtils.isBabyChat(session.chat_id)) {
                    emptyText.setText(R.string.chatnobaby);
                } else if (userSession.getGroupChatId().equals(session.chat_id)) {
                    emptyText.setText(R.string.chatnogroup);
                } else {
                    emptyText.setText(R.string.chatnomember);
                }
                chatListView.setPullLoadEnable(false);
                if (session.type == AppConfig.ChatType.FAMILYCHAT.getCode() || session.type == AppConfig.ChatType.CUSTOMGROUPCHAT.getCode()) {
                    setTitleRightIv(R.drawable.selector_btn_people, this);
                } else {
                    setTitleRightIv(R.drawable.selector_btn_people_one, this);
                }
            }
            //1.首先初始化音量播放的布局  2.然后再加载适配器
            if (chatAdapter == null) {
                chatAdapter = new ChatAdapter(this, this, messages, shareText, chatListView, chatListener);
                chatListView.setAdapter(chatAdapter);
                //绑定音量面板
                chatAdapter.setVolumeLayout(voiceVolumeLayout);
            } else {
                chatAdapter.stopPlaying();
            }
            chatAdapter.notifyDataSetChanged();
            //刷新和加载表情面板
            loadEmotionPanel();
            resumeCount++;
            chatAdapter.setChatId(session.chat_id);
        }

        // Posts one more refresh to run after the next layout pass, even when the reload was
        // skipped.
        if (initialized) {
            chatListView.post(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        // Reset here, so a 4100 result skips only one resume.
        refreshOnResume = false;
    }

    private boolean refreshOnResume = false;

    @Override
    public void onPause() {
        // Marks the chat read before leaving, and stops sensor updates so the output does not
        // switch while the screen is paused.
        ReadStateDao.getInstance().markRead(session.chat_id, session.type.intValue(), userSession.getUserId());
        sensorManager.unregisterListener(this);
        super.onPause();

        StatisticsUtils.onPageEnd("talking");

        // Stops a recording still held when the screen pauses, so the recorder and timer do not
        // keep running.
        stopRecording();

        chatAdapter.stopPlaying();

        recordPopup.setVisibility(View.GONE);
    }

    /**
     * Creates the Timer lazily. It then always cancels the current task and schedules a fresh
     * RecordTimerTask, because a TimerTask that was scheduled once cannot be scheduled again.
     */
    private void startTimer() {
        if (recordTimer == null)
            recordTimer = new Timer();
        if (recordTimerTask == null)
            recordTimerTask = new RecordTimerTask();

        if (recordTimer != null && recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = new RecordTimerTask();
            // The first run comes 1 s after the start, then once per second.
            recordTimer.schedule(recordTimerTask, 1000, 1000);
        }
    }

    /**
     * Cancelling the Timer drops its queued tasks and leaves it unusable, so both fields are
     * nulled and startTimer builds new ones. recordSeconds returns to 0 for the next countdown.
     */
    private void stopTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }

        if (recordTimerTask != null) {
            recordTimerTask.cancel();
            recordTimerTask = null;
        }

        recordSeconds = 0;
    }

    final void clearRecordState() {

    }

    /**
     * The two true flags pause the image loader's work during both scrolling and flinging.
     */
    private void setupScrollListener() {
        //滚动的时候，不加载网络图片
        chatListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    // All UI Interactions handler here
    @Override
    public void onClick(View v) {
        // Handles every click registered with this activity as listener, keyed by view id.
        switch (v.getId()) {

            case R.id.iv_close:
                // 关闭不支持提示
                noSupportLayout.setVisibility(View.GONE);
                break;
            case R.id.activity_base_title_left_iv:
                // 返回
                if (editMode && authorizedState == 1 && enableLayout.getVisibility() == View.GONE) {
                    //有权限才可以分享，并且没有底部提示
                    if (chatAdapter.getSelectedItems().size() > 0) {
                        confirmExitEdit();
                    } else {
                        toggleShareMode();
                    }
                } else {
                    // 退出
                    exitChat();
                }
                break;
            // 这里是查看详情还是选择联系人
            case R.id.activity_base_title_right_iv:
                // Outside edit mode this opens the detail screen for the chat type with request
                // 4099, whose result reloads the list. In edit mode it acts as the confirm button
                // of share mode.
                if (!editMode) {
                    // 跳转到详情页面
                    Intent intent = new Intent();
                    if (session.type == AppConfig.ChatType.FAMILYCHAT.getCode()) {
                        intent.setClass(this, ChatGroupDetailActivity.class);
                    } else if (session.type == AppConfig.ChatType.SINGLECHAT.getCode()) {
                        intent.setClass(this, ChatSingleDetailActivity.class);
                    } else if (session.type == AppConfig.ChatType.CUSTOMGROUPCHAT.getCode()) {
                        intent.setClass(this, ChatGroupCustomActivity.class);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Session", session);
                    intent.putExtras(bundle);
                    this.startActivityForResult(intent, 4099);
                    StatisticsUtils.onEvent("talking", "sessionprofile");
                } else {
                    StatisticsUtils.onEvent("talking", "talkeditshare");
                    // 停止播放音频
                    chatAdapter.stopPlaying();
                    if (editMode && chatAdapter.getSelectedItems().size() > 0) {
                        confirmExitEdit();
                    } else {
                        toggleShareMode();
                    }
                }
                break;
            case R.id.iv_image:
                // && binds tighter than ||, so this reads (family and isBind == 1) or single or
                // custom group. A family chat with isBind 0 gets the notice dialog.
                if (session.type == AppConfig.ChatType.FAMILYCHAT.getCode() && AppConfig.userInfo.isBind == 1 ||
                        session.type == AppConfig.ChatType.SINGLECHAT.getCode() || session.type == AppConfig.ChatType.CUSTOMGROUPCHAT.getCode()) {
                    // 弹出的是 从手机相册选择 或者 拍照
                    showImageDialog();
                } else {
                    showServerUnusedDialog(this, R.string.noteemonovoice);
                }
                break;
            case R.id.btn_share:
                // 分享语音
                if (editMode && chatAdapter.getSelectedItems().size() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(this, ShareVoicePreviewActivity.class);
                    intent.putExtra("choicelist", (Serializable) chatAdapter.getSelectedItems());
                    startActivity(intent);
                }
                break;
            case R.id.layout_push_notify: {
                // 打开设置推送的界面 (设置推送引导按钮)
                StatisticsUtils.onEvent("talking", "talkpushtips");
                Intent intent = new Intent();
                intent.setClass(this, SetPushActivity.class);
                // Request 1; any non-cancelled result hides the tip and turns off the static flag.
                startActivityForResult(intent, 1);
                break;
            }
            case R.id.iv_close_notify:
                pushNotifyLayout.setVisibility(View.GONE);
                // Turns the static flag off, so the tip stays hidden for later chats in this
                // process.
                pushTipEnabled = false;
                break;
            case R.id.layout_no_support:
                noSupportLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 显示＂发送图片＂dialog
     */
    public void showImageDialog() {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.pop_set_portrait);
        window.setGravity(Gravity.CENTER);
        TextView title = (TextView) window.findViewById(R.id.title);
        title.setText("添加图片");
        RelativeLayout layout1 = (RelativeLayout) window.findViewById(R.id.layout1);
        RelativeLayout layout2 = (RelativeLayout) window.findViewById(R.id.layout2);
        // The album picker returns its paths in the "ImageList" extra; onActivityResult sends each
        // as its own image message.
        layout1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 从手机相册选择图片
                Intent intent = new Intent();
                intent.setClass(ChatViewActivity.this, BucketMoreActivity.class);
                ChatViewActivity.this.startActivityForResult(intent, 4097);
                dialog.dismiss();
            }
        });

        layout2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 用相机拍照，照片存到缓存目录
                photoFileName = System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                        FileUtils.getCacheDir(ChatViewActivity.this) + File.separator + photoFileName)));
                ChatViewActivity.this.startActivityForResult(intent, 4098);
                dialog.dismiss();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void confirmExitEdit() {
        AlertDialog deleteDlg = new AlertDialog.Builder(this).create();
        deleteDlg.show();

        Window window = deleteDlg.getWindow();
        deleteDlg.setCanceledOnTouchOutside(false);
        deleteDlg.setCancelable(false);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        content.setText("退出此次编辑？");
        window.setContentView(dialogView);
        TextView confirmButton = (TextView) window.findViewById(R.id.btn_ok);
        confirmButton.setText("退出");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 退出分享的编辑模式
                toggleShareMode();
                deleteDlg.dismiss();
            }
        });
        // 取消操作
        ((TextView) window.findViewById(R.id.btn_cancel)).setText("取消");
        window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                deleteDlg.dismiss();
            }
        });
    }

    /**
     * 切换编辑状态
     */
    public void toggleShareMode() {
        editMode = !editMode;
        if (editMode) {
            recordLayout.setVisibility(View.GONE);
            familyRecordLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
            familyRecordButton.setOnClickListener(this);
            // While in edit mode, recordButton refers to familyRecordButton; leaving edit mode
            // points it back to the visible record button.
            recordButton = familyRecordButton;
            getTitleRightIv().setVisibility(View.INVISIBLE);
            updateTitleBar("分享语音", R.drawable.ic_cancel_btn, R.drawable.next_btn, "#73ae00", editMode, "确定");
        } else {
            shareLayout.setVisibility(View.GONE);
            if (session.type == 1 && UserInfoUtils.isFamilyEnabled()) {
                familyRecordLayout.setVisibility(View.VISIBLE);
                recordLayout.setVisibility(View.GONE);
            } else {
                familyRecordLayout.setVisibility(View.GONE);
                recordLayout.setVisibility(View.VISIBLE);
                // Looked up again because entering edit mode pointed recordButton at
                // familyRecordButton.
                recordButton = (TextView) findViewById(R.id.btn_rcd);
            }
            recordButton.setClickable(false);
            getTitleRightIv().setVisibility(View.VISIBLE);
            // The same icon rule setupInputViews uses: group types get the people icon, everything
            // else the single-person icon.
            int icon = session.type == AppConfig.ChatType.FAMILYCHAT.getCode()
                    || session.type == AppConfig.ChatType.CUSTOMGROUPCHAT.getCode() ? R.drawable.selector_btn_people : R.drawable.selector_btn_people_one;
            updateTitleBar(chatTitle, icon, R.drawable.chat_gray_btn, "#333333", editMode, "按住说话");
        }
    }

    /**
     * Applies the title, the right icon, and the share text's color, label and background, then
     * passes editMode to the adapter. Color.parseColor expects strings like "#73ae00".
     */
    private void updateTitleBar(String chatTitle, int titleRightIv, int shareTextBg,
                                String textColor, boolean editMode, String text) {
        setTitleRightIv(titleRightIv, this);
        setChatTitle(chatTitle);
        shareText.setTextColor(Color.parseColor(textColor));
        shareText.setText(text);
        shareText.setBackgroundResource(shareTextBg);
        chatAdapter.setEditMode(editMode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // 隐藏软键盘或者表情面板
            if (isTouchOutside(inputEditText, ev, true)) {
                hideKeyboard();
            } else {
                // 隐藏表情面板
                expressionPanel.setVisibility(View.GONE);
                toggleExpression.setChecked(false);
            }

            // 隐藏表情面板
            if (!isTouchOutside(chatListView, ev, false)) {
                expressionPanel.setVisibility(View.GONE);
                toggleExpression.setTag("1");
                toggleExpression.setChecked(false);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the release lies strictly outside the view's window rectangle; a
     * point exactly on an edge counts as outside. Returns false for a null view, or when
     * containClass is set and the view is not an EditText. Example: a view at (0, 100) sized
     * 1080x200 gives false for y = 150 and true for y = 300.
     */
    private boolean isTouchOutside(View view, MotionEvent motionEvent, boolean containClass) {
        if (view != null && (!containClass || view instanceof EditText)) {
            int[] l = {0, 0};
            view.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            //点击的位置在view之外
            if (motionEvent.getX() > left && motionEvent.getX() < right && motionEvent.getY() > top
                    && motionEvent.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    // 录音按钮控制
    @Override
    @SuppressLint("ResourceAsColor")
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;
        // Despite its name, offsetX is added to the vertical cancel line.
        int offsetX = 30;//偏移量
        // 向上滑动取消录音所偏移的y坐标值
        //没有编辑模式才能说话
        if (!editMode) {
            voiceVolumeLayout.setVisibility(View.GONE);

            if (!CropImageUtils.isSdCardAvailable()) {
                InputUtils.showWarning("未找到存储卡！");
                return flag;
            }
            if (Utils.getAvailableSize() <= 0) {
                InputUtils.showToast("SDCard已满！");
                return flag;
            }
            //获取按钮位置
            int btnLocation[] = new int[2];
            recordButton.getLocationInWindow(btnLocation);
            int btnTop = btnLocation[1];
            int btnLeft = btnLocation[0];

            //说话面板位置
            int viewLayoutLocation[] = new int[2];
            //主要是录音面板布局
            recordViewLayout.getLocationInWindow(viewLayoutLocation);
            int topY = viewLayoutLocation[1];

            // Reads as (family and isBind == 1) or (single and authorizedState == 1 and a member
            // exists) or custom group.
            if (session.type == AppConfig.ChatType.FAMILYCHAT.getCode() && AppConfig.userInfo.isBind == 1 ||
                    session.type == AppConfig.ChatType.SINGLECHAT.getCode() && authorizedState == 1 &&
                            UserInfoUtils.getMember(session.chat_id) != null ||
                    session.type == AppConfig.ChatType.CUSTOMGROUPCHAT.getCode()) {
                // 可以录音
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LogUtils.debug("#1", "ACTION_DOWN");
                    // Recording starts from any state other than 2. ACTION_UP and both timeout
                    // paths set the state to -1.
                    if (recordState != 2) {
                        LogUtils.debug("ACTION_DOWN",
                                "ACTION_DOWN , flag=1");
                        // 停止正在播放的语音
                        chatAdapter.stopPlaying();

                        // 创建语音目录
                        if (CropImageUtils.isSdCardAvailable()) {
                            // mkdir creates only the last directory of the path, not any missing
                            // parents.
                            File vFile = new File(AppConfig.voiceDir);
                            if (!vFile.exists()) {
                                vFile.mkdir();
                            }
                        }

                        //判断点击现在所在的位置是不是在给的框的区域
                        if (event.getY() > btnTop
                                && event.getY() <= btnTop
                                + recordButton.getHeight()
                                && event.getX() > btnLeft
                                && event.getX() <= btnLeft
                                + recordButton.getWidth()) {
                            recordButton
                                    .setBackgroundResource(R.drawable.chat_gray_btn_pressed);
                            recordPopup.setVisibility(View.VISIBLE);
                            recordLoadingHint.setVisibility(View.VISIBLE);
                            recordingHint.setVisibility(View.GONE);

                            tooShortHint.setVisibility(View.GONE);
                            tooLongHint.setVisibility(View.GONE);

                            mainHandler.postDelayed(new Runnable() {

                                public void run() {
                                    // 显示录音中提示
                                    recordLoadingHint.setVisibility(View.GONE);
                                    recordingHint.setVisibility(View.VISIBLE);
                                }
                            }, 100);

                            // 将标记置为录音模式
                            recordState = 2;
                            recordStartTime = System.currentTimeMillis();
                            startRecord();
                            LogUtils.debug(TAG, "开启录音，flag=2");
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    LogUtils.debug("ACTION_UP", "ACTION_UP");
                    if (recordState == 2) {
                        LogUtils.debug("ACTION_UP",
                                "ACTION_UP , flag = 2");
                        // Stops first, so the file is complete before the cancel or send choice.
                        // The recorder's stop result decides later whether the message is sent.
                        boolean sent = stopRecording();
                        // 向上滑动到某一位置手指弹起，取消发送
                        if (event.getY() <= (topY + recordViewLayout.getHeight() + offsetX)) {
                            recordPopup.setVisibility(View.GONE);
                            recordStartTime = voiceRecorder.startTime;
                            voiceFileName = getLocalString("userid", "") + "_"
                                    + recordStartTime + AppConfig.voiceSuffix;
                            File file = new File(AppConfig.voiceDir
                                    + voiceFileName);
                            if (file.exists()) {
                                file.delete();
                            }
                        } else {// 在按钮上手指弹起
                            LogUtils.debug("ACTION_UP", "flag = 2，在按钮上手指弹起");
                            recordStartTime = voiceRecorder.startTime;
                            voiceFileName = getLocalString("userid", "") + "_"
                                    + voiceRecorder.startTime + AppConfig.voiceSuffix;
                            recordingHint.setVisibility(View.GONE);

                            recordEndTime = System.currentTimeMillis();
                            // Whole seconds, truncated: 1999 ms gives 1 and is sent, while 999 ms
                            // gives 0 and shows the too-short hint.
                            int recordTime = (int) ((recordEndTime - recordStartTime) / 1000);

                            if (voiceRecorder.recordReady && recordTime >= 1) { // 录音不少于1s时发送录音
                                recordPopup.setVisibility(View.GONE);

                                if (sent) {
                                    LogUtils.debug("###", "手指正常弹起后录制完成stop,更新界面并send");
                                    // 生成语音消息
                                    ChatMsgBean chatBean = new ChatMsgBean();
                                    long currentTimeMillis = System.currentTimeMillis();
                                    chatBean.setIcon(AppConfig.userInfo.userIcon);
                                    chatBean.setId(getLocalString("userid", "") + "_" + currentTimeMillis);
                                    chatBean.setDate(DateUtils2.formatTime(recordStartTime));
                                    chatBean.setUserid(getLocalString("userid", ""));
                                    chatBean.setLoginuserid(getLocalString("userid", ""));
                                    chatBean.setChattype(1);
                                    chatBean.setInsertstamp(currentTimeMillis);
                                    chatBean.setServicestamp(recordStartTime);
                                    chatBean.setChatsendflag(0);
                                    chatBean.setName(AppConfig.userInfo.userName);
                                    chatBean.setMsgType(false);
                                    // 录音时长（秒），最长60
                                    chatBean.setTime((recordTime >= 60 ? 60 : recordTime) + "");
                                    chatBean.setLength(recordTime < 60 ? recordTime : 60);
                                    chatBean.setReadflag(true);
                                    chatBean.setContent(AppConfig.voiceDir
                                            + voiceFileName);
                                    chatBean.setServicestamp(recordStartTime);
                                    chatBean.setFamilyid(getLocalString(
                                            "familyid", ""));
                                    chatBean.setChatStyle(session.type);
                                    chatBean.setToId(session.chat_id);
                                    chatDatabase.insertMessage(chatBean);
                                    messages.add(chatBean);

                                    chatAdapter.notifyDataSetChanged();

                                    // 清理录音倒计时等提示
                                    clearRecordState();
                                    emptyText.setVisibility(View.GONE);
                                    // 更新ListView的选中状态
                                    chatListView.setSelection(chatListView.getCount() - 1);
                                    sendVoiceMessage(chatBean);
                                } else {
                                    // Runs when the recorder reported a failed stop.
                                    // discardRecording resets the recorder's times and offers the
                                    // recording guide.
                                    discardRecording();
                                }
                            } else {
                                // 录音时长太短
                                recordFailed = true;
                                File file = new File(AppConfig.voiceDir
                                        + voiceFileName);
                                if (file.exists()) {
                                    file.delete();
                                }
                                recordLoadingHint.setVisibility(View.GONE);
                                recordingHint.setVisibility(View.GONE);
                                tooShortHint.setVisibility(View.VISIBLE);
                                mainHandler.postDelayed(new Runnable() {
                                    public void run() {
                                        tooShortHint
                                                .setVisibility(View.GONE);
                                    }
                                }, 500);
                            }
                        }
                        // Any release from state 2 ends at -1, and the button background goes back
                        // to normal 600 ms later.
                        recordState = -1;
                        mainHandler.postDelayed(new Runnable() {
                            public void run() {
                                recordButton
                                        .setBackgroundResource(R.drawable.chat_gray_btn);
                            }
                        }, 600);
                    } else {
                        // A release while not recording still stops the recorder and hides the
                        // popup. The file named from voiceRecorder.startTime is deleted unless
                        // recordState is 1 or 3, so after a timeout has set -1, that release
                        // deletes the file.
                        stopRecording();
                        recordPopup.setVisibility(View.GONE);
                        recordStartTime = voiceRecorder.startTime;
                        voiceFileName = getLocalString("userid", "") + "_" + recordStartTime + AppConfig.voiceSuffix;
                        File file = new File(AppConfig.voiceDir + voiceFileName);
                        if (file.exists() && recordState != 1 && recordState != 3) {
                            file.delete();
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Above the cancel line the volume icon becomes the cancel icon with tag
                    // "cancel"; below it the icon returns to the first volume level with tag
                    // "recording".
                    if (event.getY() <= (topY
                            + recordViewLayout.getHeight() + offsetX)) {
                        volumeIcon
                                .setImageResource(R.drawable.ic_tips_cancel);
                        volumeIcon.setTag("cancel");
                        cancelSendText.setText("松开手指，取消发送");
                    } else {
                        volumeIcon
                                .setImageResource(R.drawable.ic_tips_volume1);
                        volumeIcon.setTag("recording");
                        cancelSendText.setText("手指上滑，取消发送");
                    }
                }
            } else {
                // 从家庭页面点击进入没有绑定设备
                // 不能录音也不能发送消息
                // 在按钮范围内点击时提示
                if (event.getY() > btnTop
                        && event.getY() <= btnTop + recordButton.getHeight()
                        && event.getX() > btnLeft
                        && event.getX() <= btnLeft + recordButton.getWidth()) {
                    if (emoteTipEnabled && session.type == AppConfig.ChatType.FAMILYCHAT.getCode()) {
                        emoteTipEnabled = false;
                        showServerUnusedDialog(this, R.string.noteemonovoice);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        emoteTipEnabled = true;
                    }
                }
            }
        }
        // Returns whatever the base Activity reports for the event; the two storage checks above
        // return false without reaching it.
        flag = super.onTouchEvent(event);
        return flag;
    }

    /**
     * Limits the not-allowed notice to one dialog per press.
     */
    private boolean emoteTipEnabled = true;
    boolean recordFailed = false;
    LinearLayout tooLongView;
    /**
     * 1 at start, 2 while recording, -1 after a release or timeout. The non-recording release path
     * keeps files only while the state is 1 or 3.
     */
    int recordState = 1;
    Handler mainHandler = new Handler();
    /**
     * Gates volumeRunnable, which stops reposting itself once this is false.
     */
    boolean recording = false;
    int recordSeconds = 0;
    /**
     * 录音时底布局
     */
    View recordPopup;
    AudioRecorder voiceRecorder;
    /**
     * Pairs startRecord with stopRecording, so a second start or stop does nothing.
     */
    private boolean recordStarted = false;

    @SuppressLint("InflateParams")
    public void showServerUnusedDialog(Context context, int drawableId) {
        if (context != null) {
            AlertDialog deleteDlg = new AlertDialog.Builder(context).create();
            deleteDlg.show();
            Window window = deleteDlg.getWindow();
            // 设置窗口的内容页面
            window.setContentView((LayoutInflater.from(context)).inflate(R.layout.serverunused, null));

            // 确认操作
            window.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteDlg.dismiss();
                }
            });
        }
    }

    /**
     * 发送录音消息
     */
    private void sendVoiceMessage(ChatMsgBean chatBean) {
        boolean isEncode = Utils.transcodeVoice(chatBean.getServicestamp() + "");
        ChatDataManager.getInstance().updateSession(chatBean, "");
        Utils.log(TAG + "转码结果：" + isEncode);

        recordSeconds = 0;
        JSONObject parseData = new JSONObject();
        try {
            byte voiceBody[] = FileUtils.readBytes(chatBean.getContent());
            if (voiceBody == null) {
                return;
            }
            Utils.log(TAG + "sendVoide() 发送语音文件名=====" + chatBean.getContent()
                    + ",语音文件长度===" + voiceBody.length);
            parseData.put("id", chatBean.getId());
            parseData.put("chat_type", session.type);
            parseData.put("content_type", chatBean.getChattypeForServer());
            // Long.valueOf throws for a non-numeric user or target id; the catch below then only
            // prints it, and nothing is sent.
            parseData.put("from_user_id", Long.valueOf(chatBean.getUserid()));
            parseData.put("to_id", Long.valueOf(chatBean.getToId()));
            // stamp is the send time, while servicestamp on the bean stays the recording start.
            parseData.put("stamp", System.currentTimeMillis());


            JSONObject content = new JSONObject();
            content.put("voice_length", chatBean.getLength());
            parseData.put("content", content);
            // 122 is also the type the ACK handler in MyReceiver matches, which links this packet
            // to its acknowledgement.
            byte[] buffer = Utils.buildPacket(122, parseData, voiceBody);
            Message message = TCPService.handler.obtainMessage();
            message.what = 1;
            message.arg1 = 122;

            message.obj = buffer;
            TCPService.handler.sendMessage(message);

            Utils.log("send chat data----userid:" + userSession.getUserId()
                    + "\n type:" + chatBean.getChattypeForServer()
                    + "\n parsedata:" + parseData.toString());

            scheduleAckCheck(chatBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same header as voice, with content.text and no binary body. It serves both first sends from
     * the editor and resends from the adapter.
     */
    private void sendTextMessage(ChatMsgBean chatBean) {
        JSONObject parseData = new JSONObject();
        try {
            parseData.put("id", chatBean.getId());
            parseData.put("chat_type", session.type);
            parseData.put("content_type", chatBean.getChattypeForServer());
            parseData.put("from_user_id", Long.valueOf(chatBean.getUserid()));
            parseData.put("to_id", Long.valueOf(chatBean.getToId()));
            parseData.put("stamp", System.currentTimeMillis());
            JSONObject content = new JSONObject();
            content.put("text", chatBean.getContent());
            parseData.put("content", content);

            byte[] buffer = Utils.buildPacket(122, parseData, null);

            Message message = TCPService.handler.obtainMessage();
            message.what = 1;
            message.arg1 = 122;
            message.obj = buffer;

            TCPService.handler.sendMessage(message);

            Utils.log("send chat data----userid:" + userSession.getUserId()
                    + "\n type:" + chatBean.getChattypeForServer()
                    + "\n parsedata:" + parseData.toString());
            scheduleAckCheck(chatBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same header, with content.id set to the emoticon id; the image itself is not sent.
     */
    final void sendEmotionMessage(ChatMsgBean chatBean) {
        JSONObject parseData = new JSONObject();
        try {
            parseData.put("id", chatBean.getId());
            parseData.put("chat_type", session.type);
            parseData.put("content_type", chatBean.getChattypeForServer());
            parseData.put("from_user_id", Long.valueOf(chatBean.getUserid()));
            parseData.put("to_id", Long.valueOf(chatBean.getToId()));
            parseData.put("stamp", System.currentTimeMillis());
            JSONObject content = new JSONObject();
            content.put("id", chatBean.getEmotion_id());
            parseData.put("content", content);

            byte[] buffer = Utils.buildPacket(122, parseData, null);

            Message message = TCPService.handler.obtainMessage();
            message.what = 1;
            message.arg1 = 122;
            message.obj = buffer;

            TCPService.handler.sendMessage(message);

            Utils.log("send chat data----userid:" + userSession.getUserId()
                    + "\n type:" + chatBean.getChattypeForServer()
                    + "\n parsedata:" + parseData.toString());

            scheduleAckCheck(chatBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resend path for images. When either the small or the large URL is missing, the row position
     * is stored and saveAndSend runs on a new thread with that position. Otherwise it runs on the
     * calling thread with -1, so no progress update is posted. An ACK check is scheduled in both
     * cases.
     */
    private void sendLocalImage(ChatMsgBean chatBean, int pos) {
        if (Utils.isEmpty(chatBean.getSmall_url()) || Utils.isEmpty(chatBean.getLarge_url())) {
            //重试时大图和小图的地址可能为空，需要重新处理
            chatBean.setPoisition(pos);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    saveAndSend(chatBean, chatBean.getPoisition());
                }
            }).start();
        } else {
            saveAndSend(chatBean, -1);
        }
        // 添加ACK检验
        scheduleAckCheck(chatBean);
    }

    /**
     * Saves the bean, updates the session summary, and replaces the list entry with the same id so
     * the adapter shows the stored copy. It then sends a type 122 packet with content.image_id.
     * Only when pos is not -1 does it post "100%" progress to that row through mainHandler.
     */
    private void saveAndSend(ChatMsgBean chatBean, final int pos) {
        // 写到数据库
        ChatMessageDao.getInstance().saveMessage(chatBean);
        ChatDataManager.getInstance().updateSession(chatBean, session.getMembers());

        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getId().equals(chatBean.getId())) {
                messages.set(i, chatBean);
                break;
            }
        }
        emptyText.setVisibility(View.GONE);

        JSONObject parseData = new JSONObject();
        try {
            parseData.put("id", chatBean.getId());
            parseData.put("chat_type", session.type);
            parseData.put("content_type", chatBean.getChattypeForServer());
            parseData.put("from_user_id", Long.valueOf(chatBean.getUserid()));
            parseData.put("to_id", Long.valueOf(chatBean.getToId()));
            parseData.put("stamp", System.currentTimeMillis());
            JSONObject content = new JSONObject();
            content.put("image_id", chatBean.getImage_id());
            parseData.put("content", content);

            byte[] buffer = Utils.buildPacket(122, parseData, null);

            Message message = TCPService.handler.obtainMessage();
            message.what = 1;
            message.arg1 = 122;
            message.obj = buffer;

            TCPService.handler.sendMessage(message);

            Utils.log("send chat data----userid:" + userSession.getUserId()
                    + "\n type:" + chatBean.getChattypeForServer()
                    + "\n parsedata:" + parseData.toString());

            if (pos != -1) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        chatAdapter.updateProgress(pos, "100%");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送图片消息(发本地图片，需要添加本地消息记录)
     */
    private void sendImageMessage(String imagePath) {
        ChatMsgBean chatBean = new ChatMsgBean();
        long currentTimeMillis = System.currentTimeMillis();
        chatBean.setIcon(AppConfig.userInfo.userIcon);
        chatBean.setId(getLocalString("userid", "") + "_" + currentTimeMillis);
        chatBean.setDate(DateUtils2.formatTime(currentTimeMillis));
        chatBean.setUserid(getLocalString("userid", ""));
        chatBean.setLoginuserid(getLocalString("userid", ""));
        chatBean.setChattype(111);
        chatBean.setInsertstamp(currentTimeMillis);
        chatBean.setServicestamp(currentTimeMillis);
        chatBean.setChatsendflag(0);
        chatBean.setName(AppConfig.userInfo.userName);
        chatBean.setMsgType(false);
        chatBean.setFamilyid(getLocalString("familyid", ""));
        chatBean.setUrl(imagePath);
        chatBean.setImage_progress("0");
        chatBean.setChatStyle(session.type);
        chatBean.setToId(session.chat_id);

        chatBean.setHeight(ImageLoader2.getHeight(imagePath));
        chatBean.setWidth(ImageLoader2.getWidth(imagePath));

        // 本地地址发起消息
        addLocalMessage(chatBean);
        if (NetworkUtils.isNetworkAvailable()) {
            // 显示进度
            chatBean.setPoisition(chatAdapter.getCount() - 1);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    sendChatMessage(chatBean);
                }
            }).start();
        } else {
            sendChatMessage(chatBean);
        }
        // 添加ACK检验
        scheduleAckCheck(chatBean);
    }

    /**
     * Hands the bean itself, not a built packet, to TCPService as what 1000. MyReceiver calls this
     * again once an upload result without "%" arrives.
     */
    public void sendChatMessage(ChatMsgBean chatBean) {
        Message message = TCPService.handler.obtainMessage();
        message.what = 1000;
        message.arg1 = 122;
        message.obj = chatBean;

        TCPService.handler.sendMessage(message);
    }


    /**
     * Local messages are saved and the session summary updated before the message is appended. The
     * adapter is created on demand. The scroll to the last row is posted, so it runs after the
     * adapter has counted the new row.
     */
    private void addMessage(ChatMsgBean message, boolean local) {
        if (local) {
            ChatMessageDao.getInstance().saveMessage(message);
            ChatDataManager.getInstance().updateSession(message, session.getMembers());
        }

        //不断往listView里面添加 发的 和 接收到的 消息
        messages.add(message);
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(this, this, messages, shareText, chatListView, chatListener);
            chatListView.setAdapter(chatAdapter);
        } else {
            chatAdapter.notifyDataSetChanged();
        }

        emptyText.setVisibility(View.GONE);
        chatListView.post(new Runnable() {
            @Override
            public void run() {
                chatListView.setSelection(chatAdapter.getCount() - 1);
            }
        });
    }

    final void addLocalMessage(ChatMsgBean message) {
        addMessage(message, true);
    }

    /**
     * Does nothing while a recording is active. It starts the recorder, begins volume polling
     * after 300 ms, fills in startTime if the recorder left it at 0, and starts the one-second
     * timer.
     */
    private void startRecord() {
        if (!recordStarted) {
            voiceRecorder.start();
            recording = true;
            mainHandler.postDelayed(volumeRunnable, 300);
            if (voiceRecorder.startTime == 0) {
                voiceRecorder.startTime = System.currentTimeMillis();
            }
            startTimer();
            recordStarted = true;
        }
    }

    /**
     * Returns the recorder's stop result, or false when nothing was recording. The volume icon
     * goes back to its first level 50 ms later.
     */
    final boolean stopRecording() {
        if (recordStarted) {
            stopTimer();
            boolean result = voiceRecorder.stop();
            recording = false;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (volumeIcon != null) {
                        volumeIcon.setImageResource(R.drawable.ic_tips_volume1);
                    }
                }
            }, 50);
            recordStarted = false;
            return result;
        }

        return false;
    }


    /**
     * Maps whole units of amplitude/1000 to seven icons, two values per icon. For example,
     * amplitude 5400 gives 5 and the third icon; 12500 gives 12 and the last icon.
     */
    private void updateVolumeIcon(double voice) {
        LogUtils.debug(TAG, "语音分贝：" + (int) voice);
        switch ((int) voice) {
            case 0:
            case 1:
                volumeIcon.setImageResource(R.drawable.ic_tips_volume1);
                break;
            case 2:
            case 3:
                volumeIcon.setImageResource(R.drawable.ic_tips_volume2);
                break;
            case 4:
            case 5:
                volumeIcon.setImageResource(R.drawable.ic_tips_volume3);
                break;
            case 6:
            case 7:
                volumeIcon.setImageResource(R.drawable.ic_tips_volume4);
                break;
            case 8:
            case 9:
                volumeIcon.setImageResource(R.drawable.ic_tips_volume5);
                break;
            case 10:
            case 11:
                volumeIcon.setImageResource(R.drawable.ic_tips_volume6);
                break;
            default:
                volumeIcon.setImageResource(R.drawable.ic_tips_volume7);
                break;
        }
    }


    /**
     * Runs on the Timer's thread once per second. It computes recordSeconds from the recorder's
     * times: 0 before a start, live elapsed seconds while endTime is 0, else the fixed duration.
     * Any view change is posted through uiHandler.
     */
    class RecordTimerTask extends TimerTask {

        @Override
        public void run() {
            if (voiceRecorder.startTime == 0) {
                recordSeconds = 0;
            } else if (voiceRecorder.endTime == 0) {
                recordSeconds = (int) ((System.currentTimeMillis() - voiceRecorder.startTime) / 1000);
            } else {
                recordSeconds = (int) ((voiceRecorder.endTime - voiceRecorder.startTime) / 1000);
            }

            // The countdown shows on seconds 57, 58 and 59 as 3, 2 and 1. Second 60 posts the
            // timeout, and anything past 60 posts a stop of the recorder to the UI thread.
            if (recordSeconds >= 57) {
                if (recordSeconds < 60) {
                    uiHandler.post(countdownRunnable);
                }

                if (recordSeconds == 60) {
                    uiHandler.post(timeoutRunnable);
                } else if (recordSeconds > 60) {
                    LogUtils.debug("stop", "在TimerTask中调用stop");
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
     * Reads recordSeconds when it runs, not when it was posted: posted at second 57 it normally
     * shows "3".
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            recordingHint.setVisibility(View.GONE);
            tooLongView.setVisibility(View.VISIBLE);
            countdownText.setText(60 - recordSeconds + "");
        }
    };

    /**
     * Same steps as the recorder's timeout info callback. State -1 makes the following release
     * take the non-recording path, which deletes the file.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            recordState = -1;
            tooLongHint.setVisibility(View.VISIBLE);
            stopRecordingDelayed();
        }
    };

    /**
     * Polls every 200 ms while recording is true and stops by not reposting itself.
     * getMaxAmplitude()/1000 is integer division before the double conversion, so 5999 becomes
     * 5.0.
     */
    Runnable volumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (voiceRecorder != null && recording) {
                double volume = voiceRecorder.getMaxAmplitude() / 1000;
                updateVolumeIcon(volume);
                mainHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Unregisters both receivers, puts the audio mode back to normal in case the earpiece mode was
     * left on, and unbinds the music service.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatReceiver);
        unregisterReceiver(systemReceiver);

        audioManager.setMode(AudioManager.MODE_NORMAL);
        unbindService(musicConnection);
        musicBinder = null;
    }

    /**
     * Back outside edit mode exits through exitChat and returns true. In edit mode it asks for
     * confirmation or leaves edit mode. Every path, other keys included, skips super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!editMode) {
                return exitChat();
            } else {
                if (chatAdapter.getSelectedItems().size() > 0) {
                    confirmExitEdit();
                } else {
                    toggleShareMode();
                }
            }
        }
        return false;
    }

    /**
     * Clears the incoming queue. A screen opened from a push (the "PUSH" extra) goes to
     * HomeActivity with TabType "timo"; otherwise it flags the session list for refresh and stops
     * playback. The draft (empty when blank) and the input mode are saved per chat before finish,
     * and it always returns true.
     */
    private boolean exitChat() {
        StatisticsUtils.onPageLeave("talking");
        AppConfig.pendingMessages.clear();
        if (getIntent().getBooleanExtra("PUSH", false)) {
            Intent intent = new Intent();
            intent.setClass(this, HomeActivity.class);
            intent.putExtra("TabType", "timo");
            this.startActivity(intent);
        } else {
            AppConfig.sessionRefreshNeeded = true;
            if (chatAdapter != null) chatAdapter.stopPlaying();
        }

        if (!Utils.isEmpty(inputEditText.getText().toString())) {
            userSession.saveDraftText(session.chat_id, inputEditText.getText().toString());
        } else {
            userSession.saveDraftText(session.chat_id, "");
        }
        userSession.saveInputMode(session.chat_id, voiceInputMode);

        finish();
        return true;
    }

    /**
     * Stops recording at once, then 600 ms later hides the popup and every recording hint and
     * resets the button background.
     */
    final void stopRecordingDelayed() {
        mainHandler.postDelayed(new Runnable() {

            public void run() {
                if (chatAdapter != null) {
                    if (voiceVolumeLayout != null) {
                        voiceVolumeLayout.setVisibility(View.GONE);
                    }
                }
                recordPopup.setVisibility(View.GONE);
                recordLoadingHint.setVisibility(View.GONE);
                recordingHint.setVisibility(View.GONE);
                tooShortHint.setVisibility(View.GONE);
                tooLongHint.setVisibility(View.GONE);
                recordButton.setBackgroundResource(R.drawable.chat_gray_btn);
            }
        }, 600);
        this.stopRecording();
    }

    /**
     * 放弃本次录音并显示录音引导
     */
    final void discardRecording() {
        // Zeroing both recorder times makes RecordTimerTask report 0 and lets startRecord set a
        // fresh startTime next time.
        stopTimer();
        voiceRecorder.stop();
        recordStarted = false;
        recording = false;
        voiceRecorder.endTime = voiceRecorder.startTime = 0;
        showRecordGuide();
    }

    @SuppressLint("InflateParams")
    final void showRecordGuide() {
        AlertDialog deleteDlg = new AlertDialog.Builder(this).create();
        if (!isFinishing() && deleteDlg != null) {
            deleteDlg.show();
            Window window = deleteDlg.getWindow();
            View dialogView = LayoutInflater.from(this).inflate(R.layout.handledialog, null);
            TextView contentTv = (TextView) dialogView.findViewById(R.id.content);
            contentTv.setText(R.string.recordguidetitle);
            window.setContentView(dialogView);
            TextView confirmButton = (TextView) window.findViewById(R.id.btn_ok);
            confirmButton.setText("查看引导");
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ChatViewActivity.this, GuideShareActivity.class);
                    startActivity(intent);
                    deleteDlg.dismiss();
                }
            });
            // 取消操作
            TextView cancelButton = (TextView) window.findViewById(R.id.btn_cancel);
            cancelButton.setText("忽略");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    deleteDlg.dismiss();
                }
            });
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Ignored while a headset is plugged or the earpiece setting is on. During playback, a reading
     * below the sensor's maximum range switches to the earpiece and a reading at or above it
     * switches back. earpieceMode keeps each switch from repeating on every event. For example,
     * with range 5.0 a reading of 0 switches to the earpiece and a later 5.0 switches back. When
     * nothing plays, the icon is only hidden.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (headsetPlugged || Utils.isEarpieceMode()) {
            return;
        }
        // 设置一个阈限值
        if (chatAdapter.isPlaying()) {
            if (event.values[0] < proximitySensor.getMaximumRange() && !earpieceMode) {
                //听筒播放
                earphoneIcon.setVisibility(View.VISIBLE);
                switchToEarpiece();
                showNoSupportText("当前为听筒播放模式");
            } else if (event.values[0] >= proximitySensor.getMaximumRange() && earpieceMode) {
                earphoneIcon.setVisibility(View.GONE);
                switchToSpeaker();
                showNoSupportText("已从听筒切换为扬声器播放");
            }
        } else {
            earphoneIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Uses MODE_IN_COMMUNICATION on API level 11 and above, else MODE_IN_CALL, turns the
     * speakerphone off and restarts the current clip from 0.
     */
    public void switchToEarpiece() {
        speakerIcon.setImageResource(R.drawable.ic_chat_headset);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        audioManager.setSpeakerphoneOn(false);
        MediaPlayer mediaPlayer = chatAdapter.getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
        }

        earpieceMode = true;
    }

    /**
     * Unlike switchToEarpiece, this seeks to 0 only when the player is actually playing.
     */
    public void switchToSpeaker() {
        speakerIcon.setImageResource(R.drawable.ic_chat_speaker);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        MediaPlayer mediaPlayer = chatAdapter.getMediaPlayer();
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(0);
        }
        earpieceMode = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 0 is the value of Activity.RESULT_CANCELED, so cancelled results are ignored for every
        // request.
        if (resultCode == 0) {
            return;
        }
        switch (requestCode) {
            case 1:
                //界面切换的时候隐藏打开推送引导的界面
                pushNotifyLayout.setVisibility(View.GONE);
                pushTipEnabled = false;
                break;
            // 查看群聊详情（退出或解散后或则修改群名称后） 需要执行的逻辑
            case 4099:
                // 名称可能已被修改
                if (data != null && !Utils.isEmpty(data.getStringExtra("name"))) {
                    //改变聊天界面的名称
                    session.name = data.getStringExtra("name");
                    setChatTitle(session.name);
                }
                // 重新加载聊天列表
                if (messages != null) {
                    messages.clear();
                } else {
                    messages = new ArrayList<ChatMsgBean>();
                }
                List<ChatMsgBean> result = ChatMessageDao.getInstance().getMessages(session.chat_id, session.type.intValue(), userSession.getUserId());
                if (result != null) {
                    messages.addAll(result);
                }
                if (messages != null && messages.size() != 0) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    chatListView.setPullLoadEnable(false);
                }
                //聊天页面重新设置适配器
                if (chatAdapter == null) {
                    chatAdapter = new ChatAdapter(this, this, messages, this.shareText, chatListView, chatListener);
                    chatListView.setAdapter(chatAdapter);
                    //绑定音量面板
                    chatAdapter.setVolumeLayout(voiceVolumeLayout);
                } else {
                    chatAdapter.stopPlaying();
                }
                chatAdapter.notifyDataSetChanged();
                break;
            // 拍照后执行的逻辑
            case 4098:
                if (CropImageUtils.isSdCardAvailable()) {
                    // Rebuilds the path from the static file name set when the camera was
                    // launched.
                    photoPath = FileUtils.getCacheDir(this) + File.separator + photoFileName;
                    // 图片发送到服务器
                    sendImageMessage(photoPath);
                } else {
                    InputUtils.showWarning("未找到存储卡，无法存储照片！");
                }
                break;
            // 从很多图片中选择图片
            case 4097:
                // Each returned path becomes its own image message, sent in list order.
                List<String> listImagePath = data.getStringArrayListExtra("ImageList");
                if (listImagePath != null && listImagePath.size() > 0) {
                    for (String imagePath : listImagePath) {
                        // 图片发送到服务器
                        sendImageMessage(imagePath);
                    }
                }
                break;
            case 4100:
                // Makes the next onResume skip its reload once.
                refreshOnResume = true;
                break;
            default:
                break;
        }
    }

    /**
     * Skips the banner when the lowercased manufacturer contains a fixed name. Otherwise it shows
     * the banner only while both the static flag and AppConfig.showPushTip are true.
     */
    private void showPushTipIfNeeded() {
        final String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (!manufacturer.contains("xiaomi")) {
            if (pushTipEnabled && AppConfig.showPushTip) {
                showPushWarning();
            }
        }
    }

    /**
     * Colors every char but the last four gray and the last four blue: for length L, gray covers
     * [0, L-4) and blue covers [L-4, L).
     */
    private void showPushWarning() {
        StatisticsUtils.onShowEvent("talking", "talkpushtips");
        String pushTip = "发现您的手机可能无法正常接收糖猫新消息提醒，建议立即优化";
        int wordCount = pushTip.length();
        pushNotifyLayout.setVisibility(View.VISIBLE);
        SpannableStringBuilder style = new SpannableStringBuilder(pushTip);     //最后四个字为蓝色，其余为灰色
        int grayColor = Color.rgb(102, 102, 102);
        int blueColor = Color.rgb(109, 182, 255);
        style.setSpan(new ForegroundColorSpan(grayColor), 0, wordCount - 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(blueColor), wordCount - 4, wordCount, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        pushNotifyText.setText(style);
        //点击关闭推送设置的引导
        closeNotifyIcon.setOnClickListener(this);
    }

    /**
     * 两分钟后检查发送状态，仍在发送中的消息改为失败。
     *
     * @param chatBean
     */
    public void scheduleAckCheck(final ChatMsgBean chatBean) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                for (ChatMsgBean message : messages) {
                    if (message.getChatsendflag() == 0 && now - message.getInsertstamp() >= 120000L) {
                        message.setChatsendflag(-1);
                    }
                }
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
        }, 120000L);
        if (SessionActivity.instance != null) {
            SessionActivity.instance.scheduleTip(chatBean.getId());
        }
    }

    /**
     * 消息广播接收器
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //收到ack消息
            if (action.equals("com.evrovan.x1.tcp.action.ACK")) {
                AckInfoBean ackInfoBean = (AckInfoBean) intent.getSerializableExtra("ackinfo");
                // Only ACKs of type 122 are handled. The first message with the same id is marked
                // sent, and a voice message (chattype 1) takes the server URL from the ACK.
                if (ackInfoBean.getType() == 122) {
                    for (ChatMsgBean bean : messages) {
                        if (!TextUtils.isEmpty(bean.getId()) && !TextUtils.isEmpty(ackInfoBean.id)
                                && bean.getId().equals(ackInfoBean.id)) {
                            bean.setChatsendflag(1);
                            if (bean.getChattype() == 1) {
                                bean.setUrl(ackInfoBean.url);
                            }
                            break;
                        }
                    }
                    chatAdapter.notifyDataSetChanged();
                }
            }

            // 会话连接成功
            if (action.equals("com.evrovan.x1.tcp.action.connected")) {
                // The connection state is shown as a suffix on the saved chat title; reconnecting
                // restores the plain title.
                setChatTitle(chatTitle);
            }

            // 会话正在连接
            if (action.equals("com.evrovan.x1.tcp.action.connecting")) {
                setChatTitle(chatTitle + "(连接中...)");
            }

            // 会话断开连接
            if (action.equals("com.evrovan.x1.tcp.action.disconnect")) {
                setChatTitle(chatTitle + "(未连接)");
            }

            // 接收聊天消息
            if (action.equals("com.evrovan.x1.tcp.action.chatnums")) {
                ChatMsgBean chatBean = (ChatMsgBean) intent.getSerializableExtra("ChatMsgBean");
                // In a type 2 chat, a remove or quit notice about this chat's user shows a toast
                // and opens SessionActivity, returning before the queue below is drained.
                if (session.type == 2 && chatBean != null &&
                        ("userRemove".equals(chatBean.getNotice_type()) || "userQuit".equals(chatBean.getNotice_type())) &&
                        session.chat_id.equals(chatBean.getUserid())) {
                    Toast.makeText(ChatViewActivity.this, chatBean.getContent(), Toast.LENGTH_SHORT).show();
                    Intent tcpIntent = new Intent();
                    tcpIntent.setClass(ChatViewActivity.this, SessionActivity.class);
                    startActivity(tcpIntent);
                    return;
                }

                // 其他会话的消息时振动提醒
                if (chatBean != null && !Utils.isEmpty(chatBean.getUserid())
                        && session != null && !Utils.isEmpty(session.chat_id)
                        && !chatBean.getUserid().equals(session.chat_id)) {
                    vibrator.vibrate(vibratePattern, -1);
                }

                // Drains the whole shared queue. Messages whose chat style equals the session type
                // and whose target or sender is this chat are appended; all others are dropped
                // from the queue. The list auto-scrolls only when the user is near the end: with
                // 50 rows, last visible 48 gives 49 - 48 = 1 and scrolls, while 40 gives 9 and
                // stays.
                while (AppConfig.pendingMessages.size() > 0) {
                    int last = chatListView.getLastVisiblePosition();
                    int count = chatListView.getCount() - 1;
                    ChatMsgBean chat = AppConfig.pendingMessages.remove(0);
                    if (chat.getChatStyle() == session.type.intValue() && (chat.getToId().equals(session.chat_id)
                            || chat.getUserid().equals(session.chat_id))) {
                        messages.add(chat);
                        chatAdapter.notifyDataSetChanged();
                        emptyText.setVisibility(View.GONE);
                        if (count - last < 2) {
                            chatListView.setSelection(chatListView.getCount() - 1);
                        }
                    }
                }
            }

            // Only family-type chats show the not-supported banner.
            if (action.equals("com.evrovan.x1.tcp.action.notice.contentNotSupport") && session.type == AppConfig.ChatType.FAMILYCHAT.getCode()) {
                ChatMsgBean chat = (ChatMsgBean) intent.getSerializableExtra("ChatMsgBean");
                showNoSupportTip(chat);
            }
            // Closes the screen only when the contact list is non-empty and lacks this chat id. A
            // null or empty list keeps it open.
            if (action.equals("com.evrovan.x1.tcp.action.sessionrefresh")) {
                // 当前会话已不在会话列表中时关闭页面
                List<ChatContactBean> contactList = ChatDataManager.getInstance().getContacts(ChatViewActivity.this, BaseActivity.userSession.getUserId());

                if (contactList != null && contactList.size() > 0) {
                    boolean contained = false;
                    for (final ChatContactBean chatContactBean : contactList) {
                        if (session.chat_id.equals(chatContactBean.chat_id)) {
                            contained = true;
                            break;
                        }
                    }
                    if (!contained) {
                        ChatViewActivity.this.finish();
                    }
                }
            }

            // A result containing "%", such as "45%", is progress for the stored row. Any other
            // non-blank result means the upload finished: the bean is sent as what 1000, and 100
            // ms later its row shows the result text.
            if (action.equals("com.evrovan.upd.x1.chat.upload")) {
                final ChatMsgBean bean = (ChatMsgBean) intent.getSerializableExtra("UploadTask");
                LogUtils.debug(TAG, "upload bean[]---poi===" + bean.getPoisition() + ", upload result===" + bean.getUploadResult());
                if (!ContentUtils.isBlank(bean.getUploadResult())) {
                    if (bean.getUploadResult().contains("%")) {
                        chatAdapter.updateProgress(bean.getPoisition(), bean.getUploadResult());
                    } else {
                        sendChatMessage(bean);
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatAdapter.updateProgress(bean.getPoisition(), bean.getUploadResult());
                            }
                        }, 100);
                    }
                }
            }

        }
    }

    /**
     * Headset-plug broadcasts carry a "state" extra: 0 means unplugged and 1 plugged. Unplugging
     * follows the app's earpiece setting, and plugging in switches to earpiece routing. A
     * connectivity change with no available active network adds the disconnected suffix to the
     * title.
     */
    public class SystemReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    headsetPlugged = false;
                    if (Utils.isEarpieceMode()) {
                        switchToEarpiece();
                    } else {
                        switchToSpeaker();
                    }
                } else if (intent.getIntExtra("state", 0) == 1) {
                    headsetPlugged = true;
                    switchToEarpiece();
                }
            }

            // 网络连接发生改变
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isAvailable()) {
                    int type = info.getType();
                    String name = info.getTypeName();
                    LogUtils.info(TAG, "当前网络type====" + type + "当前网络名称：" + name);
                } else {
                    //  网络断开连接
                    setChatTitle(chatTitle + "(未连接)");
                }
            }
        }
    }


    /**
     * Adds the headset icon to the title while the app's earpiece setting is on.
     */
    private void setChatTitle(String title) {
        if (Utils.isEarpieceMode()) {
            setTitleTv(title, R.drawable.ic_chat_title_headset);
        } else {
            setTitleTv(title);
        }
    }

    public boolean isHeadsetPlugged() {
        return headsetPlugged;
    }

    /**
     * Set only by SystemReceiver; onSensorChanged returns early while it is true.
     */
    private boolean headsetPlugged = false;
    /**
     * Flipped only by toggleShareMode, and pushed to the adapter through updateTitleBar.
     */
    private boolean editMode = false;
    /**
     * Kept in step by switchToEarpiece and switchToSpeaker, so onSensorChanged switches only on a
     * change of state.
     */
    private boolean earpieceMode = false;

    /**
     * Replaces the field's filters with a single length cap. Type 2 with role_type 2 gets 100;
     * type 2 device members get 20 for E1 and 70 for models outside T1, T2, T2B, B2 and E1.
     * Otherwise types other than 1 and 4, and types 1 and 4 without a device over E1, get 20;
     * types 1 and 4 with such a device get 70. For example, a type 2 member on T1 falls through to
     * 20.
     */
    public void applyInputLengthFilter() {
        if (session.type == 2 && currentMember != null
                && currentMember.role_type == 2) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(100);
            inputEditText.setFilters(FilterArray);
        } //E1设备输入字数为20字
        else if (session.type == 2 && currentMember != null
                && currentMember.role_type == 1 && currentMember.product_version == AppConfig.DeviceModel.E1.getCode()) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(20);
            inputEditText.setFilters(FilterArray);
        } //其它型号设备输入字数为70字
        else if (session.type == 2 && currentMember != null
                && currentMember.role_type == 1 && (currentMember.product_version != AppConfig.DeviceModel.T1.getCode() &&
                currentMember.product_version != AppConfig.DeviceModel.T2.getCode() &&
                currentMember.product_version != AppConfig.DeviceModel.T2B.getCode() &&
                currentMember.product_version != AppConfig.DeviceModel.B2.getCode() &&
                currentMember.product_version != AppConfig.DeviceModel.E1.getCode())) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(70);
            inputEditText.setFilters(FilterArray);
        } else if ((session.type != 1 && session.type != 4) || !isSessionOverE1()) {
            // Both inner branches set 20, so this branch always caps at 20.
            if ((session.type != 1 && session.type != 4) || isSessionOverE1()) {
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(20);
                inputEditText.setFilters(FilterArray);
            } else {
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(20);
                inputEditText.setFilters(FilterArray);
            }
        } else {
            //群组会话中有E1以上设备时输入字数为70字
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(70);
            inputEditText.setFilters(FilterArray);
        }
    }

    /**
     * Mirrors the branches of applyInputLengthFilter with the same limits. Because the filter
     * stops input at the cap, the toast appears once the text reaches it: with a cap of 20, typing
     * the 20th char shows "最多输入20字".
     */
    public void checkInputLength(Editable s) {
        if (session.type == 2 && currentMember != null && currentMember.role_type == 2) {
            if (s.length() >= 100) {
                InputUtils.showToast("最多输入100字");
            }
        } else if (session.type == 2 && currentMember != null && currentMember.role_type == 1
                && currentMember.product_version == AppConfig.DeviceModel.E1.getCode()) {
            if (s.length() >= 20) {
                InputUtils.showToast("最多输入20字");
            }
        } else if (session.type == 2 && currentMember != null && currentMember.role_type == 1
                && (currentMember.product_version != AppConfig.DeviceModel.T1.getCode() &&
                currentMember.product_version != AppConfig.DeviceModel.T2.getCode() &&
                currentMember.product_version != AppConfig.DeviceModel.T2B.getCode() &&
                currentMember.product_version != AppConfig.DeviceModel.B2.getCode() &&
                currentMember.product_version != AppConfig.DeviceModel.E1.getCode())) {
            if (s.length() >= 70) {
                InputUtils.showToast("最多输入70字");
            }
        } else if ((session.type != 1 && session.type != 4) || !isSessionOverE1()) {
            if ((session.type != 1 && session.type != 4) || isSessionOverE1()) {
                if (s.length() >= 20) {
                    InputUtils.showToast("最多输入20字");
                }
            } else if (s.length() >= 20) {
                InputUtils.showToast("最多输入20字");
            }
        } else if (s.length() >= 70) {
            InputUtils.showToast("最多输入70字");
        }
    }

    /**
     * Loads the contact list each call and finds the entry with this chat id. It returns false for
     * a null or empty list or when no entry matches; otherwise it returns that entry's
     * sessionHasDeviceOverE1().
     */
    public boolean isSessionOverE1() {
        List<ChatContactBean> contactList;
        ChatContactBean sessionItem = null;
        boolean hasE1 = false;

        contactList = ChatDataManager.getInstance().getContacts(ChatViewActivity.this, userSession.getUserId());

        if (contactList != null && contactList.size() > 0) {
            for (final ChatContactBean chatContactBean : contactList) {
                if (session.chat_id.equals(chatContactBean.chat_id)) {
                    sessionItem = chatContactBean;
                    break;
                }
            }
        }
        if (sessionItem != null) {
            hasE1 = sessionItem.sessionHasDeviceOverE1();
        }
        return hasE1;
    }

}
