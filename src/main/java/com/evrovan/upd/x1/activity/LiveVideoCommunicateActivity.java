/*
 * Runs one Tencent-SDK audio or video call screen, either placing an outgoing call or answering an
 * incoming one, chosen by the launching intent's "type" extra. The shared field callPhase is
 * changed by SDK callbacks (onCallEstablish, onCallEnd, onMemberEvent), by button clicks and by
 * the network-quality switch, and refreshUi redraws status text, buttons, blur overlay and
 * ringtone from callPhase, callDirection and callType. onCreate must run initData before findViews
 * and initViews, because the views read the call data it sets. A one-second Timer is started at
 * launch, and callStartTime and offlineCallStamp feed the elapsed-time display, the five-minute
 * limit and the offline-answer timeout. onDestroy rejects or ends the call, then releases
 * listeners, receivers, ringtone and session resources.
 */
package com.evrovan.upd.x1.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.manager.CallSessionManager;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.utils.AppLogger;
import com.evrovan.upd.x1.utils.CallStatus;
import com.evrovan.upd.x1.utils.CallStatusHolder;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.utils.FormatHelperUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.tools.quality.ILiveQualityData;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the SDK's member listener (through callOption), call listener
 * (addCallListener) and first-frame listener, so the SDK callbacks below all act on this one
 * instance's state.
 */
public class LiveVideoCommunicateActivity extends BaseActivity implements ILVBCallMemberListener, ILVCallListener, AVVideoView.RecvFirstFrameListener {

    static final String TAG = LiveVideoCommunicateActivity.class.getSimpleName();

    /* UI */
    private RelativeLayout videoRootLayout;
    private RelativeLayout subViewLayout;
    /**
     * Full-screen backdrop shown during audio phases and while an incoming call waits; it is
     * painted black only when coverBitmap is null.
     */
    ImageView placeholderView;
    private ImageView blurView;
    private RelativeLayout callInfoLayout;
    private SelectableRoundedImageView avatarImage;
    private TextView nameText;
    private TextView statusText;
    AVRootView avRootView;
    TextView timerText;
    private ImageView hangupButton;
    private ImageView acceptButton;
    private ImageView switchCameraButton;
    private LinearLayout tipLayout;
    private ProgressBar loadingBar;
    private TextView tipText;
    private MediaPlayer ringPlayer;
    /* 数据成员 */
    private String localUserId;
    /**
     * Set once in initData from the "type" extra; it decides reject-vs-end, which buttons appear
     * and how reason codes in onCallEnd are read.
     */
    private CallDirection callDirection;
    /**
     * Current step of the call; every UI refresh branches on it, and phases not handled by a
     * branch leave the previous text or buttons in place.
     */
    private CallPhase callPhase;
    /**
     * Tracks the answer step for an offline incoming call: waiting, set to auto-accept before the
     * SDK reports the call, or accepted.
     */
    OfflineCallPhase offlineCallPhase; // 离线来电时的接听状态
    String headImageUrl;
    private String userName;
    ImageLoader imageLoader;
    /**
     * Only null-checked in updateAudioViews.
     */
    Bitmap coverBitmap;
    /**
     * 2 means video (see getCallTypeName and updateLayoutParams); any other value is treated as a
     * voice call.
     */
    int callType;
    // 腾讯云服务相关成员
    int callId;
    /**
     * The first entry is treated as the remote party in onMemberEvent, onFirstFrameRecved and
     * sendConvertToVoiceRequest.
     */
    List<String> callMembers;
    ILVCallOption callOption;
    /* Handler 与广播接收器 */
    private UiHandler uiHandler = new UiHandler(this); //主页面 Handler
    private MyReceiver localReceiver = new MyReceiver(this);
    private SystemReceiver systemReceiver = new SystemReceiver(this); //系统相关广播
    CallStateListener callStateListener = new CallStateListener(this);
    // 离线来电的时间戳
    private long offlineCallStamp = 0;
    // onCallEstablish 的时候设置为System.currentTimeMillis()
    private long callStartTime = 0;
    /**
     * One-shot guards so the 4:50 tip and the 5:00 auto-hangup each fire only once, even though
     * the duration check repeats every second.
     */
    private boolean maxTipShown = false;
    private boolean autoHangupDone = false;
    /**
     * Counts first-frame callbacks from all streams; reaching exactly 2 triggers the window swap
     * once.
     */
    private int firstFrameCount = 0; // 首帧接通个数
    private Handler mainHandler = new Handler();
    /* 定时器相关 */
    Timer timer = null;
    TimerTask timerTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livevideocommunicate);
        // initData must come first: it sets callPhase, callDirection, headImageUrl and userName,
        // which initViews reads through refreshUi.
        initData();
        findViews();
        initViews();
        registerReceivers();
    }

    @Override
    public void onResume() {
        // The SDK is notified before the framework's resume; onPause mirrors this order.
        ILVCallManager.getInstance().onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        ILVCallManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppLogger.log(TAG + "_Video_Call", "onDestroy");
        // Stops the periodic task first so no tick runs against a half-torn-down activity.
        cancelTimers();
        CallStatusHolder.status = CallStatus.Idle; // 置空 通话appStatus
        AppLogger.log(TAG + "_Video_Call", "set isInVideoCall false");
        // A still-waiting incoming call is rejected, so the caller sees a refusal; every other
        // case, including outgoing calls, is ended.
        if (callDirection == CallDirection.InCommingCall && callPhase == CallPhase.Waiting) {
            ILVCallManager.getInstance().rejectCall(callId);
        } else {
            ILVCallManager.getInstance().endCall(callId);
        }
        AppLogger.log(TAG + "_Video_Call", "onDestroy - endCall:" + callId);
        // The listener is removed before onDestory so no late onCallEnd reaches this finishing
        // activity.
        ILVCallManager.getInstance().removeCallListener(this);
        ILVCallManager.getInstance().onDestory();
        releaseRingtone();
        // Unregisters the two receivers registered in registerReceivers; local and system
        // receivers use separate managers, so each is unregistered with its own one.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        unregisterReceiver(systemReceiver);
        releaseCallResources();
        super.onDestroy();
    }

    /**
     * Safe to call repeatedly: both references are nulled after cancelling, so later calls do
     * nothing.
     */
    public void cancelTimers() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

    }

    @Override
    public void onBackPressed() {
        AppLogger.log(TAG + "_Video_Call", "onBackPressed 点击了后退键");
        // Back ends the call in any phase, even a waiting incoming one, and leaves the activity
        // open for 2 s instead of calling super, so the final status can show.
        ILVCallManager.getInstance().endCall(callId);
        finishAfterDelay(2);
    }

    public void initData() {

        Intent intentFromApp = getIntent();

        imageLoader = ImageLoader.getInstance();
        // A missing extra gives -1; if no CallDirection matches, neither init branch runs and
        // callOption and callMembers stay null.
        callDirection = CallDirection.fromValue(intentFromApp.getIntExtra("type", -1));

        if (callDirection == CallDirection.InCommingCall) {
            initIncomingCall(intentFromApp);
        } else if (callDirection == CallDirection.MakeCall) {
            initOutgoingCall(intentFromApp);
        }

        // The one-second timer starts at launch, before the call connects; callStartTime is still
        // 0 then.
        startTimer(); // 启动计时器

        // callPhase is set only after the chosen init path has run, so both directions start from
        // Waiting.
        callPhase = CallPhase.Waiting;

        new Thread(new InitTask(this)).start();

        // Every launch starts the offline answer step at waiting; acceptCall2 moves it forward.
        offlineCallPhase = OfflineCallPhase.offlineInCallWait;

    }

    /* 接听情况 */
    public void initIncomingCall(Intent intentFromApp) {

        // callId may be 0 here, which acceptCall2 uses to tell an offline call that the SDK has
        // not reported yet.
        callId = intentFromApp.getIntExtra("callId", 0);
        callType = intentFromApp.getIntExtra("callType", 0);
        localUserId = intentFromApp.getStringExtra("LocalUserId");
        userName = intentFromApp.getStringExtra("userName");
        headImageUrl = intentFromApp.getStringExtra("userHeadImage");
        callMembers = intentFromApp.getStringArrayListExtra("callMembers");
        // Unlike the outgoing option, autoMic and autoSpeaker are not set, so the SDK defaults
        // apply when answering.
        callOption = new ILVCallOption(localUserId)
                .callTips("Teemo")
                .controlRole("Mapp")
                .setMemberListener(this)
                .setCallType(callType);
        callOption.setHostMirror(true);

        offlineCallStamp = intentFromApp.getLongExtra("offlineCallStamp", 0);
        // A stamp of 0 means none was passed, so the timeout counts from now; for example a stamp
        // of 0 gives diff 0 s in the log below.
        offlineCallStamp = offlineCallStamp == 0 ? System.currentTimeMillis() : offlineCallStamp;
        long nowTime = System.currentTimeMillis();
        AppLogger.log(TAG + "_Video_Call", "now time:" + nowTime + ",offlineIncommingCallStamp:" + offlineCallStamp + ",diff:" + (nowTime - offlineCallStamp) / 1000 + "s");

        // The listener is added after callOption exists, so accepting later uses the option built
        // here.
        ILVCallManager.getInstance().addCallListener(this);
        ILiveLoginManager.getInstance().setUserStatusListener(new UserStatusListener(this));
        AppLogger.log(TAG + "_Video_Call", "initIncommingCall,callId:" + callId + "userName:" + userName);

    }

    /* 呼出情况 */
    public void initOutgoingCall(Intent intentFromApp) {

        localUserId = intentFromApp.getStringExtra("LocalUserId");
        // The key is "CallType" (capital C), unlike the incoming "callType"; a missing value
        // defaults to 2, that is, video.
        callType = intentFromApp.getIntExtra("CallType", 2);
        callMembers = intentFromApp.getStringArrayListExtra("callMembers");
        userName = intentFromApp.getStringExtra("userName");
        headImageUrl = intentFromApp.getStringExtra("userHeadImage");

        // Mic and speaker stay off until onCallEstablish turns them on, so nothing is captured or
        // played while ringing.
        callOption = new ILVCallOption(localUserId)
                .autoMic(false) // 不自动开启麦克风和扬声器
                .autoSpeaker(false)
                .callTips("Teemo")
                .controlRole("Mapp")
                .setMemberListener(this)
                .setCallType(callType);
        callOption.setHostMirror(true); //本地镜像翻转

        // callMembers must be non-null and non-empty; a list of 2 or more uses the multi-party
        // call, and exactly 1 uses a one-to-one call to the first member.
        if (callMembers.size() > 1) {
            // 多人
            callId = ILVCallManager.getInstance().makeMutiCall(callMembers, callOption, new MultiCallCallback(this));
        } else {
            // 单人
            callId = ILVCallManager.getInstance().makeCall(callMembers.get(0), callOption, new CallCallback(this));
        }
        // Only the first member is logged even for a multi-party call.
        Log.d("ILVCallManager", "localUser:" + Constants.aui.userId + " make call to :" + callMembers.get(0) + ",callId:" + callId);
        ILVCallManager.getInstance().addCallListener(this);
        ILiveLoginManager.getInstance().setUserStatusListener(new UserStatusCallback(this));

    }

    public void findViews() {

        videoRootLayout = (RelativeLayout) findViewById(R.id.rl_callInfo);
        avRootView = (AVRootView) findViewById(R.id.av_root);
        // The sub-view listener is attached before initViews passes avRootView to the SDK, so it
        // is in place when sub views are created.
        avRootView.setSubCreatedListener(new SubCreatedListener(this));
        subViewLayout = (RelativeLayout) findViewById(R.id.suv_root);
        placeholderView = (ImageView) findViewById(R.id.iv_placeholder);
        blurView = (ImageView) findViewById(R.id.iv_blur);
        callInfoLayout = (RelativeLayout) findViewById(R.id.rl_info);
        avatarImage = (SelectableRoundedImageView) findViewById(R.id.siv_avatarImage);
        nameText = (TextView) findViewById(R.id.tv_name);
        statusText = (TextView) findViewById(R.id.tv_status);
        hangupButton = (ImageView) findViewById(R.id.iv_hangup);
        acceptButton = (ImageView) findViewById(R.id.iv_accept);
        switchCameraButton = (ImageView) findViewById(R.id.iv_switchCamera);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        tipText = (TextView) findViewById(R.id.tv_tip);
        timerText = (TextView) findViewById(R.id.tv_timer);

    }

    public void initViews() {

        /* 视频窗口布局 */
        avRootView.setGravity(2);
        // Sub-window offsets are set before initAvView so the SDK lays out views with them.
        avRootView.setSubMarginY(90);
        avRootView.setSubMarginX(20);
        avRootView.setAutoOrientation(false);

        // Hands the root view to the call manager; the onCallEstablish and first-frame code later
        // reads views from it by index.
        ILVCallManager.getInstance().initAvView(avRootView);

        setTitleBarVisibility(View.GONE);

        imageLoader.displayImage(headImageUrl, avatarImage);
        nameText.setText(userName);

        // First render of the Waiting phase set in initData, which also starts the ringtone for
        // both directions.
        refreshUi();

        // An outgoing call launched with callType 1 shows, at once, the "poor network, switched to
        // voice call" toast, 260 px above the bottom.
        if (callDirection == CallDirection.MakeCall && callType == 1) {
            Toast toast = Toast.makeText(LiveVideoCommunicateActivity.this, "网络信号差,切换为语音通话", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 260);
            toast.show();
        }

    }

    /* 根据最新callPhase,更新所有view展示 */
    public void refreshUi() {
        // Status text and layout come first, then buttons, then the overlay; ringtone play or stop
        // is decided last from callPhase alone.
        updateStatusText(); // 主叫与被叫，显示不同的状态文案
        updateButtons(); // 根据Call类型与状态，显示不同的按钮
        updateAudioViews(); // 根据Call类型与状态，显示背景模糊图
        if (callPhase == CallPhase.Waiting) {
            // Runs on each refresh while waiting, for both incoming and outgoing calls.
            playRingtone();
        } else {
            stopRingtone();
        }
    }

    public void updateAudioViews() {
        // Blur and placeholder show for audio phases and for an incoming call that is still
        // waiting, and are hidden in all other phases, including live video.
        if (callPhase == CallPhase.Convert2AudioCall ||
                callPhase == CallPhase.LiveAudioing ||
                (callPhase == CallPhase.Waiting && callDirection == CallDirection.InCommingCall)) {
            // 背景模糊图显示
            blurView.setVisibility(View.VISIBLE);
            // The int overload of ImageView.setAlpha takes 0 to 255, so 125 is roughly half
            // opacity.
            blurView.setAlpha(125);
            if (coverBitmap == null) {
                placeholderView.setBackgroundColor(Color.parseColor("#000000"));
            }
            placeholderView.setVisibility(View.VISIBLE);
        } else {
            blurView.setVisibility(View.GONE);
            placeholderView.setVisibility(View.GONE);
        }
    }

    public void updateButtons() {

        // For incoming calls the accept button is shown only while waiting; every later phase
        // hides it and shows hangup.
        if (callDirection == CallDirection.InCommingCall) {
            if (callPhase == CallPhase.Waiting) {
                switchCameraButton.setVisibility(View.GONE);
                acceptButton.setVisibility(View.VISIBLE);
                hangupButton.setVisibility(View.VISIBLE);
                hangupButton.setEnabled(true);
                acceptButton.setEnabled(true);
            } else if (callPhase == CallPhase.Convert2LowQuality) {
                acceptButton.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.VISIBLE);
                hangupButton.setVisibility(View.VISIBLE);
                hangupButton.setEnabled(true);
                switchCameraButton.setEnabled(true);
            } else if (callPhase == CallPhase.Convert2AudioCall) {
                acceptButton.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.VISIBLE);
                hangupButton.setVisibility(View.VISIBLE);
                hangupButton.setEnabled(true);
                switchCameraButton.setEnabled(true);
            } else if (callPhase == CallPhase.HungUp) {
                acceptButton.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.VISIBLE);
                hangupButton.setVisibility(View.VISIBLE);
                // After hangup both buttons stay visible but disabled, so nothing can be pressed
                // during the 2-second finish delay.
                hangupButton.setEnabled(false);
                switchCameraButton.setEnabled(false);
            } else if (callPhase == CallPhase.LiveAudioing) {
                hangupButton.setVisibility(View.VISIBLE);
                switchCameraButton.setVisibility(View.GONE);
                hangupButton.setEnabled(true);
                acceptButton.setVisibility(View.GONE);
            } else {
                acceptButton.setVisibility(View.GONE);
                switchCameraButton.setVisibility(View.VISIBLE);
                hangupButton.setVisibility(View.VISIBLE);
                hangupButton.setEnabled(true);
                switchCameraButton.setEnabled(true);
            }
        } else if (callDirection == CallDirection.MakeCall) {
            // An outgoing caller never sees accept, whatever the phase.
            acceptButton.setVisibility(View.GONE);
            if (callPhase == CallPhase.Waiting) {
                hangupButton.setVisibility(View.VISIBLE);
                hangupButton.setEnabled(true);
                // While an outgoing call rings, camera switching is offered only for video
                // (callType 2).
                if (callType == 2) {
                    switchCameraButton.setVisibility(View.VISIBLE);
                    switchCameraButton.setEnabled(true);
                } else {
                    switchCameraButton.setVisibility(View.GONE);
                    switchCameraButton.setEnabled(false);
                }
            } else if (callPhase == CallPhase.LiveVideoing) {
                hangupButton.setVisibility(View.VISIBLE);
                switchCameraButton.setVisibility(View.VISIBLE);
                switchCameraButton.setEnabled(true);
                hangupButton.setEnabled(true);
            } else if (callPhase == CallPhase.ConnectTimeOut) {
                hangupButton.setVisibility(View.VISIBLE);
                switchCameraButton.setVisibility(View.VISIBLE);
                hangupButton.setEnabled(true);
                switchCameraButton.setEnabled(true);
            } else if (callPhase == CallPhase.CancelBySelf ||
                    callPhase == CallPhase.RejectByTheOtherSide ||
                    callPhase == CallPhase.CancelByOther) {
                switchCameraButton.setVisibility(View.GONE);
                hangupButton.setVisibility(View.VISIBLE);
                hangupButton.setEnabled(false);
            } else if (callPhase == CallPhase.Convert2LowQuality) {
                hangupButton.setVisibility(View.VISIBLE);
                switchCameraButton.setVisibility(View.VISIBLE);
                hangupButton.setEnabled(true);
                switchCameraButton.setEnabled(true);
            } else if (callPhase == CallPhase.Convert2AudioCall) {
                hangupButton.setVisibility(View.VISIBLE);
                switchCameraButton.setVisibility(View.VISIBLE);
                hangupButton.setEnabled(true);
                switchCameraButton.setEnabled(true);
            } else if (callPhase == CallPhase.LiveAudioing) {
                hangupButton.setVisibility(View.VISIBLE);
                hangupButton.setEnabled(true);
                switchCameraButton.setVisibility(View.GONE);
            } else if (callPhase == CallPhase.HungUp) {
                hangupButton.setVisibility(View.VISIBLE);
                switchCameraButton.setVisibility(View.VISIBLE);
                hangupButton.setEnabled(false);
                switchCameraButton.setEnabled(false);
            }
        }

        // The elapsed-time label shows only while the call is live, in either video or audio.
        if (callPhase == CallPhase.LiveVideoing || callPhase == CallPhase.LiveAudioing) {
            timerText.setVisibility(View.VISIBLE);
        } else {
            timerText.setVisibility(View.GONE);
        }

        AppLogger.log(TAG + "_Video_Call", "currentCallDirection:" + callDirection + ",currentCallState:" + callPhase);

    }

    public void updateStatusText() {

        // Name and status are hidden only during live video, so the remote picture is not covered.
        if (callPhase == CallPhase.LiveVideoing) {
            callInfoLayout.setVisibility(View.GONE);
        } else {
            callInfoLayout.setVisibility(View.VISIBLE);
        }

        // Layout is re-applied on every refresh; it depends only on callType, so repeated calls
        // reapply the same rules.
        updateLayoutParams();

        if (callPhase == CallPhase.Waiting) {
            if (callDirection == CallDirection.MakeCall) {
                statusText.setText("正在等待对方接受" + getCallTypeName() + "...");
            } else {
                statusText.setText("请求" + getCallTypeName() + "通话");
            }
        } else if (callPhase == CallPhase.ConnectTimeOut) {
            statusText.setText("手表可能不在身边,请稍后再试");
        } else if (callPhase == CallPhase.RejectByTheOtherSide) {
            statusText.setText("拒绝了你的" + getCallTypeName() + "通话");
        } else if (callPhase == CallPhase.RejectBySelf) {
            statusText.setText("通话结束");
        } else if (callPhase == CallPhase.CancelBySelf) {
            statusText.setText(getCallTypeName() + "通话已取消");
        } else if (callPhase == CallPhase.CancelByOther) {
            statusText.setText("对方已取消呼叫");
        } else if (callPhase == CallPhase.HungUp) {
            statusText.setText("通话结束");
        } else if (callPhase == CallPhase.Convert2AudioCall) {
            statusText.setText("语音通话中");
        } else if (callPhase == CallPhase.LiveAudioing) {
            statusText.setText("语音通话中");
        }

    }

    public void updateLayoutParams() {

        // callType 2 places the info block top-left with name and status beside the avatar. Other
        // types stack avatar, name and status centered.
        if (callType == 2) {
            // The existing params are modified in place, so rules already set in the layout XML
            // are kept and the new ones added.
            RelativeLayout.LayoutParams callInfoParams = (RelativeLayout.LayoutParams) callInfoLayout.getLayoutParams();
            callInfoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            callInfoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            callInfoParams.addRule(RelativeLayout.CENTER_VERTICAL);
            callInfoParams.setMargins(0, DensityUtil.dip2px(29.0F), 0, 0);
            callInfoLayout.setLayoutParams(callInfoParams);

            // Name and status get fresh params on each call, so only the rules set here apply to
            // them.
            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameParams.addRule(RelativeLayout.ALIGN_TOP, R.id.siv_avatarImage);
            nameParams.addRule(RelativeLayout.RIGHT_OF, R.id.siv_avatarImage);
            nameParams.setMargins(DensityUtil.dip2px(10.0F), DensityUtil.dip2px(25.0F), 0, 0);
            nameText.setLayoutParams(nameParams);
            nameText.setTextColor(Color.parseColor("#ffffff"));
            nameText.setTextSize(15.0F);

            RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statusParams.addRule(RelativeLayout.BELOW, R.id.tv_name);
            statusParams.addRule(RelativeLayout.RIGHT_OF, R.id.siv_avatarImage);
            statusParams.setMargins(DensityUtil.dip2px(10.0F), DensityUtil.dip2px(15.0F), 0, 0);
            statusText.setLayoutParams(statusParams);
            statusText.setTextColor(Color.parseColor("#ffffff"));
            statusText.setTextSize(12.0F);
        } else {
            // Non-video layout: the info block is centered with a 165 dp top margin and a 110 dp
            // square avatar above name and status.
            RelativeLayout.LayoutParams callInfoParams = (RelativeLayout.LayoutParams) callInfoLayout.getLayoutParams();
            callInfoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            callInfoParams.setMargins(0, DensityUtil.dip2px(165.0F), 0, 0);
            callInfoLayout.setLayoutParams(callInfoParams);

            RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(110.0F), DensityUtil.dip2px(110.0F));
            avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            avatarParams.setMargins(DensityUtil.dip2px(10.0F), 0, 0, 0);
            avatarImage.setLayoutParams(avatarParams);

            RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            nameParams.addRule(RelativeLayout.BELOW, R.id.siv_avatarImage);
            nameParams.setMargins(0, DensityUtil.dip2px(25.0F), 0, 0);
            nameText.setLayoutParams(nameParams);
            nameText.setTextSize(20.0F);

            RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            statusParams.addRule(RelativeLayout.BELOW, R.id.tv_name);
            statusParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            statusParams.setMargins(0, DensityUtil.dip2px(25.0F), 0, 0);
            statusText.setLayoutParams(statusParams);
            statusText.setTextSize(12.0F);
        }

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_hangup:
                // Same split as onDestroy: a waiting incoming call is rejected and any other call
                // is ended.
                if (callDirection == CallDirection.InCommingCall && callPhase == CallPhase.Waiting) {
                    rejectCall2();
                } else {
                    endCall2();
                }
                break;
            case R.id.iv_accept:
                acceptCall2();
                break;
            case R.id.iv_switchCamera:
                switchCamera2();
                break;
        }
    }

    /**
     * Reject and end both close the screen after 2 s; onCallEnd, if the SDK reports the end for
     * this callId, schedules its own 2-second finish as well.
     */
    public void rejectCall2() {
        ILVCallManager.getInstance().rejectCall(callId);
        finishAfterDelay(2);
        AppLogger.log(TAG + "_Video_Call", "rejectVideoCall");
    }

    public void endCall2() {
        ILVCallManager.getInstance().endCall(callId);
        finishAfterDelay(2);
        AppLogger.log(TAG + "_Video_Call", "endVideoCall");
    }

    public void acceptCall2() {

        // The offline path is chosen by the shared CallStatusHolder, not by callDirection.
        if (CallStatusHolder.status == CallStatus.inAnOffLineCall) {
            // A non-zero callId means the SDK has already delivered the incoming call, so it can
            // be accepted at once.
            if (callId != 0) {
                // 待机 - 有来电 - 1. 有来电已收到，但是被挂起。
                ILVCallManager.getInstance().acceptCall(callId, callOption);
                offlineCallPhase = OfflineCallPhase.offlineInCallAccepted;
                hideTip();
                AppLogger.log(TAG + "_Video_Call", "doAcceptCallIn - offline - 已经收到 incomingCall(),设置为accept");
            } else {
                // 待机 - 有来电 - 2. 离线来电还未收到，设置为自动接通，收到incomingCall()后自动接通。
                offlineCallPhase = OfflineCallPhase.offlineInCallsetAutoAccept;
                showTip(getCallTypeName() + "正在接通中..."); // 显示提示
                AppLogger.log(TAG + "_Video_Call", "doAcceptCallIn - offline - 还未收到 incomingCall(),设置为自动accept");
            }
        } else {
            // 在线，正常接听
            ILVCallManager.getInstance().acceptCall(callId, callOption);
            AppLogger.log(TAG + "_Video_Call", "doAcceptCallIn - onlineVideoCall");
        }

    }

    public void switchCamera2() {
        int preCameraId = ILVCallManager.getInstance().getCurCameraId();
        // Toggles between camera 0 and 1; any id other than 0 maps to 0, for example 1 gives 0 and
        // 0 gives 1.
        int nowCameraId = preCameraId == 0 ? 1 : 0;
        ILVCallManager.getInstance().switchCamera(nowCameraId);
        AppLogger.log(TAG, "doSwitchCamera - preCameraId:" + preCameraId + ",nowCameraId:" + nowCameraId);
    }


    @Override
    public void onCallEstablish(int callId) {

        // Outgoing calls were set up with autoMic and autoSpeaker off, so audio is turned on here
        // once both sides are connected.
        ILVCallManager.getInstance().enableMic(true);
        ILVCallManager.getInstance().enableSpeaker(true);

        /* 刷新通话状态 ui */
        callStartTime = System.currentTimeMillis();
        // callType 2 goes to LiveVideoing and every other type to LiveAudioing, which decides
        // overlay, buttons and whether the info block is hidden.
        if (callType == 2) {
            callPhase = CallPhase.LiveVideoing;
        } else {
            callPhase = CallPhase.LiveAudioing;
        }
        refreshUi();

        /* 开启美颜 */
        ILVCallManager.getInstance().enableBeauty(4.0F);

        ILVCallManager.getInstance().enableBeauty(4.0F);

        // The log reads the views at index 0 and 1 of the root view.
        AppLogger.log(TAG + "_Video_Call", "onCallEstablish->0:" + avRootView.getViewByIndex(0).getIdentifier() + "/" + avRootView.getViewByIndex(1).getIdentifier());

    }

    @Override
    public void onCallEnd(int endedCallId, int reason, String message) {

        AppLogger.log(TAG + "_Video_Call", "onCallEnd->id: " + endedCallId + '|' + reason + '|' + message);

        // Ends of any other call id are only logged, so the current screen is untouched.
        if (endedCallId == callId) {

            AppLogger.log(TAG + "_Video_Call", "onCallEnd callId 为当前callId,进行页面状态更新");

            // Reason 3 is a rejection: for the caller it means the other side refused; for the
            // callee it means this side refused.
            if (reason == 3) { // 拒绝
                if (callDirection == CallDirection.MakeCall) { // 主叫
                    callPhase = CallPhase.RejectByTheOtherSide;
                    refreshUi();
                    Toast.makeText(this, "对方拒绝通话", Toast.LENGTH_LONG).show();
                } else {
                    callPhase = CallPhase.RejectBySelf;
                    refreshUi();
                    Toast.makeText(this, "已拒接，通话结束", Toast.LENGTH_LONG).show();
                }

            } else if (reason == 1) {  // 取消
                if (callDirection == CallDirection.MakeCall) {
                    callPhase = CallPhase.CancelBySelf;
                    refreshUi();
                } else {
                    callPhase = CallPhase.CancelByOther;
                    refreshUi();
                }

            } else if (reason == 2) {  // 超时未接
                if (callDirection == CallDirection.MakeCall) {
                    callPhase = CallPhase.ConnectTimeOut;
                    refreshUi();
                }

            } else if (reason == 4) { // 挂断
                timer.cancel();
                callPhase = CallPhase.HungUp;
                refreshUi();
                Toast.makeText(this, "通话结束", Toast.LENGTH_SHORT).show();

            } else if (reason == 5) {   // 对方忙    5
                Toast.makeText(this, "对方忙,请稍后再试", Toast.LENGTH_SHORT).show();

            } else if (reason == 6) {     // 通话被回收 6
                Toast.makeText(this, "通话被服务器回收", Toast.LENGTH_SHORT).show();

            } else if (reason == 101010) {     // 对方已退出通话
                Toast.makeText(this, "对方已退出通话", Toast.LENGTH_SHORT).show();
                callPhase = CallPhase.HungUp;
                refreshUi();

            } else {
                Toast.makeText(LiveVideoCommunicateActivity.this, message, Toast.LENGTH_SHORT).show();
            }

            // Whatever the reason, a matching call end always closes the screen after 2 s.
            finishAfterDelay(2);

        } else {

            AppLogger.log(TAG + "_Video_Call", "onCallEnd callId:" + endedCallId + "currentCallId:" + callId + ",callId is not the currentCallId,忽略，不做任何处理");

        }

    }

    @Override
    public void onException(int exceptionId, int errorCode, String errorMessage) {
        Log.e("ILVCallManager", "onException->iExceptionId: " + exceptionId + '|' + errorCode + '|' + errorMessage);
    }

    @Override
    public void onCameraEvent(String sIdentifier, boolean bOpen) {
        AppLogger.log(TAG + "_Video_Call", "[" + sIdentifier + "] " +
                (bOpen ? "open" : "close") + " camera");
    }

    @Override
    public void onMicEvent(String sIdentifier, boolean bOpen) {
        AppLogger.log(TAG + "_Video_Call", "[" + sIdentifier + "] " +
                (bOpen ? "open" : "close") + " mic");
    }

    @Override
    public void onMemberEvent(String sIdentifier, boolean bEnter) {
        AppLogger.log(TAG + "_Video_Call", "[" + sIdentifier + "] " +
                (bEnter ? "join" : "exit") + " call");

        String message = "[" + sIdentifier + "] " +
                (bEnter ? "join" : "exit") + " call";

        /* 对方退出时结束通话 */
        if ((callMembers.size() > 0 && sIdentifier.equals(callMembers.get(0)) && !bEnter)) { // 成员有离开
            // During audio phases a leave event does not end the call, so a call that switched to
            // voice keeps running.
            if (callPhase != CallPhase.Convert2AudioCall && callPhase != CallPhase.LiveAudioing) {
                // Reuses onCallEnd with the sentinel reason so the HungUp UI, toast and delayed
                // finish all follow the same path.
                onCallEnd(callId, 101010, message);
            }
        }

    }

    @Override
    public void onFirstFrameRecved(int srcType, int width, int height, String identifier) {

        Log.d(TAG + "_Video_Call", "onFirstFrameRecved:" + identifier);
        // Counts every stream's first frame, local and remote alike; the count is never reset.
        firstFrameCount++; // 首帧接通次数+1
        AppLogger.log(TAG + "_Video_Call", "首帧个数监听 - firstFrameRecvCount:" + firstFrameCount);
        if (localUserId != null && localUserId.equals(identifier)) {
            AppLogger.log(TAG + "_Video_Call", "本地视频 已接通!");
        }

        // An empty or missing member list leaves remoteUserId empty, so the equals check below is
        // simply false.
        String remoteUserId = "";
        if (callMembers != null && callMembers.size() > 0) {
            remoteUserId = callMembers.get(0);
        }

        if (remoteUserId.equals(identifier)) {
            AppLogger.log(TAG + "_Video_Call", "远程视频已接通!");
        }

        // At exactly 2 frames both streams are showing; later frames skip this block, so the swap
        // and listener setup happen once.
        if (firstFrameCount == 2){
            // If the local stream sits in the main view at index 0, it is swapped with index 1 so
            // the remote party fills the screen.
            if (localUserId != null && localUserId.equals(avRootView.getViewByIndex(0).getIdentifier())) {
                // 交换
                avRootView.swapVideoView(0, 1);
                AppLogger.log(TAG + "_Video_Call", "呼出视频:两路视频都已经出现，本地视频大窗口显示，切换两窗口位置");
            } else {
                AppLogger.log(TAG + "_Video_Call", "呼出视频:两路视频都已经出现，对方视频大窗口显示，不需切换两窗口位置");
            }
            setupRemoteVideoViews(); // 设置窗口拖拽及点击交换窗口的监听器
        }

    }

    public void playRingtone() {
        // Forces the ringer mode to normal before playing, so a silent or vibrate setting does not
        // mute the ring.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Uri ringtoneUri = getRingUri(this);
        AppLogger.log(TAG + "_Video_Call", "playRemindSound:" + ringtoneUri.toString());

        // An existing player is reused; a new one is created only when the field is null, as after
        // stopRingtone drops a failed player.
        if (ringPlayer == null) {
            ringPlayer = new MediaPlayer();
        }
        try {
            // The ring loops until stopRingtone; any failure from the player is caught and
            // printed, and the call goes on without a ring.
            ringPlayer.setDataSource(this, ringtoneUri);
            ringPlayer.setLooping(true);
            ringPlayer.prepare();
            ringPlayer.start();
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e1) {
            e1.printStackTrace();
        } catch (IllegalStateException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

    }

    public void releaseCallResources() {
        CallSessionManager.getInstance().release();
    }

    public void stopRingtone() {
        try {
            if (ringPlayer != null) {
                // If the player is in an invalid state, its reference is dropped so the next
                // playRingtone builds a new one.
                try {
                    if (ringPlayer.isPlaying()) {
                        ringPlayer.stop();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    ringPlayer = null;
                }
            }
        } finally {

        }
    }

    public void releaseRingtone() {
        // Stops before releasing; the field still refers to the released player afterwards.
        if (ringPlayer != null) {
            if (ringPlayer.isPlaying())
                ringPlayer.stop();
            ringPlayer.release();
        }
    }

    public void switchToAudioCall() {

        // Acts only from live video; once callPhase is Convert2AudioCall, repeated quality alerts
        // do nothing.
        if (callPhase == CallPhase.LiveVideoing) {

            callPhase = CallPhase.Convert2AudioCall;
            AppLogger.log(TAG + "_Video_Call", "网络信号差，已自动切换为语音通话，3秒钟之后 关闭本地摄像头！");
            Toast.makeText(LiveVideoCommunicateActivity.this, "网络信号差，已自动切换为语音通话", Toast.LENGTH_SHORT).show();

            // Swaps the two video views and tells the peer over TCP before the UI refresh shows
            // the audio overlay.
            avRootView.swapVideoView(0, 1);

            sendConvertToVoiceRequest();

            refreshUi();

            // The follow-up runnable is posted 3000 ms later, which matches the 3-second
            // camera-off delay written in the log.
            uiHandler.postDelayed(new SwitchToAudioRunnable(this), 3000);

        }

    }

    /**
     * Same steps as switchToAudioCall except that no convert request is sent to the peer, and a
     * different runnable is posted.
     */
    public void switchToAudioCallNoCamera() {

        if (callPhase == CallPhase.LiveVideoing) {

            callPhase = CallPhase.Convert2AudioCall;
            AppLogger.log(TAG + "_Video_Call", "网络信号差，已自动切换为语音通话，3秒钟之后 关闭本地摄像头！");
            Toast.makeText(LiveVideoCommunicateActivity.this, "网络信号差，已自动切换为语音通话", Toast.LENGTH_SHORT).show();

            avRootView.swapVideoView(0, 1);

            refreshUi();

            uiHandler.postDelayed(new SwitchToAudioNoCameraRunnable(this), 3000);

        }

    }

    public void sendConvertToVoiceRequest() {

        // With no members, to_ids holds an empty string, since callMemberId stays "".
        String callMemberId = "";
        if (callMembers != null && callMembers.size() > 0) {
            callMemberId = callMembers.get(0);
        }

        JSONObject dateObj = null;

        // Builds
        // {"sub_type":29,"data":{"type":"apply","data":{"from_user_id":..,"to_ids":[member],"call_id":callId}}}.
        try {
            JSONArray toIds = new JSONArray();
            toIds.put(callMemberId);
            JSONObject dataObjInternal = new JSONObject();
            dataObjInternal.put("from_user_id", Constants.aui.userId);
            dataObjInternal.put("to_ids", toIds);
            dataObjInternal.put("call_id", callId);

            JSONObject dataObjOutSide = new JSONObject();
            dataObjOutSide.put("type", "apply");
            dataObjOutSide.put("data", dataObjInternal);

            dateObj = new JSONObject();
            dateObj.put("sub_type", 29);
            dateObj.put("data", dataObjOutSide);

        } catch (Exception e) {

        }

        // Nothing is sent unless the outer object was built.
        if (dateObj != null) {
            // The same value, 123, goes to createJSONPacket and is set as the message's arg1.
            byte[] msg = Utils.createJSONPacket(123, dateObj);

            // The packet is handed to TCPService's handler as a TCP_SEND message; this depends on
            // that static handler being set up.
            Message msgInfo = TCPService.mServiceHandler.obtainMessage();
            msgInfo.what = TCPService.TCP_SEND; // 发送套接字
            msgInfo.arg1 = 123; // 协议类型
            msgInfo.obj = msg;
            TCPService.mServiceHandler.sendMessage(msgInfo); // 发送socket msg
        }

    }

    public void registerReceivers() {
        IntentFilter requestFilter = new IntentFilter();
        // App-internal broadcasts go through LocalBroadcastManager, while phone-state and
        // outgoing-call events need a system receiver; both are unregistered in onDestroy.
        requestFilter.addAction("com.sosou.x1.facetime.apply_conver2voicefromvideo");
        requestFilter.addAction("action_offlineincomingcall");
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, requestFilter);

        IntentFilter receiverFilter = new IntentFilter();
        receiverFilter.addAction("android.intent.action.PHONE_STATE"); // 电话状态
        receiverFilter.addAction("android.intent.action.NEW_OUTGOING_CALL"); // 去电
        registerReceiver(systemReceiver, receiverFilter);
    }

    public void checkNetworkQuality(ILiveQualityData qualityData) {

        if (qualityData != null) {
            // Both loss rates are divided by 100 before the test; for example a send loss of 3500
            // becomes 35, which is over 30 and triggers the voice switch.
            int sendRate = qualityData.getSendLossRate() / 100;
            int recRate = qualityData.getRecvLossRate() / 100;
            if (sendRate > 30 || recRate > 30) {
                switchToAudioCall();
            }
        }

    }

    public void setupRemoteVideoViews() {
        // Indexes 1 to 9 are the sub windows: each becomes draggable, gets a gesture listener
        // tagged with its own index, and keeps a fixed orientation with black fill.
        for (int i = 1; i < 10; i++) {
            AVVideoView videoView = avRootView.getViewByIndex(i);
            videoView.setDragable(true); // 视频可拖拽
            videoView.setGestureListener(new VideoGestureListener(this, i));
            videoView.setRotate(false);
            videoView.setDiffDirectionRenderMode(AVVideoView.ILiveRenderMode.BLACK_TO_FILL);
        }

        // Index 0 is the main window; it gets its own gesture listener but is not made draggable.
        AVVideoView avView = avRootView.getViewByIndex(0);
        if (avView != null) {
            avView.setGestureListener(new MainVideoGestureListener(this));
            avView.setRotate(false);
            avView.setDiffDirectionRenderMode(AVVideoView.ILiveRenderMode.BLACK_TO_FILL);
        }
    }

    public Uri getRingUri(Context context) {
        // Builds the android.resource URI of the raw resource video_call_ring in this app's
        // package.
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/video_call_ring");
    }

    public void finishAfterDelay(int delaySeconds) {
        // Seconds are turned into milliseconds, so 2 posts the finish runnable 2000 ms later on
        // uiHandler.
        uiHandler.postDelayed(new FinishRunnable(this), delaySeconds * 1000);
    }

    /* 离线来电等待接听超时，自动退出 */
    public void checkOfflineCallTimeout() {

        // Applies only to incoming calls in the offline state that have not been accepted yet.
        if (callDirection == CallDirection.InCommingCall) {

            if (CallStatusHolder.status == CallStatus.inAnOffLineCall) {

                if (offlineCallPhase != OfflineCallPhase.offlineInCallAccepted) { // 呼叫未被接听

                    long nowTime = System.currentTimeMillis();
                    // Limit is 65 s from offlineCallStamp; for example a stamp 70 s old gives diff
                    // 70000 > 65000, so a delayed finish is scheduled; each later check past the
                    // limit posts another one.
                    if ((nowTime - offlineCallStamp) > 65 * 1000) {
                        AppLogger.log(TAG + "_Video_Call", "离线 呼入等待 超时，直接退出!");
                        finishAfterDelay(2);
                    }

                    AppLogger.log(TAG + "_Video_Call", "nowTime:" + nowTime + ",offlineIncommingCallStamp:" + offlineCallStamp + ",diff:" + (nowTime - offlineCallStamp) / 1000 + " s");

                }

            }

        }

    }

    public void startTimer() {

        // Cancels any earlier timer and task before creating new ones, so only one periodic task
        // runs at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = new ElapsedTimerTask(this);
        // First run after 1000 ms, then every 1000 ms on the Timer thread.
        timer.schedule(timerTask, 1000, 1000);

    }

    /* 检查通话时长，超时提示并自动挂断 */
    public void checkCallDuration() {

        if (callStartTime != 0) {

            long durationInMilliSecond = System.currentTimeMillis() - callStartTime;

            AppLogger.log(TAG + "_Video_Call", "timeInterval:" + durationInMilliSecond / 1000 +
                    ",Time2ShowMaxtChatTimeTips:290");

            // 如果已经超过4:50，显示5分钟通话限制的提示
            if (durationInMilliSecond > 290000L && !maxTipShown) {
                maxTipShown = true;
                runOnUiThread(new ShowMaxTipRunnable(this));
            }

            // 如果超过5分钟，则挂断
            if (durationInMilliSecond > 300000L && !autoHangupDone) {
                autoHangupDone = true;
                AppLogger.log(TAG + "_Video_Call", "通话时长超过5分钟,自动挂断通话");
                runOnUiThread(new HangupRunnable(this));
            }

        }

    }

    public void showTip(String text) {
        tipLayout.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        tipText.setText(text);
    }

    public void hideTip() {
        // Clears the text as well as hiding it, so a later showTip never shows old text.
        tipLayout.setVisibility(View.GONE);
        tipText.setVisibility(View.GONE);
        tipText.setText("");
    }

    public void updateTimerText() {

        long durationInMilliSecond = System.currentTimeMillis() - callStartTime;

        // Clamped at 0 in case the wall clock moves back behind callStartTime.
        if (durationInMilliSecond < 0) {
            durationInMilliSecond = 0;
        }

        // Before establishment the label reads "00:00"; after that the elapsed milliseconds are
        // formatted, cast to int.
        String timeStr = (callStartTime == 0) ? "00:00" : FormatHelperUtil.formatDuration((int) durationInMilliSecond);

        // Called off the UI thread, so the text update is handed to runOnUiThread.
        runOnUiThread(new UpdateTimerRunnable(this, timeStr));

    }

    public String getCallTypeName() {
        // Returns the Chinese word for video when callType is 2 and the word for voice otherwise;
        // it is used in the status and tip texts.
        return callType == 2 ? "视频" : "语音";
    }
}
