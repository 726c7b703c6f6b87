/*
 * Hosts the app's five main tabs (timo, social, shopping, more and "i") in a TabHost and swaps
 * their fragments through the inner TabManager. Startup work in onCreate runs in a fixed order:
 * data, views, receivers, offline call check, permissions, then restoring the saved tab. Each
 * onResume refreshes tab red points, picks a tab from permission, the pending TabType extra or the
 * first launch, and handles a pending video call jump. The static red-point and window-bind
 * listeners are built here and handed to every fragment TabManager creates, so fragments can
 * update this activity's badges and dim mask. A bottom comment bar can replace the tab bar for
 * replies, and its send button forwards clicks to the current tab's fragment.
 */
package com.evrovan.upd.x1.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evrovan.teemo.pushlibrary.PushActionManager;
import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.app.AppManager;
import com.evrovan.upd.x1.base.utils.DateUtil;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.bean.EmotionPackageBean;
import com.evrovan.upd.x1.bean.shopping.ShoppingPopItem;
import com.evrovan.upd.x1.bean.social.FeedItemBean;
import com.evrovan.upd.x1.chat.EmotionManager;
import com.evrovan.upd.x1.dataManager.ChatHttpManager;
import com.evrovan.upd.x1.dataManager.ShoppingDataManager;
import com.evrovan.upd.x1.dataManager.StoryHttpManager;
import com.evrovan.upd.x1.database.DatabaseOperator;
import com.evrovan.upd.x1.database.SessionDao;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.BaseFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.fragment.MyTabFragment;
import com.evrovan.upd.x1.fragment.SocialFragment;
import com.evrovan.upd.x1.fragment.news.NewsTabFragment;
import com.evrovan.upd.x1.fragment.shopping.ShoppingFragment;
import com.evrovan.upd.x1.fragment.timo.TimoFragmentNew;
import com.evrovan.upd.x1.imageprocess.ImageLoader;
import com.evrovan.upd.x1.jvideocall.JCCallUtils;
import com.evrovan.upd.x1.jvideocall.JCManager;
import com.evrovan.upd.x1.receiver.AudioOutputReceiver;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.LocalPicUtil;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.PermissionUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;
import com.evrovan.upd.x1.videocall.utils.VideoCallUtils;
import com.evrovan.upd.x1.views.FeedDataView;
import com.evrovan.upd.x1.views.GuideView;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main Activity
 * <p/>
 */
public class HomeActivity extends BaseActivity implements BaseFragment.MapExtensionListener, BaseFragment.WindowBindListener, View.OnClickListener {

    private static final String TAG = "HomeActivity";

    /**
     * Static, so fragments reach the live activity's badges through it; onDestroy clears it only
     * if it still holds this instance's own listener.
     */
    private static BaseFragment.RedPointListener redPointListener;
    private static BaseFragment.MapExtensionListener mapExtensionListener;
    private static BaseFragment.WindowBindListener windowBindListener;
    private DatabaseOperator database;
    private LocalVariable localVariable;
    /**
     * Target tab requested by the TabType extra; onResume consumes it and resets it to null once
     * the tab is switched.
     */
    private String tabType;

    public static final String TAG_FRAGMENT_TIMO = "timo";
    public static final String TAG_FRAGMENT_SOCIAL = "social";
    public static final String TAG_FRAGMENT_MORE = "more";
    public static final String TAG_FRAGMENT_I = "i";
    public static final String TAG_FRAGMENT_SHOPPING = "shopping";

    private TabHost mTabHost;
    private TabManager mTabManager;
    private RelativeLayout indicator1;
    private RelativeLayout indicator5;

    private Handler mHandler = new Handler();

    private InputMethodManager imm;
    private TabWidget tabWidget;

    private RelativeLayout rl_bottom;
    /**
     * True while the comment bar is shown in place of the tab bar; drives touch-to-dismiss and
     * whether onResume hides the keyboard.
     */
    private boolean isShowInput;

    private ImageView redPointIv1;
    private ImageView redPointIv2;
    private ImageView redPointIv3;
    private ImageView redPointIv4;
    private ImageView redPointIv5;

    private TextView redPointTv1;
    private TextView redPointTv2;
    private TextView redPointTv3;
    private TextView redPointTv4;
    private TextView redPointTv5;

    private Button mBtnSend;
    private EditText mEditText;

    /**
     * Count of pending applications, shown as the number on the "i" tab badge.
     */
    private int applyNums = 0;

    private Handler handler;

    private RelativeLayout darkmask;

    /**
     * Set by checkRedPoint when there are stored shopping pop items, and cleared once the pop
     * dialog is shown so it appears at most once per check.
     */
    private boolean showShoppingPop;   // 记录是否需要弹出商品弹框
    private GuideView mGuideView;
    private int type; // 记录引导类型

    private MyReceiver mReceiver;

    /**
     * Pending shopping pop items for the current user, loaded in checkRedPoint and consumed one at
     * a time by showShoppingPop.
     */
    private List<ShoppingPopItem> itemList;    // 待弹出的商品信息

    /**
     * Time of the last back press that showed the exit toast; 0 at start, so the first press never
     * exits.
     */
    private long exitTime = 0;

    /**
     * Number of onResume calls; 0 means the default tab still needs choosing, and a restored state
     * starts it at 1 to keep the saved tab.
     */
    private int resumeCount = 0;

    /**
     * Copies of the listeners this instance created, used in onDestroy to tell them apart from
     * ones a newer instance put in the static fields.
     */
    private BaseFragment.RedPointListener ownRedPointListener;
    private BaseFragment.WindowBindListener ownWindowBindListener;

    private AudioManager audoManager;
    private BluetoothAdapter ba;
    private AudioOutputReceiver audioOutputReceiver;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_tabs);
        setTitleBar(8);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        //获取成员变量
        initData();
        // 初始化view
        initView();
        // 注册广播接收器
        registerReceiver();

        // Must follow initData and registerReceiver, since it may start the video call screen
        // straight away.
        checkOfflineCallIn_Jump();

        PushActionManager.getInstance().onCreate(this);

        // Wrapped so that a failure in the USB tracking pings cannot abort activity creation.
        try {
            testUsbManager();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //申请必要权限
        permissionRequest();

        // A recreated activity returns to the tab saved in onSaveInstanceState, and setting
        // resumeCount to 1 stops onResume from overriding it with the default tab.
        if (savedInstanceState != null) {
            String tabfragment = savedInstanceState.getString("tag");
            mTabHost.setCurrentTabByTag(tabfragment);
            resumeCount = 1;
        }

        audoManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Any negative status (no adapter, or no wired or Bluetooth headset) counts as nothing
        // connected.
        if (getheadsetStatus() < 0) {
            LogUtil.e(TAG, "当前 ausioManager mode=====" + audoManager.getMode());
            if (audoManager.getMode() != AudioManager.MODE_NORMAL) {
                // 未连接耳机且不处于普通音频模式时，切换到扬声器
                JCCallUtils.changeToSpeaker(HomeActivity.this);
            }

        }
    }

    /**
     * Runs the shared permission check; the accept, refuse and ask callbacks take no action in
     * this activity.
     */
    private void permissionRequest() {
        //部分必须权限
        permissionUtils.hasNecessaryPermissions(this, new PermissionUtils.PermissionListener() {
            @Override
            public void accept() {

            }

            @Override
            public void refuse(String reason) {

            }

            @Override
            public void ask(String reason) {

            }
        });

    }

    /*
    *     判断耳机是否连接
        返回说明
        -2                 无耳机连接
        -1                 无蓝牙适配器
        1-Type_Wired_Headset
        2-蓝牙耳机已连接
    * */
    public int getheadsetStatus() {
        // Stays -1 unless a Bluetooth profile reports connected, so any connected profile turns
        // the result into 2.
        int type = -1;
        // 有线耳机
        if (audoManager.isWiredHeadsetOn()) {
            // A wired headset wins before Bluetooth is checked at all.
            return 1;
        }

        //蓝牙处理
        ba = BluetoothAdapter.getDefaultAdapter();
        if (ba == null) {
            return -1;
        }

        // A disabled adapter skips the profile checks and ends at -2, the same as no headset.
        if (ba.isEnabled()) {
            int ba_a2 = ba.getProfileConnectionState(BluetoothProfile.A2DP);
            int ba_hd = ba.getProfileConnectionState(BluetoothProfile.HEADSET);
            int ba_health = ba.getProfileConnectionState(BluetoothProfile.HEALTH);

            // Profiles are checked in the order A2DP, HEADSET, HEALTH; for example A2DP
            // disconnected and HEADSET connected sets type to STATE_CONNECTED, which is not -1, so
            // the method returns 2.
            if (ba_a2 == BluetoothProfile.STATE_CONNECTED) {
                type = ba_a2;
            } else if (ba_hd == BluetoothProfile.STATE_CONNECTED) {
                type = ba_hd;
            } else if (ba_health == BluetoothProfile.STATE_CONNECTED) {
                type = ba_health;
            }

            if (type != -1) {
                return 2;
            }
        }

        return -2;
    }

    //测试usb下的埋点
    private void testUsbManager() {

        // Sends one tracking ping if the USB service exists and another if the device declares USB
        // host support; nothing else is done with either.
        UsbManager usbManager = (UsbManager) getSystemService(USB_SERVICE);
        if (usbManager != null) {
            TracLog.sendPing("usbmanager_support", "in", "none");
        }

        PackageManager packageManager = getPackageManager();
        boolean featureUsbHost = packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        if (featureUsbHost) {
            TracLog.sendPing("feature_usb_host", "in", "none");
        }

    }

    @SuppressLint("InflateParams")
    private void initView() {
        mGuideView = (GuideView) findViewById(R.id.guideView);

        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);

        mBtnSend = (Button) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);
        mEditText = (EditText) findViewById(R.id.et_sendmessage);
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);

        darkmask = (RelativeLayout) findViewById(R.id.dark_mask2);

        // Shows the dark mask while a fragment reports a bound window and hides it otherwise;
        // stored in the static field so TabManager can pass it to fragments.
        windowBindListener = new BaseFragment.WindowBindListener() {
            @Override
            public void onWindowBind(boolean isBind) {
                Logu.e("onWindowBind " + isBind);
                if (isBind) {
                    darkmask.setVisibility(View.VISIBLE);
                } else {
                    darkmask.setVisibility(View.INVISIBLE);
                }
            }
        };
        ownWindowBindListener = windowBindListener;

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 输入仅为空格时按钮也会启用
                if (s.toString().isEmpty()) {
                    mBtnSend.setEnabled(false);
                } else {
                    mBtnSend.setEnabled(true);
                    // The tag was set by showCommentView, so typing is expected only after that
                    // call; the trimmed text is stored for the send handler.
                    SocialFragment.FeedTag tag = (SocialFragment.FeedTag) mBtnSend.getTag();
                    tag.text = s.toString().trim();
                }

            }
        });

        tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        tabWidget.setStripEnabled(false);

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();

        // TabManager registers itself as the tab change listener and puts fragments into the
        // containertabcontent view.
        mTabManager = new TabManager(this, mTabHost, R.id.containertabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);


        indicator1 = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_indicator_timo, null);
        // The timo tab indicator is visible only with manage permission; showByPermission updates
        // it again on every resume.
        if (hasPermission()) {
            indicator1.setVisibility(View.VISIBLE);
        } else {
            indicator1.setVisibility(View.GONE);
        }
        redPointIv1 = (ImageView) indicator1.findViewById(R.id.iv_red_point);
        redPointTv1 = (TextView) indicator1.findViewById(R.id.tv_red_point);
        // Tabs are added in order timo, social, shopping, more, i, so setCurrentTab indexes are 0
        // to 4 in that order.
        mTabManager.addTab(mTabHost.newTabSpec(TAG_FRAGMENT_TIMO).setIndicator(indicator1), TimoFragmentNew.class, null);

        RelativeLayout indicator2 = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_indicator_social, null);
        redPointIv2 = (ImageView) indicator2.findViewById(R.id.iv_red_point);
        redPointTv2 = (TextView) indicator2.findViewById(R.id.tv_red_point);

        mTabManager.addTab(mTabHost.newTabSpec(TAG_FRAGMENT_SOCIAL).setIndicator(indicator2), SocialFragment.class, null);

        indicator5 = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_indicator_shopping, null);
        redPointIv5 = (ImageView) indicator5.findViewById(R.id.iv_red_point);
        redPointTv5 = (TextView) indicator5.findViewById(R.id.tv_red_point);
        mTabManager.addTab(mTabHost.newTabSpec(TAG_FRAGMENT_SHOPPING).setIndicator(indicator5), ShoppingFragment.class, null);

        RelativeLayout indicator3 = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_indicator_more, null);
        redPointIv3 = (ImageView) indicator3.findViewById(R.id.iv_red_point);
        redPointTv3 = (TextView) indicator3.findViewById(R.id.tv_red_point);
        mTabManager.addTab(mTabHost.newTabSpec(TAG_FRAGMENT_MORE).setIndicator(indicator3), NewsTabFragment.class, null);

        RelativeLayout indicator4 = (RelativeLayout) getLayoutInflater().inflate(R.layout.tab_indicator_i, null);
        redPointIv4 = (ImageView) indicator4.findViewById(R.id.iv_red_point);
        redPointTv4 = (TextView) indicator4.findViewById(R.id.tv_red_point);
        mTabManager.addTab(mTabHost.newTabSpec(TAG_FRAGMENT_I).setIndicator(indicator4), MyTabFragment.class, null);

        getEmotionVersion();

        // Setting a click listener on the indicator replaces the tab widget's own one, so this
        // handler switches the fragment and then selects index 2 itself; the second onTabChanged
        // call from setCurrentTab sees the same tab and skips the transaction.
        indicator5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabManager.onTabChanged(TAG_FRAGMENT_SHOPPING);
                mTabHost.setCurrentTab(2);
            }
        });
    }

    /**
     * Sends the locally stored emotion package id and version to the server, with no callback.
     */
    private void getEmotionVersion() {
        EmotionPackageBean emotionPackage = EmotionManager.getInstance().getEmotionPackage(this);
        ChatHttpManager.getEmotionPackageInfo(this, emotionPackage.package_id, emotionPackage.version, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only while the comment bar is open, a touch that goes down above the bar closes the bar
        // and the keyboard.
        if (isShowInput) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // 点击输入框上方区域时收起输入框
                int[] fit = new int[2];
                rl_bottom.getLocationInWindow(fit);
                int y = fit[1];

                // Both values are screen-style coordinates from the top; for example with the bar
                // top at 1500 a tap at y 900 closes it, while a tap at y 1600 on the bar keeps it
                // open.
                if (ev.getRawY() < y) {
                    hideComment();
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
            }

        }
        // The event is always passed on, so the tap still reaches the view under it after the bar
        // closes.
        return super.dispatchTouchEvent(ev);
    }

    private void initData() {

        //shopping 登录
        ShoppingDataManager.doLogin(this, null);
        StoryHttpManager.getVoiceChangeInfo(this, null);

        database = DatabaseOperator.getInstance();
        localVariable = LocalVariable.getInstance();

        // First launch only: fetches the default shop URL and clears the flag so later launches
        // skip it.
        if (localVariable.getFirst()) {
            HttpUtils.getYouZanDefaultUrl();
            localVariable.saveFirst(false);
        }

        AppContext.getInstance().setUserId(localVariable.getLocalUserId());
        Intent intent = getIntent();
        tabType = intent.getStringExtra("TabType");

        applyNums = database.queryApplys(localVariable.getLocalUserId(), localVariable.getLocalFamilyId()).size();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        handler = new Handler();


        // Maps a tab tag to its badge views; tabType must be one of the five tab tags. A positive
        // commentNews shows the dot image; otherwise the count text is hidden and the dot follows
        // isNewFeed.
        redPointListener = new BaseFragment.RedPointListener() {
            public void onRedPoint(String tabType, boolean isNewFeed, int commentNews) {
                ImageView redPointIv = null;

                TextView redPointTv = null;

                if (tabType.equals(TAG_FRAGMENT_TIMO)) {

                    redPointTv = redPointTv1;
                    redPointIv = redPointIv1;
                } else if (tabType.equals(TAG_FRAGMENT_SOCIAL)) {
                    redPointTv = redPointTv2;
                    redPointIv = redPointIv2;
                } else if (tabType.equals(TAG_FRAGMENT_SHOPPING)) {
                    redPointTv = redPointTv5;
                    redPointIv = redPointIv5;
                } else if (tabType.equals(TAG_FRAGMENT_MORE)) {
                    redPointTv = redPointTv3;
                    redPointIv = redPointIv3;
                } else if (tabType.equals(TAG_FRAGMENT_I)) {
                    redPointTv = redPointTv4;
                    redPointIv = redPointIv4;
                }

                // For example (social, false, 3) shows the social dot, while (social, false, 0)
                // hides both the count text and the dot.
                if (commentNews > 0) {
                    redPointIv.setVisibility(View.VISIBLE);
                } else {
                    redPointTv.setVisibility(View.GONE);

                    if (!isNewFeed) {
                        redPointIv.setVisibility(View.GONE);
                    } else {
                        redPointIv.setVisibility(View.VISIBLE);
                    }
                }

            }
        };
        ownRedPointListener = redPointListener;
    }

    private void registerReceiver() {
        // Static flag read elsewhere to know that the home receiver is registered.
        VideoCallUtils.isFaceTimeApplyHomeReceiverRegisterd = true;

        mReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.tcp.action.permission");
        intentFilter.addAction("com.evrovan.x1.tcp.action.timeline_news");
        intentFilter.addAction("com.evrovan.x1.shopping");
        intentFilter.addAction("com.evrovan.x1.answercenter");
        // The same receiver is registered with two filters, and both registrations are removed
        // together by the single unregister call in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);


        IntentFilter mFilter = new IntentFilter();

        mFilter.addAction("com.evrovan.x1.tcp.action.FEEDBACK");
        //优先级设置为1
        mFilter.setPriority(1);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mFilter);

        LogUtil.d(TAG + "_Video_Call", "registerReceiver : ACTION_FACETIME_APPLY");

        // Audio output receiver has its own register and unregister helpers, paired in onDestroy.
        audioOutputReceiver = new AudioOutputReceiver();
        AudioOutputReceiver.registerBroadCastReceiver(HomeActivity.this, audioOutputReceiver);

    }

    /**
     * 检查是否有离线来电并跳转
     */
    public void checkOfflineCallIn_Jump() {
        // 检查是不是 有callin的离线记录
        long timeStamp = VideoCallUtils.getOfflineCallInStamp();
        // A stamp above 0 marks an incoming call received while offline.
        if (timeStamp > 0) {
            LogUtil.d(TAG + "_Video_Call_X1_Tcp", "test push checkOfflineCallIn_Jump - jump ");
            // 跳转到视频聊天中去，用于接受视频
            VideoCallManager.getInstance().
                    go2VideoCallActivity(timeStamp);
            //跳转完成后，消除之前的callin记录
            VideoCallUtils.setOfflineCallInStamp(0);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks manage permission each resume, since it can change while the activity is in
        // the background.
        showByPermission();
        Utils.delNotificatios(this);
        checkRedPoint();
        // With the comment bar closed, the keyboard is hidden after 100 ms so it does not pop up
        // on return.
        if (!isShowInput) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
            }, 100);
        }
        // First resume only: the "i" tab fragment is created first, then the timo tab with
        // permission or the social tab without it becomes current.
        if (resumeCount == 0) {
            mTabManager.onTabChanged(TAG_FRAGMENT_I);

            if (hasPermission()) {
                mTabManager.onTabChanged(TAG_FRAGMENT_TIMO);
                mTabHost.setCurrentTab(0);

            } else {
                mTabManager.onTabChanged(TAG_FRAGMENT_SOCIAL);
                mTabHost.setCurrentTab(1);

            }

        }

        // A timo request without permission matches no branch, so tabType stays set and is tried
        // again on the next resume.
        if (tabType != null) {
            if (tabType.equals(TAG_FRAGMENT_SOCIAL)) {
                // Tells the social fragment to reload its feed when opened this way.
                SocialFragment.forceRefresh = true;
                mTabManager.onTabChanged(TAG_FRAGMENT_SOCIAL);
                mTabHost.setCurrentTab(1);

                tabType = null;
            } else if (tabType.equals(TAG_FRAGMENT_TIMO) && HomeActivity.this.hasPermission()) {
                mTabManager.onTabChanged(TAG_FRAGMENT_TIMO);
                mTabHost.setCurrentTab(0);

                tabType = null;
            } else if (tabType.equals(TAG_FRAGMENT_SHOPPING)) {
                mTabManager.onTabChanged(TAG_FRAGMENT_SHOPPING);
                mTabHost.setCurrentTab(2);

                tabType = null;
            }
        }

        resumeCount++;
        checkIsOpenNoActivityOption();


        // An overdue offline call toast takes the place of the jump: the extra is removed in both
        // branches so the jump is tried at most once per intent.
        if (!checkOfflineVideoCallOverDueToast()) {
            if (getIntent() != null && getIntent().getBooleanExtra("jump2videocall", false)) {
                Logu.e("jump2videocall");
                getIntent().removeExtra("jump2videocall");
                // The JCManager handler tries the jump to the video call screen JUMP_DELAY later.
                JCManager.INSTANCE.get().getHandler().sendEmptyMessageDelayed(JCManager.MSG_JUMP_VIDEOCALL
                        , JCManager.JUMP_DELAY);
            }
        } else {
            if (null != getIntent()) {
                //若有超时消息，需要重置
                getIntent().removeExtra("jump2videocall");
            }
        }

        LogUtil.d("HomeActivity", "LoginUserId===" + localVariable.getLocalUserId() + ", LoginFamilyId===" + localVariable.getLocalFamilyId());
    }

    public void checkRedPoint() {
        // Without external storage permission no badge is updated here.
        if (!PermissionUtils.hasExternalPermission()) {
            return;
        }

        // Local pictures in the list count as news for the social dot, together with the stored
        // new feed flag.
        boolean commentNewsRedPoint = LocalPicUtil.getPicList() != null && LocalPicUtil.getPicList().size() > 0;

        if (redPointListener != null) {
            redPointListener.onRedPoint(TAG_FRAGMENT_SOCIAL, localVariable.getBoolSP(localVariable.getLocalUserId() + "_NewFeed") || commentNewsRedPoint, localVariable.getIntSP(localVariable.getLocalUserId() + "_Comment_News"));
            // A non-empty pop list both shows the shopping dot and arms showShoppingPop, which
            // TabManager uses when the shopping tab opens.
            itemList = localVariable.getShoppingPopList(localVariable.getLocalUserId());
            if (null == itemList || itemList.size() <= 0) {
                showShoppingPop = false;
                redPointListener.onRedPoint(TAG_FRAGMENT_SHOPPING, false, 0);
            } else {
                redPointListener.onRedPoint(TAG_FRAGMENT_SHOPPING, true, 0);
                showShoppingPop = true;
            }

            // The more tab dot is shown when the stored news click time is not today; this method
            // never clears it.
            if (!DateUtils.isToday(localVariable.getLongSP("_NewsClick"))) {
                redPointListener.onRedPoint(TAG_FRAGMENT_MORE, true, 0);
            }
            boolean has_response = localVariable.getAnswerCenterHasUnReadMsg(localVariable.getLocalUserId());
            // Re-queried on each check so the "i" badge count reflects the database now.
            applyNums = database.queryApplys(localVariable.getLocalUserId(), localVariable.getLocalFamilyId()).size();
            if (null != redPointListener) {
                redPointListener.onRedPoint(TAG_FRAGMENT_I, has_response, applyNums);
            }

        }
    }

    /**
     * 检查离线视频请求是否过期，给出toast提示
     *
     * @return 是否有过期提示
     */
    public boolean checkOfflineVideoCallOverDueToast() {
        String offlineVideoCallOverdueToast = LocalVariable.getInstance().getOfflineVideoCallToast();
        Logu.d("offlineVideoCallOverdueToast=" + offlineVideoCallOverdueToast);
        // A non-blank stored message means an offline call expired; it is shown after 1 second and
        // then cleared so it appears once, while true is returned at once.
        if (!StringUtils.isBlank(offlineVideoCallOverdueToast)) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showShort(offlineVideoCallOverdueToast);
                    LocalVariable.getInstance().setOfflineVideoCallToast("");
                }
            }, 1000);
            return true;
        }
        return false;
    }

    private boolean hasPermission() {
        // Manage permission is granted only when the stored value maps to the string "1".
        if (localVariable.getManagePermission(localVariable.getLocalPermission()).equals("1")) {
            return true;
        }
        return false;
    }

    public void showByPermission() {
        if (redPointListener != null) {
            // Timo badge: dot from FamilyUtils, number from the unread session count of the local
            // user.
            redPointListener.onRedPoint(TAG_FRAGMENT_TIMO, FamilyUtils.hasReadPointAll(), SessionDao.getInstance().getUnreadNum(localVariable.getLocalUserId()));

        }
        if (hasPermission()) {
            mTabManager.showIndicator(TAG_FRAGMENT_TIMO);
        } else {
            // Before the timo indicator is hidden, a current timo tab is moved to index 1, the
            // social tab.
            if (mTabHost.getCurrentTabTag().equals(TAG_FRAGMENT_TIMO)) {
                mTabHost.setCurrentTab(1);
            }
            mTabManager.hideIndicator(TAG_FRAGMENT_TIMO);
        }
    }

    public void showCommentView(final FeedItemBean feedItemBean, final FeedItemBean.Comments comments) {

        // Acts as a toggle: a second call while the bar is open closes the bar and keyboard
        // instead of retargeting it.
        if (isShowInput) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
            hideComment();
        } else {
            showComment();
            // Keyboard toggle is delayed 100 ms so the edit text has taken focus from showComment
            // first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100);

            if (null != comments) {
                // Replying to a comment puts the reply prefix plus the commenter's display name in
                // the hint; a null comments means a reply to the feed item itself.
                mEditText.setHint(HomeActivity.this.getString(R.string.tv_reply) + FeedDataView.getString(comments.user.role_name, comments.user.name));
            } else {
                mEditText.setHint("");
            }

            // The send button carries the target feed and comment; the text watcher fills in its
            // text as the user types.
            SocialFragment.FeedTag tag = new SocialFragment.FeedTag();
            tag.feedItemBean = feedItemBean;
            tag.comments = comments;
            tag.text = "";
            mBtnSend.setTag(tag);

        }
    }

    public void hideComment() {
        // Clearing the text also disables the send button through the text watcher.
        mEditText.setText("");
        isShowInput = false;
        rl_bottom.setVisibility(View.INVISIBLE);
        tabWidget.setVisibility(View.VISIBLE);
    }

    public void showComment() {
        isShowInput = true;
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
        rl_bottom.setVisibility(View.VISIBLE);
        tabWidget.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "tag", the key onCreate reads back when the activity is recreated.
        outState.putString("tag", mTabHost.getCurrentTabTag());
    }


    /**
     * Builds one JSON point per view, in the order the views are given.
     */
    private JSONArray guidePoints(View... views) {
        JSONArray array = new JSONArray();
        for (int i = 0, len = views.length; i < len; i++) {
            array.put(viewPoint(views[i]));
        }
        return array;
    }

    private JSONObject viewPoint(View view) {
        JSONObject point = new JSONObject();

        int[] pos = new int[2];
        view.getLocationInWindow(pos);
        try {
            // x is the view's horizontal center in window coordinates, and y is its vertical
            // center raised by 40 dp when type is 1 and by 25 dp otherwise; for example a view at
            // (100, 800) sized 200 by 100 gives x 200 and y 850 minus dip2px(25).
            point.put("x", pos[0] + view.getWidth() / 2);
            if (type == 1) {
                point.put("y", pos[1] + view.getHeight() / 2 - DensityUtil.dip2px(40f));
            } else if (type == 2) {
                point.put("y", pos[1] + view.getHeight() / 2 - DensityUtil.dip2px(25f));
            } else {
                point.put("y", pos[1] + view.getHeight() / 2 - DensityUtil.dip2px(25f));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return point;
    }

    public void showGuide(int type, final View... views) {
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible guide; otherwise it needs two presses within 2000 ms to
        // exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mGuideView.getVisibility() == View.VISIBLE) {
                mGuideView.setVisibility(View.GONE);
            } else {
                // For example a press at 10000 ms stores 10000; a second press at 11500 ms (1500
                // apart) exits, while one at 13000 ms (3000 apart) shows the toast again and
                // restarts the window.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    ToastUtil.showShort(HomeActivity.this.getString(R.string.tv_will_exit));
                    exitTime = System.currentTimeMillis();
                } else {
                    // Exit closes the app's activities through AppManager and clears the home loop
                    // flag before finishing this one.
                    AppManager.getAppManager().AppExit(this);
                    Constants.homeloop = false;
                    this.finish();
                }
            }
            // Back is always consumed here, so the default back handling never runs for this
            // activity.
            return true;
        } else {

            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void onSingleTimo(boolean isShow, int faceId, int hx) {

    }

    @Override
    public void onMultipleTimo(boolean isShow, int faceId2, int hx2) {

    }

    @Override
    public void onWindowBind(boolean isBind) {

    }

    @Override
    protected void setStatusBarParams() {

    }

    @Override
    public void onClick(View v) {
        // Clicks set up here (the send button) are forwarded to the fragment of the current tab,
        // found by the same tag TabManager used when adding it.
        FragmentManager fm = getSupportFragmentManager();
        String tag = mTabHost.getCurrentTabTag();
        if (tag.equals(TAG_FRAGMENT_TIMO)) {
            ((TimoFragmentNew) fm.findFragmentByTag(tag)).onClick(v);
        } else if (tag.equals(TAG_FRAGMENT_SOCIAL)) {
            ((SocialFragment) fm.findFragmentByTag(tag)).onClick(v);
        } else if (tag.equals(TAG_FRAGMENT_SHOPPING)) {
            ((ShoppingFragment) fm.findFragmentByTag(tag)).onClick(v);
        } else if (tag.equals(TAG_FRAGMENT_MORE)) {
            ((NewsTabFragment) fm.findFragmentByTag(tag)).onClick(v);
        } else if (tag.equals(TAG_FRAGMENT_I)) {
            ((MyTabFragment) fm.findFragmentByTag(tag)).onClick(v);
        }
    }

    /**
     * Returns null when the timo fragment has not been added yet.
     */
    public TimoFragmentNew getTimoFragmentNew() {
        FragmentManager fm = getSupportFragmentManager();
        return (TimoFragmentNew) fm.findFragmentByTag(TAG_FRAGMENT_TIMO);
    }

    @Override
    protected void onNewIntent(Intent intent) {

        FragmentManager fm = getSupportFragmentManager();
        String tag = mTabHost.getCurrentTabTag();
        // Only a social fragment that is the current tab receives the new intent.
        if (tag.equals(TAG_FRAGMENT_SOCIAL)) {
            SocialFragment fragment = (SocialFragment) fm.findFragmentByTag(tag);
            fragment.onNewIntent(intent);
        }
        // Stored for the next onResume, which performs the tab switch.
        tabType = intent.getStringExtra("TabType");
        super.onNewIntent(intent);
        Logu.e("jumpvideocall:" + intent.getBooleanExtra("jump2videocall", false));
        // Replacing the intent lets onResume read the jump2videocall extra from this new intent.
        setIntent(intent);
    }

    private void showShoppingPop() {
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        if (dlg == null) {
            return;
        }
        // Shown before the content is set, and the shopping dot and flag are cleared first so the
        // pop is not repeated.
        dlg.show();
        redPointListener.onRedPoint("shopping", false, 0);
        showShoppingPop = false;

        Window window = dlg.getWindow();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        window.setContentView(LayoutInflater.from(this).inflate(R.layout.activity_shopping_dialog, null));

        TextView contentTv = (TextView) window.findViewById(R.id.tv_content);
        ImageView imageView = (ImageView) window.findViewById(R.id.iv_img);
        // ShoppingPopItem's ordering decides which item is shown; the first after sorting is
        // removed and the rest saved, so each stored item is shown once.
        Collections.sort(itemList);
        final ShoppingPopItem item = itemList.remove(0);
        final int jumpType = item.getType();
        localVariable.saveShoppingPopList(localVariable.getLocalUserId(), itemList);

        if (item != null) {
            contentTv.setText(item.getContent());
            ImageLoader.showImage(this, imageView, item.getImg_url());
        }

        window.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TracLog.opClick("home", "dailycommodityquery");
                // Types 1 and 3 open the item detail page, 2 opens the web store activity with the
                // item URL, 4 opens the group detail page; any other type only closes the dialog.
                if (jumpType == 1 || jumpType == 3) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemid", item.getId());
                    EasyPageManager.shoppingdetail.showMyPage(HomeActivity.this, bundle);
                } else if (jumpType == 2) {
                    Intent intent1 = new Intent();
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.setClass(HomeActivity.this, YouzanClientActivity.class);
                    intent1.putExtra("title", "精选商城");
                    intent1.putExtra("url", item.getUrl());
                    startActivity(intent1);
                } else if (jumpType == 4) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("itemid", item.getId());
                    EasyPageManager.shoppinggroupdetail.showMyPage(HomeActivity.this, bundle);
                }

                dlg.dismiss();
            }
        });

        window.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TracLog.opClick("home","dailycommodityclose");
                dlg.dismiss();
            }
        });
    }

    /**
     * Permission broadcasts refresh the timo tab state; timeline, shopping and answer center
     * broadcasts refresh all badges.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("com.evrovan.x1.tcp.action.permission")) {
                showByPermission();
            }

            if (action.equals("com.evrovan.x1.tcp.action.timeline_news")
                    || action.equals("com.evrovan.x1.shopping")
                    || action.equals("com.evrovan.x1.answercenter")) {
                checkRedPoint();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters both filter registrations made in registerReceiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

        PushActionManager.getInstance().onDestroy(this);

        AudioOutputReceiver.unregisterBroadCastReceiver(this, audioOutputReceiver);
        audioOutputReceiver = null;

        // Only this instance's own listeners are cleared, so a newer HomeActivity that already
        // replaced them keeps working.
        if (redPointListener == ownRedPointListener) {
            redPointListener = null;
        }
        if (windowBindListener == ownWindowBindListener) {
            windowBindListener = null;
        }
    }

    @SuppressLint("NewApi")
    public void checkIsOpenNoActivityOption() {
        // The global setting is read only from API 17 on; when the developer option that finishes
        // activities on leave is on, a dialog offers to open developer settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1) {
                CommonDialog.showTwoListenerDialog(this, getString(R.string.tv_developer_option), getString(R.string.tv_btn_cancel), getString(R.string.set), new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        startActivity(intent);
                    }

                    @Override
                    public void cancel() {

                    }
                }, 3);
            }

        }
    }

    private void showNotifyDialog() {
        // Time is recorded before the dialog shows, so hasShownNotifyDialogToday suppresses it
        // even if the user dismisses it.
        LocalVariable.getInstance().setLastShowNotifyDialogTime();
        CommonDialog.showTwoListenerDialog(this, "正常使用功能需要开启通知权限，请检查是否打开了该权限", "取消", "确定", new CommonDialog.CallBack() {
            @Override
            public void ok() {
                PermissionUtils.jump2NotifySetting(HomeActivity.this);
            }

            @Override
            public void cancel() {
            }
        });
    }

    private boolean hasShownNotifyDialogToday() {
        // True when the day difference between the last dialog time and now is below 1.
        return DateUtil.getDayDiff(LocalVariable.getInstance().getLastShowNotifyDialogTime(), System.currentTimeMillis()) < 1;
    }

    public void showNotifyDialogIfNeed(int commentNews) {
        Logu.i("notify trace--> " + "自上次获取漏接次数之后，新漏接次数：" + 0);
        // At most one notification dialog per day, and only when notifications are off.
        if (hasShownNotifyDialogToday()) {
            Logu.i("notify trace--> " + "24小时内展示过通知弹框，不展示");
            return;
        }
        if (PermissionUtils.canNotify()) {
            Logu.i("notify trace--> " + "有通知权限");
        } else {
            Logu.i("notify trace--> " + "无通知权限，展示通知权限弹框");
            showNotifyDialog();
        }
    }

    /**
     * Tab 切换监听
     */
    public class TabManager implements TabHost.OnTabChangeListener {
        private final HomeActivity mActivity;
        private final TabHost mTabHost;
        private final int mContainerID;
        private final Map<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
        private TabInfo mLastTab;

        final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;
            /**
             * Null until the tab is first opened; onTabChanged then creates and keeps it.
             */
            private BaseFragment fragment;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }

        }

        /**
         * TabHost needs content per tab, but the real content is fragments in the container, so
         * each tab gets an empty zero-size view.
         */
        class TabFactory implements TabHost.TabContentFactory {
            private Context mContext;

            TabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public TabManager(HomeActivity activity, TabHost tabHost, int containerID) {
            mActivity = activity;
            mTabHost = tabHost;
            mContainerID = containerID;
            // From here on, user tab taps and setCurrentTab calls reach onTabChanged.
            mTabHost.setOnTabChangedListener(this);
        }


        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new TabFactory(mActivity));
            String tag = tabSpec.getTag();
            TabInfo info = new TabInfo(tag, clss, args);
            // Check to see if we already have a fragment for this tab, probably
            // from a previously saved state. If so, deactivate it, because our
            // initial state is that a tab isn't shown.
            FragmentManager fm = mActivity.getSupportFragmentManager();
            info.fragment = (BaseFragment) fm.findFragmentByTag(tag);
            // A fragment restored from saved state is detached and forgotten, so the tab starts
            // unshown and onTabChanged builds a new instance with current listeners.
            if (info.fragment != null && !info.fragment.isDetached()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.detach(info.fragment);
                info.fragment = null;
                ft.commit();
            }
            mTabs.put(tag, info);
            mTabHost.addTab(tabSpec);
        }

        public void hideIndicator(String tag) {
            if (tag.equals(TAG_FRAGMENT_TIMO)) {
                indicator1.setVisibility(View.GONE);

            }
        }

        public void showIndicator(String tag) {
            if (tag.equals(TAG_FRAGMENT_TIMO)) {
                indicator1.setVisibility(View.VISIBLE);

            }
        }

        @Override
        public void onTabChanged(String tabId) {
            TabInfo newTab = mTabs.get(tabId);
            // Re-selecting the current tab skips the transaction but still reaches the shopping
            // pop check below.
            if (mLastTab != newTab) {
                if (newTab != null) {

                    FragmentManager fm = mActivity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();

                    if (mLastTab != null) {
                        if (mLastTab.fragment != null) {
                            // Hiding keeps the timo fragment's views alive; detaching other tabs
                            // destroys their views until reattached.
                            if (mLastTab.tag.equals(TAG_FRAGMENT_TIMO)) {
                                ft.hide(mLastTab.fragment);

                            } else {
                                ft.detach(mLastTab.fragment);
                            }
                        }
                    }
                    if (newTab != null) {
                        if (newTab.fragment == null) {
                            // New fragments get all three static listeners, which are this
                            // activity's at the time of creation.
                            newTab.fragment = (BaseFragment) Fragment.instantiate(mActivity, newTab.clss.getName(), newTab.args);
                            newTab.fragment.setRedPointListener(redPointListener);
                            newTab.fragment.setMapExtensionListener(mapExtensionListener);
                            newTab.fragment.setWindowBindListener(windowBindListener);

                            ft.add(mContainerID, newTab.fragment, newTab.tag);
                        } else {

                            if (newTab.tag.equals(TAG_FRAGMENT_TIMO)) {
                                ft.show(newTab.fragment);

                            } else {
                                ft.attach(newTab.fragment);
                            }

                            // Reattached fragments get the current window-bind listener again, in
                            // case the static field changed.
                            newTab.fragment.setWindowBindListener(windowBindListener);

                        }
                    }

                    if (newTab.tag.equals(TAG_FRAGMENT_SOCIAL)) {
                        TracLog.opClick("feedhome", "feedtab");
                    } else if (newTab.tag.equals(TAG_FRAGMENT_MORE)) {
                        TracLog.opClick("home", "newsflow");
                    } else if (newTab.tag.equals(TAG_FRAGMENT_TIMO)) {
                        TracLog.opClick("home", "hometeemo");
                    } else if (newTab.tag.equals(TAG_FRAGMENT_I)) {
                        TracLog.opClick("home", "homesetting");
                    } else if (newTab.tag.equals(TAG_FRAGMENT_SHOPPING)) {
                        TracLog.opClick("home", "shoping", null);
                    }

                    mLastTab = newTab;

                    // Allowing state loss lets tab switches from onResume or receivers commit
                    // without an exception after state was saved; executing at once makes the
                    // fragment findable by tag right away.
                    ft.commitAllowingStateLoss();
                    fm.executePendingTransactions();
                }
            }

            // Opening the shopping tab shows the pop dialog only when checkRedPoint armed the flag
            // and items remain; showShoppingPop clears the flag, so the repeated call from
            // setCurrentTab does not show it again.
            if (newTab.tag.equals(TAG_FRAGMENT_SHOPPING)) {
                if (showShoppingPop && null != itemList && itemList.size() > 0) {
                    showShoppingPop();
                }
            }
        }
    }

}
