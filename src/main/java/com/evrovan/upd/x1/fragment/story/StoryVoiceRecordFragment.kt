/*
 * Runs one story voice-recording session: it walks the user through a list of training texts,
 * records each one after a short countdown, and shows the result that arrives later by local
 * broadcast. Setup happens in onActivityCreated: the texts are loaded from the arguments, the
 * recorder listeners and the broadcast receiver are registered, and the shared SingleTaskPublic
 * runner is started. Each recording cycle goes countdown, then record, then stop, then a
 * processing overlay. It ends in a success, sequence-fail or text-fail broadcast, and each outcome
 * re-enables different buttons. currentNum and currentTrain are shared by the click handler, the
 * timer and the receiver, and they always describe the text on screen.
 */
package com.evrovan.upd.x1.fragment.story

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.LocalBroadcastManager
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.adapter.ViewPagerAdapter
import com.evrovan.upd.x1.bean.TrainingItem
import com.evrovan.upd.x1.bean.TrainingTest
import com.evrovan.upd.x1.bean.TrainingText
import com.evrovan.upd.x1.bean.VoiceChangeBean
import com.evrovan.upd.x1.activity.SetRecordActivity
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.fragment.EasyPageManager
import com.evrovan.upd.x1.imageprocess.ImageLoader
import com.evrovan.upd.x1.jvideocall.gone
import com.evrovan.upd.x1.jvideocall.hide
import com.evrovan.upd.x1.jvideocall.show
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.utils.PcmAudioRecordManager
import com.evrovan.upd.x1.utils.SingleTaskPublic
import com.evrovan.upd.x1.utils.TracLog

/**
 * 故事录音
 */
class StoryVoiceRecordFragment : BasePageFragment(), View.OnClickListener {
    /**
     * Registered in registerReceiver; onDestroy checks isInitialized before unregistering it,
     * because initData may finish the page first.
     */
    lateinit var mReceiver: MyReceiver
    lateinit var voiceChangeBean: VoiceChangeBean

    private val TAG = StoryVoiceRecordFragment::class.java.simpleName
    var mAdapter: ViewPagerAdapter? = null
    /**
     * Shared recorder singleton; this fragment sets its RecordListener and sequence listener in
     * initData, so they replace any listeners set elsewhere.
     */
    private val audioRecordManager: PcmAudioRecordManager = PcmAudioRecordManager.getInstance()
    /**
     * Holds the training texts from index 1 onward; texts[0] is never copied, so a list with one
     * entry leaves this empty.
     */
    var trainingList: ArrayList<TrainingItem> = ArrayList()

    var trainingText: TrainingText? = null
    var currentTrain: TrainingItem? = null
    /**
     * One-based position shown to the user, so trainingList[currentNum - 1] is the text on screen
     * and trainingList[currentNum] is the next one.
     */
    var currentNum: Int = 0
    /**
     * True only between the end of the countdown and a stop, whether from the button or from
     * refreshFailView; the start button reads it to choose between stopping and starting a new
     * countdown.
     */
    var startRecord: Boolean = false

    private lateinit var mRootView: View
    /**
     * Assigned only when onStart receives index 1, so onStart with 1 must run before any other
     * index or onEnd touches it.
     */
    lateinit var task: SingleTaskPublic.StoryTextSequenceTask
    /**
     * Bridges recorder sequence events to SingleTaskPublic: the first sequence creates a new
     * StoryTextSequenceTask and queues it, and later sequences only move its tempIndex forward on
     * the same task.
     */
    private var trainingSequenceListener: TrainingTextSequenceListener? = object : TrainingTextSequenceListener {
        override fun onStart(vararg objects: Any) {
            // The second vararg element is the sequence index; an index of 1 starts a fresh task
            // with the current text and recorder, for example after a re-record.
            var `object` = objects[1] as Int
            if (`object` == 1) {
                task = SingleTaskPublic.StoryTextSequenceTask()
                task.endSequence = false
                task.audioRecordManager = audioRecordManager
                task.currentTrain = currentTrain
                task.trainingText = trainingText
                task.tempIndex = `object`
                SingleTaskPublic.getInstance().addTask(task)
            } else {
                task.tempIndex = `object`
            }
        }

        // Marks the queued task so it knows no more sequences will follow.
        override fun onEnd(vararg objects: Any) {
            task.endSequence = true
        }

        override fun onRuning(vararg objects: Any) {

        }
    }

    /**
     * Callback shape the recorder uses for sequence events; the payload is untyped varargs, and
     * onStart reads an Int at position 1.
     */
    interface TrainingTextSequenceListener {
        fun onStart(vararg objects: Any)
        fun onEnd(vararg objects: Any)
        fun onRuning(vararg objects: Any)
    }

    /**
     * 倒计时--录音
     */
    private val countDownTimer = object : CountDownTimer((1000 + 2000).toLong(), 1000) {
        // Counts down 3000 ms in 1000 ms ticks. For example, 2999 ms remaining gives 2, which is
        // shown as 3, so the label counts 3, 2, 1 before onFinish.
        override fun onTick(millisUntilFinished: Long) {
            (view!!.findViewById<TextView>(R.id.tv_record_error)).gone()
            val s = (millisUntilFinished / 1000).toInt()
            val textView = view!!.findViewById<TextView>(R.id.tv_voice_record_countdown)
            textView.text = (s + 1).toString()

        }

        // Recording begins only when the countdown finishes; onPause cancels the timer so a paused
        // page never starts the recorder.
        override fun onFinish() {
            audioRecordManager.voiceChangeStart()
            val relativeLayout = view!!.findViewById<RelativeLayout>(R.id.rl_voice_record_countdown)
            relativeLayout.gone()
            startRecord = true
            val imageView = view!!.findViewById<ImageView>(R.id.gif_record)
            imageView.show()

            val tv_record_error = view!!.findViewById<TextView>(R.id.tv_record_error)
            tv_record_error.gone()

            // Resets the text to black, undoing any red marking left by postSequenceFailDeal from
            // the previous attempt.
            val tv_voice_record_content = mRootView.findViewById<EditText>(R.id.tv_voice_record_content)
            tv_voice_record_content.setTextColor(Color.parseColor("#000000"))
            val uri = Uri.parse("res://drawable/2131232743")
            ImageLoader.showImage(activity,
                    view!!.findViewById<ImageView>(R.id.gif_record), uri)

            // Sends a tracking event for each recording attempt, keyed by training id and
            // one-based text number.
            val map = HashMap<String, String>()
            map.put("trainid", voiceChangeBean.training_texts?.training_id.toString())
            map.put("trainnum", currentNum.toString())
            TracLog.opClick("story", "storyrecordnum", map)
        }
    }

    /**
     * 标红得分低于阈值的字
     */
    fun postSequenceFailDeal(trainingFailTest: TrainingTest) {
        // Marks each scored word red when its score is below the threshold. For example, words A
        // at 80 and B at 40 with threshold 60 give "A<font color='#FF0000'>B</font>". Any
        // exception, such as a null score or threshold, is only logged.
        try {
            var tempStr = ""
            val tempList = trainingFailTest.desc
            if (tempList != null && tempList.size > 0) {
                for (result in tempList) {
                    if (result.score!! < trainingFailTest.threshold!!) {
                        tempStr += "<font color='#FF0000'>" + result.word + "</font>"
                    } else {
                        tempStr += result.word
                    }
                }
            } else {
                // With no per-word scores, the whole text turns red and its content is left
                // unchanged.
                mRootView.findViewById<EditText>(R.id.tv_voice_record_content)!!.setTextColor(Color.parseColor("#FF0000"))
            }
            // The text is replaced only when the HTML was built, so an empty score list keeps the
            // original wording.
            if (!TextUtils.isEmpty(tempStr)) {
                mRootView.findViewById<EditText>(R.id.tv_voice_record_content)!!.setText(Html.fromHtml(tempStr))
            }
            // An empty message keeps whatever error text the label already has.
            refreshFailView("")
        } catch (e: Exception) {
            LogUtil.e(TAG, e.message)
        }
    }

    /**
     * 刷新错误界面
     */
    private fun refreshFailView(testStr: String) {
        // Puts the screen into the failed state: the error label shows, playback of the failed
        // take is allowed, next stays disabled, the recorder stops and the start button turns into
        // a re-record button.
        LogUtil.e(TAG, testStr)
        try {
            val textView = mRootView.findViewById<TextView>(R.id.tv_record_error)
            textView.show()
            // The label text is only overwritten when a message was given; otherwise its existing
            // or layout text is shown.
            if (!TextUtils.isEmpty(testStr)) {
                val tv_record_error = mRootView.findViewById<TextView>(R.id.tv_record_error)
                tv_record_error.setText(testStr)
            }
            val voiceRecordPlay = mRootView.findViewById<TextView>(R.id.tv_voice_record_audition)
            voiceRecordPlay.isEnabled = true
            val voiceRecordNext = mRootView.findViewById<TextView>(R.id.tv_voice_record_next)
            voiceRecordNext.isEnabled = false
            val rl_voice_record_dealing = mRootView.findViewById<RelativeLayout>(R.id.rl_voice_record_dealing)
            rl_voice_record_dealing.gone()
            val gif_record = mRootView.findViewById<ImageView>(R.id.gif_record)
            gif_record.gone()

            // Stopping here also clears startRecord, so the next press of the start button begins
            // a new countdown instead of stopping.
            audioRecordManager.stopRecord()
            startRecord = false

            // 更新为录音
            val drawableRecord = mContext.resources.getDrawable(R.drawable.selector_btn_story_record)
            drawableRecord.setBounds(0, 0, drawableRecord.minimumWidth, drawableRecord.minimumHeight)
            mRootView.findViewById<TextView>(R.id.tv_voice_record_start).setCompoundDrawables(null, drawableRecord, null, null);
            val recordStart = mRootView.findViewById<TextView>(R.id.tv_voice_record_start)
            recordStart.setText("点击重录")
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtil.e(TAG, e.message)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The root view is kept because the receiver and the fail handlers look up views through
        // it rather than through view.
        mRootView = inflater.inflate(R.layout.story_voice_record_fragment, null)
        return mRootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // initData needs the inflated view and sets listeners before registerReceiver, so the
        // recorder is wired before any broadcast can arrive.
        super.onActivityCreated(savedInstanceState)
        initView()
        initData()
        registerReceiver()

        // Started even when initData has already finished the page for an unfinished training;
        // onDestroy stops it.
        SingleTaskPublic.getInstance().start()
    }

    fun initView() {
        caller.setTitleTv("声音录制")
        mAdapter = ViewPagerAdapter(context)
    }

    fun initData() {
        // Each callback returns if the fragment is detached and posts its UI changes through
        // runOnUiThread.
        audioRecordManager.setRecordListener(object : PcmAudioRecordManager.RecordListener {
            override fun onStart() {
                // Recording has started: next and audition are disabled until a result broadcast
                // comes in, and the button switches to the recording icon with a stop label.
                if (!isAdded) return
                activity!!.runOnUiThread {
                    val voiceRecordPlay = view!!.findViewById<TextView>(R.id.tv_voice_record_next)
                    voiceRecordPlay.isEnabled = false
                    val voiceRecordPlay2 = view!!.findViewById<TextView>(R.id.tv_voice_record_audition)
                    voiceRecordPlay2.isEnabled = false
                    val drawable = mContext.resources.getDrawable(R.drawable.selector_btn_story_recording)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    view!!.findViewById<TextView>(R.id.tv_voice_record_start).setCompoundDrawables(null, drawable, null, null);
                    val recordStart = view!!.findViewById<TextView>(R.id.tv_voice_record_start)
                    recordStart.setText("结束录音")
                }
            }

            override fun onProgress(progress: Long) {
                if (!isAdded) return
                activity!!.runOnUiThread {
                }

            }

            override fun onStop() {
                if (!isAdded) return
                activity!!.runOnUiThread(Runnable {
                    resources.getDrawable(R.drawable.bg_progress_complete)
                    return@Runnable
                })

            }

            // A recorder error resets the button to its first-record state and offers the
            // recording guide; the audition button is left as it was.
            override fun onError(info: PcmAudioRecordManager.ErrorInfoEnum) {
                if (!isAdded) return
                activity!!.runOnUiThread {
                    val voiceRecordPlay = view!!.findViewById<TextView>(R.id.tv_voice_record_next)
                    voiceRecordPlay.isEnabled = false
                    val drawable = mContext.resources.getDrawable(R.drawable.selector_btn_story_record)
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    view!!.findViewById<TextView>(R.id.tv_voice_record_start).setCompoundDrawables(null, drawable, null, null);
                    val btnShowRecord = view!!.findViewById<TextView>(R.id.tv_voice_record_start)
                    btnShowRecord.setText("点击录音")
                    showRecordErrorDialog()
                }
            }

        })
        // Passes the listener that queues StoryTextSequenceTask work for recorded sequences.
        audioRecordManager.setTrainingTextSequenceListener(trainingSequenceListener)

        val bundle = arguments
        if (bundle != null) {
            voiceChangeBean = bundle.getSerializable("VoiceChangeBean") as VoiceChangeBean
        }

        // voiceChangeBean is lateinit, so it must come from the "VoiceChangeBean" argument before
        // this line.
        trainingText = voiceChangeBean!!.training_texts
        val tlist = trainingText?.texts
        if (tlist != null && tlist.size > 0) {
            for (i in 1..tlist.size - 1) {
                trainingList.add(tlist[i])
            }
        }
        // Picks the starting text. With next_text_id 0 it starts at trainingList[0] as number 1.
        // With next_text_id 3 it starts at trainingList[3] as number 4.
        if (trainingList.size > 0) {
            if (trainingText?.next_text_id == 0) {
                currentTrain = trainingList[0]
                currentNum = 1
            } else {
                currentNum = trainingText?.next_text_id!! + 1
                currentTrain = trainingList[trainingText?.next_text_id!!]
            }
        }

        // When next_text_id is 0 and unfinished is 1, the page hands over to voicechangeeditname
        // with the same bean and closes before any countdown starts.
        if (trainingText?.next_text_id == 0 && trainingText?.unfinished == 1) {
            val bundle = Bundle()
            bundle.putSerializable("VoiceChangeBean", voiceChangeBean)
            EasyPageManager.voicechangeeditname.showMyPage(activity, bundle)
            caller.finish()
            return
        }
        //倒计时
        countDownTimer.start()
        // The first countdown starts here without calling refreshView, because the countdown
        // overlay is assumed visible from the layout.
        val tv_voice_record_content = view!!.findViewById<EditText>(R.id.tv_voice_record_content)
        tv_voice_record_content.setText(currentTrain?.content)
        val startXY = view!!.findViewById<TextView>(R.id.tv_voice_record_num_start)
        startXY.setText(currentNum.toString() + "")
        val endXY = view!!.findViewById<TextView>(R.id.tv_voice_record_num_end)
        endXY.setText("/" + trainingText?.text_num + "")

    }

    /**
     * 注册广播
     */
    fun registerReceiver() {
        // Listens through LocalBroadcastManager, so only broadcasts sent inside this app process
        // reach the receiver.
        mReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.evrovan.x1.tcp.action.story_magic")
        intentFilter.addAction("com.evrovan.x1.tcp.action.story_magic.sequence.fail")
        intentFilter.addAction("com.evrovan.x1.tcp.action.story_magic.text.fail")
        val localBroadcastManager = LocalBroadcastManager.getInstance(activity!!)
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    inner class MyReceiver : BroadcastReceiver() {
        /**
         * Handles the three upload outcomes for the current text: success, failure of the recorded
         * sequence, and failure reported with per-word scores.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.getAction()
            LogUtil.e(TAG, "action=====" + action)
            // On success, next and audition are enabled and a banner reads, for example, "成功录制2段啦"
            // for currentNum 2.
            if (action == "com.evrovan.x1.tcp.action.story_magic") {
                try {
                    //成功回来的状态
                    val voiceRecordDealing = mRootView.findViewById<RelativeLayout>(R.id.rl_voice_record_dealing)
                    voiceRecordDealing.gone()
                    val voiceRecordPlay = mRootView.findViewById<TextView>(R.id.tv_voice_record_audition)
                    voiceRecordPlay.isEnabled = true
                    val voiceRecordNext = mRootView.findViewById<TextView>(R.id.tv_voice_record_next)
                    voiceRecordNext.isEnabled = true
                    val rlSuccess = mRootView.findViewById<RelativeLayout>(R.id.rl_voice_record_success)
                    rlSuccess.show()
                    val tvSuccess = mRootView.findViewById<TextView>(R.id.tv_voice_record_success)
                    tvSuccess.setText("成功录制" + currentNum + "段啦")
                    // After 2000 ms the banner hides; if currentNum equals text_num the last text
                    // is done and the page moves to voicechangeeditname.
                    mRootView.findViewById<TextView>(R.id.tv_voice_record_success).postDelayed({
                        val rlSuccess = mRootView.findViewById<RelativeLayout>(R.id.rl_voice_record_success)
                        rlSuccess.gone()
                        if (currentNum == trainingText?.text_num) {
                            val bundle = Bundle()
                            bundle.putSerializable("VoiceChangeBean", voiceChangeBean)

                            EasyPageManager.voicechangeeditname.showMyPage(activity, bundle)

                            caller.finish()
                        }
                    }, 2000)
                } catch (e: Exception) {
                    LogUtil.e(TAG, "onRecive[]--ACTION_SEND_MAGIC_RECORD==" + e.message)
                }

                // The success tracking event is sent even when the UI update above threw.
                LogUtil.e("上传成功")
                val map = HashMap<String, String>()
                map.put("trainid", voiceChangeBean!!.training_texts?.training_id.toString())
                map.put("trainnum", currentNum.toString())
                TracLog.opClick("story", "storyrecordsuccessnum", map)
            } else if (action == "com.evrovan.x1.tcp.action.story_magic.sequence.fail") {//录音失败
                // The "message" extra becomes the error text; when it is absent or empty,
                // refreshFailView keeps the label's existing text.
                var testStr = ""
                if (!TextUtils.isEmpty(intent.getStringExtra("message"))) {
                    testStr = intent.getStringExtra("message")!!
                }
                refreshFailView(testStr)

            } else if (action == "com.evrovan.x1.tcp.action.story_magic.text.fail") {//是发送的最后一个包的时候才返回数据
                LogUtil.e(TAG, "分片上传最后一片后，返回错误")
                // Per-word scores come only with the last uploaded chunk, as a serialized
                // TrainingTest.
                var trainingFailTest = intent.getSerializableExtra("TrainingTest") as TrainingTest
                postSequenceFailDeal(trainingFailTest)
            }
        }

    }


    /**
     * 刷新界面
     */
    private fun refreshView() {
        //倒计时
        countDownTimer.start()
        // Shared by re-record and next: it restarts the countdown, shows its overlay again, and
        // reloads the text and the counter, such as "4" and "/10".
        val recordCountDown = view!!.findViewById<RelativeLayout>(R.id.rl_voice_record_countdown)
        recordCountDown.show()
        val tvVoiceRecordContent = view!!.findViewById<EditText>(R.id.tv_voice_record_content)
        tvVoiceRecordContent.setText(currentTrain?.content)
        val startXY = view!!.findViewById<TextView>(R.id.tv_voice_record_num_start)
        startXY.setText(currentNum.toString() + "")
        val endXY = view!!.findViewById<TextView>(R.id.tv_voice_record_num_end)
        endXY.setText("/" + trainingText?.text_num)
    }


    @SuppressLint("NewApi")
    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            R.id.activity_base_title_left_iv -> {
                if (audioRecordManager.isPlaying) {
                    audioRecordManager.stopPlay()
                }
                caller.finish()
            }
            R.id.tv_voice_record_start -> {
                // While recording, a press stops it and shows the processing overlay until a
                // broadcast decides success or failure.
                if (startRecord) {//正在录音
                    startRecord = false
                    audioRecordManager.stopRecord()
                    val imageView = view!!.findViewById<ImageView>(R.id.gif_record)
                    imageView.hide()

                    // 更新为录音
                    val drawableRecord = mContext.resources.getDrawable(R.drawable.selector_btn_story_record)
                    drawableRecord.setBounds(0, 0, drawableRecord.minimumWidth, drawableRecord.minimumHeight)
                    view!!.findViewById<TextView>(R.id.tv_voice_record_start).setCompoundDrawables(null, drawableRecord, null, null);
                    val recordStart = view!!.findViewById<TextView>(R.id.tv_voice_record_start)
                    recordStart.setText("点击重录")
                    val voiceRecordDealing = view!!.findViewById<RelativeLayout>(R.id.rl_voice_record_dealing)
                    voiceRecordDealing.show()

                } else {
                    // When not recording, a press always starts a new countdown for the same text,
                    // which makes it a re-record.
                    refreshView()
                }
            }
            R.id.tv_voice_record_audition -> {
                // Toggles playback of the recorded PCM.
                if (audioRecordManager.isPlaying) {
                    audioRecordManager.stopPlay()
                } else {
                    audioRecordManager.startPlayPcm()
                }
            }
            R.id.tv_voice_record_next -> {
                if (audioRecordManager.isPlaying) {
                    audioRecordManager.stopPlay()
                }
                // Advances by reading trainingList[currentNum] before incrementing. For example,
                // from number 2 it loads trainingList[2] and shows 3. Next is only enabled after a
                // success broadcast.
                currentTrain = trainingList[currentNum]
                currentNum++
                refreshView()
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the shared task runner started in onActivityCreated.
        SingleTaskPublic.getInstance().stop() // 用于退出时
        if (::mReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(mReceiver)
        }
    }

    override fun onPause() {
        super.onPause()
        // Leaving the page stops the recorder and cancels a running countdown.
        audioRecordManager.stopRecord()
        countDownTimer.cancel()
    }


    /**
     * 发送录制失败时弹出提示框
     */
    @SuppressLint("InflateParams")
    fun showRecordErrorDialog() {
        // Returns without showing anything when the hosting page is already finishing.
        val dialog = AlertDialog.Builder(context).create()
        if (caller.isFinishing || dialog == null) {
            return
        }
        // The custom layout is set on the window after show, so it replaces the dialog's default
        // content.
        dialog.show()
        val window = dialog.window
        val inflate = LayoutInflater.from(context).inflate(R.layout.handledialog, null)

        (inflate.findViewById<View>(R.id.content) as TextView).setText(R.string.recordguidetitle)
        window!!.setContentView(inflate)

        (inflate.findViewById(R.id.btn_ok) as TextView).text = "查看引导"
        // Opens SetRecordActivity with request code 1 and closes the dialog.
        inflate.findViewById<View>(R.id.btn_ok).setOnClickListener {
            val recordDropIntent1 = Intent()
            recordDropIntent1.setClass(context, SetRecordActivity::class.java)
            startActivityForResult(recordDropIntent1, 1)
            dialog.cancel()
        }//跳转到-录制引导
        (inflate.findViewById(R.id.btn_cancel) as TextView).text = "忽略"
        // The ignore button only closes the dialog and leaves the recorder state as onError set
        // it.
        inflate.findViewById<View>(R.id.btn_cancel).setOnClickListener { dialog.cancel() }
    }


}
