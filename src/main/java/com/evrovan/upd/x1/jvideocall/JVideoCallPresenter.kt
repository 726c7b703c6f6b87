/*
 * Presenter for a call screen. It reads the call direction, type and peer number from the launch
 * Bundle, then either records an incoming call or dials out through JCManager, and refreshes the
 * view. subscribe registers JCEvent and PhoneCallIn listeners in one CompositeDisposable. Those
 * listeners track the active call's state, refresh the UI, hang up, or route to tryExit, whose
 * teardown runs only once per presenter. Hang-up picks a JCManager teardown from the active call's
 * state, and a Handler message switches the active call off video.
 */
package com.evrovan.upd.x1.jvideocall

import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.evrovan.upd.x1.jvideocall.JCEvent.JCEvent
import com.evrovan.upd.x1.jvideocall.bean.PhoneCallIn
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.videocall.base.BaseViewer
import io.reactivex.disposables.CompositeDisposable

/**
 * The getter is renamed because the property's default getView() would clash on the JVM with the
 * getView(): BaseViewer override below.
 */
class JVideoCallPresenter(@get:JvmName("getView_2") val view: JVideoCallContact.View) : JVideoCallContact.Presenter {

    /**
     * Holds both subscriptions made in subscribe, so unsubscribe can dispose them together.
     */
    private val compositeSubscription = CompositeDisposable()
    /**
     * 获取当前通话类型：音频或者视频
     */
    /**
     * 记录通话类型，音频或者视频
     */
    var callTypeValue: Int = 0
        /**
         * Set only from the bundle's callType, which defaults to 2 if absent; getCallType treats 1
         * as audio and any other value, including the initial 0, as video.
         */
        private set
    /**
     * Cleared by both tryExit and the MSG_CLOSE_CAMERA handler.
     */
    var covert2Voicing = false
    /**
     * Once true, later tryExit calls skip the teardown and only refresh the shown info.
     */
    private var tryExitCalled = false

    /**
     * 记录对方的号码
     */
    private var targetuser = "0"
    /**
     * 获取当前通话的状态
     */
    /**
     * 记录通话状态
     */
    var callState: Int = 0
        /**
         * Renamed for the same reason as view: the default getter would collide with the
         * getCallState() override.
         */
        @JvmName("getCallState_2") get
        private set

    /**
     * Returns the value last copied from the active call on a CALL_UPDATE event, or 0 if none has
     * arrived.
     */
    override fun getCallState(): Int = callState

    /**
     * 获取当前通话的方向：去电或者来电
     */
    /**
     * 记录通话方向
     */
    private var currentCallDirection = -1


    override fun initBunde(bundle: Bundle?) {
        // A missing bundle or key yields -1, which takes the outgoing branch; only type 0 counts
        // as incoming.
        currentCallDirection = bundle?.getInt("type", -1) ?: -1
        LogUtil.d(TAG + "_JVIDEO", "initBundle direction=$currentCallDirection")
        if (currentCallDirection == 0) {
            initCallIn(bundle)
        } else {
            initCallOut(bundle)
        }
        // Runs after the fields are set, so the view reads the new type and direction.
        view.updateUI()
    }

    private fun initCallIn(bundle: Bundle?) {
        LogUtil.d(TAG + "_JVIDEO", "initCallIn")
        if (bundle != null) {
            callTypeValue = bundle.getInt("callType", 2)
            // Keeps the previous value "0" when the bundle has no targetUser.
            targetuser = bundle.getString("targetUser") ?: targetuser

        }
    }

    private fun initCallOut(bundle: Bundle?) {
        LogUtil.d(TAG + "_JVIDEO", "initCallOut")
        if (bundle != null) {
            callTypeValue = bundle.getInt("callType", 2)
            // Without a targetUser it returns before dialing, though callTypeValue is already set
            // and initBunde still refreshes the view.
            targetuser = bundle.getString("targetUser") ?: return
            JCManager.get().makeCall(targetuser, callTypeValue)
        }
    }

    override fun doHangUp() {
        val activeCallItem = JCCallUtils.getActiveCall()
        if (activeCallItem == null) {
            doHungup_NotConneted()
            return
        } else {
            val it = JCCallUtils.getActiveCall()
            // 1、2：等待接通；3：正常通话中
            when (it.state) {
                1, 2 -> doHungup_Pending()
                3 -> doHungup_Taking()
            }
        }

    }


    /**
     * 正常通话中
     */
    fun doHungup_Taking() {
        LogUtil.d(TAG + "_JVIDEO", "doHungup_Taking")
        JCManager.get().doHungup_Taking()
    }

    /**
     * 拨打电话，等待建立联接中
     */
    fun doHungup_Pending() {
        LogUtil.d(TAG + "_JVIDEO", "doHungup_Pending")
        JCManager.get().doHungup_Pending()
    }

    fun doHungup_NotConneted() {
        LogUtil.d(TAG + "_JVIDEO", "doHungup_Pending")
        JCManager.get().doHungup_NotConneted()
    }

    override fun doSwitchCamera() {
        JCManager.get().switchCamera()
    }

    override fun doAcceptCall() {
        JCManager.get().answer()
    }

    override fun tryExit(delay: Long) {
        LogUtil.d(TAG + "_JVIDEO", "exitDelay:$delay,tryExitCalled:$tryExitCalled")
        // The guard lets CALL_REMOVE and CALL_EXIT both arrive without jumping to the hang-up page
        // twice.
        if (!tryExitCalled) {
            tryExitCalled = true
            view.doStopRemindSound()


            val theCallItem = JCManager.get().currentCallItem.theCallItem
            if (theCallItem != null) {

                LogUtil.d(TAG, "exitDelay theCallItem - state:" + theCallItem.state + ",activte:" + theCallItem.active + ",reason:" + theCallItem.reason)
            }

            covert2Voicing = false
            // Drops a pending MSG_CLOSE_CAMERA so the handler cannot touch the call or view after
            // exit starts.
            timerHandler.removeMessages(MSG_CLOSE_CAMERA)
            view.jump2HungupPage()
        }


        // Runs on every call, including repeats that skip the teardown.
        view.showInfos(JCManager.get().currentCallItem.stateInfo)
    }

    override fun getCallType(): String {
        return if (callTypeValue != 1) "视频" else "音频"

    }

    /**
     * 获取当前通话方向
     */
    val callDirection: Int
        get() = currentCallDirection


    override fun convert2VoiceChatByOthers() {
    }

    override fun convert2VoiceChatSelf() {
    }

    /**
     * A no-argument Handler delivers messages on the Looper of the thread that built the
     * presenter.
     */
    private val timerHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == MSG_CLOSE_CAMERA) {
                LogUtil.i("MSG_CLOSE_CAMERA")
                val jCalling = JCManager.get().call
                val theCallItem = JCCallUtils.getActiveCall()
                if (theCallItem != null) {
                    // The call is changed only if one is active, but the flag is still cleared and
                    // the view still refreshed.
                    jCalling.enableUploadVideoStream(theCallItem)
                    JCManager.get().currentCallItem.isVideo = false
                }
                covert2Voicing = false

                view.updateUI()
            }
        }
    }


    override fun subscribe() {
        LogUtil.d(TAG + "_JVIDEO", "subscribe")
        val jcSubscription = CustomObserver<JCEvent>().toObserver(JCEvent::class.java, object : ISubscriberListener<JCEvent> {
            override fun doNext(event: JCEvent) {
                when (event.eventType) {
                    JCEvent.EventType.CALL_UPDATE -> {

                        val activeCall = JCCallUtils.getActiveCall()
                        if (activeCall != null) {
                            // With no active call, callState keeps its last value.
                            callState = activeCall.getState()
                        }

                    }
                    JCEvent.EventType.CALL_UI -> view.updateUI()

                    JCEvent.EventType.CALL_REMOVE -> {
                        LogUtil.d(TAG + "_JVIDEO", "CALL_REMOVE")
                        // tryExit ignores its delay apart from logging it.
                        tryExit(EXIT_DELAY)
                    }
                    JCEvent.EventType.CALL_EXIT -> {
                        LogUtil.d(TAG + "_JVIDEO", "CALL_EXIT")
                        tryExit(EXIT_DELAY)
                    }
                    JCEvent.EventType.COVERT2VOICE -> {
                        LogUtil.d(TAG + "_JVIDEO", "COVERT2VOICE")
                        convert2VoiceChatByOthers()
                    }
                    JCEvent.EventType.CALLESTABLISH -> {
                        LogUtil.d(TAG + "_JVIDEO", "CALLESTABLISH")
                        // Passes null when no call is active at that moment.
                        view.onCallEstablish(JCCallUtils.getActiveCall()?.getUserId())
                    }
                    JCEvent.EventType.PHONE_NOT_BYHAND -> {
                        LogUtil.d(TAG + "_JVIDEO", "Phone Not by Hand")
                        view.phoneNotByHand()
                    }
                }

            }
        })
        // The returned group is reused to hold the second subscription.
        val subscriptionGroup = compositeSubscription.addSubscription(jcSubscription)
        // 这里订阅电话接入事件
        val jcSubscription2 = CustomObserver<PhoneCallIn>().toObserver(PhoneCallIn::class.java, object : ISubscriberListener<PhoneCallIn> {
            override fun doNext(phoneCallIn: PhoneCallIn) {
                LogUtil.d(TAG + "_JVIDEO", "收到 电话来电，挂断视频聊天")
                // An incoming regular phone call ends this chat through the same state-based
                // hang-up path as the user's button.
                doHangUp()
            }
        })
        subscriptionGroup.addSubscription(jcSubscription2)
    }

    override fun unsubscribe() {
        LogUtil.i(TAG + "_JVIDEO", "unsubscribe , compositeSubscription.isUnsubscribed=" + compositeSubscription.isDisposed)
        // Skips dispose when unsubscribe is called again.
        if (!compositeSubscription.isDisposed) {
            compositeSubscription.dispose()
        }
    }

    override fun getView(): BaseViewer {
        return view
    }

    companion object {
        val TAG: String = JVideoCallPresenter::class.java.simpleName
        /**
         * Message code checked by timerHandler; it can be read anywhere but only reassigned inside
         * the class.
         */
        var MSG_CLOSE_CAMERA = 2
            private set
        val EXIT_DELAY = 0L
    }
}
