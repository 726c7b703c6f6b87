/*
 * Links the app's TCP signalling to the ILiveSDK call SDK for one shared video-call session,
 * through a single lazily created instance. TCP messages arrive as RxBus events on the main
 * thread. Each one logs in to the SDK with the signature it carries, then places a call, waits for
 * the SDK's incoming-call notification, or accepts a one-key-home call. SDK callbacks update a
 * shared member table (mMapMembers plus the videoCallMembers and oneKeyHomeMembers id lists) and
 * are forwarded to listeners set by the call screen. Timeouts, offline detection and the repeating
 * heartbeat check are Handler messages on a private background thread; makeAction reports an
 * outgoing attempt's outcome only while isMakeCalling or isInviteCalling is set and clears both.
 * endCall tears the call down and clears the session id, cached logins and cached incoming calls,
 * so the next call starts from a fresh getSessionId.
 */
package com.evrovan.upd.x1.videocall.manger;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.upd.x1.activity.IndexActivity;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bus.RxBus;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.videocall.VideoCallActivity;
import com.evrovan.upd.x1.videocall.base.CallDirection;
import com.evrovan.upd.x1.videocall.base.CallState;
import com.evrovan.upd.x1.videocall.bean.CancelHomeTcpMsg;
import com.evrovan.upd.x1.videocall.bean.DataWrapper;
import com.evrovan.upd.x1.videocall.bean.MyILVCallMemberInfo;
import com.evrovan.upd.x1.videocall.bean.NewIncomingCall;
import com.evrovan.upd.x1.videocall.bean.RefreshMicState;
import com.evrovan.upd.x1.videocall.bean.TakePhoto;
import com.evrovan.upd.x1.videocall.bean.TcpHomeAbort;
import com.evrovan.upd.x1.videocall.bean.TcpHungupEndCall;
import com.evrovan.upd.x1.videocall.bean.TcpHungupRejectCall;
import com.evrovan.upd.x1.videocall.bean.TcpIReceiveInComingCall;
import com.evrovan.upd.x1.videocall.bean.TcpOneKeyHome2VideoCall;
import com.evrovan.upd.x1.videocall.bean.TcpOneKeyHomeCancelRequest;
import com.evrovan.upd.x1.videocall.bean.TcpOneKeyHomeRequest;
import com.evrovan.upd.x1.videocall.bean.TcpOneKeyHomeResponse;
import com.evrovan.upd.x1.videocall.bean.TcpOnline;
import com.evrovan.upd.x1.videocall.bean.TcpOtherReceiveMyCall;
import com.evrovan.upd.x1.videocall.bean.TcpSendMessage;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallInRequest;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallInviteCancelRequest;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallInviteCancelResp;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallInviteMeRequest;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallInviteRequest;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallInviteResponse;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallOutRequest;
import com.evrovan.upd.x1.videocall.bean.TcpVideoCallOutResponse;
import com.evrovan.upd.x1.videocall.bean.TraceBean;
import com.evrovan.upd.x1.videocall.customview.MyAvRootView;
import com.evrovan.upd.x1.videocall.lisenter.CallMemberListener;
import com.evrovan.upd.x1.videocall.utils.AppInfoUtils;
import com.evrovan.upd.x1.videocall.utils.CacheVariableUtils;
import com.evrovan.upd.x1.videocall.utils.FileUtils;
import com.evrovan.upd.x1.videocall.utils.ImageUtils;
import com.evrovan.upd.x1.videocall.utils.VideoCallUtils;
import com.evrovan.upd.x1.videocall.utils.ViewUtils;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallConfig;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.callsdk.ILVCallMemberInfo;
import com.tencent.callsdk.ILVCallNotification;
import com.tencent.callsdk.ILVCallNotificationListener;
import com.tencent.callsdk.ILVCallOption;
import com.tencent.callsdk.ILVIncomingListener;
import com.tencent.callsdk.ILVIncomingNotification;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.ILiveFunc;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.qalsdk.QALConnListener;
import com.tencent.qalsdk.QALSDKManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 重要类：实现与腾讯IM SDK 的逻辑通信
 * 1. 创建AvRootView
 * 2. 登录IM，退出IM
 * 3. 启动呼叫，接收 呼叫邀请，拒绝，结束通话，离开通话，切换摄像头...消息
 */
public class VideoCallManager implements ILVIncomingListener, ILVCallListener, ILVCallNotificationListener,
        ILVBCallMemberListener, ILiveLoginManager.TILVBStatusListener {


    /**
     * Appended to System.currentTimeMillis() when getSessionId creates an id, so a clock value of
     * 1234 gives the session id "12340.6".
     */
    public static final String sessionId_postfix = "0.6";
    /**
     * Heartbeat windows in seconds used by getJoinMembers. The longer one applies while an invite
     * is pending (isInviteCalling); otherwise a member is dropped after 60 s without a heartbeat.
     */
    public static final long HEAD_TIMEOUT_LONG = 90L;
    public static final long HEAD_TIMEOUT_SHORT = 60L;
    /**
     * Passed as the endResult of onCallEnd by onCallEndNotify, so listeners can tell a heartbeat
     * or force-offline end from an SDK-reported one.
     */
    public static final int HeartAckTimeOut = 101010;
    public static final int NetWorkUnAvailable = 101011;
    /**
     * Suffixes appended to TAG so log lines from the call flow can be grouped.
     */
    public static final String CommonTag = "_Video_Call";
    public static final String MainProcess = "_Main_Process";
    public static final String CRASH_TAG = "_CRASH";
    private static final String TAG = "VideoCallManager";
    public static int maxShownVideoViewCount = 4;

    // 注意：请用您的sdkappid以及xmpp账号体系对应的accounttype替换掉下面的参数
    private static final int SDK_APP_ID = 0;
    private static final int SDK_ACCOUNT_TYPE = 0;

    /**
     * Volatile so the double-checked locking in getInstance sees a fully published reference
     * across threads.
     */
    private static volatile VideoCallManager instance;
    /**
     * Main-thread handler, assigned in init through createUIHandler. checkEndCall, the heartbeat
     * loop and the one-second login retry post to it.
     */
    private static Handler mUiHandler;

    /**
     * Remote party shown on the call screen. It is filled from TCP call-in or invite-me data, or
     * by updateTcpUserName. getJoinMembers also compares against targetUserId.
     */
    private String targetUserId;
    private String targetUserName;
    private String targetUserImage;

    private Context context;

    /**
     * Zero means no active SDK call. getCurrentCallId falls back to the value persisted in
     * CacheVariableUtils while this is 0, and setCurrentCallId writes both places.
     */
    private int currentCallId;
    /**
     * Call type recorded from the SDK incoming call or set by makeVideoCallWithUserIds. The accept
     * methods use it when they get no positive type.
     */
    private int currentCallType;

    /**
     * Background handler created in init on its own HandlerThread. All timeout, offline, heartbeat
     * and mic-event messages run here, so MakeCallCallBack can be invoked off the main thread.
     */
    private Handler mHandler;

    /**
     * Screen-side receiver of forwarded SDK call callbacks. It is cleared 500 ms after
     * removeCallListener through clearListener.
     */
    private ILVCallListener callListener;

    /**
     * Video layout registered by initAvView. It is null again after resetAVRootView until the next
     * initAvView, so callers of getAvRootView see null between calls.
     */
    private MyAvRootView avRootView;

    /**
     * Receives outcome codes of an outgoing call, invite or one-key-home attempt, mostly through
     * makeAction. Some handler cases call it directly.
     */
    private MakeCallCallBack mMakeCallCallBack;
    /**
     * When unset, onForceOffline ends the current call itself instead of delegating.
     */
    private ILiveLoginManager.TILVBStatusListener userStatusListener;
    /**
     * Screen-side receiver of member join/exit, camera and debounced mic events.
     */
    private CallMemberListener mILVBCallMemberListener;

    /**
     * Recomputed on every getJoinMembers call from isInviteCalling; the initial value only matters
     * before the first call.
     */
    private long mHeartBeatTime = HEAD_TIMEOUT_LONG;

    private boolean isSDKLogouted = false;
    /**
     * Collects every RxBus subscription made by the init...TcpWatcher methods.
     */
    private CompositeDisposable compositeSubscription = new CompositeDisposable();
    /**
     * Local mic and camera state. It is mirrored from the SDK call option when a call is made or
     * accepted and updated by mic/camera events for the current user.
     */
    private boolean enableMic = true;// default : true
    private boolean enableCamera = true;// default : true

    /**
     * 视频通话中请求视频转换阶段
     */
    public boolean isSwitchVideo = false;

    /**
     * Wall-clock millis of the last network-problem toast, used by shouldShowNetWorkBadTips to
     * allow at most one toast per 30 s.
     */
    private long lastNetWorkBadTipsStamp = 0;
    /**
     * Remote user ids of the current attempt. Element 0 is the primary target returned by
     * getTargetUserId. isInTargetUserId and isVideoCallValid match SDK senders against this list,
     * and most TCP entry points clear and refill it.
     */
    private List<Long> mTargetUserIds = new ArrayList<>();
    /**
     * Per-member state keyed by user id string. Entries are created only through putCallMember,
     * which also fires the join event, and removed only through removeCallMember or the bulk
     * clears.
     */
    private HashMap<String, MyILVCallMemberInfo> mMapMembers = new HashMap<>();
    /**
     * Ids taking part in a one-key-home. Adding here also adds to videoCallMembers; endOneKeyHome
     * locks the first entry.
     */
    private List<String> oneKeyHomeMembers = new ArrayList<>();
    /**
     * Ids treated as call participants. endCall and sendHunup_rejectCallTcp send their hang-up TCP
     * messages to every entry except the current user.
     */
    private List<String> videoCallMembers = new ArrayList<>();
    /**
     * Call option built by makeVideoCallWithUserIds or the accept methods. makeCall passes
     * whatever value is stored here to makeMutiCall.
     */
    private ILVCallOption mCallOption;
    /**
     * Both flags mark an outgoing attempt still waiting for its outcome. makeAction clears them
     * together, and getJoinMembers and getVideoCallILVMembers add the target as a pending member
     * while either is set.
     */
    public boolean isMakeCalling = false;
    public boolean isInviteCalling = false;
    /**
     * 一键回家 阶段标示
     */
    public boolean isVideoHomeing = false;
    /**
     * 缓存 SDK 来电通知
     */
    public List<NewIncomingCall> cachedNewIncomingCall = new ArrayList<>();
    /**
     * Set by loginSuccess and cleared at the start of toLoginSDK. While false, onNewIncomingCall
     * queues notifications in cachedNewIncomingCall instead of handling them.
     */
    public boolean AVSDKLoginSuccess = false;
    /**
     * Last one-key-home request posted. Its DataWrapper state lets onNewIncomingCall and
     * endOneKeyHome cancel it in place if it has not been sent yet.
     */
    public TcpOneKeyHomeRequest currentHomeRequest;
    // 正在登录中时，缓存登录操作，登录结束后再执行
    private List<Map<String, Object>> cachedLoginArray = new ArrayList<>();
    /**
     * Map keys for the two kinds of login deferred in cachedLoginArray. The value is the
     * TcpVideoCallOutResponse or the signature string to replay.
     */
    private String key_login_makecall = "LOGIN_AND_MAKECALL";
    private String key_justlogin = "JUST_LOGIN";
    /**
     * Single-flight guard: while true, new login requests are queued or ignored, and
     * setBeinglogin(false) replays the queue. A RESET_BEINGLOGIN message also forces it false.
     */
    private boolean isBeingLogin = false;
    /**
     * When true, isCallSDKUserLogined reports not logged in even if the SDK has a login user,
     * forcing a real login on the next toLoginSDK.
     */
    private boolean loginTryFailed = false;
    private MyAvRootView oneKeyHomeAvRootView;
    /**
     * Stored only through setHostId and read back by getHostId.
     */
    private String hostID;
    /**
     * Callback of the login currently in flight. Its success and retry paths read this field when
     * the SDK answers, and endCall nulls it, so a login completing after endCall notifies nobody.
     */
    private ILiveCallBack mCurrentLoginILiveCallBack;
    public static final int RESET_BEINGLOGIN_DELAY = 5;
    /**
     * tcp 请求超时，10s
     */
    private static final int CALL_TCP_TIMEOUT = 100;
    /**
     * 自定义 麦克风开关 通知
     */
    private static final int CUSTOM_CALL_MIC_EVENT = 1537;
    /**
     * Posted with a CALL_TIME_OUT (60,000 ms) delay after an invite response. makeAction removes
     * it, so any reported outcome cancels the timeout.
     */
    private static final int CALL_INVITE_TIMEOUT = 101;
    /**
     * Handler message carrying a member id in obj and the mic state in arg1 (1 on, 0 off). It is
     * forwarded to mILVBCallMemberListener.onMicEvent on the background thread.
     */
    private static final int CALL_MIC_EVENT = 102;
    /**
     * Handler message that clears isBeingLogin without replaying cached logins.
     */
    public static final int RESET_BEINGLOGIN = 106;
    /**
     * Negative message codes that share their values with MakeCallCallBack constants. Each is
     * posted 5000 ms after a TCP exchange, and resetTcpOfflineTimer removes both when the peer
     * shows it is online.
     */
    private static final int ACTION_ERROR_OFF_LINE = -5;
    private static final int ACTION_ERROR_INVITE_OFF_LINE = -8;

    /**
     * Self-rescheduling heartbeat check started by onCallEstablish and stopped by onCallEnd or
     * checkEndCall.
     */
    private static final int CHECK_END_CALL = 105;
    /**
     * 检查通话成员心跳的间隔
     */
    private static final int CHECK_END_CALL_DELAY = 20 * 1000;// 20s
    /**
     * Debounce delay per member for remote mic events in doMicEvent.
     */
    private static final int CALL_MIC_EVENT_DELAY = 2000;// 2s
    /**
     * 60,000 ms wait for an answer after an invite or a one-key-home response.
     */
    private static final int CALL_TIME_OUT = 60 * 1000;
    /**
     * 一键回家 等待连接超时
     */
    private static final int CALL_ONEKEYHOME_TIMEOUT = 104;
    private static final String BroadCastVideoState = "com.evrovan.teemo.watch.videocallstate";
    /**
     * Per-callId guard so onCallEnd forwards only once. The key is the callId as a string; the
     * value is 0 before and 1 after forwarding. setCurrentCallId writes 0 for the new id.
     */
    public Map<String, Integer> onCallEndTimes = new HashMap<>();
    /**
     * Makes endCall(int) call the SDK's endCall at most once per call. clearCallIdRunnable resets
     * it, so the next call can be ended.
     */
    private boolean hasEndCall = false;
    /**
     * Set by onCallEstablish. It is cleared by onCallEnd only when isNoMember holds;
     * handleMessageHungupEndCall reads it to choose the end code.
     */
    public boolean callEstablished;
    /**
     * Only zeroed in this class, by clearSessionId.
     */
    private long callEstablishStamp;
    /**
     * Last remote frame received while beginTakePhoto's preview callback is active.
     */
    public AVVideoCtrl.VideoFrameWithByteBuffer currentVideoFrame;
    private boolean hasInitAVRootView;
    /**
     * Recipients of the one-key-home cancel TCP built by endOneKeyHome and sendHomeCancelTcp. It
     * is set by setCurrentOneKeyHomeTarget, and the setter stores the caller's list reference.
     */
    private List<Long> currentOneKeyHomeTarget = new ArrayList<>();
    /**
     * Posted on mHandler 500 ms after removeCallListener. Each removeCallListener removes any
     * pending run first, so repeated calls clear the three listeners once, 500 ms after the last
     * request.
     */
    public Runnable clearListener = new Runnable() {
        @Override
        public void run() {
            if (callListener != null) {
                callListener = null;
            }
            if (mILVBCallMemberListener != null) {
                mILVBCallMemberListener = null;
            }
            if (mMakeCallCallBack != null) {
                mMakeCallCallBack = null;
            }
        }
    };
    /**
     * Posted 100 ms after each endCall(int). It zeroes the call id (also in CacheVariableUtils,
     * which resets its end counter) and re-enables the SDK endCall guard.
     */
    public Runnable clearCallIdRunnable = new Runnable() {
        @Override
        public void run() {
            setCurrentCallId(0);
            hasEndCall = false;
            LogUtil.d(TAG + CommonTag, "onCallEnd clearCallIdRunnable currentCallId:" + 0
                    + ",hasEndCall:false");
        }
    };
    /**
     * Reset together by cleanCallStatus.
     */
    public CallDirection callDirection = CallDirection.InvalideType;
    public CallState callState = CallState.InValide;

    /**
     * Subscribes seven TCP watchers as soon as the instance exists. The invite-me,
     * invite-response, invite-cancel and one-key-home watchers are not subscribed here; each needs
     * its own init call.
     */
    private VideoCallManager() {
        initCallOutTcpResWatcher();
        initCallInTcpWatcher();
        initOtherReceiveMyCallTcpWatcher();
        initOnlineTcpWatcher();
        initHomeAbortTcpWatcher();
        initHungUpRejctCallTcpWatcher();
        initHungUpEndCallTcpWatcher();
    }

    /**
     * Logged-in app user id. Most code compares members with it as the string "" +
     * getCurrentUserId().
     */
    public Long getCurrentUserId() {
        return X1UserManager.getInstance().getLoginUserIdLong();
    }


    /**
     * 创建主线程Handler
     */
    private Handler createUIHandler() {
        // Also assigns the static field, so init ends up setting mUiHandler twice to equal
        // main-looper handlers.
        mUiHandler = new Handler(Looper.getMainLooper());
        return mUiHandler;
    }

    public String getTargetUserId() {
        // Primary target as a string, or "" when there is none. For mTargetUserIds [42, 7] it
        // returns "42".
        return mTargetUserIds != null && mTargetUserIds.size() > 0 ? "" + String
                .valueOf(mTargetUserIds.get(0)) : "";
    }

    /**
     * Returns the entry for the id, creating it on first use with the mic marked enabled. The
     * entry goes into the map before onMemberEvent runs, so changeJoinStatus inside that event
     * finds it and does not call back here. The id is added to videoCallMembers even when the
     * entry already existed.
     */
    private MyILVCallMemberInfo putCallMember(String memberInfo) {
        MyILVCallMemberInfo myILVCallMemberInfo = mMapMembers.get(memberInfo);
        if (myILVCallMemberInfo == null) {
            myILVCallMemberInfo = new MyILVCallMemberInfo(memberInfo);
            myILVCallMemberInfo.setMicEnable(true);
            mMapMembers.put(memberInfo, myILVCallMemberInfo);
            LogUtil.d(TAG + CommonTag, "putCallMember :" + myILVCallMemberInfo.toString());
            onMemberEvent(memberInfo, true);
        }
        LogUtil.d(TAG + CommonTag,
                "putCallMember show_members:" + MyILVCallMemberInfo.showListInfo(mMapMembers));
        if (!videoCallMembers.contains(memberInfo)) {
            videoCallMembers.add(memberInfo);
        }

        return myILVCallMemberInfo;
    }

    /**
     * Fires the exit event only if the id had an entry. Because the entry is already gone,
     * changeJoinStatus inside onMemberEvent does not recreate it. The id is then dropped from both
     * id lists in every case.
     */
    private void removeCallMember(String memberInfo) {

        if (mMapMembers.containsKey(memberInfo)) {
            MyILVCallMemberInfo remove = mMapMembers.get(memberInfo);
            LogUtil.d(TAG + CommonTag, "removeCallMember :" + remove.toString());
            mMapMembers.remove(memberInfo);
            onMemberEvent(memberInfo, false);
        }

        LogUtil.d(TAG + CommonTag,
                "removeCallMember show_members:" + MyILVCallMemberInfo.showListInfo(mMapMembers));

        if (videoCallMembers.contains(memberInfo)) {
            videoCallMembers.remove(memberInfo);
        }
        if (oneKeyHomeMembers.contains(memberInfo)) {
            oneKeyHomeMembers.remove(memberInfo);
        }
    }

    /**
     * An unknown member is created only when the camera turns on; turning it off for an unknown id
     * does nothing. Enabling also marks the member joined and refreshes its heartbeat to
     * ILiveFunc.getCurrentSec(), which keeps it inside getJoinMembers' window.
     */
    public void changeCameraStatus(String userId, boolean cameraEnable) {
        MyILVCallMemberInfo myILVCallMemberInfo = mMapMembers.get(userId);
        if (myILVCallMemberInfo == null && cameraEnable) {
            myILVCallMemberInfo = putCallMember(userId);
        }
        if (myILVCallMemberInfo != null) {
            myILVCallMemberInfo.setCameraEnable(cameraEnable);
            if (cameraEnable) {
                myILVCallMemberInfo.setJoin(true);
                myILVCallMemberInfo.setHeartbeatTimestamp(ILiveFunc.getCurrentSec());
            }
        }
    }

    /**
     * Same rules as changeCameraStatus, applied to the mic flag. doMicEvent calls this after
     * scheduling the listener event.
     */
    private void changeMicStatus(String userId, boolean micEnable) {
        MyILVCallMemberInfo myILVCallMemberInfo = mMapMembers.get(userId);
        if (myILVCallMemberInfo == null && micEnable) {
            myILVCallMemberInfo = putCallMember(userId);
        }
        if (myILVCallMemberInfo != null) {
            myILVCallMemberInfo.setMicEnable(micEnable);
            if (micEnable) {
                myILVCallMemberInfo.setJoin(true);
                myILVCallMemberInfo.setHeartbeatTimestamp(ILiveFunc.getCurrentSec());
            }
        }
    }

    /**
     * Creates a member only for a join. An exit for an unknown id is ignored, and an exit for a
     * known id keeps its entry and only clears the flag.
     */
    private void changeJoinStatus(String userId, boolean joined) {
        MyILVCallMemberInfo myILVCallMemberInfo = mMapMembers.get(userId);
        if (myILVCallMemberInfo == null && joined) {
            myILVCallMemberInfo = putCallMember(userId);
        }
        if (myILVCallMemberInfo != null) {
            myILVCallMemberInfo.setJoin(joined);
        }
    }

    /**
     * Returns true only when a new member was created. A known member gets the new heartbeat stamp
     * and is marked joined, even with join false. The heartbeat notification passes false, so
     * heartbeats from unknown senders create nothing.
     */
    public boolean updateTimeMember(String userId, long heartbeatTimestamp, boolean join) {
        MyILVCallMemberInfo
                info = mMapMembers.get(userId);

        if (info == null) {
            if (join) {
                putCallMember(userId);
                return true;
            } else {
                return false;
            }
        } else {
            info.setHeartbeatTimestamp(heartbeatTimestamp);
            info.setJoin(true);
            return false;
        }
    }

    /**
     * Adding twice is harmless; the id also ends up in videoCallMembers. The comma-joined dump is
     * for the log only and starts with a comma, e.g. ",1,2".
     */
    public void add2OneKeyHomeMember(String memberInfo) {
        if (!oneKeyHomeMembers.contains(memberInfo)) {
            oneKeyHomeMembers.add(memberInfo);
            LogUtil.d(TAG + CommonTag, "addMember " + memberInfo + " to oneKeyHomeMembers");
        }
        String membersCache = "";
        for (String member : oneKeyHomeMembers) {
            membersCache = membersCache + "," + member;
        }
        LogUtil.d(TAG + CommonTag, "oneKeyHomeMembers:" + membersCache);
        add2VideoCallMember(memberInfo);
    }

    /**
     * Removes from both id lists but leaves mMapMembers untouched; removeCallMember is the path
     * that also drops the member entry.
     */
    public void removeFromeOneKeyHomeMember(String memberInfo) {
        if (oneKeyHomeMembers.contains(memberInfo)) {
            oneKeyHomeMembers.remove(memberInfo);
            LogUtil.d(TAG + CommonTag, "removeMember" + memberInfo + " from oneKeyHomeMembers");
        }

        //debug 代码段
        String membersCache = "";
        for (String member : oneKeyHomeMembers) {
            membersCache = membersCache + "," + member;
        }
        LogUtil.d(TAG + CommonTag, "oneKeyHomeMembers:" + membersCache);

        removeFromVideoCallMember(memberInfo);
    }

    /**
     * Plain string match against the one-key-home id list; the MyILVCallMemberInfo overload below
     * rebuilds member objects instead.
     */
    public boolean isInOneKeyHomeMember(String memberInfo) {
        return oneKeyHomeMembers.contains(memberInfo);
    }

    /**
     * Returns "" for null and the sole element for a one-element list. Otherwise the elements are
     * joined with commas, so ["1","2","3"] gives "1,2,3".
     */
    public String convertList2String(List<String> members) {
        if (members == null) {
            return "";
        }
        if (members != null && members.size() == 1) {
            return members.get(0);
        }
        String result = members.get(0);
        for (int i = 1; i < members.size(); i++) {
            result = result + "," + members.get(i);
        }
        return result;
    }

    /**
     * Duplicate-free add. Join events and one-key-home additions also call it.
     */
    public void add2VideoCallMember(String memberInfo) {
        if (!videoCallMembers.contains(memberInfo)) {
            videoCallMembers.add(memberInfo);
            LogUtil.d(TAG + CommonTag, "addMember " + memberInfo + " to videoCallMembers");
        }
    }

    /**
     * Removes the first matching id; the list holds no duplicates because every add checks
     * contains first.
     */
    public void removeFromVideoCallMember(String memberInfo) {
        if (videoCallMembers.contains(memberInfo)) {
            videoCallMembers.remove(memberInfo);
            LogUtil.d(TAG + CommonTag, "removeMember " + memberInfo + " from videoCallMembers");
        }
    }

    /**
     * Construction subscribes the TCP watchers, init sets up the SDK and handlers, and starListen
     * registers SDK listeners and the network receiver. All three run once inside the lock on
     * first use.
     */
    public static VideoCallManager getInstance() {
        if (instance == null) {
            synchronized (VideoCallManager.class) {
                if (instance == null) {
                    LogUtil.d(TAG,
                            "R1VideoCallManager createNewInstance !");
                    instance = new VideoCallManager();
                    instance.init(AppContext.getContext());
                    instance.starListen();
                }
            }
        }
        return instance;
    }

    /**
     * Null outside a call, once resetAVRootView has run.
     */
    public MyAvRootView getAvRootView() {
        return avRootView;
    }

    public int initAvView(MyAvRootView rootView) {
        // Kept here so the member-exit path can swap views on it; the SDK's result code is
        // returned unchanged.
        avRootView = rootView;
        return ILVCallManager.getInstance().initAvView(avRootView);
    }

    public void init(Context context) {
        // Initializes the SDK with the app id and account type, then the call manager with a
        // 60-second call timeout, auto-busy replies and this object as notification listener. It
        // creates both handlers, so no handler message can be sent before this runs.
        LogUtil.d(TAG + CommonTag, "ILVCallManager init ");
        this.context = context;

        ILiveSDK.getInstance().initSdk(context, SDK_APP_ID, SDK_ACCOUNT_TYPE);

        ILVCallManager.getInstance().init(new ILVCallConfig()
                .setServerTimeStamp(false)//需要配置imsdk业务，才能开通服务器时间戳才能使用
                .setNotificationListener(this)
                .setTimeOut(60L).setAutoBusy(true));

        mUiHandler = createUIHandler();


        // mHandler runs on its own thread, so timeouts and heartbeat scheduling stay off the main
        // thread. Work for the main thread goes through mUiHandler.
        HandlerThread handlerThread = new HandlerThread("VideoCallManagerThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // All cases run on the VideoCallManagerThread looper, so MakeCallCallBack and
        // mILVBCallMemberListener may be called off the main thread from here.
        mHandler = new Handler(looper) {

            @Override
            public void handleMessage(Message msg) {
                // Name looked up for the empty id on every message; it is only used as the user
                // name passed to makeAction.
                String lastMember = getUserNameFromUserId("");
                switch (msg.what) {
                    // Fires 5 s after an invite response reports a device user online, unless
                    // resetTcpOfflineTimer removed it first. It reports straight to the callback,
                    // bypassing makeAction, so isMakeCalling and isInviteCalling are left as they
                    // were.
                    case ACTION_ERROR_INVITE_OFF_LINE:
                        if (mMakeCallCallBack != null) {
                            mMakeCallCallBack.doMakeCallReturn("", "",
                                    MakeCallCallBack.ACTION_ERROR_INVITE_OFF_LINE,
                                    VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        }

                        TraceBean traceBean = TraceBean.createOfflineBean("-1", "-1", "-1");
                        TraceManager.getInstance().sendPing(traceBean);
                        LogUtil.d(TAG, "ACTION_ERROR_INVITE_OFF_LINE was triggered ");
                        break;

                    // One-key-home counterpart, armed after a positive one-key-home response. It
                    // also reports directly without touching the calling flags.
                    case ACTION_ERROR_OFF_LINE:
                        LogUtil.d(TAG, "ACTION_ERROR_OFF_LINE was triggered ");
                        if (mMakeCallCallBack != null) {
                            mMakeCallCallBack.doMakeCallReturn("", "", MakeCallCallBack.ACTION_ERROR_OFF_LINE,
                                    VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        }

                        TraceBean traceBean2 = TraceBean.createOfflineBean("-1", "-1", "-1");
                        TraceManager.getInstance().sendPing(traceBean2);
                        break;
                    // No TCP reply within 10,000 ms of a call-out, invite or one-key-home request.
                    // makeAction reports it only if an attempt is still flagged.
                    case CALL_TCP_TIMEOUT:
                        makeAction("", lastMember, MakeCallCallBack.ACTION_ERROR_TCP_TIMEOUT,
                                VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        break;
                    // No one answered within 60 s of the invite. The hang-up trace is sent before
                    // makeAction reports.
                    case CALL_INVITE_TIMEOUT:
                        TraceBean traceBean1 = TraceBean
                                .createHungUpBean("timeout",
                                        VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        TraceManager.getInstance().sendPing(traceBean1);
                        makeAction("", lastMember, MakeCallCallBack.ACTION_ERROR_CALL_TIMEOUT,
                                VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        LogUtil.d(TAG + CommonTag, "CALL_INVITE_TIMEOUT");
                        break;
                    // The other side did not connect within 60 s of a positive one-key-home
                    // response.
                    case CALL_ONEKEYHOME_TIMEOUT:
                        TraceBean traceBean3 = TraceBean
                                .createHungUpBean("timeout",
                                        VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        TraceManager.getInstance().sendPing(traceBean3);
                        makeAction("", lastMember, MakeCallCallBack.ACTION_ERROR_WAIT_ONEKEYHOME_TIMEOUT
                                , VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                        break;
                    // The next check is re-armed first (removing any duplicate) so exactly one
                    // CHECK_END_CALL stays pending every 20 s. The check itself is posted to the
                    // main thread, because ending the call runs there.
                    case CHECK_END_CALL: {
                        mHandler.removeMessages(CHECK_END_CALL);
                        mHandler.sendEmptyMessageDelayed(CHECK_END_CALL, CHECK_END_CALL_DELAY);
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                checkEndCall();
                            }
                        });
                    }
                    break;
                    // Delivered after the per-member debounce in doMicEvent, or immediately from
                    // enableMic.
                    case CALL_MIC_EVENT:
                        if (mILVBCallMemberListener != null) {
                            mILVBCallMemberListener.onMicEvent((String) msg.obj, msg.arg1 == 1);
                        }
                        break;

                    // Clears the guard without calling setBeinglogin, so cached logins are not
                    // replayed by this path.
                    case RESET_BEINGLOGIN:
                        isBeingLogin = false;
                        LogUtil.d(TAG, "test login RESET_BEINGLOGIN set isBeingLogin false");
                        break;

                    default:
                        break;
                }
            }
        };
    }

    public String getUserNameFromUserId(String userId) {
        // Display name from family data; the lookup rules live in FamilyUtils.
        String name = FamilyUtils.getUserName(userId);
        LogUtil.d(TAG, "getUserNameFromUserId - userId:" + userId + ",userName:" + name);
        return name;
    }

    public void starListen() {
        // Registers the SDK incoming, call and login-status listeners. Each call also registers a
        // new ConnectionChangeReceiver on the application context, so it is meant to run once, as
        // getInstance does.
        ILVCallManager.getInstance().addIncomingListener(this);
        ILVCallManager.getInstance().addCallListener(this);
        ILiveLoginManager.getInstance().setUserStatusListener(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        AppContext.getContext().registerReceiver(new ConnectionChangeReceiver(), intentFilter);
        LogUtil.d(TAG + CommonTag, "ILVCallManager init IncomingListener ");
    }

    /**
     * Response to our own call-out request: it logs in (or queues the login) and then places the
     * SDK call. CALL_TCP_TIMEOUT is removed after the login is started, still within this
     * main-thread callback.
     */
    public void initCallOutTcpResWatcher() {
        Disposable disposable = RxBus.getDefault().toObservable(TcpVideoCallOutResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TcpVideoCallOutResponse>() {
                    @Override
                    public void accept(TcpVideoCallOutResponse tcpVideoCallOutResponse) throws Exception {
                        TraceBean bean = TraceBean
                                .createReceiveCallRespBean(tcpVideoCallOutResponse.type,
                                        tcpVideoCallOutResponse);
                        TraceManager.getInstance().sendPing(bean);
                        LogUtil.d(TAG, "receive callout response, removeMessages(CALL_TCP_TIMEOUT)");

                        LoginSdkAndMakeCall(tcpVideoCallOutResponse);
                        mHandler.removeMessages(CALL_TCP_TIMEOUT);
                    }
                });
        compositeSubscription.add(disposable);
    }

    /**
     * Incoming call announced over TCP. It records the sender's TCP stamp (later used by
     * isOverDuedByTcpApplyStamp), unlocks the sender for one-key-home, replies with an online TCP,
     * then branches on data.source.
     */
    public void initCallInTcpWatcher() {
        Disposable disposable = RxBus.getDefault().toObservable(TcpVideoCallInRequest.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TcpVideoCallInRequest>() {
                    @Override
                    public void accept(TcpVideoCallInRequest tcpVideoCallInRequest) throws Exception {
                        LogUtil.d(TAG + CommonTag,
                                "initCallInTcpWatcher- tcpVideoCallInRequest:" + tcpVideoCallInRequest
                                        .toString());
                        TraceBean bean = TraceBean
                                .createReceiveCallInBean(tcpVideoCallInRequest.type,
                                        tcpVideoCallInRequest);
                        TraceManager.getInstance().sendPing(bean);

                        //记录 in_call 的时间戳
                        //设置最后一次tcp请求通知的拨入通知时间戳
                        VideoCallUtils.setTcpCallStampForUser("" + tcpVideoCallInRequest.data.from_user_id, tcpVideoCallInRequest.data.stamp);

                        String userId = "" + tcpVideoCallInRequest.data.from_user_id;
                        CacheVariableUtils.getInstance().setOneKeyHomeLocked(userId, false);

                        // Echoes the caller's localSession, or this side's own session id when it
                        // is blank; getSessionId creates one if none exists.
                        responseOnlineTcp(tcpVideoCallInRequest.data.from_user_id, tcpVideoCallInRequest.localSession);
                        if (tcpVideoCallInRequest.data.source.equals("offline")) {
                            dealWithOfflineCallIn(tcpVideoCallInRequest);
                        } else {
                            dealWithOnlineCallIn(tcpVideoCallInRequest);
                        }
                    }
                });
        compositeSubscription.add(disposable);
    }

    public void dealWithOnlineInviteMe(TcpVideoCallInviteMeRequest tcpVideoCallInviteMeRequest) {
        // Ignored while a one-key-home or another call is active. Otherwise it only stores the
        // inviter and logs in; no screen is opened here.
        if (isVideoHomeing) {
        } else if (VideoCallUtils.isInAnVideoCall()) {
        } else {
            targetUserName = tcpVideoCallInviteMeRequest.data.from_name;
            targetUserImage = tcpVideoCallInviteMeRequest.data.from_head_url;
            targetUserId = "" + tcpVideoCallInviteMeRequest.data.from_user_id;
            //保存邀请者ID
            mTargetUserIds.clear();
            mTargetUserIds.add(Long.valueOf(tcpVideoCallInviteMeRequest.data.from_user_id));
            justLoginSdk(tcpVideoCallInviteMeRequest.data.sig);
        }
    }

    public void dealWithOfflineInviteMe(TcpVideoCallInviteMeRequest tcpVideoCallInviteMeRequest) {
        LogUtil.d(TAG + CommonTag,
                "tcp apply invite me videocall   offline:" + tcpVideoCallInviteMeRequest.data.stamp);
        // An invite older than 60 s (isOfflineCallOverDued) is dropped before any state changes.
        if (isOfflineCallOverDued(tcpVideoCallInviteMeRequest.data.stamp)) {
            LogUtil.d(TAG + CommonTag, "tcp apply invite me videocall overdue ," +
                    "just pass it :" + tcpVideoCallInviteMeRequest.data.stamp);
            return;
        }
        if (isVideoHomeing) {
        } else if (VideoCallUtils.isInAnVideoCall()) {
        } else {

            // Busy state OffLineTcpCallIn is what onNewIncomingCall checks later to hand the real
            // SDK call to the screen this path opens.
            VideoCallUtils.setInterruptedAutoConnect(true);
            targetUserName = tcpVideoCallInviteMeRequest.data.from_name;
            targetUserImage = tcpVideoCallInviteMeRequest.data.from_head_url;
            targetUserId = "" + tcpVideoCallInviteMeRequest.data.from_user_id;
            //保存邀请者ID
            mTargetUserIds.clear();
            mTargetUserIds.add(Long.valueOf(tcpVideoCallInviteMeRequest.data.from_user_id));
            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OffLineTcpCallIn);

            justLoginSdk(tcpVideoCallInviteMeRequest.data.sig);
            // The call screen opens now only if the home screen is showing; otherwise the stamp is
            // stored for a later jump.
            if (AppInfoUtils.isHomeActivityShowed()) {
                go2VideoCallActivity(tcpVideoCallInviteMeRequest.data.stamp);
                LogUtil.d(TAG, "test push isHomeActivityShowed true -  just  Jump ");
            } else {
                VideoCallUtils.setOfflineCallInStamp(tcpVideoCallInviteMeRequest.data.stamp);
                LogUtil.d(TAG, "test push isHomeActivityShowed false - wait HomeActivity 2 Jump ");
            }

            LogUtil.d(TAG + CommonTag, "just login sdk and show videocallActivity!");
        }
    }

    public void dealWithOnlineCallIn(TcpVideoCallInRequest tcpVideoCallInRequest) {
        String userId = "" + tcpVideoCallInRequest.data.from_user_id;
        String userName = tcpVideoCallInRequest.data.from_name;
        LogUtil.d(TAG + CommonTag, "tcp videocallin online - isVideoHomeing:" + isVideoHomeing
                + ",OneKeyHomeSate:" + VideoCallUtils.getOnekeyHomeState()
                + ",isInHomingUserId:" + isInHomingUserId(userId)
                + ",isInAnVideoCall:" + VideoCallUtils.isInAnVideoCall());
        // While homing and still connecting, only a call from a homing member is taken: it ends
        // homing and proceeds; calls from others are ignored without a log. When already connected
        // or showing video, a homing member's call ends the one-key-home first, and others are
        // ignored.
        if (isVideoHomeing && VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.Connecting) {
            if (isInHomingUserId(userId)) {
                cleanOneKeyHomeFlag();
                dealwithCallIn(tcpVideoCallInRequest);
            }
        } else if (isVideoHomeing && (VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.Connected
                || VideoCallUtils.getOnekeyHomeState() == VideoCallUtils.OneKeyHomeSate.HasVideo)) {
            if (isInHomingUserId(userId)) {
                LogUtil.d(TAG, "dealWithOnlineCallIn endOneKeyHome()");
                endOneKeyHome();
                dealwithCallIn(tcpVideoCallInRequest);
            } else {
                LogUtil.d(TAG + CommonTag, userName + "请求与您视频通话... 当前一键回家中,直接忽略");
            }
        } else if (VideoCallUtils.isInAnVideoCall()) {
            LogUtil.d(TAG + CommonTag, userName + "请求与您视频通话...-当前正处于视频通话中,直接忽略");
        } else {
            dealwithCallIn(tcpVideoCallInRequest);
        }
    }

    public void dealwithCallIn(TcpVideoCallInRequest tcpVideoCallInRequest) {
        // Overwrites the displayed target and the target list with this caller, then logs in. The
        // SDK incoming call that follows is matched against mTargetUserIds.
        targetUserName = tcpVideoCallInRequest.data.from_name;
        targetUserImage = tcpVideoCallInRequest.data.from_head_url;
        targetUserId = "" + tcpVideoCallInRequest.data.from_user_id;
        //保存邀请者ID
        mTargetUserIds.clear();
        mTargetUserIds.add(Long.valueOf(tcpVideoCallInRequest.data.from_user_id));
        justLoginSdk(tcpVideoCallInRequest.data.sig);
    }

    public void dealWithOfflineCallIn(TcpVideoCallInRequest tcpVideoCallInRequest) {
        // Offline call-ins older than 60 s are ignored. Unlike the online path, only an ongoing
        // call blocks the request; one-key-home state is not checked.
        LogUtil.d(TAG + CommonTag, "tcp apply call in offline:" + tcpVideoCallInRequest.toString());
        if (isOfflineCallOverDued(tcpVideoCallInRequest.data.stamp)) {
            LogUtil.d(TAG + CommonTag, "tcp apply call in  overdue ,just pass it !");
            return;
        }
        if (!VideoCallUtils.isInAnVideoCall()) {
            targetUserName = tcpVideoCallInRequest.data.from_name;
            targetUserImage = tcpVideoCallInRequest.data.from_head_url;
            //保存邀请者ID
            mTargetUserIds.clear();
            mTargetUserIds.add(Long.valueOf(tcpVideoCallInRequest.data.from_user_id));
            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OffLineTcpCallIn);

            justLoginSdk(tcpVideoCallInRequest.data.sig);
            if (AppInfoUtils.isHomeActivityShowed()) {
                go2VideoCallActivity(tcpVideoCallInRequest.data.stamp);
                LogUtil.d(TAG + CommonTag, "test push isHomeActivityShowed  true - just jump to VideoCall ");
            } else {
                VideoCallUtils.setOfflineCallInStamp(tcpVideoCallInRequest.data.stamp);
                LogUtil.d(TAG + CommonTag, "test push isHomeActivityShowed false - wait HomeActivity 2 Jump ");
            }

            LogUtil.d(TAG + CommonTag, "just login sdk and show videocallActivity!");
        } else {
            LogUtil.d(TAG + CommonTag, "is now In a videocall Just ignore the offline apply ~");
        }
    }

    /**
     * Replies to one sender with this user's id, a session and the adjusted timestamp. Posting the
     * TcpSendMessage on RxBus hands it to whatever sends TCP.
     */
    public void responseOnlineTcp(long form_user_id, String localSession) {
        List<Long> to_user_ids = new ArrayList<>();
        to_user_ids.add(form_user_id);

        long userId = X1UserManager.getInstance().getLoginUserIdLong();
        long timeStamp = TimestampUtils.getAdjustTimeStamp();

        String localSessionResp = localSession;
        if (StringUtils.isBlank(localSession)) {
            localSessionResp = VideoCallManager.getInstance().getSessionId();
        }

        TcpOnline tcpOnline = TcpOnline.create(userId, to_user_ids, localSessionResp, timeStamp);
        TcpSendMessage tcpSendMessage = tcpOnline.getSendMessage();
        RxBus.getDefault().post(tcpSendMessage);
    }

    public void go2VideoCallActivity(long stamp) {
        // Opens the call screen for a call known only from TCP: callId 0 and callType 2 go in the
        // extras, and callMembers lists mTargetUserIds as strings. FLAG_ACTIVITY_NEW_TASK is
        // needed because an application context, not an activity, starts it.
        Intent intent = new Intent();
        intent.setClass(AppContext.getContext(), VideoCallActivity.class);
        intent.putExtra("type", CallDirection.CallIn.getValue());
        intent.putExtra("LocalUserId", X1UserManager.getInstance().getLoginUserId());
        intent.putExtra("callType", 2);
        intent.putExtra("callId", 0);
        intent.putExtra("userName", targetUserName);
        intent.putExtra("userHeadImage", targetUserImage);
        intent.putStringArrayListExtra("callMembers", (ArrayList<String>) convert2StringFromLong(
                mTargetUserIds));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContext.getContext().startActivity(intent);
    }

    public boolean isOfflineCallOverDued(long stamp) {
        // Both values are adjusted milliseconds. With now 100,000 and stamp 30,000 the difference
        // 70,000 exceeds 60,000, so it is overdue; a difference of exactly 60,000 is not.
        return TimestampUtils.getAdjustTimeStamp() - stamp > 1 * 60 * 1000;
    }

    public void initVideoCallInviteMeTcpWatcher() {
        // Someone invited this user into an existing call. The sequence matches the call-in
        // watcher: record stamp, trace, unlock, reply online, then branch on data.source.
        Disposable disposable = RxBus.getDefault().toObservable(TcpVideoCallInviteMeRequest.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TcpVideoCallInviteMeRequest>() {
                    @Override
                    public void accept(TcpVideoCallInviteMeRequest tcpVideoCallInviteMeRequest) throws Exception {
                        LogUtil.d(TAG + CommonTag, "some body invite me ,and now I loginSDK !");
                        //设置最后一次tcp请求通知的拨入通知时间戳
                        VideoCallUtils
                                .setTcpCallStampForUser("" + tcpVideoCallInviteMeRequest.data
                                        .from_user_id, tcpVideoCallInviteMeRequest.data.stamp);
                        TraceBean bean = TraceBean
                                .createReceiveCallInBean(tcpVideoCallInviteMeRequest.type,
                                        tcpVideoCallInviteMeRequest);
                        TraceManager.getInstance().sendPing(bean);
                        String userId = "" + tcpVideoCallInviteMeRequest.data.from_user_id;
                        CacheVariableUtils.getInstance().setOneKeyHomeLocked(userId, false);

                        responseOnlineTcp(tcpVideoCallInviteMeRequest.data.from_user_id,
                                tcpVideoCallInviteMeRequest.localSession);
                        if (tcpVideoCallInviteMeRequest.data.source.equals("offline")) {
                            dealWithOfflineInviteMe(tcpVideoCallInviteMeRequest);
                        } else {

                            dealWithOnlineInviteMe(tcpVideoCallInviteMeRequest);
                        }
                    }
                });
        compositeSubscription.add(disposable);
    }

    public void initVideoCallInviteOtherRespTcpWatcher() {
        // Answer to our invite-other request, keyed on the first resp entry only. If that entry is
        // a device user, stat 1 arms the 5 s invite-offline check and any other stat reports
        // offline at once. In every case the SDK invite goes to all listed ids and the 60 s answer
        // timeout is armed.
        Disposable disposable = RxBus.getDefault().toObservable(TcpVideoCallInviteResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TcpVideoCallInviteResponse>() {
                    @Override
                    public void accept(TcpVideoCallInviteResponse tcpVideoCallInviteResponse) throws Exception {
                        TraceBean bean = TraceBean
                                .createReceiveCallRespBean(tcpVideoCallInviteResponse.type,
                                        tcpVideoCallInviteResponse);
                        TraceManager.getInstance().sendPing(bean);
                        mHandler.removeMessages(CALL_TCP_TIMEOUT);


                        List<String> userIds = new ArrayList<>();

                        for (int i = 0; i < tcpVideoCallInviteResponse.data.resp.size(); i++) {

                            userIds.add("" + tcpVideoCallInviteResponse.data.resp.get(i).to_id);
                        }
                        if (X1UserManager.getInstance().isDeviceUser(
                                "" + tcpVideoCallInviteResponse.data.resp.get((0)).to_id)) {
                            if (tcpVideoCallInviteResponse.data.resp.get(0).stat == 1) {
                                resetTcpOfflineTimer();
                                send_OFF_LINE_INVITE_MSG_DELAY();
                            } else {
                                resetTcpOfflineTimer();
                                mHandler.sendEmptyMessage(ACTION_ERROR_INVITE_OFF_LINE);
                            }
                        }
                        //邀请Respones

                        int callId = getCurrentCallId();
                        LogUtil.d(TAG + CommonTag, "receive tcp invite response,and now invite!");
                        toInviteUser(callId, userIds);
                        mHandler.sendEmptyMessageDelayed(CALL_INVITE_TIMEOUT, CALL_TIME_OUT);
                    }
                });
        compositeSubscription.add(disposable);
    }

    /**
     * Cancels both pending offline reports. It is called whenever the peer proves reachable:
     * online TCP, other-receive TCP, call establish, accepted one-key-home call.
     */
    public void resetTcpOfflineTimer() {
        LogUtil.d(TAG, "resetTcpOfflineTimer ACTION_ERROR_INVITE_OFF_LINE 和 ACTION_ERROR_OFF_LINE");
        mHandler.removeMessages(ACTION_ERROR_INVITE_OFF_LINE);
        mHandler.removeMessages(ACTION_ERROR_OFF_LINE);
    }

    /**
     * Offline report for one-key-home if the peer has not answered within 5000 ms.
     */
    public void send_OFF_LINE_MSG_DELAY() {
        LogUtil.d(TAG, "send_OFF_LINE_MSG_DELAY");
        mHandler.sendEmptyMessageDelayed(ACTION_ERROR_OFF_LINE, 5000L);
    }

    /**
     * Offline report for an invite if the peer has not answered within 5000 ms.
     */
    public void send_OFF_LINE_INVITE_MSG_DELAY() {
        LogUtil.d(TAG, "send_OFF_LINE_INVITE_MSG_DELAY");
        mHandler.sendEmptyMessageDelayed(ACTION_ERROR_INVITE_OFF_LINE, 5000L);
    }

    public void initVideoCallInviteCancelRespTcpWatcher() {
        // Server acknowledged our invite cancel; only the request timeout needs cancelling.
        Disposable disposable = RxBus.getDefault().toObservable(TcpVideoCallInviteCancelResp.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TcpVideoCallInviteCancelResp>() {
                    @Override
                    public void accept(TcpVideoCallInviteCancelResp tcpVideoCallInviteCancelResp) throws Exception {
                        mHandler.removeMessages(CALL_TCP_TIMEOUT);
                    }
                });
        compositeSubscription.add(disposable);
    }

    public void initVideoCallCancelInviteMeRequestTcpWatcher() {
        // The inviter cancelled. If the room matches the current call, the call is rejected.
        // Otherwise the sender is locked, so a later SDK incoming call from it is rejected by
        // onNewIncomingCall.
        Disposable disposable = RxBus.getDefault().toObservable(TcpVideoCallInviteCancelRequest.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TcpVideoCallInviteCancelRequest>() {
                    @Override
                    public void accept(TcpVideoCallInviteCancelRequest tcpVideoCallInviteCancelRequest) throws Exception {
                        String roomId = tcpVideoCallInviteCancelRequest.data.getRoom_id();
                        String userId = "" + tcpVideoCallInviteCancelRequest.data.getFrom_user_id();
                        if (roomId.equals("" + getCurrentCallId())) {
                            rejectCall();
                        } else {
                            CacheVariableUtils.getInstance().setOneKeyHomeLocked(userId, true);

                            LogUtil.d(TAG, "roomid inconformity " +
                                    "currentCallId：" + currentCallId + ",roomId:" + currentCallId);
                        }
                    }
                });
        compositeSubscription.add(disposable);
    }

    public void initVideoCallOneKeyHomeMeRespTcpWatcher() {
        // Answer to our one-key-home request; only the first resp entry is read, and an empty or
        // missing resp does nothing beyond removing the TCP timeout.
        Disposable disposable = RxBus.getDefault().toObservable(TcpOneKeyHomeResponse.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TcpOneKeyHomeResponse>() {
                    @Override
                    public void accept(TcpOneKeyHomeResponse tcpOneKeyHomeResponse) throws Exception {
                        LogUtil.d(TAG, "receive OneKeyHome Response _ removeMessages(CALL_TCP_TIMEOUT)");
                        mHandler.removeMessages(CALL_TCP_TIMEOUT);

                        String sig = tcpOneKeyHomeResponse.data.sig;
                        List<TcpOneKeyHomeResponse.Resp2UserBean> resp = tcpOneKeyHomeResponse.data.resp;
                        if (resp != null && resp.size() > 0) {
                            int stat = resp.get(0).stat;
                            int camera_stat = resp.get(0).camera_stat;
                            long to_id = resp.get(0).to_id;

                            TraceBean bean = TraceBean
                                    .createReceiveCallRespBean(tcpOneKeyHomeResponse.type,
                                            tcpOneKeyHomeResponse);
                            TraceManager.getInstance().sendPing(bean);
                            // stat 1 with camera_stat 0: report camera off, lock the device, end.
                            // stat 1 with camera on: log in, arm the 5 s offline check and the 60
                            // s connect timeout. Any other stat: report offline and end. The
                            // reports go straight to the callback with getSessionId, which creates
                            // a session if none exists.
                            if (stat == 1) {
                                if (camera_stat == 0) {
                                    if (mMakeCallCallBack != null) {
                                        mMakeCallCallBack.doMakeCallReturn("" + to_id, "",
                                                MakeCallCallBack.ACTION_ERROR_CAMERA_OFF,
                                                VideoCallManager.getInstance().getSessionId());
                                    }
                                    CacheVariableUtils.getInstance().setOneKeyHomeLocked("" + to_id, true);

                                    VideoCallManager.getInstance().cleanOneKeyHomeFlag();
                                    VideoCallManager.getInstance().endCall();
                                } else {
                                    LogUtil.d(TAG + CommonTag,
                                            "receive oneKeyHome Tcp Response,now login sdk");
                                    justLoginSdk(sig);
                                    LogUtil.d(TAG, "initVideoCallOneKeyHomeMeRespTcpWatcher send_OFF_LINE_MSG_DELAY");
                                    resetTcpOfflineTimer();
                                    send_OFF_LINE_MSG_DELAY();

                                    mHandler.removeMessages(CALL_ONEKEYHOME_TIMEOUT);
                                    mHandler.sendEmptyMessageDelayed(CALL_ONEKEYHOME_TIMEOUT,
                                            CALL_TIME_OUT);
                                }
                            } else {
                                if (mMakeCallCallBack != null) {
                                    mMakeCallCallBack.doMakeCallReturn("", "",
                                            MakeCallCallBack.ACTION_ERROR_OFF_LINE,
                                            VideoCallManager.getInstance().getSessionId());
                                }
                                VideoCallManager.getInstance().cleanOneKeyHomeFlag();
                                VideoCallManager.getInstance().endCall();
                            }
                            LogUtil.d(TAG, "test ANR receive OneKeyHome Response finish:"
                                    + Thread.currentThread().getName());
                        }
                    }
                });
        compositeSubscription.add(disposable);
    }

    public void initOtherReceiveMyCallTcpWatcher() {
        // The callee acknowledged our call over TCP, which proves it is online, so both offline
        // timers are cancelled.
        Disposable disposable = RxBus.getDefault().toObservable(TcpOtherReceiveMyCall.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TcpOtherReceiveMyCall>() {
                    @Override
                    public void accept(TcpOtherReceiveMyCall tcpOtherReceiveMyCall) throws Exception {
                        LogUtil.d(TAG, "receiveTcpOtherReceiveMyCall:" + Thread.currentThread()
                                .getName());
                        TraceBean traceBean = TraceBean
                                .createReceiveCallInBean(tcpOtherReceiveMyCall.type,
                                        tcpOtherReceiveMyCall);
                        TraceManager.getInstance().sendPing(traceBean);

                        resetTcpOfflineTimer();
                    }
                });
        compositeSubscription.add(disposable);
    }

    public void initOnlineTcpWatcher() {
        // Any online TCP received counts as proof the peer is reachable.
        Disposable disposable = RxBus.getDefault().toObservable(TcpOnline.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TcpOnline>() {
                    @Override
                    public void accept(TcpOnline tcpOnline) throws Exception {
                        LogUtil.d(TAG, "initOnlineTcpWatcher:" + Thread.currentThread().getName());

                        resetTcpOfflineTimer();
                    }
                });
        compositeSubscription.add(disposable);
    }

    public void initHomeAbortTcpWatcher() {
        // The device aborted one-key-home; handling is in handleHomeAbortMessage.
        Disposable disposable = RxBus.getDefault().toObservable(TcpHomeAbort.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TcpHomeAbort>() {
                    @Override
                    public void accept(TcpHomeAbort tcpHomeAbort) throws Exception {
                        LogUtil.d(TAG, "receive homeAbort Tcp :" + Thread.currentThread().getName());
                        handleHomeAbortMessage(tcpHomeAbort);
                    }
                });
        compositeSubscription.add(disposable);
    }

    public void initHungUpEndCallTcpWatcher() {
        // The peer hung up an established or ringing call over TCP; mapped to onCallEnd by
        // handleMessageHungupEndCall.
        Disposable disposable = RxBus.getDefault().toObservable(TcpHungupEndCall.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TcpHungupEndCall>() {
                    @Override
                    public void accept(TcpHungupEndCall tcpHungupEndCall) throws Exception {
                        LogUtil.d(TAG, "receive tcpHungupEndCall Tcp :" + Thread.currentThread()
                                .getName());
                        handleMessageHungupEndCall(tcpHungupEndCall);
                    }
                });
        compositeSubscription.add(disposable);
    }

    public void initHungUpRejctCallTcpWatcher() {
        // The peer rejected over TCP; mapped to onCallEnd with endResult 3.
        Disposable disposable = RxBus.getDefault().toObservable(TcpHungupRejectCall.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TcpHungupRejectCall>() {
                    @Override
                    public void accept(TcpHungupRejectCall tcpHungupRejectCall) throws Exception {
                        LogUtil.d(TAG, "receive tcpHungupRejectCall Tcp");
                        handleMessageHungupReject(tcpHungupRejectCall);
                    }
                });
        compositeSubscription.add(disposable);
    }

    public void videoCallInvite(long from_id, List<Long> to_ids, String sessionId) {

        // Unlocks every invitee, makes them the targets and flags both invite and make, so
        // makeAction will report the outcome. Start is announced with the current call id before
        // the TCP request goes out, and CALL_TCP_TIMEOUT is re-armed for 100 * 100 = 10,000 ms.
        List<Long> userIds = new ArrayList<>();
        for (int i = 0; i < to_ids.size(); i++) {
            long userId = to_ids.get(i);
            userIds.add(userId);
            CacheVariableUtils.getInstance().setOneKeyHomeLocked("" + userId, false);
        }

        mTargetUserIds.clear();
        mTargetUserIds.addAll(userIds);

        isInviteCalling = true;
        isMakeCalling = true;
        if (mMakeCallCallBack != null) {
            mMakeCallCallBack.doStartMakeCall(currentCallId, convert2StringFromLong(to_ids));
        }
        TcpVideoCallInviteRequest videoCallInviteTcp = TcpVideoCallInviteRequest
                .create(from_id, to_ids, sessionId, TimestampUtils.getAdjustTimeStamp());
        RxBus.getDefault().post(videoCallInviteTcp.getSendMessage());
        LogUtil.d(TAG + CommonTag,
                "send videocall invite tcp request:" + videoCallInviteTcp.toJsonStr());
        LogUtil.d(TAG, "videoCallInvite _ removeMessages(CALL_TCP_TIMEOUT)");
        mHandler.removeMessages(CALL_TCP_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(CALL_TCP_TIMEOUT, CALL_TCP_TIMEOUT * 100);
    }

    public void inviteCancelVideoCallWithUserIds(String userId) {
        // Trace and TCP cancel go out first. makeAction then reports ACTION_ERROR_CANCEL, but only
        // if an attempt is still flagged.
        TraceBean traceBean = TraceBean.createHungUpBean("cancel_invite",
                VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
        TraceManager.getInstance().sendPing(traceBean);
        sendInviteCancelTcp(userId);
        makeAction(userId,
                X1UserManager.getInstance().getUserNameFromUserId(userId),
                MakeCallCallBack.ACTION_ERROR_CANCEL,
                VideoCallManager.getInstance().getSessionId_DoNotDisturbe());

    }

    public void sendInviteCancelTcp(String userId) {
        // cancel invite 取消邀请
        List<Long> to_ids = new ArrayList<>();
        // Long.parseLong throws NumberFormatException for a non-numeric id. The cancel carries the
        // current call id as its room id, which the receiver compares with its own call.
        to_ids.add(Long.parseLong(userId));
        long from_id = getCurrentUserId();
        long stamp = TimestampUtils.getAdjustTimeStamp();
        TcpVideoCallInviteCancelRequest
                inviteCancelRequest = TcpVideoCallInviteCancelRequest
                .create(from_id, to_ids, "" + getCurrentCallId(), stamp);
        RxBus.getDefault().post(inviteCancelRequest.getSendMessage());
        LogUtil.d(TAG, "inviteCancelVideoCallWithUserIds _ removeMessages(CALL_TCP_TIMEOUT)");
        mHandler.removeMessages(CALL_TCP_TIMEOUT);
    }


    public void initTargetUserIDs(List<Long> targetUserIDs) {
        // Replaces the target list contents; the list object itself stays the same.
        mTargetUserIds.clear();
        mTargetUserIds.addAll(targetUserIDs);
    }

    public void sendOneKeyHomeRequest(long fromId, List<Long> toIds, String sessionID) {
        LogUtil.d(TAG, "sendOneKeyHomeRequest:");
        // A null target list does nothing. Otherwise the one-key-home list is rebuilt from the
        // targets, each unlocked, before any flag changes.
        if (toIds == null) {
            return;
        } else {
            oneKeyHomeMembers.clear();
            for (int i = 0; i < toIds.size(); i++) {
                String targetId = "" + String.valueOf(toIds.get(i));
                CacheVariableUtils.getInstance().setOneKeyHomeLocked(targetId, false);
                add2OneKeyHomeMember(targetId);
            }
        }
        //保存邀请所有者的IDs
        mTargetUserIds.clear();
        mTargetUserIds.addAll(toIds);
        //标记发起视频 请求
        isMakeCalling = true;
        // Only isMakeCalling marks this attempt, so makeAction still reports.
        // getVideoCallILVMembers shows the target as making a call, not inviting.
        isInviteCalling = false;
        isVideoHomeing = true;
        long stamp = TimestampUtils.getAdjustTimeStamp();
        // Kept so an incoming SDK call or endOneKeyHome can mark it Canceled if it is still
        // Created or WaitSend.
        currentHomeRequest = TcpOneKeyHomeRequest.create(fromId, toIds, stamp, sessionID);
        LogUtil.d(TAG + CommonTag + "_TcpCancel_", "send videocall oneKeyHome request:"
                + currentHomeRequest.toJsonStr() + ",removeMessages CALL_TCP_TIMEOUT");
        RxBus.getDefault().post(currentHomeRequest.getSendMessage());
        mHandler.removeMessages(CALL_TCP_TIMEOUT);
        // Request timeout of 100 * 100 = 10,000 ms; the one-key-home response watcher removes it.
        mHandler.sendEmptyMessageDelayed(CALL_TCP_TIMEOUT, CALL_TCP_TIMEOUT * 100);
    }

    public void sendOneKeyHome2VideoCallRequest(long from_user_id,
                                                List<String> to_ids) {
        // Ids arrive as strings and are parsed to longs; a non-numeric id throws. No timeout or
        // state change follows the send.
        long stamp = TimestampUtils.getAdjustTimeStamp();

        List<Long> to_user_ids = convert2LongFromString(to_ids);

        TcpOneKeyHome2VideoCall oneKeyHome2VideoCall = TcpOneKeyHome2VideoCall.create(from_user_id,
                to_user_ids, stamp);
        RxBus.getDefault().post(oneKeyHome2VideoCall.getSendMessage());
        LogUtil.d(TAG + CommonTag,
                "send oneKeyHome2Videocall request:" + oneKeyHome2VideoCall.toJsonStr());
    }

    public void LoginSdkAndMakeCall(TcpVideoCallOutResponse tcpVideoCallOutResponse) {
        // While another login is in flight, the response is queued under key_login_makecall and
        // replayed by setBeinglogin(false).
        if (!getBeingLogin()) {

            LogUtil.d(TAG, "test login LoginSdkAndMakeCall");
            loginAndMakeCallAction(tcpVideoCallOutResponse);
        } else {
            Map<String, Object> loginWords = new HashMap<>();
            loginWords.put(key_login_makecall, tcpVideoCallOutResponse);
            LogUtil.d(TAG, "test login LoginSdkAndMakeCall BeingCached true,just cache it!");
            cachedLoginArray.add(loginWords);
        }


    }

    public void loginAndMakeCallAction(final TcpVideoCallOutResponse tcpVideoCallOutResponse) {
        // Logs in with the response's signature. On success, if any listed device user has stat 0
        // and a callback is set, offline is reported and no call is made; otherwise the SDK call
        // goes to every listed id. A login failure is reported as ACTION_LOGINSDK_ERROR through
        // makeAction.
        String loginUserId = X1UserManager.getInstance().getLoginUserId();
        toLoginSDK(loginUserId, tcpVideoCallOutResponse.data.sig,
                new ILiveCallBack() {

                    @Override
                    public void onSuccess(Object data) {
                        final List<TcpVideoCallOutResponse.Resp2UserBean> resps = tcpVideoCallOutResponse.data.resp;
                        List<String> userIds = new ArrayList<>();
                        for (int i = 0; i < resps.size(); i++) {
                            String userId = "" + resps.get(i).to_id;
                            String userName = X1UserManager.getInstance().getUserNameFromUserId(userId);
                            userIds.add(userId);
                            if (X1UserManager.getInstance().isDeviceUser("" + resps.get(i).to_id)
                                    && resps.get(i).stat == 0
                                    && mMakeCallCallBack != null) {
                                makeAction(userId, userName, MakeCallCallBack.ACTION_ERROR_OFF_LINE,
                                        VideoCallManager.getInstance()
                                                .getSessionId_DoNotDisturbe());
                                return;
                            }
                            LogUtil.d(TAG, "getStat:" + resps.get(i).stat);
                        }
                        // makeCall already announces the start with the new call id, so the
                        // callback receives doStartMakeCall twice on this path.
                        makeCall(userIds);
                        if (mMakeCallCallBack != null) {
                            mMakeCallCallBack.doStartMakeCall(currentCallId, userIds);
                        }
                        LogUtil.d(TAG, "test ANR makeCall finish :"
                                + Thread.currentThread().getName());
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        makeAction("", "", MakeCallCallBack.ACTION_LOGINSDK_ERROR,
                                VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                    }
                });
    }

    public void toInviteUser(int callId, List<String> userIds) {
        // userIds must be non-empty: element 0 is read for the trace and log. The SDK result code
        // is only logged.
        int result = ILVCallManager.getInstance().inviteUser(callId, userIds);
        TraceBean bean = TraceBean.createInviteBean("" + callId, userIds.get(0));
        TraceManager.getInstance().sendPing(bean);
        LogUtil.d(TAG + CommonTag,
                "inviteUser - callId:" + callId + ",user:" + userIds.get(0) + "result:" + result);
    }

    /**
     * 只登录SDK，不跳转视频界面；正在登录中时，先缓存此次登录
     *
     * @param sigStr
     */
    public void justLoginSdk(String sigStr) {
        // The signature is queued under key_justlogin if a login is in flight and replayed when it
        // ends.
        String loginUserId = X1UserManager.getInstance().getLoginUserId();
        if (!getBeingLogin()) {
            LogUtil.d(TAG + CommonTag, "test login justLoginSdk:");
            justLoginSDKAction(loginUserId, sigStr);
        } else {
            LogUtil.d(TAG + CommonTag, "justLoginSdk BeingLogin true,just cache it");
            Map<String, Object> loginWords = new HashMap<>();
            loginWords.put(key_justlogin, sigStr);
            cachedLoginArray.add(loginWords);
        }
    }

    public void justLoginSDKAction(String userId, String sigStr) {
        // A successful login only logs. On failure, ACTION_LOGINSDK_ERROR goes through makeAction,
        // so it reaches the callback only while an attempt is flagged.
        toLoginSDK(userId, sigStr, new ILiveCallBack() {

            @Override
            public void onSuccess(Object data) {
                LogUtil.d(TAG, "test login Success:" + Thread.currentThread().getName());
                LogUtil.d(TAG + CommonTag, "loginSDK success");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                LogUtil.d(TAG + CommonTag, "loginSDK failed:" + errCode + "|" + errMsg);
                makeAction("", "", MakeCallCallBack.ACTION_LOGINSDK_ERROR,
                        VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
            }
        });
    }

    public void jump2VideoCallActivity(ArrayList<String> userIds) {
        // Does nothing unless the first id is non-empty. Extras are wrapped in a Bundle under
        // "arguments", unlike go2VideoCallActivity, and no new-task flag is set.
        String targetId = "";
        if (userIds != null && userIds.size() > 0) {
            targetId = userIds.get(0);
        }

        if (targetId == null || targetId.equals("")) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("type", CallDirection.CallOut.getValue());
        bundle.putString("LocalUserId", ILiveLoginManager.getInstance().getMyUserId());
        bundle.putString("userName", "");
        bundle.putString("userHeadImage", "");
        bundle.putStringArrayList("callMembers", userIds);
        bundle.putInt("callType", 2);

        Intent intent = new Intent();
        intent.putExtra("arguments", bundle);

        intent.setClass(AppContext.getContext(), VideoCallActivity.class);
        AppContext.getContext().startActivity(intent);
    }

    public ArrayList<String> parseCallMembers(TcpVideoCallOutResponse tcpVideoCallOutResponse) {
        // Returns the to_id values as strings in response order; a null resp gives an empty list.
        List<TcpVideoCallOutResponse.Resp2UserBean> resps = tcpVideoCallOutResponse.data.resp;
        ArrayList<String> userIds = new ArrayList<>();
        if (resps != null) {
            for (int i = 0; i < resps.size(); i++) {
                String userId = "" + resps.get(i).to_id;
                userIds.add(userId);
            }
        }
        return userIds;
    }

    public void sendOnNewComingCallTraceBean(String callId) {
        // Without a receive session, TraceBean's single-argument factory is used.
        sendOnNewComingCallTraceBean(callId, "");
    }

    public void sendOnNewComingCallTraceBean(String callId, String receiveSession) {
        TraceBean bean;
        // Only a non-blank receive session is attached to the trace.
        if (!StringUtils.isBlank(receiveSession)) {
            bean = TraceBean.createOnNewComingCallBean("" + callId, receiveSession);
        } else {
            bean = TraceBean.createOnNewComingCallBean("" + callId);
        }
        TraceManager.getInstance().sendPing(bean);
    }

    public void sendTcpOnNewComingCall(List<Long> to_ids) {
        sendTcpOnNewComingCall(to_ids, "");
    }

    public void sendTcpOnNewComingCall(List<Long> to_ids, String receiveSession) {
        // Tells the caller over TCP that this side received the SDK notification. A blank
        // receiveSession selects the factory without a session field.
        TcpSendMessage sendMessage;
        long userId = X1UserManager.getInstance().getLoginUserIdLong();
        long timestamp = TimestampUtils.getAdjustTimeStamp();
        if (StringUtils.isBlank(receiveSession)) {
            TcpIReceiveInComingCall tcpIReceiveInComingCall = TcpIReceiveInComingCall
                    .create(userId, to_ids, timestamp);
            sendMessage = tcpIReceiveInComingCall.getSendMessage();
        } else {
            TcpIReceiveInComingCall tcpIReceiveInComingCall = TcpIReceiveInComingCall
                    .create(userId, to_ids, timestamp, receiveSession);
            sendMessage = tcpIReceiveInComingCall.getSendMessage();
        }
        sendTcp(sendMessage);
    }

    /**
     * 被动呼叫 *有可能是邀请的多人通话*
     */
    @Override
    public void onNewIncomingCall(int callId, int callType,
                                  ILVIncomingNotification incomingNotification) {
        // Entry point for SDK incoming calls, also reached from notification 129 and from the
        // login replay queue. Calls before SDK login are queued. A locked sender is rejected.
        // During one-key-home only a fresh call from a target is accepted. Otherwise overdue
        // notifications are dropped, and the busy state decides between opening the screen,
        // handing off to an offline-opened screen, or replying busy.
        LogUtil.d(TAG + CommonTag,
                "onNewIncomingCall:" + callId + ",callType:" + callType + ",notification:"
                        + incomingNotification);

        // The sender id is parsed with Long.valueOf, so a non-numeric sender throws here before
        // any branch.
        List<Long> to_ids = new ArrayList<>();
        to_ids.add(Long.valueOf(incomingNotification.getSender()));
        // Queued whole; loginSuccess replays the queue through handleCachedIncomingCall, and
        // endCall clears it.
        if (!AVSDKLoginSuccess) {
            NewIncomingCall newIncomingCall = new NewIncomingCall();
            newIncomingCall.callId = callId;
            newIncomingCall.callType = callType;
            newIncomingCall.notification = incomingNotification;
            cachedNewIncomingCall.add(newIncomingCall);
            LogUtil.d(TAG + CommonTag,
                    "AVSDK not loginSuccess,just cached the NewIncomingCall -" +
                    " callId:" + callId
                            + ",callType:" + callType + ",sender:" + incomingNotification.getSender
                            () + ",stamp:" + incomingNotification.getTimeStamp());
            return;
        } else {
            String senderId = incomingNotification.getSender();
            // The lock is set by an abort, a cancel with a mismatched room, or endOneKeyHome, and
            // cleared by any new TCP request involving that user. When no session exists, the
            // traces and the TCP reply carry fixed literal session strings so no new session is
            // created just to refuse.
            if (CacheVariableUtils.getInstance().isOneKeyHomeLockWithUserId(senderId)) {
                LogUtil.d(TAG + CommonTag, "onNewIncomingCall - " + senderId + " was locked ," +
                        "just reject it ,return");
                if (getInstance().hasSession()) {
                    sendOnNewComingCallTraceBean("" + callId);
                } else {
                    sendOnNewComingCallTraceBean("" + callId, "0000000000" + "." + "6");
                }

                if (getInstance().hasSession()) {
                    sendTcpOnNewComingCall(to_ids);
                } else {
                    sendTcpOnNewComingCall(to_ids, "00000000000" + "." + "6");
                }

                TraceBean bean = getInstance().hasSession() ?
                        TraceBean.createHungUpBean("locked") :
                        TraceBean.createHungUpBean("locked", "1111111111" + "." + "2");
                TraceManager.getInstance().sendPing(bean);

                ILVCallManager.getInstance().rejectCall(callId);
                return;
            }
            // Only the 65-second delay filter applies during one-key-home; the TCP-stamp and
            // ordering filters are used on the normal path.
            boolean isOverDued = isOverDuedByTimeDelay(incomingNotification);

            if (isVideoHomeing) {
                LogUtil.d(TAG + CommonTag,
                        "OneKeyHome - onNewIncomingCall callId:" + callId + ",callName:"
                                + targetUserName
                                + ",callType:" + callType + ",sender:" + incomingNotification
                                .getSender()
                                + ",TimeStamp:" + incomingNotification
                                .getTimeStamp() + ",lastSDKNotifiStamp:" + VideoCallUtils.lastSDKNotificationTimeStamp + ",isOverDued:" + isOverDued);
                if (isInTargetUserId(incomingNotification.getSender())) {
                    // An overdue call from a target is dropped without any reply; a fresh one is
                    // accepted with mic and camera off by acceptOneKeyHome.
                    if (!isOverDued) {
                        LogUtil.d(TAG + CommonTag,
                                "OneKeyHome - accept InComingCall ");
                        setCurrentCallId(callId);
                        currentCallType = callType;

                        acceptOneKeyHome(incomingNotification.getSponsorId());

                        // If the request object does not exist, a CancelHomeTcpMsg is posted. If
                        // it exists but has not been sent, its state is set to Canceled in place;
                        // a Sended request is left alone.
                        if (currentHomeRequest == null) {
                            RxBus.getDefault().post(new CancelHomeTcpMsg());
                        } else {
                            if (currentHomeRequest.getSendMessage()
                                    .getDataWrapper().state == DataWrapper
                                    .DataWrapperState.Created
                                    || currentHomeRequest.getSendMessage()
                                    .getDataWrapper().state == DataWrapper
                                    .DataWrapperState.WaitSend) {
                                currentHomeRequest.getSendMessage()
                                        .getDataWrapper().state = DataWrapper
                                        .DataWrapperState.Canceled;
                            }
                        }

                        // The connection proves the device online, so the offline and 60 s connect
                        // timeouts are cancelled before acknowledging.
                        resetTcpOfflineTimer();
                        mHandler.removeMessages(CALL_ONEKEYHOME_TIMEOUT);

                        sendOnNewComingCallTraceBean("" + callId);
                        sendTcpOnNewComingCall(to_ids);

                        if (mMakeCallCallBack != null) {
                            mMakeCallCallBack.doStartMakeCall(currentCallId, null);
                        }
                    }
                } else {
                    LogUtil.d(TAG + CommonTag,
                            "OneKeyHome - not InTargetUserIdaccept  - reject InComingCall ");
                    TraceBean bean = TraceBean.createHungUpBean("targetinvalid");
                    TraceManager.getInstance().sendPing(bean);

                    // rejectCall acts on the stored current call id, which may not be the incoming
                    // callId.
                    rejectCall();
                }
            } else {

                // True if any of three filters match: older than the sender's last TCP request,
                // older than the last SDK call notification, or more than 65 s old.
                boolean isOverDueNotification = checkIsOverdue_InCommingCall(incomingNotification);

                LogUtil.d(TAG + CommonTag + MainProcess,
                        "VideoCall - onNewIncomingCall callId:" + callId + ",callName:"
                                + targetUserName
                                + ",callType:" + callType + ",sender:" + incomingNotification
                                .getSender()
                                + ",TimeStamp:" + incomingNotification
                                .getTimeStamp() + ",lastSDKNotifiStamp:" + VideoCallUtils.lastSDKNotificationTimeStamp + ",isOverDueNotification:" + isOverDueNotification);

                if (isOverDueNotification) {
                    TraceBean bean = TraceBean.createHungUpBean("overdue");
                    TraceManager.getInstance().sendPing(bean);
                    return;
                }

                // A sender no TCP message announced becomes the target, with name and icon from
                // family data.
                if (!isInTargetUserId(incomingNotification.getSender())) {
                    updateTcpUserName(incomingNotification);
                }

                // isVideoCallValid returns true in every path, so the line-busy branch at the end
                // is not reached through it.
                if (isVideoCallValid(incomingNotification.getSender
                        ())) {

                    // Idle: a normal online call; the state moves to OnLineVideoCall and the call
                    // screen opens with the SDK call id and type.
                    if (VideoCallUtils.getCallBusyState() == VideoCallUtils.CallBusyState.Idle) {

                        VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState
                                .OnLineVideoCall);

                        sendOnNewComingCallTraceBean("" + callId);
                        sendTcpOnNewComingCall(to_ids);

                        setCurrentCallId(callId);
                        currentCallType = callType;

                        mTargetUserIds.clear();
                        if (incomingNotification.getSender() != null) {
                            mTargetUserIds.add(Long.valueOf(incomingNotification.getSender()));
                        }

                        LogUtil.e(CommonTag, "start VideoCallActivity");
                        Intent intent = new Intent();
                        intent.setClass(AppContext.getContext(), VideoCallActivity.class);
                        intent.putExtra("type", CallDirection.CallIn.getValue());
                        intent.putExtra("LocalUserId", X1UserManager.getInstance().getLoginUserId());
                        intent.putExtra("callType", callType);
                        intent.putExtra("callId", callId);
                        intent.putExtra("userName", targetUserName);
                        intent.putExtra("userHeadImage", targetUserImage);
                        intent.putStringArrayListExtra("callMembers", (ArrayList<String>)
                                convert2StringFromLong(mTargetUserIds));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.getContext().startActivity(intent);
                    } else if (VideoCallUtils.getCallBusyState() == VideoCallUtils.CallBusyState
                            .OffLineTcpCallIn) {
                        // A screen may already be opening from the offline TCP path. The state
                        // moves to OffLineOnNewComingCall, and the call is handed over by RxBus if
                        // that screen is showing, or cached for it. Waking through push instead
                        // opens the screen directly, as in the idle branch.
                        sendOnNewComingCallTraceBean("" + callId);
                        sendTcpOnNewComingCall(to_ids);
                        VideoCallUtils
                                .setCallBusyState(VideoCallUtils.CallBusyState.OffLineOnNewComingCall);

                        NewIncomingCall newIncomingCall = new NewIncomingCall();
                        newIncomingCall.callId = callId;
                        newIncomingCall.callType = callType;
                        newIncomingCall.notification = incomingNotification;

                        if (VideoCallUtils.isWakeupThroughPush()) {
                            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState
                                    .OnLineVideoCall);

                            setCurrentCallId(callId);
                            currentCallType = callType;

                            mTargetUserIds.clear();
                            if (incomingNotification.getSender() != null) {
                                mTargetUserIds.add(Long.valueOf(incomingNotification.getSender()));
                            }

                            Intent intent = new Intent();
                            intent.setClass(AppContext.getContext(), VideoCallActivity.class);
                            intent.putExtra("type", CallDirection.CallIn.getValue());
                            intent.putExtra("LocalUserId", X1UserManager.getInstance()
                                    .getLoginUserId());
                            intent.putExtra("callType", callType);
                            intent.putExtra("callId", callId);
                            intent.putExtra("userName", targetUserName);
                            intent.putExtra("userHeadImage", targetUserImage);
                            intent.putStringArrayListExtra("callMembers", (ArrayList<String>)
                                    convert2StringFromLong(mTargetUserIds));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            AppContext.getContext().startActivity(intent);

                            LogUtil.d(TAG, "VideoCallUtils.isWakeupThroughPush start VideoCallActivity directly!");
                        } else {
                            if (AppInfoUtils.isVideoCallActivityShowed()) {
                                //通知已显示的 VideoCallActivity
                                RxBus.getDefault().post(newIncomingCall);
                                LogUtil.d(TAG + CommonTag,
                                        "test push isVideoCallActivityShowed:true ," +
                                                "just  RxBus.getDefault().post(newIncomingCall)");
                            } else {
                                VideoCallUtils.getInstance().cachedOfflineNewIncomingCall
                                        (newIncomingCall);
                                LogUtil.d(TAG + CommonTag,
                                        "test push isVideoCallActivityShowed:false" +
                                                " , cache newIncomingCall,and wait VideoCallFragment ");
                            }
                        }


                    } else {

                        // Busy with a different call id: reply line busy. The same id arriving
                        // twice is only logged, so the duplicate changes nothing.
                        if (currentCallId != 0 && callId != currentCallId) {

                            TraceBean bean = TraceBean.createHungUpBean("aleady_in_call");
                            TraceManager.getInstance().sendPing(bean);

                            responseLineBusy(callId);
                            LogUtil.d(TAG, "test onNewIncomingCall callId " +
                                    "与currentCallId不同，已在通话中,回复占线" +
                                    " - callId:" + callId + ",currentCallId:" + currentCallId);
                        } else {
                            LogUtil.d(TAG, "test onNewIncomingCall " +
                                    "同一个callId 调用了两次onNewIncomingCall,callId" + callId +
                                    ",currentCallId:" + currentCallId);
                        }
                    }
                } else {
                    LogUtil.d(TAG + CommonTag,
                            "now is already in a video Call,so response " + callId + " lineBusy!");

                    TraceBean bean = TraceBean.createHungUpBean("videocallinvalid");
                    TraceManager.getInstance().sendPing(bean);

                    responseLineBusy(callId);
                }
            }
        }
    }

    private void bringToFront(Context context) {
        LogUtil.i(CommonTag, "bringToFront");
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo task : taskList) {
            if (task.topActivity.getPackageName().equals(context.getPackageName())) {
                LogUtil.i(CommonTag, "moveTaskToFront");
                activityManager.moveTaskToFront(task.id, 0);
                return;
            }
        }

        // If a task was not found, then bring the main activity to the front
        Intent intent = new Intent(context, IndexActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public void updateTcpUserName(ILVIncomingNotification incomingNotification) {
        // Makes the SDK sender the only target and takes name and icon from FamilyUtils.
        // Long.valueOf throws if the sender is not numeric.
        String userId = incomingNotification.getSender();
        String name = FamilyUtils.getUserName(userId);

        mTargetUserIds.clear();
        mTargetUserIds.add(Long.valueOf(incomingNotification.getSender()));

        targetUserName = name;
        targetUserImage = FamilyUtils.getUserIcon(userId);
        LogUtil.d(TAG + CommonTag, "收到了onNewIncomingCall，但没有收到呼叫tcp，则进行信息补充,targetUserName:" +
                targetUserName + ",targetUserImage:" + targetUserImage);
    }

    public boolean getBeingLogin() {
        // True while a login started by toLoginSDK or loginAgain awaits the SDK answer.
        return isBeingLogin;
    }

    /**
     * 设置 登录中 状态；由登录中变为非登录中时，执行缓存的登录操作
     */
    public void setBeinglogin(boolean beingLogin) {
        // Replay runs only on a true-to-false change. Each replayed map loses its key, so a second
        // pass finds nothing to replay; the list itself is emptied only by endCall. Replays go
        // through toLoginSDK, which reports success at once when the SDK already has a login user.
        boolean oldStatus = isBeingLogin;
        isBeingLogin = beingLogin;
        LogUtil.d(TAG, "setBeinglogin:" + isBeingLogin);
        if (oldStatus == true && beingLogin == false) {
            for (int i = 0; i < cachedLoginArray.size(); i++) {
                Map<String, Object> arrays = cachedLoginArray.get(i);
                if (arrays.containsKey(key_justlogin)) {
                    Object justlogin = arrays.get(key_justlogin);
                    if (justlogin instanceof String) {
                        String sigStr = (String) justlogin;
                        String loginUserId = X1UserManager.getInstance().getLoginUserId();
                        LogUtil.d(TAG, "test login cached action: justLoginAction: userId:" + loginUserId);
                        justLoginSDKAction(loginUserId, sigStr);
                        arrays.remove(key_justlogin);
                    }
                } else if (arrays.containsKey(key_login_makecall)) {
                    Object makeCall = arrays.get(key_login_makecall);
                    if (makeCall instanceof TcpVideoCallOutResponse) {
                        TcpVideoCallOutResponse tcpVideoCallOutResponse = (TcpVideoCallOutResponse)
                                makeCall;
                        LogUtil.d(TAG, "test login cached action: loginAndMakeCallAction: response:" + tcpVideoCallOutResponse
                                .toJsonStr());
                        loginAndMakeCallAction(tcpVideoCallOutResponse);
                        arrays.remove(key_login_makecall);
                    }
                }
            }
        }
    }

    public void toLoginSDK(final String userID, final String userSig, final ILiveCallBack
            loginListener) {
        LogUtil.d(TAG, "test login Login CallSDK:");
        // isCallSDKUserLogined also returns false after a failed try, which forces a real login
        // here.
        if (!isCallSDKUserLogined()) {
            //未登录
            LogUtil.d(TAG + CommonTag,
                    "first login (set AVSDKLoginSuccess- false)- " + "userId:" + userID);
            // Clearing this first makes onNewIncomingCall queue calls until loginSuccess runs.
            AVSDKLoginSuccess = false;

            if (!getBeingLogin()) {
                setBeinglogin(true);
                LogUtil.d(TAG, "isBeingLogin = false ," +
                        "just ILiveLoginManager.getInstance().iLiveLogin");
                // The callback is kept in the field, so success and the retry use whatever the
                // field holds when the SDK answers; endCall nulling it drops the notification.
                mCurrentLoginILiveCallBack = loginListener;
                setLoginTryFailed(false);
                ILiveLoginManager.getInstance().iLiveLogin(userID, userSig, new ILiveCallBack() {
                    @Override
                    public void onSuccess(final Object data) {
                        // isBeingLogin is cleared first, so queued logins replay before
                        // loginSuccess notifies this login's callback.
                        setBeinglogin(false);
                        LogUtil.d(TAG + MainProcess + CommonTag, "loginSDK onSuccess:" + data);
                        loginSuccess(data, mCurrentLoginILiveCallBack);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        // Marking the failure makes isCallSDKUserLogined return false, so the
                        // retry performs a real login.
                        setLoginTryFailed(true);
                        setBeinglogin(false);
                        LogUtil.d(TAG + CommonTag + MainProcess,
                                "loginSDK failed - errCode:" + errCode + ",errMsg:"
                                        + errMsg + ",module:" + module);
                        TraceBean traceBean = TraceBean
                                .createLoginSDKBean("-1", "toLoginSDK_" + errCode, "failed");
                        TraceManager.getInstance().sendPing(traceBean);
                        // One retry, one second later on the main thread; loginAgain reports its
                        // own failure to the callback and does not retry again.
                        mUiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loginAgain(userID, userSig, mCurrentLoginILiveCallBack);
                            }
                        }, 1000);
                    }
                });
            } else {
                //正在登录中
                LogUtil.d(TAG,
                        "isBeingLogin = true ," +
                                "just igonre ILiveLoginManager.getInstance().iLiveLogin");
            }
        } else {
            LogUtil.d(TAG + CommonTag + MainProcess,
                    "loginSDK - already logined, no need 2 login again");
            // Already logged in: success is reported synchronously with an empty payload, and the
            // connection listener is installed again.
            if (loginListener != null) {
                loginListener.onSuccess("");
            }
            TraceBean traceBean = TraceBean.createLoginSDKBean("1", "0", "success");
            TraceManager.getInstance().sendPing(traceBean);
            initNetWorkListener();

        }
    }

    public void loginAgain(final String userID, String userSig, final ILiveCallBack
            loginListener) {
        // Same login as toLoginSDK without the stored-callback indirection and without further
        // retries. Here loginSuccess runs before isBeingLogin is cleared, so the caller hears
        // success before queued logins replay.
        if (!getBeingLogin()) {
            //未处于登录中
            LogUtil.d(TAG + MainProcess + CommonTag,
                    "loginAgain isBeingLogin = false ," +
                            "当前未处于登录中,loginAgain - 执行真正的登录操作!");
            setBeinglogin(true);
            ILiveLoginManager.getInstance().iLiveLogin(userID, userSig, new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    LogUtil.d(TAG, "loginAgain onSuccess:" + data);
                    loginSuccess(data, loginListener);
                    setBeinglogin(false);
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    setBeinglogin(false);
                    LogUtil.d(TAG, "loginAgain failed - module:" + module +
                            ",errCode:" + errCode + ",errMsg:" + errMsg);
                    TraceBean traceBean = TraceBean
                            .createLoginSDKBean("-1", "loginAgain_" + errCode, "failed");
                    TraceManager.getInstance().sendPing(traceBean);
                    if (loginListener != null) {
                        loginListener.onError(module, errCode, errMsg);
                    }
                }
            });
        } else {
            //正在登录中
            LogUtil.d(TAG,
                    "isBeingLogin = true ," +
                            "正在登录中,loginAgain - 什么都不做");
        }
    }

    public void loginSuccess(Object data, ILiveCallBack loginListener) {
        // From here on, onNewIncomingCall handles calls directly. Queued calls are replayed before
        // the caller's callback runs, so the queue is empty when the caller proceeds.
        AVSDKLoginSuccess = true;
        LogUtil.d(TAG + CommonTag,
                "Login CallSDK success(set AVSDKLoginSuccess - ture):" + ILiveLoginManager
                        .getInstance().getMyUserId());
        initNetWorkListener();

        //处理未处理完的 新来电
        if (cachedNewIncomingCall.size() > 0) {
            handleCachedIncomingCall();
        }
        TraceBean traceBean = TraceBean.createLoginSDKBean("1", "0", "success");
        TraceManager.getInstance().sendPing(traceBean);
        if (loginListener != null) {
            loginListener.onSuccess(data);
        }
    }

    public void loginError(String module, int errCode, String errMsg, ILiveCallBack loginListener) {
        // The error is logged only when a listener exists, but the login flag is cleared and a
        // trace sent in every case.
        if (loginListener != null) {
            loginListener.onError(module, errCode, errMsg);
            LogUtil.d(TAG + CommonTag,
                    "Login CallSDK failed (set AVSDKLoginSuccess - false),errCode:" + errCode +
                            ",msg:" + errMsg);
        }
        AVSDKLoginSuccess = false;

        TraceBean traceBean = TraceBean.createLoginSDKBean("-1", "" + errCode, errMsg);
        TraceManager.getInstance().sendPing(traceBean);
    }


    public void initNetWorkListener() {
        // Replaces the SDK connection listener on every successful or skipped login.
        QALSDKManager.getInstance().setConnectionListener(new QALConnListener() {
            @Override
            public void onConnected() {
                // A reconnect marks the login as failed, so the next toLoginSDK call logs in again
                // instead of trusting the existing SDK login.
                loginTryFailed = true;
                LogUtil.d(TAG, "setConnectionListener - onConnected(),set loginTryFailed true");
            }

            @Override
            public void onDisconnected(int code, String desc) {
                LogUtil.d(TAG + CommonTag, "TIMManager - onDisconnected - code:" + code + ",desc:" + desc);
                TraceBean bean = TraceBean.createExceptionBean("-1", "" + code, desc);
                TraceManager.getInstance().sendPing(bean);
                // The toast appears at most once per 30 s, however often disconnects are reported.
                if (shouldShowNetWorkBadTips()) {
                    ViewUtils.showToast("网络出现异常");
                }
            }

            @Override
            public void onWifiNeedAuth(String name) {
                LogUtil.d(TAG + CommonTag, "TIMManager - onWifiNeedAuth - message:" + name);
                TraceBean bean = TraceBean
                        .createExceptionBean("-1", "-100", "onWifiNeedAuth:" + name);
                TraceManager.getInstance().sendPing(bean);
            }
        });
    }
    /**
     * Only traces connectivity loss; it changes no call state.
     */
    class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.getContext
                    ().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

            LogUtil.d(TAG, "network changed: " + (activeInfo == null ? "" : activeInfo
                    .toString()));
            if (activeInfo != null && activeInfo.isConnected()) {
                LogUtil.d(VideoCallManager.TAG, "ConnectionChangeReceiver changed connected");
            } else {
                TraceBean bean = TraceBean.createExceptionBean("-1", "-1", "Network disconnect");
                TraceManager.getInstance().sendPing(bean);
                LogUtil.d(VideoCallManager.TAG, "ConnectionChangeReceiver changed disconnected ");
            }
        }
    }

    public boolean shouldShowNetWorkBadTips() {
        // With the last stamp 0 and now 40,000 ms, 40,000 > 30,000 returns true and stores 40,000;
        // a call at 60,000 ms gives 20,000 and returns false.
        long nowStamp = System.currentTimeMillis();
        if (nowStamp - lastNetWorkBadTipsStamp > 1000 * 30) {
            lastNetWorkBadTipsStamp = nowStamp;
            return true;
        }
        return false;
    }

    public boolean getLoginTryFailed() {
        return loginTryFailed;
    }

    /**
     * Set false before every fresh login, true on login failure or SDK reconnect.
     */
    public void setLoginTryFailed(boolean loginTryFailed) {
        this.loginTryFailed = loginTryFailed;
        LogUtil.d(TAG, "test setLoginTryFailed:" + this.loginTryFailed);
    }


    /**
     * 判断ILiveSDK 是否已经首先登陆成功
     */
    public boolean isCallSDKUserLogined() {
        String loginUserId = ILiveSDK.getInstance().getTIMManger().getLoginUser();
        LogUtil.d(TAG + CommonTag, "ILiveSDK.当前登录用户为:" + loginUserId + ",loginTryFailed:" + loginTryFailed);
        // A failed last attempt overrides the SDK's login user, so the stale login user is not
        // trusted.
        if (getLoginTryFailed()) {
            return false;
        }
        return loginUserId != null && !"".equals(loginUserId);
    }

    public void handleCachedIncomingCall() {
        // The head is removed before it is replayed, so each queued call is handled once and in
        // arrival order. A replay that re-queues would stay in the list for the next login.
        while (cachedNewIncomingCall.size() > 0) {
            NewIncomingCall newIncomingCall = cachedNewIncomingCall.get(0);
            cachedNewIncomingCall.remove(newIncomingCall);
            LogUtil.d(TAG + CommonTag,
                    "handleCachedIncomingCall - callId:" + newIncomingCall.callId + ",callType:"
                            + newIncomingCall.callType + ",stamp:" + newIncomingCall.notification
                            .getTimeStamp());
            onNewIncomingCall(newIncomingCall.callId, newIncomingCall.callType,
                    newIncomingCall.notification);
        }
    }

    public void setCallListener(ILVCallListener callListener) {
        // Stays set until removeCallListener's delayed clear runs.
        this.callListener = callListener;
    }

    public void setUserStatusListener(ILiveLoginManager.TILVBStatusListener userStatusListener) {
        this.userStatusListener = userStatusListener;
    }


    public void setILVBCallMemberListener(CallMemberListener iLVBCallMemberListener) {
        mILVBCallMemberListener = iLVBCallMemberListener;
    }

    public void setMakeCallBack(MakeCallCallBack makeCallCallBack) {
        mMakeCallCallBack = makeCallCallBack;
    }

    public void removeCallListener() {
        // The clear runs 500 ms later on mHandler; re-calling restarts the delay.
        mHandler.removeCallbacks(clearListener);
        mHandler.postDelayed(clearListener, 500);
        LogUtil.d(TAG + CommonTag, "removeCallListener()");
    }

    private void makeAction(String userId, String userName, int action, String sessionId) {
        // The invite timeout is removed in every case. The callback hears the outcome only while
        // an attempt is flagged, and both flags are cleared either way, so the first outcome of an
        // attempt wins and later ones are dropped.
        LogUtil.i(TAG, action + "," + isMakeCalling + "," + isInviteCalling);
        mHandler.removeMessages(CALL_INVITE_TIMEOUT);
        if (mMakeCallCallBack != null && (isMakeCalling || isInviteCalling)) {
            isMakeCalling = isInviteCalling = false;
            mMakeCallCallBack.doMakeCallReturn(userId, userName, action, sessionId);
        } else {
            isMakeCalling = isInviteCalling = false;
        }
    }

    public void makeVideoCallWithUserIds(ArrayList<String> userIds, int ilvCallType, String
            sessionId, MakeCallCallBack makeCallCallBack) {
        // Starts an outgoing call: marks the line busy, stores the callback and option, and
        // mirrors the option's auto mic and camera into local state. Targets and call members are
        // reset to the given ids, each unlocked. The call-out TCP goes straight to TCPService, and
        // the 10,000 ms response timeout is armed; the response watcher then logs in and calls
        // makeCall.
        VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OnLineVideoCall);
        mMakeCallCallBack = makeCallCallBack;
        currentCallType = ilvCallType;

        isMakeCalling = true;
        mCallOption = new ILVCallOption("" + getCurrentUserId())
                .callTips("Teemo")
                .controlRole("Mapp")
                .setMemberListener(this).setCallType(currentCallType);
        mCallOption.setHostMirror(true);
        mCallOption.autoFocus(true);
        this.setEnableCamera(mCallOption.isAutoCamera());
        this.setEnableMic(mCallOption.isAutoMic());

        //配置输入参数
        List<Long> userIds2Long = new ArrayList<>();
        userIds2Long.addAll(convert2LongFromString(userIds));


        mTargetUserIds.clear();
        mTargetUserIds.addAll(userIds2Long);
        //初始化videocall 使用到的 userList
        videoCallMembers.clear();
        for (int i = 0; i < userIds.size(); i++) {
            String userId = userIds.get(i);
            CacheVariableUtils.getInstance().setOneKeyHomeLocked(userId, false);
            add2VideoCallMember(userIds.get(i));
        }
        TcpVideoCallOutRequest tcpVideoCallOutRequestTcp = TcpVideoCallOutRequest
                .create(X1UserManager.getInstance().getLoginUserIdLong(),
                        mTargetUserIds,
                        sessionId,
                        TimestampUtils.getAdjustTimeStamp());
        sendTcp(tcpVideoCallOutRequestTcp.getSendMessage());

        mHandler.removeMessages(CALL_TCP_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(CALL_TCP_TIMEOUT, CALL_TCP_TIMEOUT * 100);
    }

    /**
     * Bypasses RxBus: the serialized bytes go to TCPService's handler with what TCP_SEND and the
     * message type in arg1.
     */
    public void sendTcp(TcpSendMessage tcpSendMessage) {
        LogUtil.d(TAG + CommonTag + "_X1_Tcp" + MainProcess,
                "send tcp " + tcpSendMessage.getTag() + ":" + tcpSendMessage.getJsonStr());
        Message msg = TCPService.mServiceHandler.obtainMessage();
        byte[] bytes = tcpSendMessage.getBytes();
        msg.what = TCPService.TCP_SEND;
        msg.arg1 = tcpSendMessage.getType();
        msg.obj = bytes;
        TCPService.mServiceHandler.sendMessage(msg);
    }

    public void makeCall(List<String> userIds) {
        //配置输入参数
        if (userIds != null && userIds.size() > 0) {
            // A null or empty list keeps the previous targets. The new call id goes through
            // setCurrentCallId, which also resets the onCallEnd guard for that id.
            mTargetUserIds.clear();
            mTargetUserIds.addAll(convert2LongFromString(userIds));
        }
        // mCallOption must already be set by makeVideoCallWithUserIds or an accept method; the SDK
        // result callbacks only trace.
        setCurrentCallId(ILVCallManager.getInstance().makeMutiCall(
                convert2StringFromLong(mTargetUserIds), mCallOption, new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        LogUtil.d(TAG + CommonTag + MainProcess,
                                "make mutil call - success :" + data.toString()
                        );
                        TraceBean bean = TraceBean
                                .createMakeCallBean("" + currentCallId, data.toString(), "success");
                        TraceManager.getInstance().sendPing(bean);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        LogUtil.d(TAG + CommonTag + MainProcess,
                                " make mutil call failed  " +
                                        "module:" + module + ",errorCode:" + errCode
                                        + ",errMsg:" + errMsg);
                        TraceBean bean = TraceBean.createMakeCallBean("-1", "" + errCode, errMsg);
                        TraceManager.getInstance().sendPing(bean);
                    }
                }));

        if (mMakeCallCallBack != null) {
            mMakeCallCallBack.doStartMakeCall(currentCallId,
                    convert2StringFromLong(mTargetUserIds));
        }
    }

    /**
     * Each id goes through Long.valueOf, so a non-numeric id throws NumberFormatException; null
     * gives an empty list.
     */
    public List<Long> convert2LongFromString(List<String> userIds) {
        List<Long> resultUserIds = new ArrayList<>();
        if (userIds != null) {
            for (int i = 0; i < userIds.size(); i++) {
                resultUserIds.add(Long.valueOf(userIds.get(i)));
            }
        }
        return resultUserIds;
    }

    /**
     * Same conversion as the List overload; an ArrayList argument selects this overload as the
     * more specific one.
     */
    public List<Long> convert2LongFromString(ArrayList<String> userIds) {
        List<Long> resultUserIds = new ArrayList<>();
        if (userIds != null) {
            for (int i = 0; i < userIds.size(); i++) {
                resultUserIds.add(Long.valueOf(userIds.get(i)));
            }
        }
        return resultUserIds;
    }

    /**
     * Null gives an empty list; otherwise each id becomes its decimal string, e.g. [42L] gives
     * ["42"].
     */
    public List<String> convert2StringFromLong(List<Long> userIds) {
        List<String> resultUserIds = new ArrayList<>();
        if (userIds != null) {
            for (int i = 0; i < userIds.size(); i++) {
                resultUserIds.add("" + String.valueOf(userIds.get(i)));
            }
        }

        return resultUserIds;
    }

    /**
     * The call is live: offline timers stop, the screen listener is told, and a one-key-home start
     * is reported. Target and self are registered as members, the 20 s heartbeat loop starts, and
     * the local mic state is announced to the other members.
     */
    @Override
    public void onCallEstablish(final int callId) {
        setCallEstablished(true);

        resetTcpOfflineTimer();
        LogUtil.i(TAG + CommonTag + MainProcess,
                "onCallEstablish  callId:" + callId + ":" + Thread.currentThread().getName());
        if (callListener != null) {
            callListener.onCallEstablish(callId);
        } else {
            LogUtil.d(TAG, "onCallEstablish callListener == null,do nothing!");
        }

        if (isVideoHomeing && mMakeCallCallBack != null) {
            mMakeCallCallBack.doStartMakeCall(callId, null);
        }
        LogUtil.d(TAG + CommonTag,
                "onCallEstablish putCallMember:" + getTargetUserId() +
                        ",putCallMember:" + getCurrentUserId());
        putCallMember(getTargetUserId());
        putCallMember("" + getCurrentUserId());

        mHandler.sendEmptyMessageDelayed(CHECK_END_CALL, CHECK_END_CALL_DELAY);

        sendMicEvent();

        TraceBean bean = TraceBean.createCallEstablishBean("" + callId);
        TraceManager.getInstance().sendPing(bean);
    }

    public int getOnCallEndTimes(String key) {
        // A missing key is first stored as 0, so any unknown call id counts as not yet ended.
        Integer call = onCallEndTimes.get(key);
        if (call == null) {
            onCallEndTimes.put(key, 0);
            call = onCallEndTimes.get(key);
            LogUtil.d(TAG, "getOnCallEndTimes:callId:" + key + ",endCallTimes was null,and reset " +
                    "it to" +
                    " 0");
        }
        return call;
    }

    /**
     * Only the first end per call id is forwarded; later ends are ignored until setCurrentCallId
     * resets the counter. For example, after setCurrentCallId(55) the first onCallEnd(55) forwards
     * and stores 1, and a second is skipped. callEstablished is cleared only when at most the user
     * remains.
     */
    @Override
    public void onCallEnd(int callId, int endResult, String endInfo) {
        LogUtil.i(TAG + CommonTag, "onCallEnd callId:" + callId + ",endResult:" + endResult +
                ",endInfo:" + endInfo);
        if (getOnCallEndTimes("" + callId) == 0) {
            onCallEndTimes.put("" + callId, 1);
            if (callListener != null) {
                callListener.onCallEnd(callId, endResult, endInfo);
            }
            // Only the primary target's entry is dropped here; the heartbeat loop stops so it
            // cannot end the call again.
            removeCallMember(getTargetUserId());
            mHandler.removeMessages(CHECK_END_CALL);

            clearCachedNewComingCall(callId);

            LogUtil.d(TAG, "onCallEndTimes(" + callId + ") == 0 ," +
                    "执行onCallEnd， " +
                    "mHandler.removeMessages(CHECK_END_CALL)");
        } else {
            LogUtil.d(TAG, "onCallEndTimes(" + callId + ") != 0 ," +
                    "不执行onCallEnd");
        }

        // isNoMember goes through getJoinMembers, which reinserts the current user into
        // mMapMembers.
        if (isNoMember()) {
            setCallEstablished(false);
        }
    }

    public void clearCachedNewComingCall(int callId) {
        // Matches are collected first and removed afterwards so the index loop never sees a
        // shrinking list.
        List<NewIncomingCall> ignoreRemove = new ArrayList<>();
        for (int i = 0; i < cachedNewIncomingCall.size(); i++) {
            NewIncomingCall newIncomingCall = cachedNewIncomingCall.get(i);
            if (newIncomingCall.callId == callId) {
                LogUtil.d(TAG, "clearCachedNewComingCall - callId:"
                        + newIncomingCall.callId + ",:" + newIncomingCall.toString());
                ignoreRemove.add(newIncomingCall);
            }
        }
        cachedNewIncomingCall.removeAll(ignoreRemove);
    }

    /**
     * Forwarded to the screen if set; traced in every case.
     */
    @Override
    public void onException(int callId, int exceptionId, String errMsg) {
        // 通话过程中出现异常
        if (callListener != null) {
            callListener.onException(callId, exceptionId, errMsg);
        }
        TraceBean bean = TraceBean.createExceptionBean("" + callId, "" + exceptionId, errMsg);
        TraceManager.getInstance().sendPing(bean);
    }


    public List<String> getJoinMembers() {
        // Builds the live participant list. The current user is inserted and never filtered. Any
        // other member whose heartbeat is older than now minus the window (90 s inviting, 60 s
        // otherwise) is dropped. With now 1000 s and a 60 s window, compareTime is 940: heartbeat
        // 930 is dropped, 950 kept. While calling, targetUserId is added even without an entry.
        List<String> joinMembers = new ArrayList<>();
        String current = "" + getCurrentUserId();
        putCallMember(current);
        List<String> invalidateUsers = new ArrayList<>();

        mHeartBeatTime = isInviteCalling ? HEAD_TIMEOUT_LONG : HEAD_TIMEOUT_SHORT;

        long compareTime = (System.currentTimeMillis() / 1000) - mHeartBeatTime;

        for (String memberId : mMapMembers.keySet()) {
            MyILVCallMemberInfo ilvCallMemberInfo = mMapMembers.get(memberId);
            if (!ilvCallMemberInfo.getId().equals(current) && ilvCallMemberInfo
                    .getHeartbeatTimestamp() < compareTime) {
                LogUtil.d(TAG + CommonTag,
                        "id:" + memberId + " not HeartBeat,heatBeatTime:" + ilvCallMemberInfo
                                .getHeartbeatTimestamp() + "compareTime:" + compareTime + "," +
                                "heartbeat_interval:" + mHeartBeatTime);
                // 过滤心跳 ..
                invalidateUsers.add(ilvCallMemberInfo.getId());
            }
            joinMembers.add(ilvCallMemberInfo.getId());
        }

        if ((isInviteCalling || isMakeCalling)
                && !TextUtils.isEmpty(targetUserId)) {
            // contains keeps the target from being listed twice, so the later remove of a stale
            // target clears it completely.
            if (!joinMembers.contains(targetUserId)) {
                joinMembers.add(targetUserId);
            }
        }

        for (int i = 0; i < invalidateUsers.size(); i++) {
            joinMembers.remove(invalidateUsers.get(i));
            LogUtil.d(TAG + CommonTag,
                    "checkEndCall - no HeartBeat user:" + invalidateUsers.get(i));
        }
        LogUtil.d(TAG + CommonTag, "getJoinMembers:" + joinMembers);
        return joinMembers;
    }

    public String getJoinMember(String memberInfo) {
        // Recomputes the whole join list each call and returns the matching id, or null if the
        // user is absent or has a stale heartbeat.
        List<String> joinMembers = getJoinMembers();
        for (String memberInfo1 : joinMembers) {
            if (memberInfo1.equals(memberInfo)) {
                return memberInfo1;
            }
        }
        return null;
    }

    /**
     * 获取视频通话成员(包括自己，以及正在邀请/呼叫的成员)
     */
    public List<MyILVCallMemberInfo> getILVCallMembers() {
        List<MyILVCallMemberInfo> list = new ArrayList<>();
        list.addAll(getVideoCallILVMembers());

        return list;
    }

    public int getIndexOfILVCallMember(String userId) {
        // The index follows HashMap value order from getVideoCallILVMembers, which is unspecified,
        // with the pending target last if it has no entry; -1 means not found.
        List<MyILVCallMemberInfo> members = getILVCallMembers();
        int index = -1;
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).getId().equals(userId)) {
                index = i;
                return index;
            }
        }
        return index;
    }

    public List<MyILVCallMemberInfo> getOneKeyHomeILVMembers() {
        // Returned in one-key-home list order. A missing entry is created first, which fires a
        // join event.
        List<MyILVCallMemberInfo> list = new ArrayList<>();
        for (int i = 0; i < oneKeyHomeMembers.size(); i++) {
            String member = oneKeyHomeMembers.get(i);
            MyILVCallMemberInfo myILVCallMemberInfo = mMapMembers.get(member);
            if (myILVCallMemberInfo == null) {
                LogUtil.d(TAG + CommonTag, "getOneKeyHomeILVMembers putCallMember:" + member);
                putCallMember(member);
            }
            list.add(mMapMembers.get(member));
        }
        LogUtil.d(TAG + CommonTag,
                "getOneKeyHomeILVMembers - AVRootViewMode.OneKeyHome show_members:" + showILVCallMembers
                        (list));
        return list;
    }

    public List<MyILVCallMemberInfo> getVideoCallILVMembers() {
        // Map entries plus, while calling, the primary target. If the target has an entry, its
        // inviting and making flags are set on that shared object. Otherwise a detached
        // placeholder is added that is not stored in mMapMembers.
        List<MyILVCallMemberInfo> list = new ArrayList<>();
        LogUtil.d(TAG + CommonTag,
                "AVRootViewMode.VideoCall putCallMember:" + getCurrentUserId());
        putCallMember("" + getCurrentUserId());
        for (MyILVCallMemberInfo memberInfo : mMapMembers.values()) {
            list.add(memberInfo);
        }
        if ((isInviteCalling || isMakeCalling)
                && !TextUtils.isEmpty(getTargetUserId())) {
            LogUtil.d(TAG + CommonTag,
                    "AVRootViewMode.VideoCall - add isInviteCalling member:" + getTargetUserId());
            MyILVCallMemberInfo callMemberInfo = getILVCallMemberInfo(list, getTargetUserId());
            if (callMemberInfo != null) {
                callMemberInfo.setInviting(isInviteCalling);
                callMemberInfo.setMakeCalling(isMakeCalling);
            } else {
                MyILVCallMemberInfo myILVCallMemberInfo = new MyILVCallMemberInfo(getTargetUserId());
                myILVCallMemberInfo.setInviting(isInviteCalling);
                myILVCallMemberInfo.setMakeCalling(isMakeCalling);
                list.add(myILVCallMemberInfo);
            }
        }
        LogUtil.d(TAG + CommonTag,
                "AVRootViewMode.VideoCall show_members:" + showILVCallMembers(list));
        return list;
    }

    public List<MyILVCallMemberInfo> getILVMemberExceptOneKeyHome() {
        // Each member is checked against a freshly rebuilt one-key-home list, which may create
        // missing one-key-home entries as it goes.
        List<MyILVCallMemberInfo> exceptmembers = new ArrayList<>();
        for (MyILVCallMemberInfo memberInfo : getVideoCallILVMembers()) {
            if (!isInOneKeyHomeMember(memberInfo)) {
                exceptmembers.add(memberInfo);
            }
        }
        return exceptmembers;
    }

    public boolean isInOneKeyHomeMember(MyILVCallMemberInfo memberInfo) {
        // Matches by id against getOneKeyHomeILVMembers, which may create map entries as a side
        // effect.
        Boolean isOneKeyHomeMember = false;
        List<MyILVCallMemberInfo> oneKeyHomeMembers = getOneKeyHomeILVMembers();
        for (MyILVCallMemberInfo members : oneKeyHomeMembers) {
            if (members.getId().equals(memberInfo.getId())) {
                isOneKeyHomeMember = true;
                break;
            }
        }
        return isOneKeyHomeMember;
    }

    public String showILVCallMembers(List<MyILVCallMemberInfo> ilvCallMemberInfo) {
        // Null items are skipped and each id gets a leading comma, e.g. ",1,2"; used only for
        // logs.
        if (ilvCallMemberInfo == null) {
            return "";
        }
        String result_String = "";
        for (int i = 0; i < ilvCallMemberInfo.size(); i++) {
            MyILVCallMemberInfo info = ilvCallMemberInfo.get(i);
            if (info != null) {
                result_String += "," + ilvCallMemberInfo.get(i).getId();
            }
        }
        return result_String;
    }

    private MyILVCallMemberInfo getILVCallMemberInfo(List<MyILVCallMemberInfo>
                                                             ilvCallMemberInfo, String userId) {
        // First member with an equal id, or null.
        for (MyILVCallMemberInfo memberInfo : ilvCallMemberInfo) {
            if (memberInfo.getId().equals(userId)) {
                LogUtil.d(TAG, "" + memberInfo);
                return memberInfo;
            }
        }
        return null;
    }

    // 包含当前登录的userId
    public List<String> getmCallMembers() {
        // 筛选下线人员
        return getJoinMembers();
    }

    public ILVIncomingNotification convert2IncomingNotification(ILVCallNotification
                                                                        callNotification) {

        // Builds an incoming notification from a call-state notification so notification 129 can
        // go through onNewIncomingCall. The sender becomes the sponsor and the only member.
        ILVIncomingNotification incomingNotification = new ILVIncomingNotification();
        incomingNotification.setNotifId(callNotification.getNotifId());
        incomingNotification.setNotifDesc(callNotification.getNotifDesc());
        incomingNotification.setSender(callNotification.getSender());
        incomingNotification.setTargets(callNotification.getTargets());
        incomingNotification.setTimeStamp(callNotification.getTimeStamp());
        incomingNotification.setUuid(callNotification.getUuid());
        incomingNotification.setUserInfo(callNotification.getUserInfo());
        incomingNotification.setSponsorId(callNotification.getSender());
        List<String> members = new ArrayList<>();
        members.add(callNotification.getSender());
        incomingNotification.setMembers(members);
        return incomingNotification;
    }

    /**
     * SDK call notifications, keyed by the ids labeled in getNotificationInfo. Most cases act only
     * for the current call id; heartbeats update any known member. The stamp of a 129 or 131
     * targeted at this user is recorded after the switch.
     */
    @Override
    public void onRecvNotification(int callId, ILVCallNotification notification) {
        LogUtil.d(TAG + CommonTag,
                "onRecvNotification->notify id:" + notification.getNotifId() + "|" + notification
                        .getSender()
                        + "/"
                        + getNotificationInfo(notification) + "targets:" + notification
                        .getTargets()
                        + ",TimeStamp:" + notification.getTimeStamp()
                        + ",current:" + System.currentTimeMillis() / 1000 + ",callid:" + callId
                        + ",currentCallId:" + currentCallId
                        + ":" + Thread.currentThread().getName()
        );

        String userId = notification.getSender();
        String userName = X1UserManager.getInstance().getUserNameFromUserId(userId);
        switch (notification.getNotifId()) {
            case 129: // 正在呼叫
                // A calling notification creates an incoming call with type 2 only when no call is
                // active.
                if (currentCallId <= 0) {
                    onNewIncomingCall(callId, 2, convert2IncomingNotification(notification));
                }
                break;
            case 130: { // 接受
                LogUtil.d(TAG + CommonTag,
                        "onRecvNotification - ILVCallConstants.TCILiveCMD_Accepted | putCallMember-" + notification.getSender());
                if (callId == currentCallId) {

                    // The accepting member is registered and its heartbeat refreshed, so
                    // getJoinMembers does not drop it at once. The getJoinMembers result is
                    // discarded; the call still inserts the current user.
                    putCallMember(notification.getSender());
                    getJoinMembers();
                    MyILVCallMemberInfo myILVCallMemberInfo = getILVCallMembers(notification.getSender());
                    if (myILVCallMemberInfo != null) {
                        myILVCallMemberInfo.setHeartbeatTimestamp(ILiveFunc.getCurrentSec());
                    }
                    makeAction(userId, userName, MakeCallCallBack.ACTION_ACCEPT,
                            VideoCallManager.getInstance().getSessionId_DoNotDisturbe());

                    TraceBean bean = TraceBean.createCallEstablishBean("" + callId);
                    TraceManager.getInstance().sendPing(bean);

                    // Replays the member's recorded camera and mic state to the listeners, then
                    // announces the local mic state to everyone.
                    for (ILVCallMemberInfo memberInfo : mMapMembers.values()) {
                        if (memberInfo.getId().equals(notification.getSender())) {
                            onCameraEvent(memberInfo.getId(), memberInfo.isCameraEnable());
                            onMicEvent(memberInfo.getId(), memberInfo.isMicEnable());
                        }
                    }

                    sendMicEvent();
                }
            }
            break;
            case 135:// 占线
                if (callId == currentCallId) {
                    TraceBean bean = TraceBean.createHungUpBean("linebusy");
                    TraceManager.getInstance().sendPing(bean);
                    removeCallMember(notification.getSender());
                }
                break;
            case 131: // 取消
            {
                // A cancel removes the sender only when it names this user as a target. If that
                // leaves at most the user, the call ends with endResult 1.
                if (callId == currentCallId) {
                    if (isTargetMe(notification)) {
                        removeCallMember(notification.getSender());
                    }
                }
                boolean isNoMember = getInstance().isNoMember();
                if (callId == currentCallId && isNoMember) {
                    onCallEnd(callId, 1, getNotificationInfo(notification));
                }
            }
            break;
            case 132: // 对方邀请时间超时
                LogUtil.d(TAG + CommonTag, "ILVCallConstants.TCILiveCMD_SponsorTimeout:无人接听(非在线消息)");
                // The sender did not answer in time; removal fires the exit event before the
                // timeout is reported.
                if (callId == currentCallId) {
                    TraceBean bean = TraceBean.createHungUpBean("timeout",
                            VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                    TraceManager.getInstance().sendPing(bean);

                    removeCallMember(notification.getSender());
                    makeAction(userId, userName, MakeCallCallBack.ACTION_ERROR_CALL_TIMEOUT,
                            VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                }
                break;
            case 133: { //拒绝
                // Rejection is traced and the sender removed for any call id. While inviting that
                // sender, the invite is also cancelled over TCP and its view closed. Only the
                // current call reports the rejection.
                TraceBean bean = TraceBean.createHungUpBean("remote");
                TraceManager.getInstance().sendPing(bean);
                LogUtil.d(TAG, "isInviteCalling:" + isInviteCalling + ",getTargetUserId():" +
                        getTargetUserId() + ",notification.getSender():" + notification.getSender());
                if (isInviteCalling && getTargetUserId().equals(notification.getSender())) {
                    sendInviteCancelTcp(notification.getSender());
                    getInstance().getAvRootView().closeUserView(userId, 1, true);
                }
                removeCallMember(notification.getSender());
                LogUtil.d(TAG + CommonTag, "ILVClConstants.TCILiveCMD_Reject:拒绝 - callid" + callId + ",currentCallId:" + currentCallId);
                if (callId == currentCallId) {
                    makeAction(userId, userName, MakeCallCallBack.ACTION_ERROR_REJECT,
                            VideoCallManager.getInstance().getSessionId_DoNotDisturbe());
                }
            }
            break;
            case 134: // 挂断
                // A remote hang-up on the current call removes the sender, then checkEndCall posts
                // an end if at most the user remains.
                if (callId == currentCallId) {
                    TraceBean bean2 = TraceBean.createHungUpBean("remote");
                    TraceManager.getInstance().sendPing(bean2);
                    removeCallMember(notification.getSender());
                    checkEndCall();
                    LogUtil.d(TAG + CommonTag,
                            "ILVCallConstants.TCILiveCMD_Hangup -  onMemberEvent userExit");
                }

                break;
            case 136: {// 心跳
                // join false means heartbeats never create members; they only refresh known ones.
                updateTimeMember(notification.getSender(), ILiveFunc.getCurrentSec(), false);
            }
            break;
            case 144:
            case 2048:
                break;
            case CUSTOM_CALL_MIC_EVENT:
                if (callId == currentCallId) {
                    doMicEvent(notification);
                }
                break;
            default:
                break;
        }

        // Runs after the switch, so a 129 handled above was compared against the previous stamp.
        // The new stamp drives isOverDuedByDisorderNotification.
        if ((notification.getNotifId() == 129 || notification
                .getNotifId() == 131) && isTargetMe(notification)) {
            VideoCallUtils.lastSDKNotificationTimeStamp = notification.getTimeStamp();
        }
    }

    public void doMicEvent(ILVCallNotification notification) {
        // Mic is on if either userInfo or notifDesc is "1", the two fields sendMicEvent fills. A
        // notification with no userInfo is ignored.
        if (notification != null && notification.getUserInfo() != null) {
            boolean mic = false;
            if (notification.getUserInfo().equals("1")) {
                mic = true;
            } else if (notification.getNotifDesc().equals("1")) {
                mic = true;
            }
            doMicEvent(notification.getSender(), mic);
        }
    }

    public void doMicEvent(String userId, boolean mic) {
        LogUtil.d(TAG + CommonTag, "[" + userId + "] " + (mic ? "open" : "close") + " mic");
        // Members missing from the join list, including those with stale heartbeats, get no event.
        String memberInfo = getJoinMember(userId);
        if (memberInfo == null) {
            LogUtil.e(TAG + CommonTag, "strid is null");
            return;
        }

        Message msg = new Message();
        msg.what = CALL_MIC_EVENT;
        msg.obj = memberInfo;
        msg.arg1 = mic ? 1 : 0;

        // A pending event for the same member object is replaced, so quick toggles deliver only
        // the last state after 2000 ms.
        mHandler.removeMessages(CALL_MIC_EVENT, memberInfo);
        mHandler.sendMessageDelayed(msg, CALL_MIC_EVENT_DELAY);
        // The user's own mic event also updates local state, which posts RefreshMicState.
        if (userId.equals("" + getCurrentUserId())) {
            setEnableMic(mic);
        }
        changeMicStatus(userId, mic);
    }

    public boolean isTargetMe(ILVCallNotification notification) {
        // True only when the current user's id string is among the targets; null targets count as
        // not targeted.
        List<String> targets = notification.getTargets();
        return targets != null && targets.contains("" + getCurrentUserId());
    }

    /**
     * SDK mic callbacks are not acted on; member mic state comes from CUSTOM_CALL_MIC_EVENT
     * notifications through doMicEvent.
     */
    @Override
    public void onMicEvent(String userId, boolean mic) {

    }

    /**
     * Forwards at once, updates local state for the own id, and records the flag on the member,
     * creating it if the camera turned on.
     */
    @Override
    public void onCameraEvent(String userId, boolean camera) {
        LogUtil.d(TAG + CommonTag,
                "[" + userId + "] " + (camera ? "open" : "close") + " camera");
        if (mILVBCallMemberListener != null) {
            mILVBCallMemberListener.onCameraEvent(userId, camera);
        }
        if (userId.equals("" + getCurrentUserId())) {
            setEnableCamera(camera);
        }

        if (getAvRootView() == null) {
            LogUtil.d(TAG + CommonTag, "avRootView was null !!!!!!!!!!!!!!!!!");
        }

        changeCameraStatus(userId, camera);
    }

    /**
     * Called from putCallMember and removeCallMember. A join adds to the call list; an exit
     * removes from both id lists. When an invited target joins, the invite flag is cleared on it
     * and globally. After an exit with at least two members left, the first remote member's view
     * is swapped into slot 0.
     */
    public void onMemberEvent(final String userId, boolean join) {
        LogUtil.d(TAG + CommonTag,
                "[" + userId + "] " + (join ? "join" : "exit") + " call");
        if (mILVBCallMemberListener != null) {
            mILVBCallMemberListener.onMemberEvent(userId, join);
        }

        if (join) {
            if (!StringUtils.isBlank(userId)) {
                add2VideoCallMember(userId);
            }
        } else {
            removeFromVideoCallMember(userId);
            removeFromeOneKeyHomeMember(userId);
        }

        changeJoinStatus(userId, join);

        // isInviteCalling is cleared here without makeAction, so isMakeCalling stays set.
        if (join && isInTargetUserId(userId)) {

            MyILVCallMemberInfo memberInfo = getILVCallMembers(userId);
            if (memberInfo != null) {
                if (isInviteCalling && isInTargetUserId(memberInfo.getId())) {
                    memberInfo.setInviting(false);
                    isInviteCalling = false;
                }
                LogUtil.d(TAG + CommonTag, "test inviting info (" + userId + ") set setInviting false");
            } else {
                LogUtil.d(TAG + CommonTag, "test inviting info (" + userId + ") was null");
            }
        }

        if (!join) {
            if (getILVCallMembers().size() >= 2) {
                MyILVCallMemberInfo userInfo2SwitchViewIndex = getMember2Swap();
                // Needs a registered view: findUserViewIndex is called on getAvRootView, and -1
                // means the member has no view; slot 0 needs no swap.
                int index = getAvRootView().findUserViewIndex(userInfo2SwitchViewIndex.getId(), 1);
                if (index == -1) {
                    LogUtil.d(TAG + CommonTag,
                            "swap " + userInfo2SwitchViewIndex.getId() + ",index:" + index + " " +
                                    "to 主视频窗口 , error : index invalid(-1)!");
                } else {
                    if (index != 0) {
                        getAvRootView().swapVideoView(index, 0);
                        LogUtil.d(TAG + CommonTag,
                                "swap " + userInfo2SwitchViewIndex.getId() + ",index:" + index + " " +
                                        "to 主视频窗口");
                    }

                }
            }
        }
    }

    public MyILVCallMemberInfo getMember2Swap() {
        // First member, in getILVCallMembers order, whose id differs from the current user; null
        // when only the user is present.
        MyILVCallMemberInfo userInfo2SwitchViewIndex = null;

        List<MyILVCallMemberInfo> list = getILVCallMembers();
        for (int i = 0; i < list.size(); i++) {
            MyILVCallMemberInfo memberInfo = list.get(i);
            LogUtil.d(TAG + CommonTag,
                    "memberInfo.id:" + memberInfo.getId() + ",getCurrentUserId:" + getCurrentUserId
                            ());
            if (!memberInfo.getId().equals("" + getCurrentUserId())) {
                userInfo2SwitchViewIndex = memberInfo;
                break;
            }
        }
        return userInfo2SwitchViewIndex;
    }

    private MyILVCallMemberInfo getILVCallMembers(String userId) {
        // Searches getILVCallMembers, so it can return the detached target placeholder as well as
        // real entries.
        List<MyILVCallMemberInfo> mCallMember = getInstance().getILVCallMembers();
        for (MyILVCallMemberInfo memberInfo : mCallMember) {
            if (memberInfo.getId().equals(userId)) {
                return memberInfo;
            }
        }
        return null;
    }

    @Override
    public void onForceOffline(int error, String message) {
        LogUtil.d(TAG,
                "onForceOffline-error:" + error + ",message:" + message + ",userStatusListener:" + userStatusListener);
        if (userStatusListener != null) {
            userStatusListener.onForceOffline(error, message);
        } else {
            onCallEndNotify();
        }
    }

    public void onCallEndNotify() {
        // Ends the current call id, resolved through getCurrentCallId, so the persisted id is used
        // when the field is 0.
        LogUtil.i(TAG + CommonTag, "onCallEndNotify - onCallEnd");
        onCallEnd(getCurrentCallId(), HeartAckTimeOut, "");
    }

    public void logoutSDK() {
        // Logs out only when the SDK reports a login user; results are logged only.
        LogUtil.d(TAG + CommonTag, "logoutCallSDK");
        if (isUserLogined()) {
            ILiveLoginManager.getInstance().iLiveLogout(new ILiveCallBack() {
                @Override
                public void onSuccess(Object data) {
                    LogUtil.d(TAG + CommonTag, "用户处于在线状态，执行logoutSDK 成功！");
                }

                @Override
                public void onError(String module, int errCode, String errMsg) {
                    LogUtil.d(TAG + CommonTag, "用户处于在线状态，执行logoutSDK  失败," +
                            "module:" + module + "errCode:" + errCode + ",errMsg:" + errMsg);
                }
            });
        } else {
            LogUtil.d(TAG + CommonTag, "用户处于离线状态，无需logoutCallSDK");
        }
    }


    private void addCallOption() {
        mCallOption.enableHwEnc(true).enableHwDec(true);
    }

    /**
     * A type of 0 or less falls back to currentCallType, e.g. acceptCall(0) with currentCallType 2
     * accepts as type 2. Local mic and camera follow the option's auto values; the SDK result is
     * only logged.
     */
    public void acceptCall(int ilvCallType) {
        LogUtil.i(TAG, "callType:" + ilvCallType);
        if (ilvCallType <= 0) {
            ilvCallType = currentCallType;
        }
        mCallOption = new ILVCallOption("" + getCurrentUserId())
                .callTips("Teemo")
                .controlRole("Mapp")
                .setMemberListener(this).setCallType(ilvCallType);
        mCallOption.setHostMirror(true);
        mCallOption.autoFocus(true);
        this.setEnableMic(mCallOption.isAutoMic());
        this.setEnableCamera(mCallOption.isAutoCamera());
        int result = ILVCallManager.getInstance().acceptCall(currentCallId, mCallOption);
        LogUtil.d(TAG, "acceptCall - callId:" + currentCallId + ",result:" + result);
    }

    /**
     * Same as acceptCall(int) with autoCamera off, so local camera state follows the option's
     * camera flag.
     */
    public void audioAccepCall(int ilvCallType) {
        LogUtil.i(TAG, "callType:" + ilvCallType);
        if (ilvCallType <= 0) {
            ilvCallType = currentCallType;
        }

        mCallOption = new ILVCallOption("" + getCurrentUserId())
                .callTips("Teemo")
                .controlRole("Mapp")
                .setMemberListener(this)
                .setCallType(ilvCallType).autoCamera(false);// audioCall

        mCallOption.setHostMirror(true);
        mCallOption.autoFocus(true);

        this.setEnableMic(mCallOption.isAutoMic());
        this.setEnableCamera(mCallOption.isAutoCamera());

        int result = ILVCallManager.getInstance().acceptCall(currentCallId, mCallOption);
        LogUtil.d(TAG, "do audioAccepCall,callType:" + ilvCallType + ",result:" + result);
    }

    public void endCall() {
        // Hang-up recipients and the session id are read before endCall(2), because endCall(2)
        // clears videoCallMembers and the session id.
        List<Long> userIdsFilter = new ArrayList<>();
        for (String devMemberId : videoCallMembers) {
            if (!devMemberId.equals("" + getCurrentUserId()) &&
                    StringUtils.isNotEmpty(devMemberId)) {
                userIdsFilter.add(Long.valueOf(devMemberId));
            }
        }


        // Room id for the hang-up TCP, read while the call id is still set.
        String room_id = "" + VideoCallManager.getInstance().getCurrentCallId();
        //结束 sessionId ,最后给 sessionId 赋值 “”，
        String session_id = VideoCallManager.getInstance().getSessionId_DoNotDisturbe();

        // 挂断包括自己在内的全部人员
        endCall(2);
        // 挂断 tcp 只发 去除自己的通知人,不包括自己
        sendHunup_endCallTcp(userIdsFilter, room_id, session_id);
    }

    public void sendHunup_endCallTcp(List<Long> userIdsFilter, String room_id, String session_id) {
        // An empty or null recipient list sends nothing.
        if (userIdsFilter == null || userIdsFilter.size() == 0) {
            return;
        }

        long from_user_id = X1UserManager.getInstance().getLoginUserIdLong();
        long stamp = TimestampUtils.getAdjustTimeStamp();

        TcpHungupEndCall hungupEndCall = TcpHungupEndCall
                .create(from_user_id, userIdsFilter, session_id, stamp, room_id);
        TcpSendMessage sendMessage = hungupEndCall.getSendMessage();
        sendTcp(sendMessage);
    }

    public void endCall(int mode) {
        // The SDK's endCall runs once per call; a zero call id only sets the guard. The rest runs
        // every time: the call id is cleared 100 ms later, the view reference dropped, members
        // cleared when mode is 2, and session, login queue, login callback and incoming queue
        // emptied.
        if (!hasEndCall) {
            if (getCurrentCallId() != 0) {
                int result = ILVCallManager.getInstance().endCall(getCurrentCallId());
                LogUtil.d(TAG + CommonTag,
                        "endCall:" + "(" + getCurrentCallId() + ")" + ",result:" + result);
                hasEndCall = true;
            } else {
                hasEndCall = true;
                LogUtil.d(TAG + CommonTag, " endCall() : cachedCallId == 0, no need to endCall");
            }
        }

        mHandler.removeCallbacks(clearCallIdRunnable);
        mHandler.postDelayed(clearCallIdRunnable, 100);

        hasInitAVRootView = false;
        resetAVRootView();
        if (mode == 2) {
            cleanCachedMemberInfo();
        }
        clearSessionId();
        cachedLoginArray.clear();
        mCurrentLoginILiveCallBack = null;
        cachedNewIncomingCall.clear();
    }

    public void cleanCachedMemberInfo() {
        // Empties all member state; the list objects themselves are kept.
        mTargetUserIds.clear();
        oneKeyHomeMembers.clear();
        videoCallMembers.clear();
        mMapMembers.clear();
        LogUtil.d(TAG + CommonTag, "清空通话成员!");
    }

    public void rejectCall() {
        // Rejects through the SDK, sends the TCP reject while the call id is still set, then
        // zeroes it; a second call only logs.
        if (getCurrentCallId() != 0) {
            //拒绝这次通话邀请
            ILVCallManager.getInstance().rejectCall(getCurrentCallId());

            //send hungup_reject TCP 给 在线 users
            sendHunup_rejectCallTcp();
            LogUtil.d(TAG + CommonTag, " call rejectCall:" + getCurrentCallId());
            setCurrentCallId(0);
        } else {
            LogUtil.d(TAG + CommonTag, "curentCallId = 0,it should have Already rejectCall()");
        }
    }

    public void sendHunup_rejectCallTcp() {
        // Recipients are every non-blank call member except the user, plus the primary target,
        // which is appended again if it is already a member; nothing is sent if the list ends up
        // empty.
        long from_user_id = X1UserManager.getInstance().getLoginUserIdLong();
        String sessionId = VideoCallManager.getInstance().getSessionId_DoNotDisturbe();
        List<Long> userIdsFilter = new ArrayList<>();
        for (String devMemberId : videoCallMembers) {
            if (!devMemberId.equals("" + getCurrentUserId()) && !StringUtils.isBlank(devMemberId)) {
                userIdsFilter.add(Long.valueOf(devMemberId));
            }
        }

        String targetUserId = getTargetUserId();
        if (!StringUtils.isBlank(targetUserId)) {
            userIdsFilter.add(Long.valueOf(targetUserId));
        }

        if (userIdsFilter.size() > 0) {
            long stamp = TimestampUtils.getAdjustTimeStamp();
            TcpHungupRejectCall hungupRejctCallTcp = TcpHungupRejectCall
                    .create(from_user_id, userIdsFilter, sessionId, stamp,
                            "" + VideoCallManager.getInstance().getCurrentCallId());
            TcpSendMessage sendMessage = hungupRejctCallTcp.getSendMessage();
            sendTcp(sendMessage);
        }
    }


    public void switchCamera() {
        // 手动切换摄像头
        int curCameraId = ILVCallManager.getInstance().getCurCameraId();
        // 0 becomes 1 and any other id becomes 0.
        int switchCamerId = curCameraId == 0 ? 1 : 0;
        ILiveRoomManager.getInstance().switchCamera(switchCamerId, 10);
        LogUtil.d(TAG + CommonTag,
                "doSwitchCamera - currentCameraID:" + curCameraId + ",switch to Camera:" + switchCamerId
        );
    }

    /**
     * Convenience for enableCamera(true).
     */
    public void enableCamera() {
        enableCamera(true);
    }

    /**
     * Convenience for enableCamera(false).
     */
    public void disableCamera() {
        enableCamera(false);
    }

    /**
     * SDK's current camera id; switchCamera and enableCamera read it.
     */
    public int getCurCameraId() {
        return ILVCallManager.getInstance().getCurCameraId();
    }

    public void enableMic(boolean enable) {
        // Only inside an SDK room; otherwise only logged. The SDK mic, local state and the user's
        // member entry are updated. The listener event is sent at once after all pending mic
        // messages are removed, then the state goes to the other members.
        if (ILiveRoomManager.getInstance().isEnterRoom()) {
            LogUtil.d(TAG, "setEnableMic ILiveRoomManager enableMic:" + enable);
            ILVCallManager.getInstance().enableMic(enable);
            setEnableMic(enable);

            MyILVCallMemberInfo myILVCallMemberInfo = getILVCallMembers("" + getCurrentUserId());
            if (myILVCallMemberInfo != null) {
                myILVCallMemberInfo.setMicEnable(isEnableMic());
                LogUtil.d(TAG + CommonTag, "enableMic:" + enable);
            }

            Message msg = new Message();
            msg.what = CALL_MIC_EVENT;
            msg.obj = "" + getCurrentUserId();
            msg.arg1 = isEnableMic() ? 1 : 0;

            mHandler.removeMessages(CALL_MIC_EVENT);
            mHandler.sendMessage(msg);

            sendMicEvent();
        } else {
            LogUtil.d(TAG, "setEnableMic ILiveRoomManager.was not EnterRoom ,cannot enableMic:" + enable
            );
        }
    }

    public int getCurrentCallId() {
        // While the field is 0, the value persisted by CacheVariableUtils is adopted; if that is
        // also 0, 0 is returned.
        if (currentCallId == 0) {
            currentCallId = CacheVariableUtils.getInstance().getCurrentCallId();
        }
        LogUtil.d(TAG, "getCurrentCallId:" + currentCallId);

        return currentCallId;
    }

    public void setCurrentCallId(final int callId) {

        LogUtil.d(TAG, "setCurrentCallId:" + callId);
        // Also persisted and marks the id as not yet ended, so onCallEnd will forward once for it.
        currentCallId = callId;
        CacheVariableUtils.getInstance().setCurrentCallId(callId);
        onCallEndTimes.put("" + callId, 0);
    }

    public void enableCamera(boolean enable) {
        // Only inside an SDK room: the current camera id is switched on or off and the user's
        // entry updated; otherwise only logged.
        if (ILiveRoomManager.getInstance().isEnterRoom()) {
            ILVCallManager.getInstance().enableCamera(getCurCameraId(), enable);
            setEnableCamera(enable);
            MyILVCallMemberInfo myILVCallMemberInfo = getILVCallMembers("" + getCurrentUserId());
            if (myILVCallMemberInfo != null) {
                myILVCallMemberInfo.setCameraEnable(isEnableCamera());
            }
            LogUtil.d(TAG + CommonTag,
                    "ILiveRoomManager.getInstance().isEnterRoom enableCamera:" + enable);
        } else {
            LogUtil.d(TAG + CommonTag,
                    "ILiveRoomManager.getInstance().is not EnterRoom" + " " +
                            " cannot enableCamera:" + enable);
        }
    }

    public void onResume() {
        LogUtil.d(TAG + CommonTag, "test size onResume ");
        // Lifecycle pass-through to the call SDK.
        ILVCallManager.getInstance().onResume();
    }

    public void onPause() {
        // Lifecycle pass-through to the call SDK.
        ILVCallManager.getInstance().onPause();
    }

    public void onDestroy() {
        // Listeners clear 500 ms later, the call id becomes 0 and the member lists empty. Flags
        // and local mic/camera return to defaults, then the SDK is told to destroy its call state.
        // mTargetUserIds and the session id are left as they are.
        LogUtil.d(TAG + CommonTag, "test lifeCircle R1VideoCallManager onDestroy");
        removeCallListener();
        setCurrentCallId(0);

        isSwitchVideo = false;
        resetAVRootView();
        oneKeyHomeMembers.clear();
        videoCallMembers.clear();
        mMapMembers.clear();

        targetUserId = "";
        isMakeCalling = false;
        isInviteCalling = false;
        isVideoHomeing = false;

        setEnableMic(true);
        setEnableCamera(true);
        ILVCallManager.getInstance().onDestory();
    }

    public void resetAVRootView() {
        // Dropping the reference makes getAvRootView return null until the next initAvView.
        avRootView = null;
    }

    public String getNotificationInfo(ILVCallNotification notification) {
        // Log labels for notification ids; unknown ids map to "其他".
        String result = "";
        switch (notification.getNotifId()) {
            case 144:
                result = " 通话邀请(多人)";
                break;
            case 134:
                result = " 挂断 ";
                break;
            case 133:
                result = "拒接电话 ";
                break;
            case 132:
                result = "无人接听(非在线消息) ";
                break;
            case 135:
                result = " 电话占线 ";
                break;
            case 130:
                result = "连接进入通话";
                break;
            case 131:
                result = "发起人取消(非在线消息)";
                break;
            case 136:
                result = " 心跳 ";
                break;
            case 129:
                result = "正在呼叫(非在线消息)";
                break;
            case 2048:
                result = "自定义通知结束";
                break;
            case 1536:
                result = " 自定义通知开始";
                break;
            case CUSTOM_CALL_MIC_EVENT:
                result = " 麦克风开关事件";
                break;
            default:
                result = "其他";
                break;
        }
        return result;
    }

    private void sendMicEvent() {
        // Targets are the current join list, including the user. The mic state goes in both
        // notifDesc and userInfo, the fields doMicEvent reads, with a random UUID per message,
        // posted to the SDK room currently entered.
        List<String> showMembers = getJoinMembers();
        ILVCallNotification notifyObj = new ILVCallNotification();
        notifyObj.setSender("" + getCurrentUserId());
        notifyObj.setTimeStamp(ILiveFunc.getCurrentSec());
        notifyObj.setTargets(showMembers);
        // 0 mic close ,1 mic open
        notifyObj.setNotifDesc(isEnableMic() ? "1" : "0");
        notifyObj.setUuid(UUID.randomUUID().toString());
        notifyObj.setNotifId(CUSTOM_CALL_MIC_EVENT);
        notifyObj.setUserInfo(isEnableMic() ? "1" : "0");

        int roomId = ILiveRoomManager.getInstance().getRoomId();
        ILVCallManager.getInstance().postNotification(roomId, notifyObj);
        LogUtil.d(TAG, "sendMicEvent:" + notifyObj.toString());
    }

    public int getCurrentCallType() {
        // Type passed to accept options when no explicit type is given.
        return currentCallType;
    }

    public void setCurrentCallType(int currentCallType) {
        // Overrides the type used by the accept methods.
        this.currentCallType = currentCallType;
    }


    public boolean isUserLogined() {
        // Unlike isCallSDKUserLogined, a failed last login attempt is not taken into account.
        String loginUserId = ILiveSDK.getInstance().getTIMManger().getLoginUser();
        LogUtil.d(TAG + CommonTag, "当前登录用户:" + loginUserId);

        return loginUserId != null && !"".equals(loginUserId);
    }

    public void cleanCallStatus() {
        // Returns both call markers to their invalid values.
        callDirection = CallDirection.InvalideType;
        callState = CallState.InValide;
    }

    public void responseLineBusy(int callId) {
        //新来电 1. 立即响应占线，告知呼叫者自己正在通话，建议稍后再拨 2.一种情况是接入场景比较固定，不希望被打断；同样可以告诉呼叫者正在通话中
        ILVCallManager.getInstance().responseLineBusy(callId);
    }

    public List<String> getOnLineMembers() {
        // Every C2C conversation peer in the SDK's list is returned; no presence is checked.
        List<String> onLineMembers = new ArrayList<>();
        // 获取 Members 情况
        List<TIMConversation> timConversionList = ILiveSDK.getInstance().getTIMManger()
                .getConversionList();
        for (TIMConversation conversation : timConversionList) {
            if (conversation.getType() == TIMConversationType.C2C) {
                onLineMembers.add(conversation.getPeer());
            }
        }
        return onLineMembers;
    }

    /**
     * 判断来电通知是否过期
     *
     * @param notification
     * @return
     */
    public boolean checkIsOverdue_InCommingCall(ILVIncomingNotification notification) {
        // Short-circuits in order: the TCP-stamp filter first, then ordering, then the 65-second
        // delay.
        return isOverDuedByTcpApplyStamp(notification) ||
                isOverDuedByDisorderNotification(notification) ||
                isOverDuedByTimeDelay(notification);
    }

    /**
     * 过滤通知函数2：
     * <pre>
     * sdk 通知时间戳 < 最近收到过的 sdk 通知时间戳，就忽略此次onNewIncomingCall通知
     * </pre>
     *
     * @param notification
     * @return
     */
    public boolean isOverDuedByDisorderNotification(ILVIncomingNotification notification) {
        // Strictly older than the last recorded 129/131 stamp counts as out of order, e.g. 499
        // against 500; an equal stamp passes.
        boolean isolder = false;
        if (isolder = notification.getTimeStamp() < VideoCallUtils.lastSDKNotificationTimeStamp) {
            isolder = true;
            LogUtil.d(TAG + CommonTag,
                    "notification stamp 早于 收到过的最新的Notification stamp,判定为乱序的视频邀请通知");
        }
        return isolder;
    }

    /**
     * 过滤通知函数3：
     * <pre>
     * 通知时间戳与当前时间相差超过65秒，判定为过期的邀请通知
     * </pre>
     *
     * @param notification
     * @return
     */
    public boolean isOverDuedByTimeDelay(ILVIncomingNotification notification) {
        // Both values are seconds: with now 1000 and a notification stamp of 930, the difference
        // 70 exceeds 65, so it is overdue; exactly 65 is not.
        boolean overDued = false;
        long nowStamp = TimestampUtils.getAdjustTimeStamp() / 1000;
        long notifStamp = notification.getTimeStamp();
        long diff = nowStamp - notifStamp;
        LogUtil.d(TAG + CommonTag, "nowStamp:" + nowStamp + ",notifStamp:" + notifStamp + ",diff:" + diff);
        // 时间戳单位为秒
        if (overDued = (diff > 65L)) {
            overDued = true;
            LogUtil.d(TAG + CommonTag,
                    "notification stamp 与当前系统时间相差超过65秒，判断为延时超时过期邀请通知");
        }
        return overDued;
    }

    /**
     * 过滤通知函数1：
     * 通知时间戳早于最近一次该用户 tcp 拨入邀请的时间戳，判定为过期的通知
     *
     * @param notification
     * @return
     */
    public boolean isOverDuedByTcpApplyStamp(ILVIncomingNotification notification) {

        // The TCP stamp is milliseconds and is divided by 1000 to compare with the notification's
        // seconds. A TCP stamp of 500,000 ms gives 500 s, so a notification stamped 499 is
        // overdue.
        String userId = notification.getSender();
        boolean overDued = false;
        if (notification.getTimeStamp() < VideoCallUtils.getTcpInCallStampForUser(userId) / 1000) {
            overDued = true;
            LogUtil.d(TAG + CommonTag,
                    "notification stamp 早于 最近一次的tcp 视频邀请的stamp,判断为过期的离线视频邀请通知");
        }
        return overDued;
    }

    public void acceptCall() {
        // Accepts the persisted current call with the stored type. Unlike acceptCall(int), local
        // mic and camera state are not updated.
        mCallOption = new ILVCallOption("" + getCurrentUserId())
                .callTips("Teemo")
                .controlRole("Mapp")
                .setMemberListener(this).setCallType(currentCallType);
        mCallOption.setHostMirror(true);
        mCallOption.autoFocus(true);
        ILVCallManager.getInstance().acceptCall(getCurrentCallId(), mCallOption);
    }

    public void enableSpeaker(boolean enable) {
        // Pass-through to the call SDK's speaker control.
        ILVCallManager.getInstance().enableSpeaker(enable);
    }

    public boolean isVideoCallValid(String sender) {
        // Returns true in every path; the background check and sender match only choose which log
        // line is written.
        if (AppContext.getInstance().isAppInBackground()) {
            LogUtil.d(TAG + CommonTag,
                    "收到OnNewIncomingCall_sender:" + sender + "app 处于 后台，不进行校验, 默认视为 OnNewIncomingCall 合法");
            return true;
        } else {
            if (sender != null && isInTargetUserId(sender)) {
                LogUtil.d(TAG + CommonTag,
                        "收到OnNewIncomingCall_sender:" + sender + ",tcp apply 中 sender:" +
                                (mTargetUserIds != null ? mTargetUserIds.toString() : "")
                                + ",两者匹配,OnNewIncomingCall 合法");
                return true;
            }
        }
        LogUtil.d(TAG + CommonTag,
                "收到OnNewIncomingCall_sender:" + sender + ",tcp apply 中 sender:" +
                        (mTargetUserIds != null ? mTargetUserIds.toString() : "")
                        + ",两者不匹配，需要从本地 更新用户名和用户头像(updateTcpUserName)");

        return true;
    }

    public boolean isInTargetUserId(String to_id) {
        // Compares string forms, so target 42 matches "42" but not "042".
        boolean result = false;
        for (int i = 0; i < mTargetUserIds.size(); i++) {
            LogUtil.d(TAG + CommonTag,
                    "isInTargetUserId - userId:" + to_id + ",targetUserId:" + mTargetUserIds.get(i));
            String id = "" + String.valueOf(mTargetUserIds.get(i));
            if (id.equals(to_id)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean isInHomingUserId(String userId) {
        // Plain string match against oneKeyHomeMembers.
        return isInArrary(oneKeyHomeMembers, userId);
    }

    public boolean isInArrary(List<String> arrary, String userId) {
        // Linear string search; an empty list gives false.
        boolean result = false;
        for (int i = 0; i < arrary.size(); i++) {
            String id = "" + arrary.get(i);
            if (id.equals(userId)) {
                LogUtil.d(TAG + CommonTag,
                        "isInArrary - userId:" + userId + ",targetUserId:" + arrary.get(i));
                result = true;
                break;
            }
        }
        return result;
    }

    public void acceptOneKeyHome(String sponsorId) {
        // The option is built with the sponsor's id rather than the user's, and with mic and
        // camera off, so the home call starts without local media; the SDK result is only logged.
        int tmpCallType = getCurrentCallType();
        ILVCallOption oneKeyHomeCallOption = new ILVCallOption(sponsorId)
                .callTips("Teemo")
                .controlRole("Mapp")
                .setMemberListener(this).setCallType(tmpCallType);
        oneKeyHomeCallOption.autoMic(false).autoCamera(false);
        oneKeyHomeCallOption.setHostMirror(true);
        oneKeyHomeCallOption.autoFocus(true);
        int result = ILVCallManager.getInstance().acceptCall(getCurrentCallId(),
                oneKeyHomeCallOption);
        LogUtil.d(TAG, "acceptOneKeyHome,callId:" + getCurrentCallId() + ",hostID:" +
                sponsorId + ",result:" + result);
    }

    /**
     * Stored only; nothing else in this class reads hostID.
     */
    public void setHostId(String hostId) {
        this.hostID = hostId;
    }

    public String getHostId() {
        return hostID;
    }

    public void endOneKeyHome() {
        // Uses a 500 ms delay for requests that are neither sent nor waiting.
        endOneKeyHome(500);
    }

    public void endOneKeyHome(long homecancelDelay) {

        // Ends a one-key-home from this side. The cancel TCP is built with the session before
        // endCall clears it. The pending request is cancelled in place if still Created or
        // WaitSend. The cancel is sent at once, or after homecancelDelay for other unsent states.
        // The first homing member is locked against further incoming calls, then flags reset and
        // the call ends.
        LogUtil.d(TAG + CommonTag,
                " endOneKeyHome :" + VideoCallUtils.getOnekeyHomeState() + ",homecancelDelay:" +
                        homecancelDelay);
        final String session_id = VideoCallManager.getInstance().getSessionId_DoNotDisturbe();
        final TcpOneKeyHomeCancelRequest cancelHomeTcp = TcpOneKeyHomeCancelRequest.create(VideoCallManager.getInstance().getCurrentUserId(),
                getCurrentOneKeyHomeTarget(),
                TimestampUtils.getAdjustTimeStamp());
        // 回家请求已发出时立即发送取消；尚未发出时直接取消该请求
        long delayTime = 0;
        if (currentHomeRequest != null) {
            LogUtil.d(TAG + "_TcpCancel_", " endOneKeyHome - currentHomeRequest.state:" +
                    currentHomeRequest.getSendMessage().getDataWrapper().state);

            // Sended means delay 0; Created or WaitSend means the request is marked Canceled and
            // the delay stays 0. Any other state waits homecancelDelay.
            if (currentHomeRequest.getSendMessage().getDataWrapper().state != DataWrapper
                    .DataWrapperState.Sended) {
                if (currentHomeRequest.getSendMessage().getDataWrapper().state == DataWrapper
                        .DataWrapperState.Created || currentHomeRequest.getSendMessage()
                        .getDataWrapper().state == DataWrapper.DataWrapperState.WaitSend) {
                    currentHomeRequest.getSendMessage().getDataWrapper().state = DataWrapper
                            .DataWrapperState.Canceled;
                } else {
                    delayTime = homecancelDelay;
                }
            }

            currentHomeRequest = null;
        } else {
            LogUtil.d(TAG + "_TcpCancel_",
                    " currentHomeRequest == null,onekeyHome Runnable have not send " +
                            ",now cancel OneKeyHomeRunnable");
            // No request object exists, so a CancelHomeTcpMsg is posted; the cancel TCP below is
            // still sent.
            RxBus.getDefault().post(new CancelHomeTcpMsg());
        }

        //自己结束，通知对方结束
        LogUtil.d(TAG + CommonTag + "_TcpCancel_", "endOneKeyHome - Connecting, send hom_cancel to " +
                (mTargetUserIds.size() > 0 ? mTargetUserIds.get(0) : "none")
                + ",delayTime:" + delayTime);
        // Runs on mHandler after delayTime; the trace records a local hang-up with the session
        // captured above.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG + CommonTag,
                        " _R1_Tcp endOneKeyHome : " + cancelHomeTcp.data.getTo_ids().size());
                RxBus.getDefault().post(cancelHomeTcp.getSendMessage());

                TraceBean traceBean = TraceBean
                        .createHungUpBean("local", session_id);
                TraceManager.getInstance().sendPing(traceBean);
            }
        }, delayTime);

        //只取回家的第一个用户，锁定该用户的后续来电通知
        String onekeyHomedTcp = oneKeyHomeMembers.size() > 0 ? oneKeyHomeMembers.get(0) : "";
        // An empty list locks the empty id.
        CacheVariableUtils.getInstance().setOneKeyHomeLocked(onekeyHomedTcp, true);

        VideoCallManager.getInstance().cleanOneKeyHomeFlag();
        endCall();
    }

    public void sendHomeCancelTcp() {
        // Sends the cancel at once to currentOneKeyHomeTarget, with no state changes or delay.
        final TcpOneKeyHomeCancelRequest cancelHomeTcp = TcpOneKeyHomeCancelRequest.create(VideoCallManager.getInstance().getCurrentUserId(),
                getCurrentOneKeyHomeTarget(),
                TimestampUtils.getAdjustTimeStamp());
        RxBus.getDefault().post(cancelHomeTcp.getSendMessage());

        LogUtil.d(TAG, "sendHomeCancelTcp!");
    }

    public List<Long> getmTargetUserIds() {
        // Returns the live list, so callers' changes affect all target checks.
        return mTargetUserIds;
    }

    public void setmTargetUserIds(List<Long> mTargetUserIds) {
        // Replaces the list reference; later clear calls then act on the caller's list.
        this.mTargetUserIds = mTargetUserIds;
    }

    public void convert2OnekeyHomeAvRootView() {
        // Registers oneKeyHomeAvRootView with the call SDK; it has no setter in this class.
        ILVCallManager.getInstance().initAvView(oneKeyHomeAvRootView);
    }

    public void beginTakePhoto(final String targetUserId,
                               final String type) {
        // Without a video controller, a TakePhoto marked takePhotoNotBegin with no bitmap is
        // posted. Otherwise a preview callback is installed that turns every received remote frame
        // into a saved picture until takePhotoFinish removes it.
        AVVideoCtrl avVideoCtrl = ILiveSDK.getInstance().getAvVideoCtrl();
        if (avVideoCtrl == null) {
            TakePhoto takePhoto = new TakePhoto();
            takePhoto.userID = targetUserId == null ? "" : targetUserId;
            takePhoto.bitmap = null;
            takePhoto.type = type == null ? "videocall" : type;
            takePhoto.picPath = "";
            takePhoto.takePhotoNotBegin = true;
            RxBus.getDefault().post(takePhoto);
            return;
        }
        avVideoCtrl.setRemoteVideoPreviewCallbackWithByteBuffer(
                new AVVideoCtrl.RemoteVideoPreviewCallbackWithByteBuffer() {
                    @Override
                    public void onFrameReceive(AVVideoCtrl.VideoFrameWithByteBuffer videoFrame) {
                        LogUtil.d(TAG + CommonTag,
                                "RemoteVideoPreviewCallback - " + "datalen:" + videoFrame.dataLen
                                        + ",height:" + videoFrame.height + ",width:" + videoFrame.width
                                        + ",rotate:" + videoFrame.rotate + ",srcType:" + videoFrame
                                        .srcType
                                        + "timeStamp:" + videoFrame.timeStamp + "identifier:" +
                                        videoFrame.identifier
                                        + "videoFormat:" + videoFrame.videoFormat + "data:" +
                                        videoFrame.data
                        );
                        // Each frame is decoded and saved, so one file is written per frame while
                        // the callback stays installed.
                        currentVideoFrame = videoFrame;
                        int height = currentVideoFrame.height;
                        int width = currentVideoFrame.width;
                        byte[] i420Bytes = currentVideoFrame.data.array();
                        generatePicFromBytesI420(i420Bytes, width, height, targetUserId, type);
                    }
                });
    }

    public void takePhotoFinish() {
        // Removes the preview callback that beginTakePhoto installed.
        ILiveSDK.getInstance().getAvVideoCtrl().setRemoteVideoPreviewCallbackWithByteBuffer(null);
    }

    public void cleanOneKeyHomeFlag() {
        // Resets all attempt flags and the one-key-home state, so a later makeAction stops
        // reporting for this attempt.
        isVideoHomeing = false;
        isInviteCalling = false;
        isMakeCalling = false;
        VideoCallUtils.setOnekeyHomeState(VideoCallUtils.OneKeyHomeSate.NotConnected);
        LogUtil.d(TAG + CommonTag, "cleanOneKeyHomeFlag");
    }

    /**
     * 是否只剩下自己(加入通话的成员数 <= 1)
     *
     * @return true:只剩下自己
     */
    public boolean isNoMember() {
        // getJoinMembers always contains the current user, so a size of 1 means no other live
        // member and 0 does not occur.
        return getJoinMembers().size() <= 1;
    }

    public void generatePicFromBytesI420(byte[] bytes, int width, int height, String userId,
                                         String type) {

        // The I420 frame is converted to ARGB ints for the bitmap. "onekeyhome" pictures go to the
        // app's cover folder and all others to the gallery; the result is posted on RxBus.
        int[] rgbBytes = ImageUtils.I420toARGB(bytes, width, height);
        Bitmap bitmap = Bitmap.createBitmap(rgbBytes, width, height, Bitmap.Config.ARGB_8888);

        //保存图片
        String picPath;
        if ("onekeyhome".equals(type)) {
            picPath = saveBitMap2SDcard(context, bitmap);
        } else {
            picPath = ImageUtils.saveImageToGallery(context, bitmap);
        }

        TakePhoto takePhoto = new TakePhoto();
        takePhoto.userID = userId == null ? "" : userId;
        takePhoto.bitmap = bitmap;
        takePhoto.type = type == null ? "videocall" : type;
        takePhoto.picPath = picPath;
        RxBus.getDefault().post(takePhoto);
    }

    public static String saveBitMap2SDcard(Context context, Bitmap bitmap) {
        // The app directory with R1/Pic/OneKeyHomeCover appended, created if missing. The file is
        // named with the current millis, and a JPEG at quality 100 is written.
        String path = AppContext.getInstance().getDirFile() + File.separator
                + "R1" + File.separator + "Pic" +
                File.separator + "OneKeyHomeCover";

        FileUtils.createFolder(path);
        String name = System.currentTimeMillis() + ".jpg";
        File file = new File(path + File.separator + name);

        LogUtil.d(TAG, "saveBitMap2SDcard - file:" + file.getAbsolutePath());
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            // Write errors are only printed; the path is returned whether or not the file was
            // written.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    /**
     * Runs on the main thread, and the end itself is posted to the main thread as well. Removing
     * CHECK_END_CALL stops the repeating check.
     */
    private void checkEndCall() {
        // Runs from the heartbeat loop and from the hang-up notification. When at most the user
        // remains, the hang-up is traced and the loop stopped before the end is posted.
        boolean result = isNoMember();
        if (result) {
            LogUtil.d(TAG, "checkEndCall:" + "shouldEndCall:" + result + "trace:" + Log
                    .getStackTraceString
                            (new Throwable()));
            TraceBean bean = TraceBean.createHungUpBean("heart");
            TraceManager.getInstance().sendPing(bean);

            mHandler.removeMessages(CHECK_END_CALL);

            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d(TAG + CommonTag,
                            "checkEndCall -" + "currentThread:" + Thread.currentThread().getName()
                                    +
                                    "- onCallEndNotify 结束通话");
                    onCallEndNotify();
                }
            });
        }
    }

    public String createSession(String session) {
        // Stores the given id and returns it unchanged.
        setSessionId(session);
        return session;
    }

    public boolean hasSession() {
        // True when a session id is set; clearSessionId sets it to the empty string.
        return !StringUtils.isEmpty(sessionId);
    }

    /**
     * 记录当前通话的 sessionId
     */
    public void setSessionId(String sessionId) {
        // Plain store; getSessionId creates a new id on demand when this is empty.
        this.sessionId = sessionId;
        LogUtil.d(TAG, "setSessionId:" + sessionId);
    }

    public String getSessionId() {
        // Creates a session on first use from the current millis plus sessionId_postfix, so any
        // caller of getSessionId starts a session if none exists.
        if (StringUtils.isEmpty(sessionId)) {
            sessionId = System.currentTimeMillis() + sessionId_postfix;
            setSessionId(sessionId);
            LogUtil.d(TAG + CommonTag, "getSessionId ,create New sessionId:" + sessionId);
        } else {
            LogUtil.d(TAG + CommonTag, "getSessionId ,sessionId:" + sessionId);
        }
        return sessionId;
    }


    public String getSessionId_DoNotDisturbe() {
        // Without a session, a fixed literal is returned instead of creating one, so trace and
        // outcome reports never start a session.
        return hasSession() ? getSessionId() : "000000000000" + "." + "6";
    }

    public void clearSessionId() {
        // Empties the session id and zeroes callEstablishStamp; called by every endCall.
        LogUtil.d(TAG + CommonTag,
                "clearSessionId ,originId:" + sessionId + ",now null");
        setSessionId("");
        setCallEstablishStamp(0);
    }

    /**
     * Null until first set; hasSession and getSessionId both treat it as empty through
     * StringUtils.isEmpty.
     */
    private String sessionId;

    public long getCallEstablishStamp() {
        // Only zeroed in this class, by clearSessionId.
        return callEstablishStamp;
    }

    public void setCallEstablishStamp(long callEstablishStamp) {
        // Logged on every set.
        this.callEstablishStamp = callEstablishStamp;
        LogUtil.d(TAG + CommonTag, "setCallEstablishStamp:" + callEstablishStamp);
    }

    public boolean isHasInitAVRootView() {
        // Cleared by endCall; only setHasInitAVRootView sets it.
        return hasInitAVRootView;
    }

    public void setHasInitAVRootView(boolean hasInitAVRootView) {
        // endCall resets this flag to false.
        this.hasInitAVRootView = hasInitAVRootView;
    }

    public void setCurrentOneKeyHomeTarget(List<Long> currentOneKeyHomeTarget) {
        // Stores the caller's list reference.
        this.currentOneKeyHomeTarget = currentOneKeyHomeTarget;
    }

    public List<Long> getCurrentOneKeyHomeTarget() {
        // Logs the first target, then returns the live list.
        LogUtil.d(TAG, "getCurrentOneKeyHomeTarget:" + (currentOneKeyHomeTarget.size() > 0
                ? currentOneKeyHomeTarget.get(0) : "none"));
        return currentOneKeyHomeTarget;
    }

    public boolean isEnableMic() {
        // Local mic state sent to others by sendMicEvent.
        return enableMic;
    }

    public void setEnableMic(boolean enableMic) {
        // Every set posts RefreshMicState, even when the value is unchanged.
        this.enableMic = enableMic;

        RxBus.getDefault().post(new RefreshMicState());
        LogUtil.d(TAG, "setEnableMic:" + enableMic);
    }

    public boolean isEnableCamera() {
        // Local camera state; set from call options, camera events and enableCamera.
        return enableCamera;
    }

    public void setEnableCamera(boolean enableCamera) {
        // Plain store plus log; unlike setEnableMic, no event is posted.
        this.enableCamera = enableCamera;
        LogUtil.d(TAG, "setEnableCamera:" + enableCamera);
    }

    public void handleHomeAbortMessage(TcpHomeAbort abort) {
        // The cancel TCP is sent for every abort. The abort is reported only during one-key-home
        // and only when the sender is a target, and makeAction reports it only while an attempt is
        // flagged.
        TraceBean traceBean = TraceBean.createReceiveCallInBean(abort.type, abort);
        TraceManager.getInstance().sendPing(traceBean);
        getInstance().sendHomeCancelTcp();

        if (isVideoHomeing) {

            String deviceUserId = "" + abort.data.from_user_id;
            String deviceName = abort.data.from_name;
            LogUtil.d(TAG, "handleHomeAbortMessage:deviceUserId:" + deviceUserId +
                    ",deviceName:" + deviceName);

            if (isInTargetUserId(deviceUserId)) {
                makeAction(deviceUserId, deviceName,
                        MakeCallCallBack.ACTION_ERROR_HOME_ABORT, getInstance().getSessionId_DoNotDisturbe());
            }
        }
    }

    public void handleMessageHungupEndCall(TcpHungupEndCall tcpHungupEndCall) {
        // The room id is parsed with Integer.valueOf, so a non-numeric id throws. endResult is 4
        // when the call was established and 1 otherwise; the one-key-home and normal branches pass
        // the same values.
        if (tcpHungupEndCall != null) {
            int roomId = Integer.valueOf(tcpHungupEndCall.data.getRoom_id());

            // Chooses endResult 4 for an established call and 1 for a call still being set up.
            if (callEstablished) {
                //已通话中
                onCallEnd(roomId, 4, "hunup_endcall");
            } else {
                // Both unestablished cases end with endResult 1 and the same info string.
                if (isVideoHomeing) {
                    //onekeyHome 结束
                    onCallEnd(roomId, 1, "hunup_endcall");

                } else {
                    //普通 视频呼叫
                    onCallEnd(roomId, 1, "hunup_endcall");
                }
            }
        }
    }

    public void handleMessageHungupReject(TcpHungupRejectCall tcpHungupRejectCall) {
        // A rejection over TCP ends the room with endResult 3; the onCallEnd guard ignores a room
        // already ended.
        if (tcpHungupRejectCall != null) {
            int roomId = Integer.valueOf(tcpHungupRejectCall.data.getRoom_id());
            onCallEnd(roomId, 3, "hunup_reject");
        }
    }

    public boolean isCallEstablished() {
        // Flag set by onCallEstablish and cleared when the last remote member leaves.
        return callEstablished;
    }

    public void setCallEstablished(boolean callEstablished) {
        // Logged on every change; onCallEstablish and onCallEnd are the callers here.
        LogUtil.d(TAG, "setCallEstablished:" + callEstablished);
        this.callEstablished = callEstablished;
    }

    /**
     * Outcome codes for an outgoing attempt: ACTION_ACCEPT is 0 and every error is negative.
     * ACTION_ERROR_OFF_LINE and ACTION_ERROR_INVITE_OFF_LINE share values with the handler
     * messages that report them. doStartMakeCall may receive a null member list for one-key-home
     * starts.
     */
    public interface MakeCallCallBack {

        int ACTION_ACCEPT = 0;
        int ACTION_ERROR_CALL_TIMEOUT = -2;
        int ACTION_ERROR_CAMERA_OFF = -7;
        int ACTION_ERROR_CANCEL = -4;
        int ACTION_ERROR_HOME_ABORT = -9;
        int ACTION_ERROR_INVITE_OFF_LINE = -8;
        int ACTION_ERROR_OFF_LINE = -5;
        int ACTION_ERROR_REJECT = -3;
        int ACTION_ERROR_TCP_TIMEOUT = -1;
        int ACTION_ERROR_WAIT_ONEKEYHOME_TIMEOUT = -6;
        int ACTION_LOGINSDK_ERROR = -10;

        /**
         * MakeCall结束
         *
         * @param id          member Id
         * @param name        member Name
         * @param errCode     errCode
         * @param current_Session_Id 数据打印 session
         */
        void doMakeCallReturn(String id, String name, int errCode, String
                current_Session_Id);

        /**
         * 开始MakeCall
         */
        void doStartMakeCall(int callId, List<String> members);
    }
}
