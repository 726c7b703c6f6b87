/*
 * Runs one-to-one video calls by pairing a TCP signalling exchange with the call SDK's login and
 * call objects. TCP messages arrive through the RxBus subscriptions set up in init, and SDK
 * callbacks (login, client state, call item add, update and remove) arrive through the implemented
 * callback interfaces; both paths read and update the same currentCallItem, sessionId and
 * send-once flags. The UI hears about every change only through JCEvent posts on RxBus. Every
 * timeout is a delayed message on one background HandlerThread, cancelled by the event it waits
 * for, and clearInfo drops them all at once. initialize must run before any method that touches
 * client, mediaDevice, call or context.
 */
package com.evrovan.upd.x1.jvideocall

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.telephony.TelephonyManager

import com.juphoon.cloud.JCAccount
import com.juphoon.cloud.JCAccountCallback
import com.juphoon.cloud.JCAccountItem
import com.juphoon.cloud.JCCall
import com.juphoon.cloud.JCCallCallback
import com.juphoon.cloud.JCCallItem
import com.juphoon.cloud.JCClient
import com.juphoon.cloud.JCClientCallback
import com.juphoon.cloud.JCConfig
import com.juphoon.cloud.JCMediaDevice
import com.juphoon.cloud.JCMediaDeviceCallback
import com.justalk.cloud.lemon.MtcCallDb
import com.justalk.cloud.lemon.MtcDiag
import com.justalk.cloud.zmf.ZmfVideo
import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.HomeActivity
import com.evrovan.upd.x1.app.AppContext
import com.evrovan.upd.x1.bus.RxBus
import com.evrovan.upd.x1.jvideocall.JCEvent.JCEvent
import com.evrovan.upd.x1.jvideocall.bean.HungUpType
import com.evrovan.upd.x1.jvideocall.bean.MyCallItem
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoCallInRequest
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoCallOutResponse
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoHungupEndCall
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoOnlineInRequest
import com.evrovan.upd.x1.jvideocall.bean.TcpJVideoReadyInRequest
import com.evrovan.upd.x1.jvideocall.bean.TimoUnBind
import com.evrovan.upd.x1.jvideocall.tcp.JVideoCallTcpSender
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.utils.NetUtils
import com.evrovan.upd.x1.utils.StringUtils
import com.evrovan.upd.x1.utils.ToastUtil
import com.evrovan.upd.x1.utils.Utils
import com.evrovan.upd.x1.videocall.VideoCallActivity
import com.evrovan.upd.x1.videocall.bean.TcpConvert2AudioRequest
import com.evrovan.upd.x1.videocall.bean.TraceBean
import com.evrovan.upd.x1.videocall.manger.TraceManager
import com.evrovan.upd.x1.videocall.manger.X1UserManager
import com.evrovan.upd.x1.videocall.repository.LogUploadRepository
import com.evrovan.upd.x1.videocall.utils.VideoCallUtils

import io.reactivex.disposables.CompositeDisposable

/**
 * juphoon call callback
 *
 */
class JCManager : JCClientCallback, JCCallCallback, JCMediaDeviceCallback, JCAccountCallback {
    /**
     * The one record of the call being set up or in progress. It is cleared in place with clear(),
     * never replaced, so holders of this reference keep seeing the live record. A non-blank userId
     * is what isInCallProcess treats as busy.
     */
    var currentCallItem: MyCallItem = MyCallItem()//当前呼叫对象
    private val TAG = "JCManager"
    private val compositeSubscription = CompositeDisposable()
    /**
     * Never reassigned in this class, so checkLastVideoCallOut always dials with isVideo true, and
     * jumpVideoCallActivity forwards this same value to the call screen.
     */
    private var callType = 2//通话类型，2 为视频通话
    /**
     * Because every timer shares this one handler, clearInfo's removeCallbacksAndMessages(null)
     * cancels all pending timeouts, the reachability loop and the delayed notification check
     * posted by jumpVideoCallActivity.
     */
    var handler: Handler // 超时等延时消息都通过这个后台线程的handler处理

    /**
     * context, client, mediaDevice and call are filled only by initialize; reading any of them
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var client: JCClient//组件客户端
    lateinit var mediaDevice: JCMediaDevice//媒体设备
    lateinit var call: JCCall//通话实例
    private var account: JCAccount? = null//账号实例
    private var config: JCConfig? = null//配置实例
    /**
     * Limits onLogin to one automatic retry: a failure at 0 raises it to 1 and retries, and a
     * failure at 1 resets it and hangs up. A successful login also resets it.
     */
    private var sdkLoginCount = 0 //sdk账号登录的次数,1,免得出现死循环尝试登录
    /**
     * Decides how a remote hangup, unbind or kick-off ends the call: when true the UI gets
     * CALL_EXIT and drives teardown, when false clearInfo ends things directly. clearInfo(true)
     * resets it to false.
     */
    var videoCallActivityShow = false //当前videoCallActivity是否展示
        set(value) {
            field = value
            LogUtil.d(TAG, "videoCallActivityShow:${field}")
        }
    /**
     * Last netStatus read from the SDK call item. checkNetStatus compares each new reading against
     * it.
     */
    private var netStatus = 0 //网络状态
    /**
     * clearSessionId sets this back to 0 each time a session is dropped; no other code in this
     * class writes it.
     */
    var callEstablishStamp: Long = 0 //通话建立时间戳
        set(value) {
            field = value
            LogUtil.d("$TAG${JVOIDEO_TAG}", "setCallEstablishStamp:${value}")
        }

    /**
     * The handler is built before any subscription is registered, because the TCP handlers it
     * feeds schedule and cancel messages on it.
     */
    init {
        val handlerThread = HandlerThread("JVideoCallManager")
        handlerThread.start()
        handler = object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                when (msg?.what) {
                    MSG_JUMP_VIDEOCALL -> tryJump2VideoCallActivity()
                    // Armed for 30 seconds when an incoming request is accepted and cancelled by
                    // onCallItemAdd. If it fires while theCallItem is still null, the SDK never
                    // delivered the call, so the whole call state is dropped.
                    MSG_CALL_IN_TIMEOUT -> {
                        Logu.i("$TAG${JVOIDEO_TAG}", "MSG_CALL_IN_TIMEOUT callItem=${currentCallItem.theCallItem}")
                        if (currentCallItem.theCallItem == null) //说明没有收到 onCallAdd回调
                            clearInfo()
                    }

                    // Each of these timeout handlers labels the reason with checkHungupByException
                    // and ends the call through doHungup_Reason, which reaches doTerm.
                    MSG_CALL_TIMEOUT -> doHungup_makeCallTimeout()
                    MSG_TCP_ONLINE_TIMEOUT -> doHungup_TcpOffline()
                    MSG_TCP_TIMEOUT -> doHungup_TcpTimeout()
                    MSG_MAKECALL_NOT_BYHAND -> dealWithPhoneNoByHand()
                    // checkReachable schedules this message again every time it runs, so this line
                    // keeps a 5-second polling loop going until STATE_LOGINED or clearInfo removes
                    // the pending message.
                    MSG_SDK_CHECK_REACHABLE -> checkReachable()
                }
            }
        }
        // "apply" is a peer asking to start a call with this device; it may lead to accepting, a
        // busy reply, or being dropped.
        compositeSubscription.addSubscription(CustomObserver<TcpJVideoCallInRequest>().toObserver(TcpJVideoCallInRequest::class.java, object : ISubscriberListener<TcpJVideoCallInRequest> {
            override fun doNext(tcpCallInRequest: TcpJVideoCallInRequest) {
                LogUtil.d(JVOIDEO_TAG, "收到 apply")
                dealWithJVideoCallInRequest(tcpCallInRequest)
            }
        }))
        // "apply_resp" answers the apply that makeCall sent; it cancels the 10-second TCP timeout
        // and starts the SDK login when needed.
        compositeSubscription.addSubscription(CustomObserver<TcpJVideoCallOutResponse>().toObserver(TcpJVideoCallOutResponse::class.java, object : ISubscriberListener<TcpJVideoCallOutResponse> {
            override fun doNext(it: TcpJVideoCallOutResponse) {
                LogUtil.d(JVOIDEO_TAG, "收到 apply_resp")
                dealWithJVideoCallOutResponse(it)
            }
        }))
        // "online" confirms that the peer received our call request, so only the 60-second offline
        // timeout armed by makeCall is cancelled here; the other call timers keep running.
        compositeSubscription.addSubscription(CustomObserver<TcpJVideoOnlineInRequest>().toObserver(TcpJVideoOnlineInRequest::class.java, object : ISubscriberListener<TcpJVideoOnlineInRequest> {
            override fun doNext(it: TcpJVideoOnlineInRequest) {
                LogUtil.d(JVOIDEO_TAG, "收到 online")
                this@JCManager.handler.removeMessages(MSG_TCP_ONLINE_TIMEOUT)
            }
        }))
        // "ready" means the peer's SDK is logged in; dialing can start once this device is logged
        // in as well.
        compositeSubscription.addSubscription(CustomObserver<TcpJVideoReadyInRequest>().toObserver(TcpJVideoReadyInRequest::class.java, object : ISubscriberListener<TcpJVideoReadyInRequest> {
            override fun doNext(it: TcpJVideoReadyInRequest) {
                LogUtil.d(JVOIDEO_TAG, "收到 ready, 对方 sdk 已经准备好")
                dealWithSdkReadyInRequest(it)
            }
        }))

        compositeSubscription.addSubscription(CustomObserver<TcpConvert2AudioRequest>().toObserver(TcpConvert2AudioRequest::class.java, object : ISubscriberListener<TcpConvert2AudioRequest> {
            override fun doNext(it: TcpConvert2AudioRequest) {
                var fromUserId = it.data.from_user_id
                LogUtil.d(JVideoCallPresenter.TAG + JVOIDEO_TAG, "收到转语音的请求 covert2AudioRequest from=${fromUserId}")
                // The trace is sent for any convert-to-audio request that arrives during a call
                // process, but the UI is told only when the sender is the current peer. The
                // numeric id is compared in its string form against userId.
                if (isInCallProcess()) {
                    it.sendTrace()
                    if (fromUserId.toString().equals(currentCallItem.userId)) {
                        RxBus.getDefault().post(JCEvent(JCEvent.EventType.COVERT2VOICE))
                    }
                }
            }
        }))
        // Remote hangup over TCP; dealWithHangupTcp ignores it unless it comes from the current
        // peer.
        compositeSubscription.addSubscription(CustomObserver<TcpJVideoHungupEndCall>().toObserver(TcpJVideoHungupEndCall::class.java, object : ISubscriberListener<TcpJVideoHungupEndCall> {
            override fun doNext(it: TcpJVideoHungupEndCall) {
                LogUtil.d(JVideoCallPresenter.TAG + JVOIDEO_TAG, "收到 hungupEndCall, some body hungup mycall,userId ${it.data.from_user_id},currentId:${get().currentCallItem.userId}")
                dealWithHangupTcp(it)
            }

        }))

        // An unbind notice ends the call only when the unbound user is the current peer and the
        // call screen is showing.
        compositeSubscription.addSubscription(CustomObserver<TimoUnBind>().toObserver(TimoUnBind::class.java, object : ISubscriberListener<TimoUnBind> {
            override fun doNext(boolean: TimoUnBind) {
                dealWithUnbind(boolean)
            }
        }))
    }

    /**
     * Set true for each accepted incoming call and false once sent. Both dealOnlineCallInRequest
     * and onLogin call sendSdkReady, and this flag keeps "ready" to one send per call.
     */
    private var needSendSdkReady = true //标记是否需要发送sdkReady
    /**
     * Kept only so onLogin can retry a failed login once with the same credentials; logout and
     * kick-off clear it.
     */
    private var password = "" //当前登录上的密码
    /**
     * Empty means no session. Incoming calls adopt the peer's localSession through createSession;
     * outgoing calls get one lazily from getSessionId, e.g. millis 12345 gives "12345.16".
     */
    private var sessionId = "" // 呼叫会话id
    /**
     * Lets the endcall TCP message go out at most once per call. Set true when a call starts
     * (makeCall, accepted incoming request), and false after sending or when the peer has already
     * hung up over TCP.
     */
    private var needSendHangup = true //挂断发送标识

    /** 处理挂断的 tcp
     *
     */
    private fun dealWithHangupTcp(it: TcpJVideoHungupEndCall) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "dealWithHangupTcp from ${it.data.from_user_id}")
        // Hangups from anyone other than the current peer are ignored, so a stale or stray endcall
        // cannot end an unrelated call.
        if (it.data.from_user_id.toString().equals(get().currentCallItem.userId)) {
            // Cleared first so any doTerm or clearInfo that follows does not send an endcall back
            // to a peer that has already hung up.
            needSendHangup = false
            LogUtil.d("$TAG${JVOIDEO_TAG}", "dealWithHangupTcp, needSendHangup=${needSendHangup}")
            //对方将通话挂断
            checkHunupByOtherState(null, true, it.data)
            TraceManager.getInstance().sendPing(TraceBean.createJReceiveCallInBean("hungup", it));
            LogUtil.d(JVideoCallPresenter.TAG + JVOIDEO_TAG, "some body hungup mycall,just Exit,callState:${get().currentCallItem.state}")
            // With the call screen up, the UI runs its own exit path; otherwise clearInfo ends the
            // SDK call and resets the state right away.
            if (videoCallActivityShow) {
                RxBus.getDefault().post(JCEvent(JCEvent.EventType.CALL_EXIT));
            } else {
                clearInfo()
            }

        }
    }

    /**
     * 处理呼叫发起状态
     */
    private fun dealWithJVideoCallOutResponse(it: TcpJVideoCallOutResponse) {
        LogUtil.i(TAG + JVOIDEO_TAG, "TcpJVideoCallOutResponse userId=${it.data.from_user_id}")
        // The server answered, so the 10-second TCP timeout armed by makeCall is no longer needed.
        handler.removeMessages(MSG_TCP_TIMEOUT)
        TraceManager.getInstance().sendPing(TraceBean.createJReceiveCallInBean(it.type, it));

        // The response must be addressed to the logged-in user. On a mismatch userId is nulled,
        // which makes checkLastVideoCallOut refuse to dial and isInCallProcess report idle.
        if (!it.data.from_user_id.toString().equals(X1UserManager.getInstance().loginUserId)) {
            ToastUtil.showLong("用户 id 不匹配！")
            currentCallItem.userId = null
        } else {
            LogUtil.d(TAG + JVOIDEO_TAG, "dealWithJVideoCallOutResponse saveCallOut info")
            // Only the first entry of resp is used as the peer; a null or empty resp nulls userId
            // in the same way as a mismatch.
            if (it.data.resp != null && it.data.resp.size > 0) {
                currentCallItem.userId = it.data.resp[0].to_id.toString()
                currentCallItem.userProfile = FamilyUtils.getUserIcon(currentCallItem.userId)
                currentCallItem.userName = FamilyUtils.getUserName(currentCallItem.userId)
            } else {
                currentCallItem.userId = null
            }
            // Dialing does not happen here: once both this login and the peer's ready message have
            // arrived, checkLastVideoCallOut places the call.
            if (!isLogin()) //如果未登录，则直接登录
                tryLogin(it.data.from_user_id.toString(), it.data.from_user_password)

        }
    }

    /**
     * 处理呼叫请求
     */
    private fun dealWithJVideoCallInRequest(tcpCallInRequest: TcpJVideoCallInRequest) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "dealWithJVideoCallInRequest somebody[${tcpCallInRequest.data?.from_user_id}] call me, currentUserId:${currentCallItem.userId},${currentCallItem.userName},${currentCallItem.userProfile}")
        // Requests with null data, null source, or any source other than "online" and "offline"
        // are dropped without a reply.
        tcpCallInRequest.data?.let {

            it.source?.let {
                when (it) {
                    "online" -> dealOnlineCallInRequest(tcpCallInRequest)
                    "offline" -> dealOfflineCallInRequest(tcpCallInRequest)
                    else -> {
                    }
                }
            }

        }
    }

    /**
     * 处理离线呼叫请求
     */
    private fun dealOfflineCallInRequest(tcpCallInRequest: TcpJVideoCallInRequest) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "dealOfflineCallInRequest")
        tcpCallInRequest.data?.let {
            // An offline request older than the limit in JCCallUtils.isOfflineCallOverDued is
            // dropped. While busy, an offline request is only logged, with no busy reply, unlike
            // the online path.
            if (JCCallUtils.isOfflineCallOverDued(it.stamp)) {
                LogUtil.d("$TAG${JVOIDEO_TAG}", "tcp apply videocall overdue ,just pass it :${it.stamp}")
            } else {
                if (isInVideoCall()) {
                    LogUtil.d("$TAG${JVOIDEO_TAG}", "收到离线 apply from ${it.from_user_id}，当前正在与 ${currentCallItem.userId} 通话")
                } else {
                    LogUtil.d("$TAG${JVOIDEO_TAG}", "空闲，直接处理 apply 消息")
                    // A fresh offline request on an idle device goes through exactly the same path
                    // as an online one.
                    dealOnlineCallInRequest(tcpCallInRequest)
                }
            }
        }
    }

    /**
     * 处理在线呼叫请求
     */
    private fun dealOnlineCallInRequest(tcpCallInRequest: TcpJVideoCallInRequest) {
        tcpCallInRequest.data?.let {
            var fromUserId = it.from_user_id

            // A ringing or active phone call, or an existing video call, gets a busy endcall on
            // the caller's own localSession; currentCallItem and the running timers are left
            // untouched.
            if (isTelephonyCalling()) {
                LogUtil.d("$TAG${JVOIDEO_TAG}", "当前正在接听电话,收到了 ${fromUserId} 的 视频呼叫,直接发送hungup 拒接")
                sendBusyHangup(fromUserId.toString(), tcpCallInRequest.localSession)
            } else if (isInVideoCall()) {
                LogUtil.d("$TAG${JVOIDEO_TAG}", "当前正在与 ${currentCallItem.userId} 通话,收到了 ${fromUserId} 的 视频呼叫,直接发送hungup 拒接")
                sendBusyHangup(fromUserId.toString(), tcpCallInRequest.localSession)
            } else {
                // Accepting a new call: the send-once endcall flag is re-armed for it.
                needSendHangup = true
                LogUtil.d("$TAG${JVOIDEO_TAG}", "dealOnlineCallInRequest, needSendHangup=${needSendHangup}")
                handler.removeMessages(MSG_CALL_TIMEOUT)
                // Two timers start here: 90 seconds for the call to reach STATE_TALKING, and 30
                // seconds for the SDK to report the incoming call item.
                handler.sendEmptyMessageDelayed(MSG_CALL_TIMEOUT, MSG_CALL_TIMEOUT_DELAY) //呼叫进来后,设置90s的超时
                currentCallItem.userId = fromUserId.toString()
                currentCallItem.userProfile = FamilyUtils.getUserIcon(currentCallItem.userId)
                currentCallItem.userName = FamilyUtils.getUserName(currentCallItem.userId)
                currentCallItem.direction = JCCallItem.DIRECTION_IN
                // The peer's session id is adopted before sendOnline and sendSdkReady, because
                // both messages carry sessionId.
                createSession(tcpCallInRequest.localSession)
                handler.removeMessages(MSG_CALL_IN_TIMEOUT)
                handler.sendEmptyMessageDelayed(MSG_CALL_IN_TIMEOUT, MSG_CALL_IN_TIMEOUT_DELAY)//同意呼叫后,设置30s的超时
                needSendSdkReady = true
                LogUtil.d("$TAG${JVOIDEO_TAG}", "dealOnlineCallInRequest, needSendSdkReady=${needSendSdkReady}")
                // "online" goes out before login so the caller's 60-second offline timer stops as
                // early as possible.
                sendOnline()
                // When already logged in, "ready" is sent right away; otherwise onLogin sends it
                // after tryLogin succeeds, and needSendSdkReady stops it going twice.
                if (isLogin()) {
                    TraceManager.getInstance().sendPing(TraceBean.createJLoginSDKBean("True", 0.toString(), "alreadyLogin"))
                    sendSdkReady()
                } else {
                    var localUserId = X1UserManager.getInstance().loginUserId
                    // Logs in with the password carried in the request, which tryLogin also stores
                    // for the single retry in onLogin.
                    tryLogin(localUserId, tcpCallInRequest.data!!.password!!)
                }
            }
        }
    }

    /**
     * 对方准备好了，可以开始拨号
     */
    private fun dealWithSdkReadyInRequest(it: TcpJVideoReadyInRequest) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "dealWithSdkReadyInRequest some body[${it.data?.from_user_id}] tell me ,the sdk is ready")
        it.data?.let {
            // Only the current peer's ready counts. Dialing needs both this flag and a finished
            // login, so whichever of this message and onLogin arrives second places the call.
            if (it.from_user_id.toString().equals(currentCallItem.userId)) {
                currentCallItem.otherSideSdkOnline = true
                checkLastVideoCallOut()
            }
        }
    }

    private fun dealWithUnbind(timoUnBind: TimoUnBind) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "dealWithUnbind:${timoUnBind.userId},currentUserId:${currentCallItem.userId},videoCallActivityShow:${videoCallActivityShow}")
        // Both conditions must hold: an unbind while the call screen is hidden, or for another
        // user, is ignored.
        if (videoCallActivityShow && timoUnBind.userId.equals(currentCallItem.userId)) { //视频界面已展示且当前用户正在进行视频通话
            doHungup_UnBind()
        }
    }

    /**
     * Fires 30 seconds after makeCall unless onCallItemUpdate (STATE_TALKING) or doTerm cancels it
     * first. It only tells the UI; it does not end the call.
     */
    private fun dealWithPhoneNoByHand() {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "dealWithPhoneNoByHand")
        RxBus.getDefault().post(JCEvent(JCEvent.EventType.PHONE_NOT_BYHAND));
        RxBus.getDefault().post(JCEvent(JCEvent.EventType.CALL_UI)); //通知界面刷新按钮状态
    }

    /**
     * Must be called once, before any other method here. The client is created first because
     * mediaDevice and call are both built from it; the extra-info map points the SDK's log output
     * at the upload directory. Always returns true.
     */
    fun initialize(context: Context): Boolean {
        LogUtil.e(TAG + JVOIDEO_TAG, "initialize")
        this.context = context
        val dir = LogUploadRepository.jvideoSDKLogPath
        var hashMap: HashMap<String, String> = hashMapOf()
        hashMap.put("create_extra_sdk_info_dir", dir)
        //初始化组件客户端
        client = JCClient.create(context, "YOUR_JC_APP_KEY", this, hashMap)
        //初始化媒体设备
        mediaDevice = JCMediaDevice.create(client, this)
        //初始化通话实例
        call = JCCall.create(client, mediaDevice, this)
        //初始化账号实例
        account = JCAccount.create(this)
        //初始化配置实例
        config = JCConfig.create()
        // 不随手机旋转角度渲染摄像画面
        mediaDevice.autoRotate = false
        // 发送视频画面时不随手机旋转角度
        ZmfVideo.captureListenRotation(0, 0)
        // 渲染视频画面时不随手机旋转角度
        ZmfVideo.renderListenRotation(0, 0)
        return true;
    }

    /**
     * 切前后台
     */
    fun setForeground(foreground: Boolean) {
        LogUtil.d("${JVOIDEO_TAG}", "setForeground " + foreground)
        // A trace is sent only while a session exists, so foreground changes outside a call are
        // forwarded to the client but not traced.
        client.setForeground(foreground)
        if (sessionId.length > 0 && foreground) {
            TraceManager.getInstance().sendPing(TraceBean.create2("", "change2Foreground", sessionId))
        } else if (sessionId.length > 0 && !foreground) {
            TraceManager.getInstance().sendPing(TraceBean.create2("", "change2Background", sessionId))
        }
    }

    /**
     * 发送上线通知
     */
    private fun sendOnline() {
        LogUtil.d(TAG + JVOIDEO_TAG, "sendOnline direction = ${currentCallItem.direction}")
        // Only incoming calls with a known peer send "online". The peer id is parsed with toLong,
        // so an id that is not a number throws NumberFormatException.
        if (currentCallItem.direction == JCCallItem.DIRECTION_IN && currentCallItem.userId != null) {//只有来电，才发送上线通知
            JVideoCallTcpSender.sendTcpOnline(currentCallItem.userId!!.toLong(), sessionId)
        }
    }

    /**
     * 发送 sdk ready
     */
    private fun sendSdkReady() {
        LogUtil.d(TAG + JVOIDEO_TAG, "sendSdkReady direction = ${currentCallItem.direction}, needSendSdkReady=${needSendSdkReady}")
        // Same conditions as sendOnline plus the send-once flag, which is cleared right after the
        // send.
        if (currentCallItem.direction == JCCallItem.DIRECTION_IN && needSendSdkReady && currentCallItem.userId != null) {
            JVideoCallTcpSender.sendSdkReady(currentCallItem.userId!!.toLong(), sessionId)
            needSendSdkReady = false
        }
    }

    /**
     * 设置呼名
     */
    fun setDisplayName(displayName: String) {
        client.displayName = displayName
    }

    /**
     * 接听 点击接听
     */
    fun answer() {
        // Does nothing when the SDK reports no active call; otherwise answers it with video
        // enabled.
        var activeCall = JCCallUtils.getActiveCall()
        if (activeCall != null) {
            call.answer(activeCall, true)
            TraceManager.getInstance().sendPing(TraceBean.createJCallEstablishBean(JCCallUtils.getActiveCall().serverCallId, sessionId, "answer"))
        }
    }

    /**
     * 切换摄像头
     */
    fun switchCamera() {
        mediaDevice.switchCamera()
    }

    /**
     * 登陆消息回调
     */
    override fun onLogin(result: Boolean, reason: Int) {
        LogUtil.i("$TAG${JVOIDEO_TAG}", "onLogin result=${result}, reason=${reason}-${ClientReason(reason)}")
        // On success the video mode and codec order (VP8 ahead of H264) are set before any
        // dialing, then the two waiting steps run: "ready" for incoming calls and the delayed dial
        // for outgoing ones.
        if (result) {
            mediaDevice.setVideoMode(2, null)
            MtcCallDb.Mtc_CallDbSetVideoArsParm(500000, 10000, 0, 0) //设置码率，进行调整
            MtcCallDb.Mtc_CallDbSetVideoCodecEnable("VP8", true) // 启用 VP8，优先级高于 H264
            MtcCallDb.Mtc_CallDbSetVideoCodecByPriority("VP8", 0.toShort())
            MtcCallDb.Mtc_CallDbSetVideoCodecByPriority("H264", 1.toShort())
            sdkLoginCount = 0
            sendSdkReady()      //来电时通知对方本端 sdk 已就绪
            checkLastVideoCallOut() //呼出时，登录成功后发起呼叫
        } else {
            // First failure: count 0 goes to 1 and login is retried with the saved password.
            // Second failure: count 1 goes back to 0 and the call ends with
            // REASON_SDK_LOGIN_FAILED.
            if (sdkLoginCount == 0) {
                sdkLoginCount++
                var loginUserId = X1UserManager.getInstance().loginUserId
                tryLogin(loginUserId, password)
            } else {
                sdkLoginCount = 0
                doHungup_Reason(REASON_SDK_LOGIN_FAILED)
            }
        }
        // The trace is sent for both success and failure, after the branch above has run.
        TraceManager.getInstance().sendPing(TraceBean.createJLoginSDKBean(result.toString(), reason.toString(), ClientReason(reason)))
    }

    /**
     * 注销回调
     *
     */
    override fun onLogout(reason: Int) {
        LogUtil.i("$TAG${JVOIDEO_TAG}", "onLogout reason=${reason}-${ClientReason(reason)}")
        // Every logout, whatever its reason, goes through the kick-off path, which clears the
        // saved password and ends or clears the call.
        dealWithKillOff(reason)
    }

    /**
     * 用户状态改变回调
     *
     */
    override fun onClientStateChange(state: Int, oldState: Int) {
        LogUtil.i("$TAG${JVOIDEO_TAG}", "onClientStateChange [${clientState(oldState)}->${clientState(state)}] isNetworkAvailable:${NetUtils.isNetworkAvailable()}, networkType:${NetUtils.checkNetworkType()}")
        if (state == JCClient.STATE_LOGINED) {
            handler.removeMessages(MSG_SDK_CHECK_REACHABLE)
        }
        // A drop from STATE_LOGINED back to STATE_LOGINING starts the reachability loop. Reaching
        // STATE_LOGINED stops it.
        if (oldState == JCClient.STATE_LOGINED && state == JCClient.STATE_LOGINING) {  //从登录成功回到登录中时检测网络
            checkReachable()
        }
    }

    /**
     * 新呼叫对象创建回调
     *
     */
    override fun onCallItemAdd(item: JCCallItem) {
        // Traced as an outgoing make-call or a new incoming call depending on the item's
        // direction, before it is decided whether the item is kept.
        item.let {
            LogUtil.i("$TAG${JVOIDEO_TAG}", "onCallItemAdd ${it.detail()}")
            if (it.direction == JCCallItem.DIRECTION_OUT) {
                TraceManager.getInstance().sendPing(TraceBean.createJMakeCallBean(item.serverCallId, sessionId, "onCallItemAdd"))
            } else {
                TraceManager.getInstance().sendPing(TraceBean.createJOnNewComingCallBean(item.serverCallId, sessionId))
            }
        }

        // A ringing or active phone call ends the whole video call with doTerm and sends the
        // endcall message.
        if (isTelephonyCalling()) {
            LogUtil.d("$TAG${JVOIDEO_TAG}", "当前正处于电话通话中,直接拒接")
            doTerm(8, 5)
            doSendHungupEndCall(item.userId, sessionId)
        } else if ((currentCallItem.userId != null && item.direction != currentCallItem.direction) || (isInVideoCall() && currentCallItem.userId != item.userId)) {
            if (item.direction != currentCallItem.direction) {
                LogUtil.d("$TAG${JVOIDEO_TAG}", "onCallItemAdd 通话方向不一致curDirection=${currentCallItem.direction}, remoteDirection=${item.direction}")
            } else {
                LogUtil.d("$TAG${JVOIDEO_TAG}", "onCallItemAdd 正在与${currentCallItem.userId} 通话,直接挂断 ${item.userId}的呼叫")
            }
            // Busy with someone else: only the new item is terminated, and a busy hangup is sent,
            // so the current call survives. Otherwise, for a direction mismatch with the same
            // peer, the current call itself is ended.
            if (isInVideoCall() && currentCallItem.userId != item.userId) {
                call.term(item, 8, null)
                sendBusyHangup(item.userId, sessionId)
            } else {
                doTerm(8, 5)
                doSendHungupEndCall(item.userId, sessionId)
            }
        } else {
            // Accepted: the SDK item becomes the current call and its video flag is copied.
            currentCallItem.theCallItem = item
            currentCallItem.isVideo = item.video
            // Incoming: the 30-second wait for this item is over, and the call screen opens 500 ms
            // later; onCallItemRemove cancels that jump if the item disappears before it runs.
            if (currentCallItem.direction == JCCallItem.DIRECTION_IN) {
                handler.removeMessages(MSG_CALL_IN_TIMEOUT)
                handler.removeMessages(MSG_JUMP_VIDEOCALL)
                handler.sendEmptyMessageDelayed(MSG_JUMP_VIDEOCALL, JUMP_DELAY)
            } else {
                // Outgoing: the SDK call exists, so the 60-second wait for the peer's "online" is
                // dropped and the UI refreshes at once.
                handler.removeMessages(MSG_TCP_ONLINE_TIMEOUT)
                RxBus.getDefault().post(JCEvent(JCEvent.EventType.CALL_ADD)) //呼出时，直接刷新界面
                RxBus.getDefault().post(JCEvent(JCEvent.EventType.CALL_UI))
            }
        }
    }

    /**
     * 呼叫对象移除回调
     *
     */
    override fun onCallItemRemove(item: JCCallItem, reason: Int, description: String?) {
        LogUtil.i("$TAG${JVOIDEO_TAG}", "onCallItemRemove curUserId=${currentCallItem.theCallItem?.userId}, ${item.detail()} , reason:${reason}-${ReasonName(reason)}, description:${description}")

        // A pending jump means the incoming call vanished within the 500 ms window: the record is
        // cleared silently, traced as expired, and no UI event is posted.
        if (handler.hasMessages(MSG_JUMP_VIDEOCALL)) {
            handler.removeMessages(MSG_JUMP_VIDEOCALL)
            currentCallItem.clear()
            TraceManager.getInstance().sendPing(TraceBean.createJExceptionBean(item.serverCallId, "Expired Message"))
            return
        }
        // Only the removal of the current peer's item counts; removals of other items, such as
        // rejected extra calls, change nothing.
        if (currentCallItem.theCallItem?.userId != null && currentCallItem.theCallItem?.userId == item.userId) {//当前通话需要被挂断
            checkHunupByOtherState(item, false, null)
            RxBus.getDefault().post(JCEvent(JCEvent.EventType.CALL_REMOVE));
            RxBus.getDefault().post(JCEvent(JCEvent.EventType.CALL_UI)); //有可能是多个呼叫情况
            // While the call screen is in the foreground the record is kept so that screen can
            // read the hangup type and text; otherwise it is cleared here.
            if (!Utils.isForeground(this.context, VideoCallActivity::class.java)) {
                Logu.d("VideoCallActivity is not foreground, clear currentCallItem info")
                currentCallItem.clear();
            }
        }
    }

    /**
     * 呼叫对象更新回调
     *
     */
    override fun onCallItemUpdate(item: JCCallItem) {
        LogUtil.i("$TAG${JVOIDEO_TAG}", "onCallItemUpdate state=${currentCallItem.state}, ${item.detail()} ")
        // Reaching STATE_TALKING cancels both the 90-second call timeout and the 30-second
        // manual-pickup notice.
        if (item.state == JCCallItem.STATE_TALKING) {  //如果通话建立
            handler.removeMessages(MSG_CALL_TIMEOUT)
            handler.removeMessages(MSG_MAKECALL_NOT_BYHAND)
            // onEstablish fires only on the first move into STATE_TALKING. Later updates in that
            // state skip it.
            if (currentCallItem.state != JCCallItem.STATE_TALKING) {//首次进入通话状态
                currentCallItem.state = JCCallItem.STATE_TALKING
                onEstablish(item.serverCallId)
            }
        }


        // Stored on every update so later reads of theCallItem, such as checkNetStatus and
        // getTraceIds, see the SDK's latest data.
        currentCallItem.theCallItem = item
        RxBus.getDefault().post(JCEvent(JCEvent.EventType.CALL_UPDATE));
        RxBus.getDefault().post(JCEvent(JCEvent.EventType.CALL_UI)); //如果通话状态从建立 -> 结束,结束按钮点击后，也需要进行刷新
    }

    /**
     * 收到消息回调
     *
     * @param type 消息类型
     * @param content 具体消息内容
     * @param callItem 消息所属的JCCallItem对象
     */
    override fun onMessageReceive(type: String, content: String?, callItem: JCCallItem) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "onMessageReceive:" + type + ",content:" + content + ",callItem:" + callItem.toString())
    }


    /**
     * 更新通话的状态
     */
    private fun onEstablish(callId: String) {
        LogUtil.d("${JVOIDEO_TAG}", "onEstablish callId=${callId}")
        currentCallItem.callEstablish = true
        RxBus.getDefault().post(JCEvent(JCEvent.EventType.CALLESTABLISH));
        TraceManager.getInstance().sendPing(TraceBean.createJCallEstablishBean(callId, sessionId, "onEstablish"))
    }

    /**
     * 扬声器状态变更回调
     *
     */
    override fun onAudioOutputTypeChange(speaker: Boolean) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "onAudioOutputTypeChange:" + speaker)
    }

    /**
     * 摄像头切换回调
     *
     */
    override fun onCameraUpdate() {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "onCameraUpdate")
    }

    /**
     * 账号状态查询结果回调
     *
     */
    override fun onQueryUserStatusResult(operationId: Int, result: Boolean, accountItemList: List<JCAccountItem>?) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "onQueryUserStatusResult:" + operationId + ",result:" + result + ",accountItemList:" + accountItemList)
    }

    /**
     * sdk是否已经登陆
     */
    fun isLogin(): Boolean {
        // Only STATE_LOGINED counts; logging in or logging out reports false.
        var ret = (client.state == JCClient.STATE_LOGINED)
        LogUtil.d("$TAG${JVOIDEO_TAG}", "isLogin:" + ret + ",state:" + client.state)
        return ret
    }

    /**
     * 如果需要发起尝试呼叫，则在登陆的时候发起
     */
    private fun checkLastVideoCallOut() {
        LogUtil.d(JVOIDEO_TAG, "checkLastVideoCallOut currentCallItem.hasCallOut=${currentCallItem.hasCallOut}, direction=${currentCallItem.direction}, userId=${currentCallItem.userId}, otherSideSdkOnline=${currentCallItem.otherSideSdkOnline}, isLogin=${isLogin()}")
        if (!currentCallItem.hasCallOut && currentCallItem.direction == JCCallItem.DIRECTION_OUT && currentCallItem.userId != null && currentCallItem.otherSideSdkOnline && isLogin()) {
            doMakeCall(currentCallItem.userId!!, callType == 2)
            currentCallItem.hasCallOut = true
        }
    }

    /**
     * 创建会话
     */
    fun createSession(remotesessionId: String): String {
        setSessionId(remotesessionId)
        return this.sessionId
    }

    /**
     * 是否有会话
     */
    fun hasSession(): Boolean {
        // True for any non-empty session id, whether it was adopted or generated.
        return !StringUtils.isEmpty(sessionId)
    }

    /**
     *  设置会话id
     */
    fun setSessionId(session: String) {
        this.sessionId = session
        LogUtil.d("$TAG${JVOIDEO_TAG}", "setSessionId:" + this.sessionId)
    }

    /**
     * 获取trace 的指标
     *
     * @return  第一个参数：serverCallId   第二个参数：sessionId
     */
    fun getTraceIds(): List<String> {
        // Index 0 is the SDK server call id, or "" before a call item exists; index 1 is the
        // session id.
        return listOf(if (currentCallItem.theCallItem != null) currentCallItem.theCallItem!!.serverCallId else "", sessionId)
    }

    /**
     * 获取会话id
     */
    fun getSessionId(): String {
        if (StringUtils.isEmpty(sessionId)) {
            setSessionId("${System.currentTimeMillis()}" + JCManager.sessionId_postfix)
            LogUtil.d("$TAG${JVOIDEO_TAG}", "getSessionId ,create New sessionId:${sessionId}")
        } else {
            LogUtil.d("$TAG${JVOIDEO_TAG}", "getSessionId ,sessionId:${sessionId}")
        }
        return sessionId
    }

    /**
     * 清除会话id
     */
    private fun clearSessionId() {
        // Emptying the id also resets callEstablishStamp, so the next call starts from 0.
        LogUtil.d("$TAG${JVOIDEO_TAG}", "clearSessionId ,originId:${sessionId},now null")
        setSessionId("")
        callEstablishStamp = 0 //重置通话建立的时间
    }

    /**
     * 拨号
     */
    fun makeCall(callTarget: String, callType: Int) {
        // Placing a call while busy first ends the old one: the endcall goes out while the old
        // userId and sessionId still exist, then clearInfo(false) resets the state without
        // terminating the SDK call or resetting videoCallActivityShow.
        if (isInVideoCall()) {
            LogUtil.d("$TAG${JVOIDEO_TAG}", "makeCall isInVideoCall = True")
            handler.removeMessages(MSG_JUMP_VIDEOCALL)
            sendHungUpEndCall()
            clearInfo(false)
        }
        // Re-armed after the old call's endcall so the new call can send its own.
        needSendHangup = true
        LogUtil.d("$TAG${JVOIDEO_TAG}", "makeCall callTarget=${callTarget}, needSendHangup=${needSendHangup}")
        currentCallItem.userId = callTarget
        currentCallItem.direction = JCCallItem.DIRECTION_OUT
        setIsInVideoCall(true)
        var loginUserId = X1UserManager.getInstance().loginUserId
        LogUtil.d("$TAG${JVOIDEO_TAG}", "loginUserId:${loginUserId}")
        LogUtil.d("$TAG${JVOIDEO_TAG}", "makeCall callTarget:${callTarget},callType:${callType}")
        // getSessionId creates a fresh session here, since any previous one was cleared. Both ids
        // are parsed with toLong, so a target that is not a number throws NumberFormatException.
        JVideoCallTcpSender.sentTcpApply(loginUserId.toLong(), listOf(callTarget.toLong()), getSessionId())
        handler.removeMessages(MSG_TCP_TIMEOUT)
        handler.removeMessages(MSG_CALL_TIMEOUT)
        handler.removeMessages(MSG_TCP_ONLINE_TIMEOUT)
        handler.removeMessages(MSG_MAKECALL_NOT_BYHAND)
        // Four timers start: 10 s for apply_resp, 90 s to reach talking, 30 s for the
        // manual-pickup notice, 60 s for the peer's "online".
        handler.sendEmptyMessageDelayed(MSG_TCP_TIMEOUT, MSG_TCP_TIMEOUT_DELAY)
        handler.sendEmptyMessageDelayed(MSG_CALL_TIMEOUT, MSG_CALL_TIMEOUT_DELAY)
        handler.sendEmptyMessageDelayed(MSG_MAKECALL_NOT_BYHAND, MSG_MAKECALL_NOT_BYHAND_DELAY)
        handler.sendEmptyMessageDelayed(MSG_TCP_ONLINE_TIMEOUT, MSG_TCP_ONLINE_TIMEOUT_DELAY)
    }

    /**
     * 与sdk尝试拨号
     */
    private fun doMakeCall(targetUserId: String, isVideo: Boolean) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "doMakeCall targetUserId:${targetUserId},isVideo:${isVideo}")
        // The result is only traced; a failed request does not end the call here, and the timers
        // started in makeCall stay running. No server call id exists yet, hence the empty first
        // field.
        if (call.call(targetUserId, isVideo, "")) {
            TraceManager.getInstance().sendPing(TraceBean.createJMakeCallBean("", sessionId, "Success"))
        } else {
            TraceManager.getInstance().sendPing(TraceBean.createJMakeCallBean("", sessionId, "Failed"))
        }
    }

    /**
     * 尝试进行登陆
     */
    private fun tryLogin(userId: String, password: String) {
        // Stored before login so onLogin's single retry can reuse it.
        this.password = password
        LogUtil.d("$TAG${JVOIDEO_TAG}", "tryLogin usrId:${userId} , isNetworkAvailable:${NetUtils.isNetworkAvailable()}, networkType:${NetUtils.checkNetworkType()}")
        // The reachability loop starts before login and runs every 5 seconds until the client
        // reaches STATE_LOGINED.
        checkReachable()
        client.login(userId, password)
    }

    /**
     * 尝试注销
     */
    fun tryLogout() {
        // Cleared so a later login failure cannot retry with the old password.
        this.password = ""
        LogUtil.d("$TAG${JVOIDEO_TAG}", " doLogout:" + client.logout())
    }

    /**
     * 被 别的设备 或者 用户 踢 下线了
     */
    fun dealWithKillOff(reason: Int) {
        // The password is dropped in both cases, and the trace uses the server call id, or "" when
        // no call item exists.
        this.password = ""
        TraceManager.getInstance().sendPing(TraceBean.createJExceptionBean(getTraceIds()[0], "kickOff"))
        // With the call screen up, the call is ended through doHungup_KickOff so the UI shows a
        // reason; otherwise everything is cleared directly.
        if (videoCallActivityShow) {
            doHungup_KickOff(reason)
        } else {
            clearInfo()
        }
    }

    /**
     * 尝试打开视频通话界面
     */
    fun tryJump2VideoCallActivity() {
        var activeCall = JCCallUtils.getActiveCall()
        LogUtil.d("$TAG${JVOIDEO_TAG}", "tryJump2VideoCallActivity,direction:${currentCallItem.direction},activeCall:${JCCallUtils.getActiveCall() != null}")
        LogUtil.e(Throwable())
        // Only incoming calls that the SDK still lists as active open the call screen; an outgoing
        // call's screen is opened elsewhere.
        if (currentCallItem.direction == JCCallItem.DIRECTION_IN && activeCall != null) {
            jumpVideoCallActivity()
        }
    }

    private fun jumpVideoCallActivity() {
        var userId = currentCallItem.userId
        var targetUserName = currentCallItem.userName
        var targetUserIcon = currentCallItem.userProfile
        var direction = currentCallItem.direction
        // The application context is used, so the activity needs FLAG_ACTIVITY_NEW_TASK to start.
        var mIntent: Intent = VideoCallActivity.getJufengVideoCallActivity(AppContext.getContext(), direction, X1UserManager.getInstance().loginUserId.toLong(),
                callType, targetUserName, targetUserIcon, userId.toString())
        mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        AppContext.getContext().startActivity(mIntent)

        // One second later, on the handler thread, the screen is checked again. If it is not in
        // front and the app is in the background, a notification leads to HomeActivity with the
        // jump2videocall extra, unless the app was woken by a push. This runnable is on the shared
        // handler, so clearInfo cancels it.
        handler.postDelayed({
            if (Utils.isForeground(this.context, VideoCallActivity::class.java)) {
                LogUtil.d("VideoCallActivity 当前在前台,不做任何处理,just return")
            } else if (AppContext.getInstance().isAppInBackground()) {
                LogUtil.d("应用不在前台,则弹通知跳转到HomeActivity页面, push:${VideoCallUtils.isWakeupThroughPush()}")
                if (!VideoCallUtils.isWakeupThroughPush()) {
                    val mIntent = Intent()
                    mIntent.setClass(this.context, HomeActivity::class.java)
                    mIntent.putExtra("jump2videocall", true)
                    val pendingIntent = PendingIntent.getActivity(AppContext.getInstance(), 998, mIntent, 0)
                    val mBuilder = NotificationCompat.Builder(AppContext.getInstance(), "teemo_videocall")
                            .setSmallIcon(R.drawable.ic_icon)
                            .setContentTitle(targetUserName + "正在邀请您进行视频通话~")
                            .setVibrate(longArrayOf(0, 500, 1000))
                            .setContentIntent(pendingIntent)
                    // The notification uses id 998; setIsInVideoCall(false) cancels that same id
                    // when the call state is cleared.
                    NotificationManagerCompat.from(AppContext.getInstance()).notify(998, mBuilder.build())
                }
            }
        }, 1000)
    }

    /**
     * 清除通话信息,展示了视频界面，则需要退出视频界面
     */
    fun clearInfo(force: Boolean = true) {
        LogUtil.e("${JVOIDEO_TAG}", "clearInfo ,force=${force}")
        // Every timer and posted runnable is dropped whatever the value of force.
        handler.removeCallbacksAndMessages(null);
        // Only a forced clear terminates the SDK's active call and marks the call screen hidden;
        // makeCall passes false so it can start a new call at once.
        if (force) {
            var activeCall = JCCallUtils.getActiveCall()
            if (activeCall != null) {
                LogUtil.d("$TAG${JVOIDEO_TAG}", "clearInfo - call.term")
                get().call.term(activeCall, 0, null)
            }
            videoCallActivityShow = false
        }
        currentCallItem.clear()
        // clearSessionId also resets callEstablishStamp, and setIsInVideoCall(false) sets the idle
        // state and removes the call notification.
        clearSessionId()
        setIsInVideoCall(false)
    }

    /**
     * 发送挂断endcall
     */
    private fun sendHungUpEndCall() {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "sendHungUpEndCall userId=${currentCallItem.userId}")
        // Does nothing when there is no peer id; the send-once check is in doSendHungupEndCall.
        currentCallItem.userId?.let {
            doSendHungupEndCall(it, sessionId)
        }
    }

    private fun doSendHungupEndCall(userId: String, sessionId: String) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "doSendHungupEndCall[${userId}, ${sessionId}], needSendHangup=${needSendHangup}")
        // The hangup text in stateInfo goes with the message, or "" when none is set. The flag is
        // then cleared so later paths do not send a second endcall.
        if (needSendHangup) {
            JVideoCallTcpSender.sendHunup_endCallTcp(userId.toLong(), sessionId, currentCallItem.stateInfo
                    ?: "")
            needSendHangup = false
        }
    }

    private fun sendBusyHangup(userId: String, sessionId: String) {
        // Forces one endcall to a caller we reject as busy, even if the current call's flag is
        // already false, then restores the flag. E.g. flag false before: set true, send, becomes
        // false, restored to false; flag true before: restored to true, so the current call can
        // still send its own.
        val pending = needSendHangup
        needSendHangup = true
        doSendHungupEndCall(userId, sessionId)
        needSendHangup = pending
    }

    /**
     * 通话过程中挂断
     */
    fun doHungup_Taking() {
        LogUtil.d("${JVOIDEO_TAG}", "doHungup_Taking")
        // checkHungUpBySelfState already terminates the call when it is not talking; only the
        // talking case, labelled SelfTerm, gets past the return to this doTerm.
        checkHungUpBySelfState()
        if (currentCallItem.hungUpType != HungUpType.SelfTerm) return
        doTerm(0, 4)
    }


    /**
     * 通话 onCallAdd 挂断
     */
    fun doHungup_Pending() {
        LogUtil.d("${JVOIDEO_TAG}", "doHungup_Pending")
        // As in doHungup_Taking, non-talking cases were terminated inside checkHungUpBySelfState;
        // only a talking call reaches the direction branch below.
        checkHungUpBySelfState()
        if (currentCallItem.hungUpType != HungUpType.SelfTerm) return
        if (currentCallItem.direction == JCCallItem.DIRECTION_OUT) {
            doTerm(6, 5)
        } else {
            doTerm(9, 7)
        }
    }

    /**
     * 是 被动 结束的
     */
    fun checkHunupByOtherState(item: JCCallItem?, tcp: Boolean, endcallRequest: TcpJVideoHungupEndCall.EndCallRequest?) {
        Logu.e("checkHunupByOtherState hungUpType=${currentCallItem.hungUpType.name}, tcp=${tcp}")
        // TCP hangups are labelled by progress: connected means OtherTerm, not connected and
        // outgoing means the peer rejected, not connected and incoming means the caller cancelled.
        if (tcp) {
            if (get().currentCallItem.callEstablish) {
                currentCallItem.hungUpType = HungUpType.OtherTerm
                currentCallItem.stateInfo = "对方已挂断,通话结束"
            } else if (currentCallItem.direction == JCCallItem.DIRECTION_OUT) {
                currentCallItem.hungUpType = HungUpType.OtherReject
                currentCallItem.stateInfo = "对方拒接"
            } else {
                currentCallItem.hungUpType = HungUpType.OtherCancel
                currentCallItem.stateInfo = "对方挂断，通话结束"
            }
        } else {
            // SDK removals are labelled from the item's final state; a null item or any other
            // state leaves the hangup type and text as they were.
            if (item != null && item.state == JCCallItem.STATE_CANCELED) {
                currentCallItem.hungUpType = HungUpType.OtherReject
                currentCallItem.stateInfo = "对方拒接"
            } else if (item != null && item.state == JCCallItem.STATE_OK) {
                currentCallItem.hungUpType = HungUpType.OtherTerm
                currentCallItem.stateInfo = "对方已挂断,通话结束"
            } else if (item != null && item.state == JCCallItem.STATE_MISSED) {
                currentCallItem.hungUpType = HungUpType.OtherCancel
                currentCallItem.stateInfo = "对方挂断，通话结束"
            }
        }

        // With reason 1018 the peer's own description replaces the text chosen above.
        endcallRequest?.let {
            if (JCManager.REASE_HUNGUP_BY_SELF_TEMP_LIMIT == it.reason) {
                currentCallItem.stateInfo = it.description
            }
        }

    }

    /**
     * 是 异常 结束的
     */
    fun checkHungupByException(hungUpType: HungUpType) {
        // Only the text is set; hungUpType keeps whatever value it already had, and other types
        // leave the text unchanged.
        when (hungUpType) {
            HungUpType.ExceptionKickOff -> currentCallItem.stateInfo = "被踢下线,通话结束"
            HungUpType.ExceptionOffline -> currentCallItem.stateInfo = "对方糖猫不在线,通话结束"
            HungUpType.ExceptionUnBind -> currentCallItem.stateInfo = "糖猫被解绑,通话结束"
            HungUpType.TimeOutMakeCall -> currentCallItem.stateInfo = "呼叫超时,通话结束"
            HungUpType.TimeOutTcp -> currentCallItem.stateInfo = "服务器超时,通话结束"
            else -> {
            }
        }
    }

    /**
     * 是 本方 主动挂断的
     */
    fun checkHungUpBySelfState() {
        // A talking call is only labelled SelfTerm and is not ended here; callers check for
        // SelfTerm and run their own doTerm.
        if (JCCallUtils.getActiveCall() != null && JCCallUtils.getActiveCall().state == JCCallItem.STATE_TALKING) {
            get().currentCallItem.stateInfo = "通话结束"
            currentCallItem.hungUpType = HungUpType.SelfTerm
        } else if (currentCallItem.direction == JCCallItem.DIRECTION_OUT) {
            currentCallItem.stateInfo = "通话取消"
            currentCallItem.hungUpType = HungUpType.SelfCancel
            doTerm(6, 5)
        } else {
            currentCallItem.stateInfo = "通话结束"
            currentCallItem.hungUpType = HungUpType.SelfReject
            doTerm(9, 7)
        }
    }

    /**
     * 未接通时挂断
     */
    fun doHungup_NotConneted() {
        LogUtil.d("${JVOIDEO_TAG}", "doHungup_NotConneted")
        // As in the other self-hangups, only a talking call gets past the check to this doTerm.
        checkHungUpBySelfState()
        if (currentCallItem.hungUpType != HungUpType.SelfTerm) return
        doTerm(6, 5)
    }


    /**
     *  由于 Tcp 无反馈 挂断
     */
    private fun doHungup_TcpTimeout() {
        LogUtil.d("${JVOIDEO_TAG}", "doHungup_TcpTimeout")
        // Fired by MSG_TCP_TIMEOUT when apply_resp did not arrive within 10 seconds of makeCall.
        checkHungupByException(HungUpType.TimeOutTcp)
        doHungup_Reason(REASON_TCP_TIMEOUT)
    }

    /**
     *  由于 对方不在线 挂断
     */
    private fun doHungup_TcpOffline() {
        LogUtil.d("${JVOIDEO_TAG}", "doHungup_TcpOffline")
        // Fired by MSG_TCP_ONLINE_TIMEOUT when the peer did not send "online" within 60 seconds of
        // makeCall.
        checkHungupByException(HungUpType.ExceptionOffline)
        doHungup_Reason(REASON_TCP_OFFLINE)
    }

    /**
     *  由于 呼叫超时 挂断
     */
    private fun doHungup_makeCallTimeout() {
        LogUtil.d("${JVOIDEO_TAG}", "doHungup_makeCallTimeout")
        // Fired by MSG_CALL_TIMEOUT when the call did not reach STATE_TALKING within 90 seconds.
        checkHungupByException(HungUpType.TimeOutMakeCall)
        doHungup_Reason(3)
    }

    /**
     *  由于 已经解绑 而 挂断
     */
    private fun doHungup_UnBind() {
        LogUtil.d("${JVOIDEO_TAG}", "doHungup_UnBind")
        // Reached only from dealWithUnbind, after checking that the call screen is up and the
        // unbound user is the current peer.
        checkHungupByException(HungUpType.ExceptionUnBind)
        doHungup_Reason(REASON_UNBIDED)
    }

    /**
     *  由于 被 踢下线 而 挂断 视频
     */
    private fun doHungup_KickOff(reason: Int) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "doHungup_KickOff reason=${reason}|${ClientReason(reason)}")
        // Only reason 10 is labelled as a kick-off; any other logout reason ends the call with
        // reason 0 and no exception text.
        if (10 == reason) {//被踢下线
            checkHungupByException(HungUpType.ExceptionKickOff)
            doHungup_Reason(REASON_KICK_OFF)
        } else {
            doHungup_Reason(0)
        }
    }

    /**
     *   发送 reason
     */
    private fun doHungup_Reason(reason: Int) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "doHungup_Reason:" + reason)
        // Every reason-based hangup ends with state 5 through doTerm.
        doTerm(reason, 5)
    }

    /**
     * 结束 视频通话
     */
    private fun doTerm(reason: Int, state: Int, description: String? = null) {
        // Order: cancel the call and manual-pickup timers, record state and reason on
        // currentCallItem, end the SDK's active call if any, send the endcall (once per call),
        // then tell the UI. The record itself is not cleared here; that is left to the UI's exit
        // path or clearInfo.
        LogUtil.e("${JVOIDEO_TAG}", "doTerm reason=${reason}|${ReasonName(reason)}, state=${state}|${StateName(state)}")
        handler.removeMessages(MSG_CALL_TIMEOUT)
        handler.removeMessages(MSG_MAKECALL_NOT_BYHAND)
        var activeCall = JCCallUtils.getActiveCall()
        LogUtil.d("$TAG${JVOIDEO_TAG}", "doTerm state:" + state + ",reason:" + reason + ",description:" + description)
        currentCallItem.state = state
        currentCallItem.reason = reason
        if (activeCall != null) {
            call.term(activeCall, reason, description)
        }
        sendHungUpEndCall()
        RxBus.getDefault().post(JCEvent(JCEvent.EventType.CALL_EXIT));
        RxBus.getDefault().post(JCEvent(JCEvent.EventType.CALL_UI)); //如果通话状态从建立 -> 结束,结束按钮点击后，也需要进行刷新
    }

    /**
     *  设置 扬声器
     */
    fun enableSpeaker(on: Boolean) {
        LogUtil.d("$TAG${JVOIDEO_TAG}", "enableSpeaker:${on}")
        mediaDevice.enableSpeaker(on)
    }

    /**
     * 有线耳机是否插入
     */
    fun isWireHeadSetPugin(): Boolean {
        // A null AudioManager counts as no wired headset.
        var audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
        var ret = if (audioManager != null) {
            audioManager.isWiredHeadsetOn
        } else {
            false
        }
        LogUtil.d("$TAG${JVOIDEO_TAG}", "isWireHeadSetPugin:${ret}")
        return ret
    }

    /**
     *  是否插入了耳机,有线耳机，蓝牙都算
     */
    fun isHeadSetPlugin(): Boolean {
        // Bluetooth is checked only when no wired headset is found.
        var ret = isWireHeadSetPugin() || JCCallUtils.isBlueToothHeadSetPlugin()
        LogUtil.d("$TAG${JVOIDEO_TAG}", "isHeadSetPlugin:${ret}")
        return ret
    }

    /**
     * 根据耳机插入情况切换扬声器
     */
    fun checkHeadSet() {
        var headSetPlugin = isHeadSetPlugin()
        LogUtil.d("$TAG${JVOIDEO_TAG}", "checkHeadSet(${headSetPlugin})")
        // Speaker on only when no headset of either kind is connected.
        enableSpeaker(!headSetPlugin)
    }

    /**
     * 获取所有 callItem
     */
    fun getCallItems(): List<JCCallItem> {
        return call.callItems
    }

    /**
     * 检查网络状况
     */
    fun checkNetStatus() {
        // The local name hides the field; it holds the SDK item, and nothing is done before that
        // item exists.
        var currentCallItem = currentCallItem.theCallItem
        currentCallItem?.let {
            // Traced only on a change of 2 or more: previous 0 and now 2 is traced, previous 1 and
            // now 2 is not. The new value is stored either way.
            if (Math.abs(netStatus - it.netStatus) >= 2) {
                TraceManager.getInstance().sendPing(TraceBean.createJExceptionBean(currentCallItem.serverCallId, "{\"preStatus\":${netStatus},\"status\":${currentCallItem.netStatus}}"))
            }
            netStatus = it.netStatus
        }
    }

    /**
     * 是否处于呼叫流程中
     */
    fun isInCallProcess(): Boolean {
        // A null, empty or blank peer id counts as no call in progress.
        return !StringUtils.isBlank(currentCallItem.userId)
    }

    /**
     * 判断是不是 正在 进行视频通话
     */
    private fun isInVideoCall(): Boolean {
        // Also busy when VideoCallUtils reports another video call, so requests are refused even
        // when currentCallItem is empty.
        return isInCallProcess() || VideoCallUtils.isInAnVideoCall()
    }

    private fun setIsInVideoCall(isInVideoCall: Boolean) {
        LogUtil.e("video" + "_call" + JVOIDEO_TAG, "setIsInVideoCall ${isInVideoCall}")
        if (isInVideoCall) {
            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.OnLineVideoCall)
        } else {
            // Going idle also cancels notification 998 posted by jumpVideoCallActivity.
            VideoCallUtils.setCallBusyState(VideoCallUtils.CallBusyState.Idle)
            var notificationManager = NotificationManagerCompat.from(AppContext.getInstance());
            notificationManager.cancel(998)
        }
    }

    /**
     * 系统电话是否正在通话或响铃
     */
    fun isTelephonyCalling(): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Both an active phone call (off-hook) and a ringing one count as busy.
        val ret = TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.callState || TelephonyManager.CALL_STATE_RINGING == telephonyManager.callState
        LogUtil.d("$TAG${JVOIDEO_TAG}", "isTelephonyCalling:$ret")
        return ret
    }

    /**
     * 检测网络可达性，并定时重复检测
     */
    private fun checkReachable() {
        Logu.d()
        // Removing before scheduling keeps at most one pending check, whether this runs from the
        // handler, tryLogin or a client state change.
        handler.removeMessages(MSG_SDK_CHECK_REACHABLE)
        Logu.d("checkReachable ret=" + MtcDiag.Mtc_DiagCheckReachable("https://www.baidu.com"))
        handler.sendEmptyMessageDelayed(MSG_SDK_CHECK_REACHABLE, 5 * 1000)
    }

    /**
     * 客户端状态名称
     */
    private fun clientState(state: Int): String {
        // Used only to label log lines; states 0 and 1 get the same label.
        return when (state) {
            0 -> {
                "未初始化"
            }
            1 -> {
                "未初始化"
            }
            2 -> {
                "登录中"
            }
            3 -> {
                "登录成功"
            }
            4 -> {
                "登出中"
            }
            else -> "未知"
        }
    }

    companion object INSTANCE {

        const val JVOIDEO_TAG = "_JVIDEO";

        /**
         * Appended to the millisecond time when getSessionId generates a session id.
         */
        const val sessionId_postfix = ".16"
        const val REASON_TCP_TIMEOUT = 12 //tcp 无响应
        const val REASON_TCP_OFFLINE = 13 //对方糖猫离线
        const val REASON_UNBIDED = 14 //糖猫被解绑

        /**
         * 被踢下线
         */
        const val REASON_KICK_OFF = 15

        /**
         * JUMP_DELAY gives a vanishing incoming call 500 ms to be caught by onCallItemRemove
         * before the call screen opens.
         */
        const val MSG_JUMP_VIDEOCALL = 1  //延迟后开始跳转

        const val JUMP_DELAY: Long = 500  //跳转的延迟

        const val MSG_CALL_IN_TIMEOUT = 2  //呼叫进来的

        /**
         * The 30-second wait for the SDK to report an incoming call after "apply" was accepted.
         */
        const val MSG_CALL_IN_TIMEOUT_DELAY: Long = 30 * 1000

        const val MSG_TCP_ONLINE_TIMEOUT = 3 //呼出的

        /**
         * The 60-second wait for the peer's "online" after makeCall.
         */
        const val MSG_TCP_ONLINE_TIMEOUT_DELAY: Long = 60 * 1000

        const val MSG_CALL_TIMEOUT = 5

        /**
         * The 90-second limit to reach STATE_TALKING, started by both makeCall and an accepted
         * incoming request.
         */
        const val MSG_CALL_TIMEOUT_DELAY: Long = 90 * 1000

        const val MSG_MAKECALL_NOT_BYHAND = 6
        /**
         * 30 seconds after makeCall the UI is told the call has not been picked up; the call keeps
         * going.
         */
        const val MSG_MAKECALL_NOT_BYHAND_DELAY: Long = 30 * 1000

        const val MSG_TCP_TIMEOUT = 7
        /**
         * The 10-second wait for apply_resp after makeCall.
         */
        const val MSG_TCP_TIMEOUT_DELAY: Long = 10 * 1000

        /**
         * Handled by checkReachable, which schedules this message again every 5 seconds.
         */
        const val MSG_SDK_CHECK_REACHABLE = 8

        const val REASON_SDK_LOGIN_FAILED = 16 //sdk 登陆失败

        /**
         * Compared against the reason in a TCP endcall; on a match the peer's description becomes
         * the hangup text.
         */
        const val REASE_HUNGUP_BY_SELF_TEMP_LIMIT = 1018 //通话时长受限挂断，使用对方给出的描述作为提示

        @Volatile
        private var instance: JCManager? = null

        /**
         * 获取 JCManager
         */
        fun get(): JCManager {
            // Creates the shared instance on first use; creating it runs init, which starts the
            // handler thread and registers the TCP subscriptions.
            return instance
                    ?: JCManager().also {
                        instance = it
                    }
        }
    }
}
