/*
 * Runs the screen for one call, audio or video, between this user and one peer. onCreate reads the
 * peer's details from the arguments and creates a presenter, which later calls back into updateUI,
 * onCallEstablish and jump2HungupPage. updateUI reads the shared current call item from JCManager
 * and sets buttons and status text by call state. For video calls, dealCanvas then adds or removes
 * the local and remote SurfaceViews, and refreshCanvasLocation lays them out as one full-screen
 * view plus one small overlay. A one-second Timer updates the elapsed call time, and a
 * single-thread executor refreshes the statistics panel. onDestroy undoes all of this and clears
 * the shared call info.
 */
package com.evrovan.upd.x1.jvideocall

import android.app.Activity
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.juphoon.cloud.JCCallItem
import com.juphoon.cloud.JCMediaDeviceVideoCanvas
import com.nostra13.universalimageloader.core.ImageLoader
import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.app.AppContext
import com.evrovan.upd.x1.base.utils.DensityUtil
import com.evrovan.upd.x1.dialog.CommonDialog
import com.evrovan.upd.x1.jvideocall.bean.MyCallItem
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.utils.PermissionUtils
import com.evrovan.upd.x1.utils.StringUtils
import com.evrovan.upd.x1.utils.TimestampUtils
import com.evrovan.upd.x1.utils.ToastUtil
import com.evrovan.upd.x1.videocall.BaseVideoCallFragment
import com.evrovan.upd.x1.videocall.VideoCallActivity
import com.evrovan.upd.x1.videocall.base.BasePresenter
import com.evrovan.upd.x1.videocall.base.CallDirection
import com.evrovan.upd.x1.videocall.manger.X1UserManager
import com.evrovan.upd.x1.views.SelectableRoundedImageView

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.json.JSONException
import org.json.JSONObject

/**
 * Acts as the view side of JVideoCallContact: JVideoCallPresenter holds this fragment and calls
 * its overrides as call events arrive.
 */
class JVideoCallFragment : BaseVideoCallFragment(), JVideoCallContact.View {

    companion object {
        val TAG: String = JVideoCallFragment::class.java.simpleName

        /**
         * The bundle becomes the fragment's arguments, and onCreate reads the keys userName,
         * userHeadImage, targetUser and type from it.
         */
        fun newInstance(bundle: Bundle): JVideoCallFragment {
            val fragment = JVideoCallFragment()

            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Created in onCreate, so using it before onCreate throws for an uninitialized lateinit.
     */
    private lateinit var presenter: JVideoCallPresenter

    /**
     * Non-null only while this user's camera view is in rootView. showMySelf and dealCanvas set
     * it; showMySelf, dealCanvas and removeCanvas clear it.
     */
    private var localCanvas: JCMediaDeviceVideoCanvas? = null
    /**
     * Non-null only while the peer's video view is in rootView. dealCanvas sets it and
     * removeCanvas clears it.
     */
    private var remoteCanvas: JCMediaDeviceVideoCanvas? = null

    private var headSetPluginReceiver: HeadSet_PuginReceiver? = null

    private var initBundle: Bundle? = null

    private var userName: String = ""

    private var userHeadUrl: String? = null

    private lateinit var targetUser: String

    private lateinit var imageLoader: ImageLoader

    /**
     * Starts at 0, but onCreate overwrites it with the "type" argument, which falls back to -1
     * when the key is missing.
     */
    private var currentCallDirection: Int? = 0

    /**
     * Non-null only while the statistics panel is shown; cancelling it stops the periodic refresh.
     */
    private var mStatisticsScheduled: ScheduledFuture<*>? = null

    /**
     * A single worker thread, so statistics refreshes never overlap. onDestroy shuts it down,
     * which means nothing can be scheduled on it afterwards.
     */
    private val mScheduledExecutor = ScheduledThreadPoolExecutor(1)

    /**
     * 视频通话的界面根布局
     */
    private lateinit var rootView: RelativeLayout

    // 当前大画布
    private var currentBigCanvas: SurfaceView? = null

    /**
     * Holds the elapsed-time ticker; startCallInfoTimer replaces it and stopCallInfoTimer cancels
     * and clears it.
     */
    private var mCallInfoTimer: Timer? = null

    private var netChangeCount = 0

    private val netPoor_count = 10

    // 最大通话时间
    private val MaxChatTimeLength = 300


    // 多少时间后显示最大通话时间计时
    private val Time2ShowMaxtChatTimeTips = 290

    // 是否因超过最大通话时间而自动断开
    private var isAutoShutDownByOverMaxtChatTimeLength = false

    // 最大通话时间提示语是否显示
    private var isMaxChatTimeTipsShowed = false

    /**
     * Stays 0 until onCallEstablish runs, and the ticker shows "00:00" for as long as it is 0.
     */
    private var call_start_time = 0L

    /**
     * Reads the arguments and wires up the presenter, headset receiver, screen flag and
     * permissions. As the last step it closes the host activity for an incoming call when
     * JCManager reports no call in progress.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogUtil.d(TAG + "_JVIDEO", "onCreate")

        // 取出界面初始化信息
        initBundle = arguments
        if (initBundle != null) {
            // Missing names fall back to "", while a missing avatar URL stays null so initView
            // skips loading it.
            userName = initBundle!!.getString("userName") ?: ""
            userHeadUrl = initBundle!!.getString("userHeadImage")
            targetUser = initBundle!!.getString("targetUser") ?: ""
            currentCallDirection =
                initBundle!!.getInt("type", -1)
            LogUtil.d(TAG + "_JVIDEO", "userName:" + userName + ",targetUser:" + targetUser + ",userHeadUrl" + userHeadUrl)
        }
        imageLoader = ImageLoader.getInstance()

        presenter = JVideoCallPresenter(this)

        // Paired with presenter.unsubscribe in onDestroy.
        presenter.subscribe()

        // 检查耳机
        JCCallUtils.checkHeadSet(activity)

        registerBroadCastReceiver()

        JCManager.get().videoCallActivityShow = true

        // Keeps the screen on for the whole call; onDestroy clears the same flag.
        activity?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        // accept does nothing, so the call flow does not wait for the grant. Both ask and refuse
        // only show a dialog saying video calls need these permissions.
        PermissionUtils.getInstance(context)
            .requestVoideoPermissions(activity, object : PermissionUtils.PermissionListener {
                override fun ask(name: String) {
                    CommonDialog.showKnowDialog(context, "视频通话需要使用这些权限,请进行授权")
                }

                override fun refuse(name: String) {
                    CommonDialog.showKnowDialog(context, "视频通话需要使用这些权限,请进行授权")
                }

                override fun accept() {
                }
            })

        // An incoming-call page opened with no call in progress ends the host activity at once.
        if (currentCallDirection != null && currentCallDirection == CallDirection.CallIn.value) {
            if (!JCManager.get().isInCallProcess()) {
                activity?.finish()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates the layout. All view lookups happen in onViewCreated, because requireView
        // works only after this returns.
        return inflater.inflate(R.layout.activity_jvideocall, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because it sets rootView and the click listeners that later calls rely
        // on.
        initView()

        // Starts the ringing sound through the host activity; doStopRemindSound stops it once the
        // state leaves 0, 1 and 2.
        if (activity != null && !activity!!.isFinishing) {
            (activity as VideoCallActivity).playRemindSound()
        }
        // Hands the same arguments to the presenter before the ticker starts, since the ticker
        // reads presenter.callState.
        presenter.initBunde(initBundle)
        startCallInfoTimer()

        // A direction of 1 is treated as an outgoing call and shows "Calling". Any other value
        // shows an invitation naming presenter.callType.
        if (presenter.callDirection == 1) {
            requireView().findViewById<TextView>(R.id.tv_connect_status)?.text = "正在呼叫"
        } else {
            requireView().findViewById<TextView>(R.id.tv_connect_status)?.text =
                "邀请您进行${presenter.callType}通话"
        }
    }

    /**
     * Registering here is paired with unregisterBroadCastReceiver in onDestroy.
     */
    fun registerBroadCastReceiver() {
        headSetPluginReceiver = HeadSet_PuginReceiver()
        HeadSet_PuginReceiver.registerBroadCastReceiver(context, headSetPluginReceiver)
    }

    fun unregisterBroadCastReceiver() {
        HeadSet_PuginReceiver.unregisterBroadCastReceiver(context, headSetPluginReceiver)
        // Cleared so that the receiver object is not kept once it has been unregistered.
        headSetPluginReceiver = null
    }

    /**
     * Tears down in a fixed order. Presenter callbacks stop first, then the screen flag, ringing,
     * receiver, ticker and statistics are released. Canvases are stopped before JCManager's call
     * info is cleared.
     */
    override fun onDestroy() {
        super.onDestroy()

        LogUtil.d(TAG + "_JVIDEO", "onDestroy")

        presenter.unsubscribe()

        activity?.window?.clearFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        doStopRemindSound()

        unregisterBroadCastReceiver()

        stopCallInfoTimer()

        // The pending task is cancelled with interruption before shutdownNow, so no statistics
        // refresh touches the view after this point.
        mStatisticsScheduled?.cancel(true)
        mStatisticsScheduled = null
        mScheduledExecutor.shutdownNow()

        removeCanvas()

        // Runs last, so removeCanvas can still use JCManager's media device before the shared info
        // is cleared.
        JCManager.get().clearInfo()
    }

    private fun initView() {
        rootView = requireView().findViewById(R.id.activity_live_video_communicate)

        val tvName = requireView().findViewById<TextView>(R.id.tv_name)
        tvName.text = userName

        val tvSwitchCamera = requireView().findViewById<TextView>(R.id.btn_swCamera)
        // Switching the camera stays disabled until updateUI reaches state 3 and enables it.
        tvSwitchCamera.isEnabled  = false

        // The avatar is loaded only when a URL came in the arguments.
        if (userHeadUrl != null) {
            imageLoader.displayImage(
                userHeadUrl,
                requireView().findViewById<SelectableRoundedImageView>(R.id.headpic)
            )
        }

        val tvHangup = requireView().findViewById<TextView>(R.id.btn_hangeup)
        tvHangup.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LogUtil.d(TAG + "_JVIDEO", "btn_hangeup clicked")
                presenter.doHangUp()
            }
        })

        val tvSwCamera = requireView().findViewById<TextView>(R.id.btn_swCamera)
        tvSwCamera.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LogUtil.d(TAG + "_JVIDEO", "btn_swCamera clicked")
                presenter.doSwitchCamera()
            }
        })

        val tvAccept = requireView().findViewById<TextView>(R.id.btn_accept)
        tvAccept.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LogUtil.d(TAG + "_JVIDEO", "btn_accept clicked")
                presenter.doAcceptCall()
            }
        })

        val tvInfo = requireView().findViewById<TextView>(R.id.textStatistics)
        tvInfo.movementMethod = ScrollingMovementMethod.getInstance()

        // A hidden gesture: ten taps on the statistics text toggle the panel.
        requireView().findViewById<TextView>(R.id.textStatistics)
            .setOnClickListener(object : ClickTimesListener(10) {
                override fun onClick10Times() {
                    triggerStaticInfoView()
                }
            })


        // A hidden gesture: ten taps on the elapsed-time text ask the presenter to switch this
        // call to voice.
        requireView().findViewById<TextView>(R.id.tv_chatSpendTime)
            .setOnClickListener(object : ClickTimesListener(10) {

                override fun onClick10Times() {
                    LogUtil.d(TAG + "_JVIDEO", "tv_chatSpendTime test convert2Video")
                    presenter.convert2VoiceChatSelf()
                }

            })
    }

    /**
     * Toggles the statistics panel. Hiding it cancels the periodic task and clears the handle.
     * Showing it fills the text at once and then schedules a refresh every 3 seconds. Because the
     * initial delay is 0, the first scheduled run follows right away.
     */
    fun triggerStaticInfoView() {
        if (requireView().findViewById<TextView>(R.id.textStatistics).isShown) {
            requireView().findViewById<TextView>(R.id.textStatistics).gone()
            if (mStatisticsScheduled != null) {
                mStatisticsScheduled!!.cancel(true)
            }
            mStatisticsScheduled = null
        } else {
            requireView().findViewById<TextView>(R.id.textStatistics).show()
            updateStatistics()
            mStatisticsScheduled = mScheduledExecutor.scheduleAtFixedRate(
                {
                    // The task runs on the executor thread, so it posts back to the TextView so
                    // that the text is only changed on the main thread.
                    requireView().findViewById<TextView>(R.id.textStatistics).post {
                        updateStatistics()
                    }
                },
                0,
                3,
                TimeUnit.SECONDS
            )
        }
    }

    /**
     * Parses the current call's statistics string as JSON and shows its Audio, Video and Mtp
     * values, each under a banner line. optString gives "" for a missing key. On malformed JSON
     * only the stack trace is printed, and the previous text stays on screen.
     */
    fun updateStatistics() {
        try {
            val json = JSONObject(JCManager.get().call.statistics)
            val audio = json.optString("Audio")
            val video = json.optString("Video")
            val mtp = json.optString("Mtp")

            requireView().findViewById<TextView>(R.id.textStatistics)
                .setText(
                    "*********Audio*********\n" + audio + "\n"
                            + "*********Video*********\n" + video + "\n"
                            + "*********Mtp*********\n" + mtp
                            + "\n"
                )
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun onCallEstablish(userId: String) {
        LogUtil.d(TAG + "_JVIDEO", "onCallEstablish $userId")
        // Wall-clock start of the established call; the ticker subtracts it from the current time.
        call_start_time = System.currentTimeMillis()
    }

    override fun phoneNotByHand() {
        // Shows a long toast saying the other party's device may not be nearby.
        ToastUtil.showLong("对方糖猫可能不在身边")
    }

    /**
     * Acts only when presenter.callTypeValue is 2. Returns true only when a local canvas was
     * created or removed, so calling with show=true while a canvas already exists starts the
     * camera again but returns false.
     */
    private fun showMySelf(show: Boolean): Boolean {
        LogUtil.d("showMySelf show=$show, callTypeValue=${presenter.callTypeValue}")
        if (presenter.callTypeValue == 2) {
            if (show) {
                JCManager.get().mediaDevice.startCamera()
                if (localCanvas == null) {
                    localCanvas = JCManager.get().mediaDevice.startCameraVideo(0)
                    if (localCanvas != null) {
                        localCanvas!!.videoView.setZOrderMediaOverlay(true)
                        // The view id is the login user's id, so refreshCanvasLocation and
                        // dealWithCanvasClick can tell the local view from the remote one; the id
                        // must be a numeric string.
                        localCanvas!!.videoView.id =
                            X1UserManager.getInstance().loginUserId.toInt()
                        // Index 0 puts the video behind the other children of rootView, so the
                        // controls stay on top.
                        rootView.addView(localCanvas!!.videoView, 0)
                        currentBigCanvas = localCanvas!!.videoView
                        return true
                    }
                }
            } else {
                JCManager.get().mediaDevice.stopCamera()
                if (localCanvas != null) {
                    JCManager.get().mediaDevice.stopVideo(localCanvas)
                    rootView.removeView(localCanvas!!.videoView)
                    localCanvas = null
                    return true
                }
            }
        }
        return false
    }

    /**
     * Removes both canvases and adds them back. The big one goes in MATCH_PARENT at index 0, and
     * the small one is 90x160 dp at index 1, aligned right, 10 dp from the right and 54 dp from
     * the top. With a single canvas, that canvas fills the screen. The method always ends by
     * rebinding the click listeners.
     */
    private fun refreshCanvasLocation() {
        LogUtil.d("_JVIDEO", "refreshCanvasLocation localCanvas=${localCanvas?.videoView?.id}, remoteCanvas=${remoteCanvas?.videoView?.id}")
        if (localCanvas != null && remoteCanvas != null) {
            rootView.removeView(localCanvas!!.videoView)
            rootView.removeView(remoteCanvas!!.videoView)
            // Both overlay flags are reset so that only the view made small below gets
            // setZOrderMediaOverlay(true), which draws its surface over the full-screen one.
            localCanvas!!.videoView.setZOrderMediaOverlay(false)
            remoteCanvas!!.videoView.setZOrderMediaOverlay(false)
            LogUtil.d("_JVIDEO", "refreshCanvasLocation currentBigCanvas=${currentBigCanvas?.id}, remoteCanvas.videoView.id=${remoteCanvas!!.videoView.id}")
            // The big view is picked by id. For example, after the small local view is tapped,
            // currentBigCanvas holds the local id, the ids differ, and the else branch makes the
            // local view big.
            if (remoteCanvas!!.videoView.id == currentBigCanvas?.id) {//大画面是对端
                currentBigCanvas = remoteCanvas!!.videoView
                rootView.addView(
                    remoteCanvas!!.videoView,
                    0,
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                )

                val mLayoutPar = RelativeLayout.LayoutParams(
                    DensityUtil.dip2px(90f),
                    DensityUtil.dip2px(160f)
                )

                mLayoutPar.rightMargin = DensityUtil.dip2px(10f)
                mLayoutPar.topMargin = DensityUtil.dip2px(54f)
                mLayoutPar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                rootView.addView(localCanvas!!.videoView, 1, mLayoutPar)
                localCanvas!!.videoView.setZOrderMediaOverlay(true)
            } else {
                currentBigCanvas = localCanvas!!.videoView
                rootView.addView(
                    localCanvas!!.videoView,
                    0,
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                )
                val mLayoutPar = RelativeLayout.LayoutParams(
                    DensityUtil.dip2px(90f),
                    DensityUtil.dip2px(160f)
                )
                mLayoutPar.rightMargin = DensityUtil.dip2px(10f)
                mLayoutPar.topMargin = DensityUtil.dip2px(54f)
                mLayoutPar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                rootView.addView(remoteCanvas!!.videoView, 1, mLayoutPar)
                remoteCanvas!!.videoView.setZOrderMediaOverlay(true)
            }
        } else if (localCanvas != null) {
            rootView.removeView(localCanvas!!.videoView)
            currentBigCanvas = localCanvas!!.videoView
            rootView.addView(
                localCanvas!!.videoView,
                0,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )
        } else if (remoteCanvas != null) {
            rootView.removeView(remoteCanvas!!.videoView)
            currentBigCanvas = remoteCanvas!!.videoView
            rootView.addView(
                remoteCanvas!!.videoView,
                0,
                RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
            )
        }
        dealWithCanvasClick()
    }

    /**
     * Runs only while the status text is visible and the direction is known (not -1). Direction 1
     * counts as outgoing. States 0 and 1 show calling or invitation text, 2 shows connecting, 3
     * shows in call, and 4 shows the call has ended.
     */
    private fun updateConnectStatus(item: MyCallItem) {
        if (requireView().findViewById<TextView>(R.id.tv_connect_status).isShown && item.direction != -1) {
            var status = "初始化"
            val isCallOut = item.direction == 1
            val reason = item.reason
            LogUtil.e("_JVIDEO", "updateConnectStatus reason=${reason} , state=${item.state},presenter.covert2Voicing:" + presenter.covert2Voicing)
            when (item.state) {
                0 -> {
                    status = if (isCallOut) {
                        "正在呼叫..."
                    } else {
                        "邀请您进行${presenter.callType}通话..."
                    }
                }

                1 -> {
                    status = if (isCallOut) {
                        "正在等待对方接受邀请..."
                    } else {
                        "邀请您进行${presenter.callType}通话..."
                    }
                }

                2 -> {
                    val builder = StringBuilder()
                    // The StringBuilder only serves to put presenter.callType in front of
                    // "connecting".
                    status = "${builder.append(presenter.callType)}连接中..."
                }

                3 -> {
                    status =
                        if (JCManager.get().currentCallItem.isVideo) "通话中" else "语音通话中"
                }

                4 -> {
                    status = "通话结束"
                }

                // Reasons 6, 3 and 12 map to "call cancelled", "call timed out" and "server timed
                // out". Any other reason leaves the starting text "initializing".
                5 -> {
                    when (reason) {
                        6 -> {
                            status = "取消呼叫,通话结束"
                        }
                        3 -> {
                            status = "呼叫超时,通话结束"
                        }
                        12 -> {
                            status = "服务器超时,请稍后再试"
                        }
                    }
                }

                6 -> {
                    status = "对方拒绝了视频邀请"
                }

                // Reason 9 shows "call ended" and reason 3 shows "call timed out". Any other
                // reason shows that the other side cancelled the call.
                7 -> {
                    status =
                        when (reason) {
                            9 -> {
                                "通话结束"
                            }
                            3 -> {
                                "呼叫超时,通话结束"
                            }
                            else -> {
                                "对方取消了呼叫"
                            }
                        }
                }
            }

            requireView().findViewById<TextView>(R.id.tv_connect_status).text = status
        }
    }

    /**
     * Reads the shared current call item and sets the controls by direction and state. Then it
     * updates the status text, and finally shows or removes the video canvases.
     */
    override fun updateUI() {
        val myCallItem = JCManager.get().currentCallItem

        val direction = myCallItem.direction

        LogUtil.d(TAG + "_JVIDEO", "updateUI: direction:" + direction)

        // 呼出时操作切换摄像头按钮，呼入时操作接听按钮
        val doubleInvisibleView = if (direction == 1) {
            showMySelf(myCallItem.isVideo)

            requireView().findViewById<TextView>(R.id.btn_accept)?.gone()

            requireView().findViewById<TextView>(R.id.btn_swCamera)?.gone()

            requireView().findViewById<TextView>(R.id.btn_swCamera)
        } else {
            requireView().findViewById<TextView>(R.id.btn_swCamera)?.gone()

            requireView().findViewById<TextView>(R.id.btn_accept)
        }

        val theCallItem = myCallItem.theCallItem

        if (theCallItem != null) {
            val state = theCallItem.state

            LogUtil.d(
                TAG + "_JVIDEO",
                "updateUI:" + state + "-" + StateName(state) + ", direction=$direction, isVideo=${myCallItem.isVideo}"
            )
            when (state) {
                // While ringing or connecting, only an incoming call (direction 0) shows an
                // enabled accept button; for any other direction the toggled button is disabled
                // and hidden.
                0, 1, 2 -> {
                    if (direction == 0) {
                        doubleInvisibleView?.isEnabled = true
                        doubleInvisibleView?.show()
                    } else {
                        doubleInvisibleView?.isEnabled = false
                        doubleInvisibleView?.gone()
                    }

                    requireView().findViewById<TextView>(R.id.btn_hangeup)?.show()
                    requireView().findViewById<LinearLayout>(R.id.ll_callStateTips)?.gone()
                    requireView().findViewById<TextView>(R.id.tv_chatSpendTime)?.gone()

                    // 呼叫中和邀请中，要显示通话状态
                    requireView().findViewById<TextView>(R.id.tv_connect_status)?.show()
                }
                3 -> {
                    // Video hides the header and status so the video fills the screen. Voice keeps
                    // the avatar header, sets the status to voice call, and lays the blurred cover
                    // behind it.
                    if (myCallItem.isVideo) {
                        requireView().findViewById<RelativeLayout>(R.id.rl_head)?.gone()

                        requireView().findViewById<LinearLayout>(R.id.ll_callStateTips)?.gone()

                        requireView().findViewById<TextView>(R.id.tv_connect_status)?.gone()
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.rl_head)?.show()

                        requireView().findViewById<LinearLayout>(R.id.ll_callStateTips)?.gone()

                        requireView().findViewById<TextView>(R.id.tv_connect_status)?.show()

                        requireView().findViewById<TextView>(R.id.tv_connect_status).text =
                            "语音通话中"

                        showBlurCover(true)
                    }

                    requireView().findViewById<TextView>(R.id.btn_hangeup)?.show()

                    requireView().findViewById<TextView>(R.id.btn_swCamera)?.show()

                    requireView().findViewById<TextView>(R.id.btn_accept)?.gone()
                    // 通话中，显示通话计时
                    requireView().findViewById<TextView>(R.id.tv_chatSpendTime)?.show()

                    requireView().findViewById<TextView>(R.id.btn_hangeup)?.isEnabled = true
                    requireView().findViewById<TextView>(R.id.btn_swCamera)?.isEnabled = true
                }

                // After the call ends, every control is hidden and disabled, and only the avatar
                // header stays.
                4 -> {
                    requireView().findViewById<TextView>(R.id.btn_swCamera)?.gone()

                    requireView().findViewById<TextView>(R.id.btn_hangeup)?.gone()

                    requireView().findViewById<TextView>(R.id.btn_accept)?.gone()

                    requireView().findViewById<TextView>(R.id.tv_chatSpendTime)?.gone()
                    requireView().findViewById<LinearLayout>(R.id.ll_callStateTips)?.gone()
                    requireView().findViewById<RelativeLayout>(R.id.rl_head)?.show()
                    requireView().findViewById<TextView>(R.id.tv_connect_status)?.gone()
                    requireView().findViewById<TextView>(R.id.btn_hangeup)?.setEnabled(false)
                    requireView().findViewById<TextView>(R.id.btn_swCamera)?.setEnabled(false)
                }

                // States 5, 6 and 7 show the header and hide the status, but leave the other
                // buttons as they were.
                5, 6, 7 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rl_head)?.show()
                    requireView().findViewById<TextView>(R.id.tv_connect_status)?.gone()
                    doubleInvisibleView?.isEnabled = false
                }
                8 -> {
                    requireView().findViewById<RelativeLayout>(R.id.rl_head)?.show()
                    requireView().findViewById<TextView>(R.id.tv_connect_status)?.show()
                    doubleInvisibleView?.isEnabled = false
                }
                else -> {
                    doubleInvisibleView?.isEnabled = false
                }
            }

            //当前通话不再是响铃状态，应该停止响铃
            if (state != 1
                && state != 2
                && state != 0
            ) {
                doStopRemindSound()
            }

            // Runs after the visibility changes above, so its isShown check sees the new state. In
            // a video call in state 3 the status is hidden, so its text is left unchanged.
            updateConnectStatus(JCManager.get().currentCallItem)
            LogUtil.i("_JVIDEO", "isVideo=${JCManager.get().currentCallItem.isVideo}")
            // Video calls sync the canvases with the item's stream flags; voice calls stop and
            // remove both canvases.
            if (JCManager.get().currentCallItem.isVideo) {
                dealCanvas(theCallItem)
            } else {
                removeCanvas();
            }
        }
    }

    override fun doStopRemindSound() {
        // Skipped when the fragment is detached or the activity is finishing.
        if (activity != null) {
            if (!activity!!.isFinishing) {
                (activity as VideoCallActivity).stopRemindSound()
            }
        }
    }

    override fun showInfos(info: String?) {
        LogUtil.d(TAG, "showInfos:" + info)
        // May be called from a non-UI thread, so the toast is posted to the main thread; it does
        // nothing when detached.
        activity?.runOnUiThread {
            ToastUtil.showLong(info)
        }
    }

    override fun getHostActivity(): Activity {
        // Throws if the fragment is not attached to an activity.
        return activity!!
    }

    override fun getPresenter(): BasePresenter {
        return presenter
    }

    /**
     * Any existing timer is cancelled first, so only one ticker runs. Ticks start at once and
     * repeat every 1000 ms on the Timer's own thread, and the text changes only while
     * presenter.callState is 3.
     */
    private fun startCallInfoTimer() {
        LogUtil.i(TAG + "_JVIDEO", "startCallInfoTimer")
        if (mCallInfoTimer != null) {
            stopCallInfoTimer()
        }
        mCallInfoTimer = Timer()

        mCallInfoTimer!!.schedule(object : TimerTask() {
            override fun run() {
                if (presenter.callState == 3) {
                    var restTime = System.currentTimeMillis() - call_start_time
                    // A negative difference, as when the clock moves backwards, is clamped to 0.
                    if (restTime < 0) {
                        restTime = 0
                    }

                    val timeStr: String = if (0L == call_start_time) {
                        "00:00"
                    } else {
                        // The elapsed milliseconds, for example 75000 about 75 seconds in, are
                        // formatted by TimestampUtils.getTimeStringMS.
                        TimestampUtils.getTimeStringMS(restTime)
                    }

                    // Text changes are posted to the UI thread. When the activity or the page's
                    // view is gone, the tick does nothing.
                    activity?.runOnUiThread {
                        if (getView()?.findViewById<TextView>(R.id.tv_chatSpendTime) != null && requireView().findViewById<TextView>(
                                R.id.tv_chatSpendTime
                            ).isShown
                        ) {
                            requireView().findViewById<TextView>(R.id.tv_chatSpendTime).text = timeStr
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    /**
     * Does nothing when no timer is running.
     */
    private fun stopCallInfoTimer() {
        LogUtil.i(TAG + "_JVIDEO", "stopCallInfoTimer")
        if (mCallInfoTimer != null) {
            mCallInfoTimer!!.cancel()
            mCallInfoTimer = null
        }
    }

    /**
     * Makes the canvases match the item's stream flags. The local view follows
     * uploadVideoStreamSelf in any state, while the remote view is only handled in state 3. The
     * layout is recomputed only when a canvas was added or removed.
     */
    private fun dealCanvas(item: JCCallItem) {
        var canvasChanged = false
        //如果我的摄像头本来算关闭，就开启，如果我的摄像头本来就开启，就保持
        if (localCanvas == null && item.uploadVideoStreamSelf) {
            localCanvas = JCManager.get().mediaDevice.startCameraVideo(0)
            if (localCanvas != null) {
                localCanvas!!.videoView.id =
                    X1UserManager.getInstance().loginUserId.toInt()
                rootView.addView(localCanvas!!.videoView, 0)
                canvasChanged = true
            }
        } else if (localCanvas != null && !item.uploadVideoStreamSelf) {//摄像头本来开启而不再上传视频流，就关闭
            JCManager.get().mediaDevice.stopVideo(localCanvas)
            rootView.removeView(localCanvas!!.videoView)
            localCanvas = null
            canvasChanged = true
        }
        if (item.state == 3) {
            //如果对方摄像头本来算关闭，就开启，如果对方摄像头本来就开启，就保持
            Logu.d("remoteCanvas=$remoteCanvas, uploadVideoStreamOther=${item.uploadVideoStreamOther}")
            if (remoteCanvas == null && item.uploadVideoStreamOther) {
                remoteCanvas = JCManager.get().mediaDevice.startVideo(item.renderId, 0)
                if (remoteCanvas != null) {
                    val userId = JCManager.get().currentCallItem.userId
                    // The peer's userId must be non-null and numeric, because it becomes the view
                    // id that refreshCanvasLocation compares.
                    remoteCanvas!!.videoView.id = userId!!.toInt()
                    rootView.addView(remoteCanvas!!.videoView, 0)
                    // A newly added remote view becomes the big one.
                    currentBigCanvas = remoteCanvas!!.videoView
                    canvasChanged = true
                }
            } else if (remoteCanvas != null && !item.uploadVideoStreamOther) {
                // When the peer stops sending video, only a "poor network" toast appears; the
                // remote canvas is kept.
                Toast.makeText(
                    AppContext.getContext(),
                    "网络差，请检查网络！",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        if (canvasChanged) {
            refreshCanvasLocation()
        }
    }

    /**
     * Toggles the bottom bar and the elapsed-time text together on each tap of the big canvas.
     */
    private fun triggerHangupButton() {
        LogUtil.d(TAG + "_JVIDEO", "大画布被点击了")
        if (requireView().findViewById<LinearLayout>(R.id.ll_bottom).isShown) {
            requireView().findViewById<LinearLayout>(R.id.ll_bottom).hide()
            requireView().findViewById<TextView>(R.id.tv_chatSpendTime).hide()
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_bottom).show()
            requireView().findViewById<TextView>(R.id.tv_chatSpendTime).show()
        }
    }

    /**
     * Rebinds both canvases after every layout. The big view gets a ten-tap statistics gesture and
     * a single tap that shows or hides the controls in state 3. Tapping the small view makes it
     * the big one. setOnClickListener replaces any earlier listener, so a view that changes role
     * loses its old behaviour.
     */
    private fun dealWithCanvasClick() {
        var bigCanvas: SurfaceView? = null
        var smallCanvas: SurfaceView? = null
        if (currentBigCanvas != null) {
            bigCanvas = currentBigCanvas
            if (currentBigCanvas == remoteCanvas?.videoView) {
                if (localCanvas != null) {
                    smallCanvas = localCanvas!!.videoView
                }
            } else {
                if (remoteCanvas != null) {
                    smallCanvas = remoteCanvas!!.videoView
                }
            }
        }
        LogUtil.d(TAG + "_JVIDEO", "dealWithCanvasClick bigCanvas=$bigCanvas, smallCanvas=$smallCanvas")
        bigCanvas?.setOnClickListener(object : ClickTimesListener(10) {
            override fun onClick10Times() {
                triggerStaticInfoView()
                LogUtil.d(TAG + "_JVIDEO", "大画布点击了10次,显示 info View")
            }

            override fun onClick(view: View?) {
                // super.onClick keeps the tap count for the ten-tap gesture.
                super.onClick(view)
                val state = JCManager.get().currentCallItem.state
                if (state == 3) {
                    triggerHangupButton()
                }
            }
        })

        smallCanvas?.setOnClickListener { v ->
            currentBigCanvas = v as SurfaceView
            refreshCanvasLocation()
            LogUtil.d(TAG + "_JVIDEO", "smallCanvas clicked,change $currentBigCanvas bigCanvas")
        }
    }

    /**
     * Each canvas is taken out of the layout and its video stopped, then the field is cleared; a
     * null canvas is skipped.
     */
    private fun removeCanvas() {
        if (localCanvas != null) {
            rootView.removeView(localCanvas!!.videoView)
            JCManager.get().mediaDevice.stopVideo(localCanvas)
            localCanvas = null
        }
        if (remoteCanvas != null) {
            rootView.removeView(remoteCanvas!!.videoView)
            JCManager.get().mediaDevice.stopVideo(remoteCanvas)
            remoteCanvas = null
        }
        LogUtil.d(TAG + "_JVIDEO", "removeCanvas")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Going back during the call hangs it up after the base handling.
        presenter.doHangUp()
    }

    fun showBlurCover(show: Boolean) {
        if (show) {
            // Returns early when the cover is already shown, so the blur is not rebuilt on every
            // update.
            if (requireView().findViewById<ImageView>(R.id.iv_whole_bg).isShown) {
                return
            }
            // Blurs the peer's avatar when a URL exists, and the bundled background drawable
            // otherwise.
            if (!StringUtils.isBlank(userHeadUrl)) {
                com.evrovan.upd.x1.imageprocess.ImageLoader.showBlur(
                    activity!!,
                    requireView().findViewById<ImageView>(R.id.iv_whole_bg),
                    userHeadUrl
                )
            } else {
                com.evrovan.upd.x1.imageprocess.ImageLoader.showBlur(
                    activity!!,
                    requireView().findViewById<ImageView>(R.id.iv_whole_bg),
                    R.drawable.onekeyhome_bg
                )
            }
            requireView().findViewById<ImageView>(R.id.iv_whole_bg).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_whole_bg).visibility = View.GONE
        }
    }

    override fun jump2HungupPage() {
        LogUtil.d(
            TAG + "_JVIDEO",
            "jump2HungupPage - activity!=null:" + (activity != null) + ",activity.isFinishing: " + activity?.isFinishing
        )
        // Does nothing when detached or finishing. Otherwise it hands the peer's name, profile and
        // stateInfo from the shared call item to the activity.
        if (activity != null && !activity!!.isFinishing) {
            val videoCallActivity = activity as VideoCallActivity
            LogUtil.d(
                TAG + "_JVIDEO",
                "do jump2HungupPage:" + JCManager.get().currentCallItem.stateInfo
            )
            videoCallActivity.jump2HungupPage(
                JCManager.get().currentCallItem.userName,
                JCManager.get().currentCallItem.userProfile,
                JCManager.get().currentCallItem.stateInfo
            )
        }
    }
}
