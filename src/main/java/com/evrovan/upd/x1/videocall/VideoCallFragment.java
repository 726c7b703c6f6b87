/*
 * Runs the screen for a single audio or video call. It reads the other party's name, avatar, call
 * type and offline-call stamp from its arguments, builds the views, and passes button presses to a
 * presenter created in onCreate. The presenter reports progress back through refreshView with a
 * CallState and CallDirection, which decides which buttons, header, blurred background and ringing
 * the screen shows. A java.util.Timer started in initData ticks every second, posting quality and
 * waiting-timeout checks to the UI thread and refreshing the elapsed-time label. onDestroy stops
 * that timer before it ends the call and releases the shared call manager.
 */
package com.evrovan.upd.x1.videocall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TimestampUtils;
import com.evrovan.upd.x1.videocall.base.CallDirection;
import com.evrovan.upd.x1.videocall.base.CallState;
import com.evrovan.upd.x1.videocall.bean.TraceBean;
import com.evrovan.upd.x1.videocall.customview.MyAvRootView;
import com.evrovan.upd.x1.videocall.manger.TraceManager;
import com.evrovan.upd.x1.videocall.manger.VideoCallManager;
import com.evrovan.upd.x1.base.utils.DensityUtil;
import com.evrovan.upd.x1.videocall.utils.VideoCallUtils;
import com.evrovan.upd.x1.videocall.utils.ViewUtils;
import com.evrovan.upd.x1.views.SelectableRoundedImageView;
import com.tencent.callsdk.ILVBCallMemberListener;
import com.tencent.callsdk.ILVCallListener;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.tools.quality.ILiveQualityData;
import com.tencent.ilivesdk.view.AVRootView;
import com.tencent.ilivesdk.view.AVVideoView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCallFragment extends BaseVideoCallFragment implements VideoCallContact.View, ILVCallListener, ILVBCallMemberListener, AVVideoView.RecvFirstFrameListener, View.OnClickListener {
    /**
     * The tag is taken from VideoCallActivity, so this fragment's log lines share the activity's
     * tag and differ only by the suffixes added at each call.
     */
    private static final String TAG = VideoCallActivity.class.getSimpleName();

    public static final long CALL_HALF_TIMEOUT = 30;
    public static final long CALL_TIMEOUT = 60;

    public static final String UserInfoTAG = "_User_Info";

    public static final int HeartAckTimeOut = 101010;

    /**
     * Compared against the SDK loss rate after integer division by 100, the same scaled value the
     * timer's log prints with a percent sign.
     */
    private static final int SENDLOSTRATE_THRESHOLD = 30;
    private static final int RECEIVELOSTRATE_THRESHOLD = 30;
    private static final int MaxChatTimeLength = 300;
    private static final int Time2ShowMaxtChatTimeTips = 290;



    private MyAvRootView avRootView;

    private ImageView iv_whole_bg;
    private RelativeLayout rl_head;
    private SelectableRoundedImageView iv_headpic;
    private TextView tv_name;
    private TextView tv_connect_status;
    private ImageView btn_hangeup;
    private ImageView btn_accept;
    private ImageView btn_swCamera;
    private TextView tv_chatSpendTime;

    private TextView tv_callStateTips;
    private LinearLayout ll_callStateTips;

    private ProgressBar pb_loading;

    /**
     * Its handleMessage only calls super, so messages sent to it are dropped without effect.
     */
    private TimerHandler timerHandler = new TimerHandler();


    private int mCallType;
    /**
     * Taken when initData runs; checkOfflineInCallTimeOut ends an incoming call still in
     * CallInWaiting once more than 65 seconds have passed since this moment.
     */
    private long mCallWaitStamp ;

    private ImageLoader imageLoader;
    private String userNameOhterSide;
    private String userHeadImageOthterSide;

    private List<String> callMembers;

    /**
     * Taken from the arguments, or replaced by the current time when the argument is missing or 0;
     * it is the start point of the 65-second offline call-in timeout.
     */
    private long offlineIncommingCallStamp = 0;

    /**
     * Stays 0 until onCallEstablish. While it is 0 the elapsed label shows 00:00; after that it
     * anchors both the label and the 10-second grace period in checkFaceTimeQuality.
     */
    private long chatStartedTimeStamp = 0;
    private boolean isMaxChatTimeTipsShowed = false;
    private boolean isAutoShutDownByOverMaxtChatTimeLength = false;

    private int firstFrameRecvCount = 0;
    private Handler mHandler = new Handler();

    /**
     * Both are replaced by initTimerTask and cancelled and cleared by destroyTimer.
     */
    Timer paramTimer = null;
    TimerTask task = null;

    /**
     * Holds the fragment arguments read in initData; setupView later passes the same bundle to the
     * presenter.
     */
    public Bundle initBundle;

    private VideoCallManager videoCallManager = VideoCallManager.getInstance();

    private CompositeDisposable compositeSubscription = new CompositeDisposable();

    VideoCallContact.Presenter mPresenter = null;

    /**
     * These defaults apply until the presenter's first refreshView call; refreshView() with no
     * arguments re-renders whatever pair was stored last.
     */
    private CallDirection currentCallDirection = CallDirection.CallOut;
    private CallState currentCallState = CallState.CallOutWaiting;

    /**
     * Set on the first run of cleanCallSDK so the SDK teardown happens only once per fragment,
     * even though onDestroy and the presenter can both reach it.
     */
    public boolean callResourceCleaned = false;

    /**
     * Cached so that a second onCreateView reuses the inflated layout and skips initView;
     * setupView still runs on every call.
     */
    private View view;

    /**
     * The bundle should carry the keys initData reads: userName, userHeadImage, offlineCallStamp,
     * callType and callMembers.
     */
    public static VideoCallFragment newInstance(Bundle bundle){
        VideoCallFragment f = new VideoCallFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG + "_Video_Call_Main_Process","Enter VideoCallFragment");
        // The presenter must exist before initData and before the views are built, because
        // setupView and the sub-view listener both call getPresenter().
        mPresenter = new VideoCallPresenter(this);
        mPresenter.subscribe();
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and view lookup happen only once; listeners, sizes and the state rendering in
        // setupView are reapplied each time the view is requested.
        if(view==null) {
            view = inflater.inflate(R.layout.activity_live_video_communicate, container, false);
            initView(view);
        }
        setupView();
        return view;
    }

    /**
     * Fragment的展现不受父容器影响
     * 设置Fragment全屏
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreate because it reaches the host window through
        // getActivity().
        hideStatusNavigationBar();
    }

    /**
     * 读取启动参数并初始化数据
     */
    public void initData(){
        // Assumes arguments were set, as newInstance does; without them every read below fails on
        // a null bundle.
        initBundle = getArguments();

        userNameOhterSide = initBundle.getString("userName");
        userHeadImageOthterSide = initBundle.getString("userHeadImage");
        offlineIncommingCallStamp = initBundle.getLong("offlineCallStamp",0);
        // A zero stamp means no offline call-in time was supplied, so the 65-second offline
        // timeout counts from fragment creation instead.
        offlineIncommingCallStamp = offlineIncommingCallStamp==0? System.currentTimeMillis():offlineIncommingCallStamp;
        // Defaults to 2 when absent; refreshView shows the switch-camera button in CallOutWaiting
        // only when this value is 2.
        mCallType = initBundle.getInt("callType",2);

        callMembers = initBundle.getStringArrayList("callMembers");

        long nowTimeStamp = System.currentTimeMillis();
        LogUtil.d(TAG + "_Video_Call","now time:"+nowTimeStamp+",offlineIncommingCallStamp:"+offlineIncommingCallStamp+",diff:"+(nowTimeStamp - offlineIncommingCallStamp)/ 1000+"s");

        LogUtil.d(TAG + "_Video_Call","initIncommingCall,callId:" + "userName:"+ userNameOhterSide);

        imageLoader = ImageLoader.getInstance();

        // The one-second timer starts here, before any view exists; its first tick comes one
        // second later.
        initTimerTask();

        mCallWaitStamp = System.currentTimeMillis();

        // Clears the stamp stored in VideoCallUtils once this fragment has taken its own value
        // from the arguments.
        VideoCallUtils.setOfflineCallInStamp(0);
    }

    /**
     * 获取View的引用
     * @param view
     */
    public void initView(View view){
        avRootView = (MyAvRootView) view.findViewById(R.id.av_root_view);

        // When the root view creates its sub views, indices 0 to 9 each get the presenter as their
        // first-frame listener and are made non-draggable.
        avRootView.setSubCreatedListener(new AVRootView.onSubViewCreatedListener() {
            @Override
            public void onSubViewCreated() {
                for (int i = 0; i < 10; i++) {
                    AVVideoView subVideoView = avRootView.getViewByIndex(i);
                    //监听渲染过来的第一帧数据 到达调用
                    subVideoView.setRecvFirstFrameListener(getPresenter());
                    subVideoView.setDragable(false);
                }
            }
        });

        iv_whole_bg = (ImageView) view.findViewById(R.id.iv_whole_bg);

        rl_head = (RelativeLayout) view.findViewById(R.id.rl_head);
        iv_headpic = (SelectableRoundedImageView) view.findViewById(R.id.iv_headpic);
        // This id comes from the R class of com.evrovan.teemo.pushlibrary, and
        // makeNickNameOverConnectTips uses the same id in a BELOW rule, so the two must stay in
        // step.
        tv_name = (TextView) view.findViewById(com.evrovan.teemo.pushlibrary.R.id.tv_name);
        tv_connect_status = (TextView) view.findViewById(R.id.tv_connect_status);
        btn_hangeup = (ImageView) view.findViewById(R.id.btn_hangup);
        btn_accept = (ImageView) view.findViewById(R.id.btn_accept);
        btn_swCamera = (ImageView) view.findViewById(R.id.btn_swcamera);

        tv_chatSpendTime = (TextView) view.findViewById(R.id.tv_chatSpendTime);

        ll_callStateTips = (LinearLayout)view.findViewById(R.id.ll_stateTips);
        tv_callStateTips = (TextView) view.findViewById(R.id.tv_callStateTips);

        pb_loading = (ProgressBar) view.findViewById(R.id.pb_loading);
    }

    /**
     * 初始化界面元素
     * 设置监听器
     */
    public void setupView(){
        // The bundle goes to the presenter before refreshView runs, because refreshView builds its
        // texts from getPresenter().getCallType().
        getPresenter().initBunde(initBundle);

        //设置通话按钮可点击状态
        btn_accept.setOnClickListener(this);
        btn_hangeup.setOnClickListener(this);
        btn_swCamera.setOnClickListener(this);

        avRootView.setGravity(2);
        float subWidth = 100.f;
        // Gives the small window a 9:16 portrait shape: 100 dp wide and 100 * 16 / 9 ≈ 177.8 dp
        // high, both converted to pixels by DensityUtil.dip2px.
        float subHeight = (float) (subWidth * 16.0 / 9.0);
        LogUtil.d(TAG + "_Video_Call","SubVideo-subWidth:"+subWidth+",subHeight:"+subHeight);

        avRootView.setSubWidth(DensityUtil.dip2px(subWidth));
        avRootView.setSubHeight(DensityUtil.dip2px(subHeight));
        //设置小窗口的起始位置偏移
        avRootView.setSubMarginY(DensityUtil.dip2px(30));
        avRootView.setSubMarginX(DensityUtil.dip2px(10));

        avRootView.setAutoOrientation(false);

        // The root view is handed to the call manager only after its sub-window size and margins
        // are set.
        VideoCallManager.getInstance().initAvView(avRootView);

        //设置用户头像
        imageLoader.displayImage(userHeadImageOthterSide,iv_headpic);
        // The name is set once here; later state changes only rewrite tv_connect_status.
        tv_name.setText(userNameOhterSide);

        refreshView();
    }

    public void refreshView(){
        refreshView(currentCallState,currentCallDirection);
    }

    @Override
    public void refreshView(CallState callState,CallDirection callDirection){
        // Direction and state are stored before rendering, so onClick, endCall and the timer's
        // timeout check all read the latest pair.
        currentCallDirection = callDirection;
        currentCallState = callState;

        // States with no case of their own, such as CallOutWaiting_CameraOk and
        // CallOutWaiting_OtherReceiveCall, fall through to default and leave the buttons as they
        // were; the label and ring handling below still run for them.
        switch (callState){
            case CallInWaiting:
                // An incoming call offers both accept and hang-up, hides camera switching, and
                // shows the blurred avatar behind the header.
                rl_head.setVisibility(View.VISIBLE);
                tv_connect_status.setText(getString(R.string.tv_videocall_query)+getPresenter().getCallType()+getString(R.string.tv_videocall_call));
                btn_swCamera.setVisibility(View.GONE);
                btn_accept.setVisibility(View.VISIBLE);
                btn_hangeup.setVisibility(View.VISIBLE);

                btn_hangeup.setEnabled(true);
                btn_accept.setEnabled(true);

                showBlurCover(true);

                break;
            case CallOutWaiting:
                rl_head.setVisibility(View.VISIBLE);

                tv_connect_status.setText(getString(R.string.tv_videocall_waiting_accept)+getPresenter().getCallType()+"...");

                btn_accept.setVisibility(View.GONE);
                btn_hangeup.setVisibility(View.VISIBLE);

                btn_hangeup.setEnabled(true);

                //语聊仅有取消
                if (mCallType == 2){
                    btn_swCamera.setVisibility(View.VISIBLE);
                    btn_swCamera.setEnabled(true);
                }else{
                    btn_swCamera.setVisibility(View.GONE);
                    btn_swCamera.setEnabled(false);
                }

                break;

            case LiveVideoing:
                // Once video is live the header goes away and the blur is removed so the video
                // views show through.
                rl_head.setVisibility(View.GONE);
                btn_accept.setVisibility(View.GONE);
                btn_swCamera.setVisibility(View.VISIBLE);
                btn_hangeup.setVisibility(View.VISIBLE);
                btn_hangeup.setEnabled(true);
                btn_swCamera.setEnabled(true);

                showBlurCover(false);

                break;

            case LiveAudioing:

                rl_head.setVisibility(View.VISIBLE);
                tv_connect_status.setText(getString(R.string.tv_videocall_voicecalling));

                btn_hangeup.setVisibility(View.VISIBLE);
                btn_swCamera.setVisibility(View.GONE);
                btn_hangeup.setEnabled(true);

                btn_accept.setVisibility(View.GONE);

                showBlurCover(true);

                break;

            case Convert2AudioCall:
                rl_head.setVisibility(View.VISIBLE);
                tv_connect_status.setText(getString(R.string.tv_videocall_voicecalling));
                btn_accept.setVisibility(View.GONE);
                btn_swCamera.setVisibility(View.VISIBLE);
                btn_hangeup.setVisibility(View.VISIBLE);

                btn_hangeup.setEnabled(true);
                btn_swCamera.setEnabled(true);

                showBlurCover(true);

                break;

            case HangUping:
                // During hang-up the buttons stay visible but are disabled, so repeated presses
                // cannot start a second end request.
                btn_accept.setVisibility(View.GONE);
                btn_swCamera.setVisibility(View.VISIBLE);
                btn_hangeup.setVisibility(View.VISIBLE);

                btn_hangeup.setEnabled(false);
                btn_swCamera.setEnabled(false);

                break;

            case HangUped:
                tv_connect_status.setText(getString(R.string.tv_videocall_over));

                btn_accept.setVisibility(View.GONE);
                btn_swCamera.setVisibility(View.VISIBLE);
                btn_hangeup.setVisibility(View.VISIBLE);

                btn_hangeup.setEnabled(false);
                btn_swCamera.setEnabled(false);

                break;

            case TimeOut:
                // Unlike the other finished states, a timeout keeps hang-up and camera switch
                // enabled; accept visibility is left untouched.
                tv_connect_status.setText(getString(R.string.tv_videocall_phone_no_take_tryagain));

                btn_hangeup.setVisibility(View.VISIBLE);
                btn_swCamera.setVisibility(View.VISIBLE);

                btn_hangeup.setEnabled(true);
                btn_swCamera.setEnabled(true);
                break;

            case CancelByOtherSide:
                tv_connect_status.setText(getString(R.string.tv_videocall_other_canceled));

                btn_swCamera.setVisibility(View.VISIBLE);
                btn_hangeup.setVisibility(View.VISIBLE);

                btn_swCamera.setEnabled(false);
                btn_hangeup.setEnabled(false);

                btn_accept.setVisibility(View.GONE);

                break;

            case RejectCallIn:
                // Only the status text changes here; button visibility and enabled flags keep
                // their earlier values.
                tv_connect_status.setText(getString(R.string.tv_videocall_over));
                break;

            case CancelBySelf:
                tv_connect_status.setText(getPresenter().getCallType()+"通话已取消");

                btn_swCamera.setVisibility(View.VISIBLE);
                btn_hangeup.setVisibility(View.VISIBLE);

                btn_swCamera.setEnabled(false);
                btn_hangeup.setEnabled(false);
                break;

            case RejectByOtherSide:
                tv_connect_status.setText(getString(R.string.tv_videocall_reject)+getPresenter().getCallType()+getString(R.string.tv_videocall_call));

                btn_swCamera.setVisibility(View.VISIBLE);
                btn_hangeup.setVisibility(View.VISIBLE);

                btn_swCamera.setEnabled(false);
                btn_hangeup.setEnabled(false);
                break;


            default:break;
        }


        // The elapsed-time label is shown only while a call is live, although the timer rewrites
        // its text on every tick.
        if (currentCallState == CallState.LiveVideoing || currentCallState == CallState.LiveAudioing){
            tv_chatSpendTime.setVisibility(View.VISIBLE);
        }else{
            tv_chatSpendTime.setVisibility(View.GONE);
        }


        // The host must be a VideoCallActivity, or this cast throws. The ring plays in the three
        // waiting states and stops in every other state, and nothing happens when the activity is
        // gone or finishing.
        VideoCallActivity activity = (VideoCallActivity) getHostActivity();
        if (activity != null && !activity.isFinishing()){
            if (currentCallState == CallState.CallInWaiting || currentCallState == CallState.CallOutWaiting || currentCallState == CallState.CallOutWaiting_OtherReceiveCall) {
                activity.playRemindSound();
            }else{
                activity.stopRemindSound();
            }
        }

    }

    /**
     * Blurs the other party's avatar URL into the full-screen background when one is present, and
     * otherwise blurs the bundled onekeyhome_bg drawable; hiding only changes visibility.
     */
    public void showBlurCover(boolean show){
        LogUtil.d(TAG + "_Video_Call","showBlurCover:"+userHeadImageOthterSide);
        if (show) {
            if (!StringUtils.isBlank(userHeadImageOthterSide)){
                com.evrovan.upd.x1.imageprocess.ImageLoader.showBlur(getActivity(),iv_whole_bg,userHeadImageOthterSide);
            }else{
                com.evrovan.upd.x1.imageprocess.ImageLoader.showBlur(getActivity(),iv_whole_bg,R.drawable.onekeyhome_bg);
            }

            iv_whole_bg.setVisibility(View.VISIBLE);
        }else{
            iv_whole_bg.setVisibility(View.GONE);
        }
    }

    /**
     * 将昵称和链接信息 的顺序 对调一下
     * @param upperNickName 是否将昵称显示在头像上边
     */
    public void makeNickNameOverConnectTips(boolean upperNickName){
        // Each branch rebuilds the layout params for both text views. The top view aligns with the
        // avatar's top with a 25 dp top margin, the other sits below it with 15 dp, both 10 dp
        // right of the avatar, with the name at 15 sp and the status at 12 sp.
        if(upperNickName) {
            RelativeLayout.LayoutParams layoutParams_nickName = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_nickName.addRule(RelativeLayout.ALIGN_TOP, R.id.iv_headpic);
            layoutParams_nickName.addRule(RelativeLayout.RIGHT_OF, R.id.iv_headpic);
            layoutParams_nickName.setMargins(DensityUtil.dip2px(10), DensityUtil.dip2px(25), 0, 0);
            tv_name.setLayoutParams(layoutParams_nickName);
            tv_name.setTextColor(Color.parseColor("#ffffff"));
            tv_name.setTextSize(15);


            RelativeLayout.LayoutParams layoutParams_connectStatus = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_connectStatus.addRule(RelativeLayout.BELOW, com.evrovan.teemo.pushlibrary.R.id.tv_name);
            layoutParams_connectStatus.addRule(RelativeLayout.RIGHT_OF, R.id.iv_headpic);
            layoutParams_connectStatus.setMargins(DensityUtil.dip2px(10), DensityUtil.dip2px(15), 0, 0);
            tv_connect_status.setLayoutParams(layoutParams_connectStatus);
            tv_connect_status.setTextColor(Color.parseColor("#ffffff"));
            tv_connect_status.setTextSize(12);
        }else {
            RelativeLayout.LayoutParams layoutParams_connectStatus = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_connectStatus.addRule(RelativeLayout.ALIGN_TOP, R.id.iv_headpic);
            layoutParams_connectStatus.addRule(RelativeLayout.RIGHT_OF, R.id.iv_headpic);
            layoutParams_connectStatus.setMargins(DensityUtil.dip2px(10), DensityUtil.dip2px(25), 0, 0);
            tv_connect_status.setLayoutParams(layoutParams_connectStatus);
            tv_connect_status.setTextColor(Color.parseColor("#ffffff"));
            tv_connect_status.setTextSize(12);

            RelativeLayout.LayoutParams layoutParams_nickName = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams_nickName.addRule(RelativeLayout.BELOW, R.id.tv_connect_status);
            layoutParams_nickName.addRule(RelativeLayout.RIGHT_OF, R.id.iv_headpic);
            layoutParams_nickName.setMargins(DensityUtil.dip2px(10), DensityUtil.dip2px(15), 0, 0);
            tv_name.setLayoutParams(layoutParams_nickName);
            tv_name.setTextColor(Color.parseColor("#ffffff"));
            tv_name.setTextSize(15);
        }
    }


    /** {@link View.OnClickListener} */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Hang-up picks one of three meanings: reject when an incoming call is still waiting,
            // cancel in any outgoing waiting state, and local hang-up otherwise. Each sends a
            // trace with its own label; only reject calls doRejectCall, and the other two call
            // doEndCall.
            case R.id.btn_hangup:{
                if(currentCallDirection == CallDirection.CallIn && currentCallState == CallState.CallInWaiting) {
                    LogUtil.d(TAG + "_Video_Call_Main_Process", "rejectBtn clicked");
                    TraceBean traceBean = TraceBean.createHungUpBean("reject");
                    TraceManager.getInstance().sendPing(traceBean);

                    rejectVideoCall();
                }else if(currentCallState == CallState.CallOutWaiting || currentCallState == CallState.CallOutWaiting_CameraOk || currentCallState == CallState.CallOutWaiting_OtherReceiveCall){
                    LogUtil.d(TAG + "_Video_Call_Main_Process", "endCallBtn clicked");
                    TraceBean traceBean = TraceBean.createHungUpBean("cancel");
                    TraceManager.getInstance().sendPing(traceBean);

                    endVideoCall();
                }else{
                    LogUtil.d(TAG + "_Video_Call_Main_Process", "endCallBtn clicked");
                    TraceBean traceBean = TraceBean.createHungUpBean("local");
                    TraceManager.getInstance().sendPing(traceBean);

                    endVideoCall();
                }

                break;
            }
            case R.id.btn_accept:{
                doAcceptCallIn();
                break;
            }
            case R.id.btn_swcamera:{
                doSwitchCamera();
                break;
            }
            default:break;
        }
    }

    public void rejectVideoCall(){
        getPresenter().doRejectCall();
    }

    public void endVideoCall(){
        getPresenter().doEndCall();
    }

    public void doAcceptCallIn(){
        // OnLineVideoCall takes the online accept path, and every other busy state takes the
        // offline accept path.
        if(VideoCallUtils.getCallBusyState() == VideoCallUtils.CallBusyState.OnLineVideoCall) {
            LogUtil.d(TAG + "_Video_Call_Main_Process", "acceptBtn clicked - onlineVideoCall");
            getPresenter().doAcceptCallOnlineCall();
        }else{
            LogUtil.d(TAG + "_Video_Call_Main_Process", "acceptBtn clicked - offlineVideoCall");
            getPresenter().doAcceptOfflineCall();
        }
    }

    /**
     * 切换前置后置摄像头
     */
    public void doSwitchCamera(){
        LogUtil.d(TAG + "_Video_Call_Main_Process", "SwitchCameraBtn clicked");
        getPresenter().doSwitchCamera();
    }

    /**
     * 连接建立 语聊 或者 视频通话
     * @param callType
     */
    @Override
    public void onCallEstablish(int callType){
        // Setting this stamp starts the elapsed-time count and the 10-second grace period before
        // quality checks can switch the call to voice.
        chatStartedTimeStamp = System.currentTimeMillis();
        hideCallStateTips();

        // Reads the identifiers of sub views 0 and 1 for logging.
        LogUtil.d(TAG + "_Video_Call","onCallEstablish->0:"+avRootView.getViewByIndex(0).getIdentifier()+"/"+avRootView.getViewByIndex(1).getIdentifier());
    }


    public void logoutCAllSDK(){
        VideoCallManager.getInstance().logoutSDK();
    }

    @Override
    public void onCallEnd(int code, int reason, String errMsg){

    }

    @Override
    public void onException(int errCode, int errType, String errorInfo){
    }

    public void checkFaceTimeQuality(ILiveQualityData qualityData){
        if (qualityData != null) {
            // Integer division scales the SDK rates down by 100. For example, a raw send rate of
            // 3150 becomes 31, which exceeds 30; a raw 3099 becomes 30 and does not.
            int sendLostRate = qualityData.getSendLossRate() / 100;
            int receiveLostRate = qualityData.getRecvLossRate() / 100;

            boolean needChat2Voice = false;
            // Loss is ignored until more than 10,000 ms have passed since chatStartedTimeStamp.
            boolean exceedCallLength = (System.currentTimeMillis() - chatStartedTimeStamp) > 10 * 1000;
            if (exceedCallLength && (sendLostRate > SENDLOSTRATE_THRESHOLD || receiveLostRate > RECEIVELOSTRATE_THRESHOLD)) {
                LogUtil.d(TAG + "_Video_Call", "checkFaceTimeQuality sendLostRate:" + sendLostRate + ",receiveLostRate:" + receiveLostRate + ",SENDLOSTRATE_THRESHOLD:" + SENDLOSTRATE_THRESHOLD);

                needChat2Voice = true;
            }

            // No flag is kept here, so every timer tick that meets the condition calls
            // convert2VoiceChatSelf again.
            if (needChat2Voice) {
                getPresenter().convert2VoiceChatSelf();
            }
        }
    }

    public Uri getSoundUri(Context context){
        // Builds an android.resource URI for raw/video_call_ring inside the given context's own
        // package.
        return  Uri.parse("android.resource://" + context.getPackageName() + "/" + "raw"+"/"+"video_call_ring");
    }

    @Override
    public void onMicEvent(String identify, boolean isEnable){
    }

    @Override
    public void onCameraEvent(String identify, boolean isEnable) {
    }

    @Override
    public void onMemberEvent(String identify, boolean isEnable) {
    }

    @Override
    public void onFirstFrameRecved(int width, int height, int angle, String identifier) {
    }

    @Override
    public void exit(){
        LogUtil.d(TAG + "_Video_Call","exit - actvity:"+getActivity());

        // The activity is finished only if the fragment is still attached and the activity is not
        // already finishing.
        if (getActivity()!= null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }


    public void initTimerTask(){
        //开启定时器，每隔1秒刷新一次
        if (paramTimer != null) {
            paramTimer.cancel();
        }
        paramTimer = new Timer();
        if (task != null) {
            task.cancel();
        }


        task = new MyTimerTask();

        //每1s 进行一次 视频相关 内容的统计
        paramTimer.schedule(task, 1000, 1000);

    }

    /**
     * Runs on the timer thread. The SDK quality check and the timeout check are posted to the UI
     * thread, and updateChatSpendTime posts its own label update.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Quality data is read only while the SDK has both an AV context and a room,
                    // so before connection only the timeout check runs.
                    if (ILiveSDK.getInstance().getAVContext() != null && ILiveSDK.getInstance().getAVContext().getRoom() != null) {
                        ILiveQualityData qualityData = ILiveRoomManager.getInstance().getQualityData();

                        checkFaceTimeQuality(qualityData);

                        if (qualityData != null) {
                            LogUtil.d(TAG + "_Video_Call", "startTime:" + qualityData.getStartTime() + ",endTime:" + qualityData.getEndTime() + ",Send:\t" + qualityData.getSendKbps() + "Kbps\tRecv:\t" + qualityData.getRecvKbps() + "Kbps\t" + "SendLossRate:" + qualityData.getSendLossRate() / 100 + "%\tRecvLossRate:" + qualityData.getRecvLossRate() / 100 + "%\tfps:" + qualityData.getUpFPS() +"AppCPURate:"+qualityData.getAppCPURate()+",SysCPURate:"+qualityData.getSysCPURate() );
                        }
                    }

                    checkOfflineInCallTimeOut();

                }
            });

            updateChatSpendTime();
        }
    }

    @Override
    public Activity getHostActivity(){
        return getActivity();
    }

    @Override
    public VideoCallContact.Presenter getPresenter(){
        return mPresenter;
    }

    public void checkOfflineInCallTimeOut(){
        // The two offline call-in states are timed from offlineIncommingCallStamp. Otherwise only
        // an incoming call still in CallInWaiting is timed, from mCallWaitStamp. Both limits are
        // 65 * 1000 = 65,000 ms.
        if (VideoCallUtils.getCallBusyState() == VideoCallUtils.CallBusyState.OffLineTcpCallIn || VideoCallUtils.getCallBusyState() == VideoCallUtils.CallBusyState.OffLineOnNewComingCall) {
            long nowTime = System.currentTimeMillis();

            if ((nowTime - offlineIncommingCallStamp) > 65 * 1000) {
                LogUtil.d(TAG + "_Video_Call", "离线 呼入等待 超时，直接退出!");
                // This check runs every tick, so exitDelay can be requested on each later tick
                // until the screen actually exits.
                getPresenter().exitDelay(2);
            }

            LogUtil.d(TAG + "_Video_Call","nowTime:"+nowTime+",offlineIncommingCallStamp:"+offlineIncommingCallStamp+",diff:"+(nowTime - offlineIncommingCallStamp)/ 1000+" s");
        }else{
            if (currentCallState == CallState.CallInWaiting && (System.currentTimeMillis() - mCallWaitStamp > 65 * 1000)){
                LogUtil.d(TAG + "_Video_Call","呼出等待 超过 1分钟，直接退出通话");
                ViewUtils.showToast(getActivity(),getString(R.string.tv_videocall_over));
                getPresenter().exitDelay(2);
            }
        }
    }



    public void showCallStateTips(String txt){
        // The container and the text view are toggled together; hiding also clears the text so
        // stale tips do not show when they reappear.
        ll_callStateTips.setVisibility(View.VISIBLE);
        tv_callStateTips.setVisibility(View.VISIBLE);
        tv_callStateTips.setText(txt);
    }

    public void hideCallStateTips(){
        ll_callStateTips.setVisibility(View.GONE);
        tv_callStateTips.setVisibility(View.GONE);
        tv_callStateTips.setText("");
    }

    public class TimerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    public void updateChatSpendTime(){
        // A negative difference, such as after a clock change, is clamped to 0; the text is
        // formatted on the timer thread and set on the UI thread.
        long passTime = System.currentTimeMillis() - chatStartedTimeStamp;
        passTime = passTime<0? 0:passTime;
        String chatTimeLength = chatStartedTimeStamp==0? "00:00":TimestampUtils.getTimeStringMS(passTime);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_chatSpendTime.setText(chatTimeLength);
            }
        });
    }

    public void cleanCallSDK(){
        if (videoCallManager != null) {
            // After the first run, only the skip message is logged. The first run ends the call,
            // removes the call listener and marks the shared busy state Idle.
            if (!callResourceCleaned) {
                callResourceCleaned = true;
                LogUtil.d(TAG + "_Video_Call", "clean CallSDK resoures");
                videoCallManager.endCall();
                videoCallManager.removeCallListener();

                VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.Idle);
            }else{
                LogUtil.d(TAG + "_Video_Call"," 已经调用了 clean CallSDK resoures，无需再次调用");
            }
        }

    }

    public void destroyTimer(){
        // References are cleared after cancelling so that initTimerTask or a second destroyTimer
        // call sees no stale timer.
        if (paramTimer != null) {
            paramTimer.cancel();
            paramTimer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    /**
     * 结束视频通话
     */
    public void endCall(){
        // An incoming call that never reached a live state is rejected rather than ended; every
        // other direction and state combination calls endCall.
        if(currentCallDirection == CallDirection.CallIn && (currentCallState == CallState.CallInWaiting || currentCallState == CallState.CallOutWaiting || currentCallState == CallState.CallOutWaiting_OtherReceiveCall || currentCallState == CallState.CallOutWaiting_CameraOk)){
            VideoCallManager.getInstance().rejectCall();
        }else {
            VideoCallManager.getInstance().endCall();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG + "_Video_Call","onDestroy");

        // The timer is stopped first so that no tick touches views or the presenter during
        // teardown. Then the busy state is reset, the call is ended, the manager is cleaned and
        // destroyed, subscriptions are cleared and the presenter is unsubscribed, all before
        // super.onDestroy.
        destroyTimer();
        VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.Idle);
        endCall();
        videoCallManager.cleanCallStatus();
        cleanCallSDK();
        videoCallManager.onDestroy();
        compositeSubscription.clear();
        getPresenter().unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Pause and resume are forwarded to the call manager before the superclass hook runs.
        videoCallManager.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        videoCallManager.onPause();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No key code is checked, so any key press traces a back action, exits at once and is
        // consumed by returning true.
        LogUtil.d(TAG, "onKeyDown:getPresenter().exitDelay(0):");
        TraceBean traceBean = TraceBean.createHungUpBean("backbtnclicked");
        TraceManager.getInstance().sendPing(traceBean);
        getPresenter().exitDelay(VideoCallPresenter.EXIT_NO_DELAY);

        return true;
    }

    @Override
    public void onBackPressed() {
        // Uses the same trace label and immediate exit as onKeyDown, so back and any key press
        // behave alike.
        LogUtil.d(TAG, "onBackPressed:getPresenter().exitDelay(0):");
        TraceBean traceBean = TraceBean.createHungUpBean("backbtnclicked");
        TraceManager.getInstance().sendPing(traceBean);
        getPresenter().exitDelay(VideoCallPresenter.EXIT_NO_DELAY);
    }

    private void hideStatusNavigationBar() {
        // 隐藏顶部栏等
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getActivity().getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    // hide status bar
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    // hide navigation bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

            decorView.setSystemUiVisibility(uiOptions);
        }
    }
}
