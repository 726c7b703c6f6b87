/*
 * Runs one audio or video call screen. It reads the launch Bundle to pick the call direction and
 * type, and either places the outgoing call or records the incoming one. Call-manager callbacks
 * and RxBus events then become CallState changes and View updates. The callbacks compare against
 * fields (mCallId, mCallType, callMembers, currentCallState), so initBunde must run before events
 * arrive. Every exit goes through exitDelay, which posts the View's exit on timerHandler; layout
 * changes swap the big window (index 0) of the AVRootView with the small ones.
 */
package com.evrovan.upd.x1.videocall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bus.RxBus;
import com.evrovan.upd.x1.jvideocall.bean.PhoneCallIn;
import com.evrovan.upd.x1.tcp.TCPService;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.videocall.base.CallDirection;
import com.evrovan.upd.x1.videocall.base.CallState;
import com.evrovan.upd.x1.videocall.bean.NewIncomingCall;
import com.evrovan.upd.x1.videocall.bean.TcpConvert2AudioRequest;
import com.evrovan.upd.x1.videocall.bean.TraceBean;
import com.evrovan.upd.x1.videocall.lisenter.CallMemberListener;
import com.evrovan.upd.x1.videocall.manger.TraceManager;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;
import com.evrovan.upd.x1.videocall.manger.X1UserManager;
import com.evrovan.upd.x1.videocall.utils.VideoCallUtils;
import com.evrovan.upd.x1.videocall.utils.ViewUtils;
import com.tencent.callsdk.ILVCallManager;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter for the call View; it also serves as the call listener that the VideoCallManager
 * reports to.
 */
public class VideoCallPresenter implements VideoCallContact.Presenter {
    private static final String TAG = VideoCallPresenter.class.getSimpleName();

    public static final int EXIT_NO_DELAY = 0; // 立即退出
    public static final int EXIT_DELAY_TIME = 2; // 默认退出延时
    public static final int EXIT_DELAY_TIME_LONG = 2;
    public static final int EXIT_DELAY_TIME_SHORT = 1;
    /**
     * Message code that timerHandler only logs; the same handler also runs the delayed Runnables
     * for exit, camera switch and camera shutdown.
     */
    private static final int SEND_VIDEOCALL = 0x69;
    /**
     * These two fields are read only in the guards of setCallDirection and setCallState; the state
     * used everywhere else is currentCallState and currentCallDirection.
     */
    private CallState callState;
    private CallDirection callDirection;
    /**
     * Set by the NewIncomingCall bus event or by the offline cache; offline acceptance takes the
     * callId to accept from it.
     */
    private NewIncomingCall newIncomingCall;
    VideoCallContact.View mView = null;
    private CallState currentCallState = CallState.InValide;
    /**
     * 通话对方的 ID 列表
     */
    private List<String> callMembers;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * presenter, so every delayed Runnable below runs on that thread.
     */
    private Handler timerHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SEND_VIDEOCALL) {
                String sessionid = msg.getData().getString("sessionId");
                LogUtil.d(TAG, "handleMessage SEND_VIDEOCALL,sessionId:" + sessionid);
            }
        }
    };

    /**
     * Holds the three bus subscriptions made in subscribe; clear() disposes them but leaves the
     * container usable, so subscribe can be called again later.
     */
    private CompositeDisposable compositeSubscription;

    public VideoCallPresenter(VideoCallContact.View view) {
        this.mView = view;
        this.compositeSubscription = new CompositeDisposable();

    }

    private CallDirection currentCallDirection = CallDirection.InvalideType;
    private VideoCallManager videoCallManager = VideoCallManager.getInstance();
    /**
     * For an incoming call this comes from the Bundle; for an outgoing call it is set in
     * doStartMakeCall. onCallEnd and the voice-switch request both compare or send it.
     */
    private int mCallId;
    private String mLocalUserId;
    /**
     * The value 2 means video (see getCallType and onCallEstablish); any other value is treated as
     * voice.
     */
    private int mCallType;
    private long chatStartedTimeStamp = 0; // 开始接听的时间

    /**
     * Set once by doAcceptOfflineCall; if the call event has not arrived yet, the NewIncomingCall
     * subscriber sees this flag and accepts as soon as the event comes in.
     */
    public boolean offlineAcceptBtnClicked = false; //离线来电，点击一次 接受按钮的 标注


    @Override
    public VideoCallContact.View getView() {
        return mView;
    }

    @Override
    public void subscribe() {
        //监听来电
        Disposable subscribe = RxBus.getDefault().toObservable(NewIncomingCall.class).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<NewIncomingCall>() {
                    @Override
                    public void accept(NewIncomingCall call) throws Exception {
                        newIncomingCall = call;
                        if (offlineAcceptBtnClicked) {
                            videoCallManager.setCurrentCallId(newIncomingCall.callId);
                            chatStartedTimeStamp = System.currentTimeMillis();
                            videoCallManager.acceptCall(mCallType);
                            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OffLineAppceted);
                            refreshView();
                            LogUtil.d(TAG + "_Video_Call", "onNewIncomingCall, just accept it!");
                        }
                    }
                });
        compositeSubscription.add(subscribe);
        Disposable subscribe1 = RxBus.getDefault().toObservable(TcpConvert2AudioRequest.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<TcpConvert2AudioRequest>() {
                    @Override
                    public void accept(TcpConvert2AudioRequest tcpData) throws Exception {
                        // Both ids are turned into strings by concatenation so they can be
                        // compared with the string form of mCallId and with the callMembers
                        // entries.
                        String sfrom = "" + tcpData.data.from_user_id;
                        String scall_id = "" + tcpData.data.call_id;
                        LogUtil.d(TAG + "_Video_Call", "收到切换成语音模式通知，关闭摄像头, from" + sfrom + ",call_id:" + scall_id);

                        // Only a request that carries the current call id and comes from the first
                        // call member switches to voice; requests for other calls are ignored.
                        if (("" + mCallId).equals(scall_id) && sfrom.equals(callMembers.get(0))) {
                            convert2VoiceChatByOthers();
                        }
                    }
                });
        compositeSubscription.add(subscribe1);

        //电话接入的 广播 退出 视频通话
        Disposable subscribe2 = RxBus.getDefault().toObservable(PhoneCallIn.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PhoneCallIn>() {
                    @Override
                    public void accept(PhoneCallIn tcpData) throws Exception {
                        LogUtil.d(TAG, "收到 PhoneCallIn ,退出视频聊天!");
                        // An incoming phone call closes this screen with no delay; no endCall is
                        // issued here.
                        exitDelay(EXIT_NO_DELAY);
                    }
                });
        compositeSubscription.add(subscribe2);
    }

    @Override
    public void unsubscribe() {
        compositeSubscription.clear();
    }

    @Override
    public void initBunde(Bundle bundle) {
        // A missing "type" key gives -1 to convert2Type; only CallIn and CallOut lead to an init
        // step below.
        currentCallDirection = CallDirection.convert2Type(bundle.getInt("type", -1));//视频 主动/被动 通话

        if (getCallDirection() == CallDirection.CallIn) {
            // The waiting state is set before the init call, so the View can show the waiting UI
            // while the call is placed or looked up.
            setCallState(CallState.CallInWaiting);
            initIncommingCall(bundle);
        } else if (getCallDirection() == CallDirection.CallOut) {
            setCallState(CallState.CallOutWaiting);
            initCallOut(bundle);
        }
        // Listeners are registered after the fields are filled; for an outgoing call mCallId is
        // only known once doStartMakeCall runs.
        initListener();
        initCachedOnNewComingCall();
        // An outgoing call that starts with callType 1 shows a toast saying the network is weak
        // and the call is voice.
        if (currentCallDirection == CallDirection.CallOut && mCallType == 1) {
            ViewUtils.showToast("网络信号差,切换为语音通话");
        }
    }

    /**
     * 接听按钮被点击后，但是未接通时，（预显示界面），来电回调，这时缓存的值
     */
    public void initCachedOnNewComingCall() {
        // The cached event is cleared right after reading, so a later call cannot pick up this
        // one's event.
        NewIncomingCall notAccept = VideoCallUtils.getInstance().getCachedOfflineNewIncomingCall();
        if (notAccept != null) {
            newIncomingCall = notAccept;
            //离线来电 缓存的 来电的 变量 清空
            VideoCallUtils.getInstance().cachedOfflineNewIncomingCall(null);
        }
    }

    public void initIncommingCall(Bundle bundle) {
        // Missing keys give callId 0 and callType 0, and 0 is treated as voice.
        mCallId = bundle.getInt("callId", 0);
        mCallType = bundle.getInt("callType", 0);
        mLocalUserId = bundle.getString("LocalUserId");
        //对方的id
        callMembers = bundle.getStringArrayList("callMembers");
        LogUtil.d(TAG + "_Video_Call", "initIncommingCall callType:" + mCallType);
    }

    public void initCallOut(Bundle bundle) {
        mLocalUserId = bundle.getString("LocalUserId");
        // Defaults to video (2); the incoming path defaults to 0.
        mCallType = bundle.getInt("callType", 2);
        //被叫方的id
        callMembers = bundle.getStringArrayList("callMembers");
        String sessionId = VideoCallManager.getInstance().getSessionId();
        // getStringArrayList returns an ArrayList, which this method takes; the callbacks below
        // report the call id and then the result.
        VideoCallManager.getInstance().makeVideoCallWithUserIds((ArrayList<String>) callMembers, mCallType, sessionId, new VideoCallManager.MakeCallCallBack() {
            @Override
            public void doStartMakeCall(int callId, List<String> sessionIds) {
                mCallId = callId;
            }

            @Override
            public void doMakeCallReturn(String IDs, String sessionId, int action, String desc) {
                // Each failure code sends a hang-up trace with its reason and sets a toast text,
                // then drops out of the switch to the toast and a 2 second exit. Code 0 returns
                // early and only sets up the call if isInviteCalling is set. An unlisted code
                // leaves msg empty, so it gets no toast but still exits; for example -5 sends
                // "offline", shows the offline string resource and exits 2 seconds later.
                LogUtil.i(TAG, "action:" + action + ",isInviteCalling:" + VideoCallManager.getInstance().isInviteCalling);

                String msg = "";
                switch (action) {
                    case -2:
                        sendHungupBean("timeout", desc);
                        msg = "无人接听";
                        break;

                    case -10:
                        sendHungupBean("loginsdk_failed", desc);
                        msg = "视频通话失败,请稍后再试";
                        break;
                    case -5:
                        sendHungupBean("offline", desc);
                        msg = getView().getHostActivity().getString(R.string.callstate_offline);
                        break;
                    case -1:
                        sendHungupBean("tcp_timeout", desc);
                        msg = "服务器超时";
                        break;
                    case 0: //正常呼叫逻辑，呼叫成功
                        if (VideoCallManager.getInstance().isInviteCalling) {
                            onCallEstablish(mCallId);
                        }
                        return;
                }

                if (!StringUtils.isBlank(msg)) {
                    ViewUtils.showToast(getView().getHostActivity(), msg);
                }
                LogUtil.d(TAG + "_Video_Call", "action:" + action + ",exitDelay,msg:" + msg);
                exitDelay(EXIT_DELAY_TIME);
            }
        });
    }

    /**
     * 挂断通话
     */
    @Override
    public void doEndCall() {
        // Ends the call in the manager, then closes the screen after EXIT_DELAY_TIME seconds.
        videoCallManager.endCall();
        exitDelay(EXIT_DELAY_TIME);
    }

    /**
     * 切换摄像头
     */
    @Override
    public void doSwitchCamera() {
        videoCallManager.switchCamera();
        // The view settings are applied again one second later on timerHandler.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initVideoViewSetting();
            }
        }, 1000);
    }

    @Override
    public void doAcceptCallOnlineCall() {
        // Only tells the manager to accept; the state change comes later through onCallEstablish.
        VideoCallManager.getInstance().acceptCall(mCallType);
    }


    @Override
    public void doAcceptOfflineCall() {
        //离线来电只响应第一次点击
        if (offlineAcceptBtnClicked) {
            return;
        }
        offlineAcceptBtnClicked = true;

        // If the call event is already here, accept it now; if not, show a "connecting" tip and
        // let the NewIncomingCall subscriber accept when the event arrives.
        if (newIncomingCall != null) {
            videoCallManager.setCurrentCallId(newIncomingCall.callId);
            chatStartedTimeStamp = System.currentTimeMillis();
            videoCallManager.acceptCall(mCallType);
            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OffLineAppceted);
            getView().hideCallStateTips();
            LogUtil.d(TAG + "_Video_Call", "offline call ,accept btn clicked,already receive newComingCall,just accept it");
        } else {
            getView().showCallStateTips(getCallType() + "正在接通中...");
            LogUtil.d(TAG + "_Video_Call", "offline call ,accept btn clicked,not yet receive newComingCall,just wait newIncomingCall");
        }
    }

    @Override
    public String getCallType() {
        // 2 gives "视频" (video) and anything else "语音" (voice); the word is used as a prefix in tip
        // texts.
        String callType = mCallType == 2 ? "视频" : "语音";
        LogUtil.d(TAG + "_Video_Call", "getCallType - mCallType:" + mCallType);
        return callType;
    }

    @Override
    public void exitDelay(int delaySecond) {
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exit();
            }
        }, delaySecond * 1000);
    }

    public void exit() {
        LogUtil.d(TAG + "_Video_Call", "exit - view:" + getView());
        // Guards against a View that is already gone when the delayed exit fires.
        if (getView() != null) {
            getView().exit();
        }
    }

    /**
     * 刷新按钮UI
     */
    @Override
    public void refreshView() {
        getView().refreshView(getCallState(), getCallDirection());
    }

    @Override
    public void doRejectCall() {
        videoCallManager.rejectCall();
        exitDelay(EXIT_DELAY_TIME);
    }

    @Override
    public void initVideoViewSetting() {
        final AVRootView avRootView = VideoCallManager.getInstance().getAvRootView();
        if (null == avRootView) {
            return;
        }
        // Indexes 1 to 9 are the small windows. A tap on one swaps it with the big window at index
        // 0, then runs this method again so every window gets its listener and render settings
        // anew after the swap.
        for (int index = 1; index < 10; index++) {
            AVVideoView videoView = avRootView.getViewByIndex(index);
            videoView.setDragable(false); //不支持拖动
            final int finalIndex = index;
            videoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    avRootView.swapVideoView(0, finalIndex);
                    initVideoViewSetting();
                    return false;
                }
            });
            videoView.setRotate(false); //不旋转视频
            videoView.setDiffDirectionRenderMode(AVVideoView.ILiveRenderMode.BLACK_TO_FILL);//黑边铺满
        }
        // The big window gets a tap listener that does nothing, so tapping it swaps nothing.
        AVVideoView videoView = avRootView.getViewByIndex(0);
        if (null != videoView) {
            videoView.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    return false;
                }
            });
            videoView.setRotate(false); //不旋转视频
            videoView.setDiffDirectionRenderMode(AVVideoView.ILiveRenderMode.BLACK_TO_FILL);//黑边铺满
        }
    }

    private void setCallDirection(CallDirection currentCallDirection) {
        this.currentCallDirection = currentCallDirection;
        // The View is refreshed only when both guard fields pass.
        if (callState != CallState.InValide && callDirection != CallDirection.InvalideType) {
            refreshView();
        }
        LogUtil.d(TAG + "_Video_Call", "setCallDirection:" + currentCallDirection);
    }

    private CallDirection getCallDirection() {
        return currentCallDirection;
    }

    private void setCallState(CallState currentCallState) {
        this.currentCallState = currentCallState;
        if (currentCallState != CallState.InValide && callDirection != CallDirection.InvalideType) {
            refreshView();
        }
        LogUtil.d(TAG + "_Video_Call", "setCallState:" + currentCallState);
    }

    private CallState getCallState() {
        LogUtil.d(TAG + "_Video_Call", "getCallState:" + currentCallState);
        return currentCallState;
    }

    /**
     * Counts every first-frame callback over the presenter's life; the layout fix in
     * onFirstFrameRecved runs only when it reaches exactly 2.
     */
    private int firstFrameRecvCount = 0;

    public void initListener() {
        // The presenter itself receives the call callbacks: onCallEstablish, onCallEnd,
        // onException and onFirstFrameRecved.
        videoCallManager.setCallListener(this);

        videoCallManager.setUserStatusListener(new ILiveLoginManager.TILVBStatusListener() {
            @Override
            public void onForceOffline(int error, String message) {
                LogUtil.d(TAG + "_Video_Call", "onForceOffline - error:" + message);
                ViewUtils.showToast(getView().getHostActivity(), "您已被迫下线");
                exitDelay(EXIT_DELAY_TIME);
            }
        });
        setdILVBCallMemberListener();
    }

    public void setdILVBCallMemberListener() {
        videoCallManager.setILVBCallMemberListener(new CallMemberListener() {
            @Override
            public void onCameraEvent(String identifier, boolean bEnable) {
                LogUtil.d(TAG + "_Video_Call", "onCameraEvent-id:" + identifier + ",bEnable:" + bEnable);
                getView().onCameraEvent(identifier, bEnable);
            }

            @Override
            public void onMicEvent(String identifier, boolean bEnable) {
                LogUtil.d(TAG + "_Video_Call", "onMicEvent-id:" + identifier + ",bEnable:" + bEnable);
                getView().onMicEvent(identifier, bEnable);
            }

            @Override
            public void onMemberEvent(String identifier, boolean bEnable) {
                LogUtil.d(TAG + "_Video_Call", "onMemberEvent id:" + identifier + ",bEnable:" + bEnable);

                String str = "[" + identifier + "] " + (bEnable ? "join" : "exit") + " call";
                if (callMembers.size() > 0 && identifier.equals(callMembers.get(0)) && !bEnable) {
                    if (currentCallState != CallState.Convert2AudioCall || currentCallState != CallState.LiveAudioing) { //对方退出通话的情况
                        // Reports a call end with the local code 101010, which onCallEnd turns
                        // into an "other side left" toast, the HangUped state and a delayed exit.
                        onCallEnd(mCallId, 101010, str);
                    }
                }
                // The View gets every member event, whether or not it ended the call.
                getView().onMemberEvent(identifier, bEnable);
            }
        });
    }

    @Override
    public void onCallEstablish(int callId) {
        // 接通后 直接打开麦克风和扬声器
        ILVCallManager.getInstance().enableMic(true);
        ILVCallManager.getInstance().enableSpeaker(true);
        // Type 2 gives LiveVideoing and any other type gives LiveAudioing; setCallState may
        // already refresh, and refreshView then runs again whatever its guard decided.
        if (mCallType == 2) {
            setCallState(CallState.LiveVideoing);
        } else {
            setCallState(CallState.LiveAudioing);
        }

        refreshView();
        //呼叫接通,设置美白
        ILVCallManager.getInstance().enableBeauty(4f);
        ILVCallManager.getInstance().enableBeauty(4f);
        getView().onCallEstablish(callId);
    }

    @Override
    public void onCallEnd(int callId, int endResult, String endInfo) {
        LogUtil.d(TAG + "_Video_Call", "onCallEnd->id: " + callId + "|" + endResult + "|" + endInfo);

        if (callId == mCallId) { //当前的 CallId 才需要做这些处理，否则忽略
            LogUtil.d(TAG + "_Video_Call", "onCallEnd callId 为当前callId,进行页面状态更新");
            // End codes as handled here: 3 rejected, 1 cancelled, 2 timeout (acted on only for
            // outgoing calls), 4 hung up, 5 busy, 6 reclaimed by the server, 101010 the local
            // "other side left" code, anything else shows endInfo. The direction picks the
            // wording; for example 1 on an outgoing call gives CancelBySelf, and on an incoming
            // call gives CancelByOtherSide.
            if (endResult == 3) {
                if (getCallDirection() == CallDirection.CallOut) {
                    setCallState(CallState.RejectByOtherSide);
                    ViewUtils.showToast("对方拒绝通话");
                } else {
                    setCallState(CallState.RejectCallIn);
                    ViewUtils.showToast("已拒接，通话结束");
                }
            } else if (endResult == 1) {
                if (getCallDirection() == CallDirection.CallOut) {
                    setCallState(CallState.CancelBySelf);
                    ViewUtils.showToast("取消呼叫");
                } else {
                    setCallState(CallState.CancelByOtherSide);
                    ViewUtils.showToast("对方已取消呼叫");
                }
            } else if (endResult == 2) {
                if (getCallDirection() == CallDirection.CallOut) {
                    ViewUtils.showToast("呼叫超时,通话结束");
                    setCallState(CallState.TimeOut);
                    refreshView();
                    TraceBean traceBean = TraceBean.createHungUpBean("timeout");
                    TraceManager.getInstance().sendPing(traceBean);
                }
            } else if (endResult == 4) {
                setCallState(CallState.HangUped);
                refreshView();
                ViewUtils.showToast("通话结束");
            } else if (endResult == 5) {
                ViewUtils.showToast("对方忙,请稍后再试");
            } else if (endResult == 6) {
                ViewUtils.showToast("通话被服务器回收");
            } else if (endResult == 101010) {//用于监听 对方退出连接
                ViewUtils.showToast("对方已退出通话");
                setCallState(CallState.HangUped);
            } else {
                ViewUtils.showToast(endInfo);
            }

            // Every end of the current call closes the screen after 2 seconds, whichever code it
            // had.
            exitDelay(EXIT_DELAY_TIME);

        } else {
            LogUtil.d(TAG + "_Video_Call", "onCallEnd callId:" + callId + "currentCallId:" + mCallId + ",callId is not the currentCallId,忽略，不做任何处理");
        }
        // The View is told about every call end, including ones for other call ids that were
        // otherwise ignored.
        getView().onCallEnd(callId, endResult, endInfo);
    }

    @Override
    public void onException(int iExceptionId, int errCode, String errMsg) {
        LogUtil.d(TAG + "_Video_Call", "onException->iExceptionId: " + iExceptionId + "|" + errCode + "|" + errMsg);
        getView().onException(iExceptionId, errCode, errMsg);
    }

    @Override
    public void onFirstFrameRecved(int firstFrameEvt, int width, int height, String identifier) {

        Log.d(TAG + "_Video_Call", "onFirstFrameRecved:" + identifier);
        // Counts callbacks for any identifier, local or remote.
        firstFrameRecvCount++;


        LogUtil.d(TAG + "_Video_Call", "首帧个数监听 - firstFrameRecvCount:" + firstFrameRecvCount);
        if (mLocalUserId != null && mLocalUserId.equals(identifier)) {
            LogUtil.d(TAG + "_Video_Call", "本地视频 已接通!");
        }

        // Uses "" when there are no members, so the equals check below cannot fail on a missing
        // list.
        String Userid2 = callMembers != null && callMembers.size() > 0 ? callMembers.get(0) : "";
        if (Userid2.equals(identifier)) {
            LogUtil.d(TAG + "_Video_Call", "远程视频已接通!");
        }

        /* 两个首帧回调了。再如下操作
          1.这时，如果本地视频 显示在大窗口中，要切换回去；
          2.而如果远程视频显示在大窗口中，不需要进行其他操作
         */
        if (firstFrameRecvCount == 2) {
            // If the local stream is in the big window at index 0, it is swapped with index 1 so
            // the remote stream shows large.
            if (mLocalUserId != null && mLocalUserId.equals(videoCallManager.getAvRootView().getViewByIndex(0).getIdentifier())) {
                videoCallManager.getAvRootView().swapVideoView(0, 1);
                LogUtil.d(TAG + "_Video_Call", "呼出视频:两路视频都已经出现，本地视频大窗口显示，切换两窗口位置");
            } else {
                LogUtil.d(TAG + "_Video_Call", "呼出视频:两路视频都已经出现，对方视频大窗口显示，不需切换两窗口位置");
            }
            //  支持对视频view的 旋转角度等操作
            initVideoViewSetting();
        }

        getView().onFirstFrameRecved(firstFrameEvt, width, height, identifier);

    }


    /**
     * @param closeReason 关闭原因
     */
    public void sendHungupBean(String closeReason, String data) {
        // Sends a hang-up trace carrying the close reason and the extra data.
        TraceBean traceBean = TraceBean.createHungUpBean(closeReason, data);
        TraceManager.getInstance().sendPing(traceBean);
    }


    //==============IM消息 视频==========================

    /**
     * 收到对方的切换通知，切换成语音通话，并关闭摄像头
     */
    @Override
    public void convert2VoiceChatByOthers() {
        // Only a live video call can switch, and the state changes at once, so later requests
        // return here.
        if (getCallState() != CallState.LiveVideoing) {
            return;
        }
        setCallState(CallState.Convert2AudioCall);
        LogUtil.d(TAG + "_Video_Call", "convert2VoiceChatByOthers 网络信号差，已自动切换为语音通话，3秒钟之后 关闭本地摄像头！");

        ViewUtils.showToast("网络信号差，已自动切换为语音通话");
        //交换大小窗口
        AVRootView avRootView = VideoCallManager.getInstance().getAvRootView();
        if (avRootView != null) {
            // Swaps the big and small windows.
            avRootView.swapVideoView(0, 1);
        }

        refreshView();

        // The local camera is turned off 3 seconds later, on timerHandler.
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ILVCallManager.getInstance().enableCamera(ILVCallManager.getInstance().getCurCameraId(), false);
            }
        }, 3 * 1000);
    }

    /**
     * 本地 主动 切换成语音通话，关闭本地摄像头。
     */
    @Override
    public void convert2VoiceChatSelf() {
        // Same guard and steps as convert2VoiceChatByOthers, but it also notifies the other side
        // and does not call refreshView itself.
        if (getCallState() != CallState.LiveVideoing) {
            return;
        }
        setCallState(CallState.Convert2AudioCall);
        LogUtil.d(TAG + "_Video_Call", "convert2VoiceChatSelf 网络信号差，已自动切换为语音通话，3秒钟之后 关闭本地摄像头！");

        ViewUtils.showToast("网络信号差，已自动切换为语音通话");
        //交换大小窗口
        AVRootView avRootView = VideoCallManager.getInstance().getAvRootView();
        if (avRootView != null) {
            avRootView.swapVideoView(0, 1);
        }
        //发 通知 ，告知对方 本地状态改变
        sendConver2VoiceChatRequest();
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ILVCallManager.getInstance().enableCamera(ILVCallManager.getInstance().getCurCameraId(), false);
            }
        }, 3 * 1000);
    }

    //关闭对方 摄像头，断开视频
    public void sendConver2VoiceChatRequest() {

        // The recipient is the first call member, or "" when there are none.
        final String Userid2 = callMembers != null && callMembers.size() > 0 ? callMembers.get(0) : "";
        JSONObject tcpDataPacket = null;
        // Builds
        // {"sub_type":29,"data":{"type":"apply","data":{"from_user_id","to_ids":[peer],"call_id"}}},
        // whose inner from_user_id and call_id are the fields the receiving subscriber compares.
        try {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(Userid2);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("from_user_id", X1UserManager.getInstance().getLoginUserId());
            jsonObject.put("to_ids", jsonArray);
            jsonObject.put("call_id", mCallId);


            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("type", "apply");
            jsonObject1.put("data", jsonObject);
            // tcpDataPacket is assigned only after the inner objects are built, so a failure while
            // building them leaves it null and nothing is sent.
            tcpDataPacket = new JSONObject();
            tcpDataPacket.put("sub_type", 29);
            tcpDataPacket.put("data", jsonObject1);
        } catch (Exception e) {
        }

        if (tcpDataPacket != null) {
            // The packet is framed by Utils.createJSONPacket with command 123 and handed to the
            // TCPService handler as a TCP_SEND message, with arg1 repeating the command, so the
            // handler does the sending.
            byte[] sendBuffer = Utils.createJSONPacket(123, tcpDataPacket);
            android.os.Message msg = TCPService.mServiceHandler.obtainMessage();
            msg.what = TCPService.TCP_SEND;
            msg.arg1 = 123;
            msg.obj = sendBuffer;
            TCPService.mServiceHandler.sendMessage(msg);
        }

    }
}
