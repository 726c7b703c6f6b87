/*
 * Shows one story track with playback controls and lets the user swap its narration for a recorded
 * "magic" voice, while the actual playback runs in a bound MusicService. Startup runs initData,
 * setupView and registerReceiver in that order: arguments give the track list, index, position and
 * album, or a single track is fetched by id. Buttons and voice icons call into the service binder
 * or MusicUtils. The service reports back through local broadcasts that ProgressReceiver turns
 * into icon, loading and seek-bar updates. musicList, currentMusic, currentPosition, trackBean and
 * choiceVoiceItem are shared by all these paths, and a chosen voice works by overwriting the
 * current track's play URL, with currentMusicOriUrl keeping the original.
 */
package com.evrovan.upd.x1.fragment.story

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import com.nostra13.universalimageloader.core.ImageLoader
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.BaseActivity
import com.evrovan.upd.x1.activity.StoryDetailActivity
import com.evrovan.upd.x1.base.utils.DensityUtil
import com.evrovan.upd.x1.bean.AlbumBean
import com.evrovan.upd.x1.bean.TrackBean
import com.evrovan.upd.x1.bean.VoicesItem
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.StoryHttpManager
import com.evrovan.upd.x1.dialog.StorySendDialog
import com.evrovan.upd.x1.download.DownloadListener
import com.evrovan.upd.x1.download.DownloadManager
import com.evrovan.upd.x1.download.DownloadTask
import com.evrovan.upd.x1.download.DownloadTempFileThread
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.media.MediaPlayerFactory
import com.evrovan.upd.x1.music.MusicService
import com.evrovan.upd.x1.music.MusicUtils
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.FormatHelperUtil
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.utils.NetUtils
import com.evrovan.upd.x1.utils.TracLog

import java.util.ArrayList
import java.util.HashMap

class StoryDetailFragment : BasePageFragment(), View.OnClickListener {

    private val TAG = StoryDetailActivity::class.java.simpleName

    /**
     * 1 means playback is started as soon as the service connects (see onServiceConnected);
     * initData reads it from the "Play" argument with -1 as the default, and getStoryInfo forces
     * it to 1.
     */
    private var play: Int = 0
    /**
     * Used only when no AlbumBean argument was given, as the id passed to getStoryInfo; defaults
     * to -1.
     */
    private var trackId: Int = 0
    //选择的语音实体
    var choiceVoiceItem: VoicesItem? = null

    /**
     * Filled from StoryTabFragment.getFinishList() in initData. setupView builds one voice icon
     * per entry, and downloadListener writes downloaded paths back into matching entries.
     */
    lateinit var voiceList: ArrayList<VoicesItem>

    /**
     * Index currentMusic into this list selects trackBean. MusicUtils and the binder receive the
     * same list, and magic playback writes a voice URL into the selected entry's play_url_64.
     */
    lateinit var musicList: MutableList<TrackBean>

    lateinit var trackBean: TrackBean

    lateinit var albumBean: AlbumBean

    val MUSIC_LENGTH = "com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH"
    /**
     * CURRENT_MUSIC and CURRENT_POSITION are the argument keys initData reads for the starting
     * track index and playback position.
     */
    val CURRENT_POSITION = "com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION"
    val CURRENT_MUSIC = "com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC"

    //专辑音乐的长度和当前播放的位置
    private var currentMax: Int = 0
    /**
     * Position in milliseconds, as reported by UPDATE_PROGRESS. It is divided by 1000 for the seek
     * bar and passed to MusicUtils as the resume point.
     */
    private var currentPosition: Int = 0
    /**
     * Index into musicList. Next/previous, UPDATE_CURRENT_MUSIC broadcasts and playNext change it,
     * and every musicList access checks it against size first.
     */
    private var currentMusic: Int = 0

    /**
     * Local mirror of whether the play button should mean "pause". onClick flips it before calling
     * play(), and the receiver sets it from play, pause and progress broadcasts.
     */
    private var isPlaying: Boolean = false

    private lateinit var progressReceiver: ProgressReceiver

    private var sentBitmap: Bitmap? = null

    lateinit var imageLoader: ImageLoader

    /**
     * Voice icon views keyed by voice id, plus the default-voice header under -1L.
     * refreshMagicIcon uses it to restyle the selected entry. Rebuilding the header overwrites
     * entries with the same keys.
     */
    var magicViews = HashMap<Long, View>()

    /**
     * Null until onServiceConnected runs and again after onDestroy unbinds. Most calls go through
     * ?. so they do nothing before the connection exists.
     */
    private var musicBinder: MusicService.MusicBinder? = null

    /**
     * Result of bindService, checked in onDestroy so unbindService is only called for a binding
     * that was made.
     */
    private var serviceBound = false

    /**
     * Created lazily on the first voice download in playMagic and reused for later ones; stopped
     * in onDestroy.
     */
    var tempFileThread: DownloadTempFileThread? = null

    //备份原生播放的url
    private var currentMusicOriUrl = ""

    /**
     * Binding is asynchronous, so button state that depends on the binder (play icon, mode icon,
     * next/previous) is only refreshed here, once the binder exists.
     */
    private val serviceConnection = object : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            musicBinder = service as MusicService.MusicBinder
            // Autostart happens only when play is 1, either from the "Play" argument or after
            // getStoryInfo has loaded the track.
            if (play == 1) {
                setPlay()
            }
            setNextOrPreviousBtn()
            setPlayBtn()
            setMode()
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }
    }

    /**
     * Assigned in initData from MediaPlayerFactory only when arguments exist. The prepared
     * listener starts it, and onPause stops it.
     */
    lateinit var mMediaPlayer: MediaPlayer

    private val preparedListener = object : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer) {
            mMediaPlayer.start()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so root layout params from the XML are not applied.
        return inflater.inflate(R.layout.activity_story_detail, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData must run first because setupView reads albumBean, voiceList and musicList that
        // it fills. The receiver is registered last, once the views it updates exist.
        initData()
        setupView()
        registerReceiver()
    }

    /**
     * 设置播放按钮状态
     */
    private fun setPlayBtn() {
        // Called only after the binder is connected. It also registers autoChangeListener with the
        // binder, so that binder callbacks can drive the loading UI.
        if (musicBinder != null) {
            musicBinder?.setListener(autoChangeListener)
            // The stop icon is shown only when the service is playing and its current music id
            // equals the track at currentMusic. If the service is playing some other track, the
            // icon and isPlaying are left unchanged.
            if (musicBinder?.isPlaying()!! && musicList.size > currentMusic) {
                val id = musicList[currentMusic].getId()
                if (musicBinder != null && id == musicBinder!!.getCurrentMusicId()) {
                    isPlaying = true
                    view!!.findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.btn_ic_stop2)
                }
            } else {
                isPlaying = false

                view!!.findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.btn_ic_play2)
            }
        }
    }

    interface MagicAutoChangeListener {
        fun next(vararg objects: Any)

        fun stop(vararg objects: Any)
    }

    /**
     * When the binder calls next(...), the UI enters the same loading state as a manual skip:
     * spinner shown, play button disabled and seek bar at 0. The next UPDATE_PROGRESS or
     * UPDATE_CURRENT_MUSIC broadcast clears it.
     */
    private val autoChangeListener = object : StoryDetailActivity.MagicAutoChangeListener {
        override fun next(vararg objects: Any) {
            if (view!!.findViewById<ProgressBar>(R.id.view_loading) != null && view!!.findViewById<ImageView>(R.id.iv_start) != null && view!!.findViewById<SeekBar>(R.id.sb_progress) != null) {
                view!!.findViewById<ProgressBar>(R.id.view_loading).setVisibility(View.VISIBLE)
                view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(false)
                view!!.findViewById<SeekBar>(R.id.sb_progress).setProgress(0)
            }
        }

        override fun stop(vararg objects: Any) {

        }
    }


    /**
     * Mode 0 shows the single-repeat icon and mode 1 the sequence icon. Each refresh also logs a
     * click event, so this logs on connect as well as on user changes. Other mode values leave the
     * icon unchanged.
     */
    private fun setMode() {
        if (musicBinder != null) {
            if (musicBinder!!.getCurrentMode() == 0) {
                view!!.findViewById<ImageView>(R.id.iv_mode).setImageResource(R.drawable.btn_single_repeat)
                TracLog.opClick("story", "storyplaysingle")
            } else if (musicBinder!!.getCurrentMode() == 1) {
                view!!.findViewById<ImageView>(R.id.iv_mode).setImageResource(R.drawable.btn_sequence_play)
                TracLog.opClick("story", "storyplaylist")
            }
        }
    }


    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.activity_base_title_left_iv -> caller.finish()
            R.id.iv_start -> {
                // The flag is flipped first, so play() sees the new intent: true starts or
                // resumes, false pauses or stops.
                isPlaying = !isPlaying
                play(currentMusic)
            }
            R.id.iv_download -> {
                // An existing download task for this track id, in any state, counts as already
                // downloaded. The task is queued only when NetUtils reports a network, and nothing
                // is shown when there is none.
                val downloadTask = DownloadManager.getInstance().getDownloadTask(trackBean.getId())
                if (downloadTask != null) {
                    Toast.makeText(mContext, R.string.toast_downloaded, Toast.LENGTH_SHORT).show()
                    return
                }
                if (NetUtils.hasNet()) {
                    Toast.makeText(mContext, R.string.toast_downtask_add, Toast.LENGTH_SHORT).show()
                    DownloadManager.getInstance().downloadOne(albumBean, trackBean)
                }
            }
            R.id.iv_next -> playNext()
            R.id.iv_mode -> {
                // The binder's mode is changed first and then read back, so the icon and toast
                // reflect the mode the service actually switched to.
                musicBinder?.changeMode()
                setMode()
                if (musicBinder != null && musicBinder!!.getCurrentMode() == 0) {
                    Toast.makeText(mContext, R.string.repeat_play, Toast.LENGTH_SHORT).show()
                } else if (musicBinder != null && musicBinder!!.getCurrentMode() == 1) {
                    Toast.makeText(mContext, R.string.sequence_play, Toast.LENGTH_SHORT).show()
                }
            }
            R.id.iv_previous -> playPrevious()
            R.id.iv_sendtotimo -> StorySendDialog.sendToTimoDialog(mContext, trackBean)
        }
    }

    /**
     * Only the UI is put into loading state here. The index is not changed locally; the service's
     * UPDATE_CURRENT_MUSIC broadcast later supplies the new currentMusic.
     */
    private fun playPrevious() {
        view!!.findViewById<ProgressBar>(R.id.view_loading).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(false)
        view!!.findViewById<SeekBar>(R.id.sb_progress).setProgress(0)
        musicBinder?.stopPlay()
        musicBinder?.toPrevious()
    }

    /**
     * With a magic voice chosen, the index is advanced here and a voice URL is fetched for the new
     * track, because the service's own next would play the original audio. At the last index
     * nothing advances. Without a voice, the service's toNext handles it.
     */
    private fun playNext() {
        view!!.findViewById<ProgressBar>(R.id.view_loading).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(false)
        view!!.findViewById<SeekBar>(R.id.sb_progress).setProgress(0)
        musicBinder?.stopPlay()
        if (choiceVoiceItem != null) {
            if (currentMusic + 1 < musicList.size) {
                currentMusic++
                trackBean = musicList[currentMusic]
                getVoiceUrl(choiceVoiceItem?.voice_id!!, choiceVoiceItem!!)
                refreshView()
            }
        } else {
            musicBinder?.toNext()
        }
    }

    /**
     * position is the index passed to MusicUtils, and currentPosition is the resume point in
     * milliseconds. The prop map tags analytics events with the track id, and today's-story events
     * are logged only when the album_type is 1.
     */
    private fun play(position: Int) {
        val prop = HashMap<String, String>()
        prop.put("trackid", trackBean.id.toString() + "")

        if (isPlaying) {
            if (BaseActivity.lv.getTodayStory() != null && BaseActivity.lv.getTodayStory()?.id == trackBean.id) {
                if (albumBean.album_type == 1) {
                    TracLog.opClick("story", "todaystoryplay", prop)
                }
            }
            //开始播放
            view!!.findViewById<ProgressBar>(R.id.view_loading).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(false)
            // If the service already holds this track, autoStart resumes it where it paused.
            // Otherwise playMusic starts the list at position from currentPosition.
            if (trackBean.getId() == musicBinder?.getCurrentMusicId()) {
                musicBinder?.autoStart()
            } else {
                MusicUtils.playMusic(mContext, position, currentPosition, musicBinder, musicList, albumBean, false)
            }
            view!!.findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.btn_ic_stop2)
        } else {
            if (BaseActivity.lv.getTodayStory() != null && BaseActivity.lv.getTodayStory()?.id == trackBean.id) {
                if (albumBean.album_type == 1) {
                    TracLog.opClick("story", "todaystorypause", prop)
                }
            }
            // A playing track is paused so it can resume later, and anything else is stopped.
            if (musicBinder?.isPlaying()!!) {
                musicBinder?.pausePlay()
            } else {
                musicBinder?.stopPlay()
            }
            view!!.findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.btn_ic_play2)
        }
    }

    /**
     * 初始化从上个activity传递过来的值
     */
    private fun initData() {
        // Each argument is optional. A missing TrackList or AlbumBean leaves the lateinit unset,
        // which the isInitialized checks below rely on. Example: TrackList of 5 with CURRENT_MUSIC
        // 2 selects the third track as trackBean.
        if (arguments != null) {
            mMediaPlayer = MediaPlayerFactory.getInstance()
            mMediaPlayer.setOnPreparedListener(preparedListener)
            play = arguments?.getInt("Play", -1)!!
            trackId = arguments?.getInt("trackId", -1)!!
            if (arguments?.getSerializable("TrackList") != null) {
                musicList = arguments?.getSerializable("TrackList") as MutableList<TrackBean>
            }
            if (arguments?.getSerializable("VoiceItem") != null) {
                choiceVoiceItem = arguments?.getSerializable("VoiceItem") as VoicesItem
            }
            if (arguments?.getSerializable("AlbumBean") != null) {
                albumBean = arguments?.getSerializable("AlbumBean") as AlbumBean
            }
            currentMusic = arguments?.getInt(CURRENT_MUSIC, 0)!!
            currentPosition = arguments?.getInt(CURRENT_POSITION, 0)!!

            if (this::musicList.isInitialized && musicList.size > currentMusic) {
                trackBean = musicList[currentMusic]

                // The original 64 play URL is saved before any voice can overwrite it, so the
                // default-voice header can restore it.
                setOriUrl(trackBean.getPlay_url_64())
            }
        }
        imageLoader = ImageLoader.getInstance()

        voiceList = StoryTabFragment.getFinishList()

        // Without an album from the arguments, the buttons are disabled and the track is fetched
        // by trackId. The service is bound from the success callback instead of here.
        if (!this::albumBean.isInitialized) {
            disableEverything()
            getStoryInfo()
        } else {
            connectToMusicService()
        }
    }

    /**
     * 连接MusicService，
     * 通过serviceConnection来监听当前播放情况和各个按钮的状态
     */
    private fun connectToMusicService() {
        val musicService = Intent(mContext, MusicService::class.java)
        // BIND_AUTO_CREATE creates the service if it is not running. The result is remembered so
        // onDestroy unbinds only a successful binding.
        serviceBound = mContext.bindService(musicService, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * 视图初始化完成后，让progressReceiver监听播放进度
     */
    private fun registerReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent in this process through
        // the same manager arrive. It is unregistered in onDestroy.
        progressReceiver = ProgressReceiver()
        val progressFilter = IntentFilter()
        progressFilter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS")
        progressFilter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION")
        progressFilter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC")
        progressFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC")
        progressFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC")
        progressFilter.addAction("com.evrovan.upd.x1.music.pause.broadcast")
        progressFilter.addAction("com.evrovan.upd.x1.music.play.broadcast")
        progressFilter.addAction("com.evrovan.upd.x1.music.STOP_LAST_MUSIC")

        val broadCastManager = LocalBroadcastManager.getInstance(mContext)
        broadCastManager.registerReceiver(progressReceiver, progressFilter)
    }


    // 广播接收者接收当前播放状态数据
    inner class ProgressReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Each branch below updates only views and local fields. The service state is treated
            // as the source of truth, except in the STOP_LAST_MUSIC branch.
            LogUtil.e(TAG, "[onReceive] action******" + action!!)
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS" == action) {

                // Position is in milliseconds. A missing extra falls back to the current value,
                // and zero or negative values are ignored, so the loading spinner stays until real
                // progress arrives. Example: 65000 gives elapsed 65000 ms and seek progress 65.
                val position = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", currentPosition)
                //获取时间等操作进行一系列改变
                if (position > 0) {
                    if (musicBinder == null || trackBean == null) {
                        return
                    }
                    if (musicBinder?.isPlaying()!!) {
                        // The stop icon appears only if the service is playing this screen's
                        // track, so progress from another track does not flip it.
                        if (trackBean.getId() == musicBinder?.getCurrentMusicId()) {
                            view!!.findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.btn_ic_stop2)
                        }
                    }
                    view!!.findViewById<ProgressBar>(R.id.view_loading).visibility = View.GONE
                    view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(true)
                    currentPosition = position
                    view!!.findViewById<TextView>(R.id.tvTimeElapsed).text = FormatHelperUtil.formatDuration(currentPosition)
                    isPlaying = true
                    view!!.findViewById<SeekBar>(R.id.sb_progress).progress = currentPosition / 1000
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC" == action) {
                // The service is the source of the index after next/previous. The view is
                // refreshed only when the track at the new index differs from trackBean, and the
                // index is checked against the list size first.
                currentMusic = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0)
                view!!.findViewById<ProgressBar>(R.id.view_loading).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(true)
                view!!.findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.btn_ic_stop2)
                view!!.findViewById<ImageView>(R.id.iv_next).setClickable(true)
                view!!.findViewById<ImageView>(R.id.iv_previous).setClickable(true)
                if (musicList != null && musicList.size > currentMusic && musicList[currentMusic].getId() != trackBean.getId()) {
                    refreshView()
                    setNextOrPreviousBtn()
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION" == action) {
                // Duration in milliseconds. The seek bar works in seconds, so 245000 ms gives max
                // 245.
                currentMax = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_DURATION", 0)
                view!!.findViewById<TextView>(R.id.tvDuration).text = FormatHelperUtil.formatDuration(currentMax)
                isPlaying = true
                view!!.findViewById<SeekBar>(R.id.sb_progress).max = currentMax / 1000
                view!!.findViewById<ImageView>(R.id.iv_next).setClickable(true)
                view!!.findViewById<ImageView>(R.id.iv_previous).setClickable(true)
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC" == action) {
                view!!.findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.btn_ic_play2)
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC" == action) {
                view!!.findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.btn_ic_stop2)
            } else if ("com.evrovan.upd.x1.music.pause.broadcast" == action) {
                LogUtil.e(TAG, "PAUSE_BROADCAST_NAME")
                view!!.findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.btn_ic_play2)
                isPlaying = false
            } else if ("com.evrovan.upd.x1.music.play.broadcast" == action) {
                view!!.findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.btn_ic_stop2)
                isPlaying = true
            } else if ("com.evrovan.upd.x1.music.STOP_LAST_MUSIC" == action) {
                // Only reacts when the last track in the list has finished. Playback is paused and
                // position, elapsed time and seek bar are reset to 0, so the play button restarts
                // from the beginning.
                if (currentMusic == musicList.size - 1) {
                    view!!.findViewById<ImageView>(R.id.iv_start).setImageResource(R.drawable.btn_ic_play2)
                    musicBinder?.pausePlay()
                    currentPosition = 0
                    isPlaying = false
                    view!!.findViewById<TextView>(R.id.tvTimeElapsed).text = FormatHelperUtil.formatDuration(currentPosition)
                    view!!.findViewById<SeekBar>(R.id.sb_progress).progress = currentPosition / 1000
                    setNextOrPreviousBtn()
                }

            }
        }
    }

    /**
     * 设置上下曲按钮的图标和可用状态
     */
    fun setNextOrPreviousBtn() {
        // Only sequence mode (1) disables the buttons at the list ends. Example: with 3 tracks,
        // index 2 disables next and index 0 disables previous, and a one-track list disables both.
        // In other modes, or before the binder connects, both stay enabled.
        if (currentMusic + 1 == musicList.size && musicBinder != null && musicBinder?.getCurrentMode() == 1) {
            view!!.findViewById<ImageView>(R.id.iv_next).setImageResource(R.drawable.btn_down_dis)
            view!!.findViewById<ImageView>(R.id.iv_next).setEnabled(false)
        } else {
            view!!.findViewById<ImageView>(R.id.iv_next).setImageResource(R.drawable.btn_next_song)
            view!!.findViewById<ImageView>(R.id.iv_next).setEnabled(true)
        }
        if (currentMusic == 0 && musicBinder != null && musicBinder?.getCurrentMode() == 1) {
            view!!.findViewById<ImageView>(R.id.iv_previous).setImageResource(R.drawable.btn_up_dis)
            view!!.findViewById<ImageView>(R.id.iv_previous).setEnabled(false)
        } else {
            view!!.findViewById<ImageView>(R.id.iv_previous).setImageResource(R.drawable.btn_previous_song)
            view!!.findViewById<ImageView>(R.id.iv_previous).setEnabled(true)
        }
    }

    /**
     * 存一份原始播放url的备份，以免魔法播放模式搞乱了原生的播放url
     */
    private fun setOriUrl(url: String) {
        // Called from initData and refreshView whenever trackBean changes, so the saved URL always
        // belongs to the currently shown track.
        currentMusicOriUrl = url
    }

    /**
     * 禁用所有操作按钮
     */
    private fun disableEverything() {
        // Used while the track is being fetched by id. enableEverything restores only mode,
        // download and send; next/previous are restored by setNextOrPreviousBtn and the play
        // button by broadcasts.
        view!!.findViewById<ImageView>(R.id.iv_next).setEnabled(false)
        view!!.findViewById<ImageView>(R.id.iv_previous).setEnabled(false)
        view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(false)
        view!!.findViewById<ImageView>(R.id.iv_sendtotimo).setEnabled(false)
        view!!.findViewById<ImageView>(R.id.iv_mode).setEnabled(false)
        view!!.findViewById<ImageView>(R.id.iv_download).setEnabled(false)
    }

    /**
     * 根据trackId获取trackBean和albumBean
     */
    private fun getStoryInfo() {
        // On success the screen becomes a one-track list at index 0, position 0, with play set to
        // 1, so the service connection started here autostarts it. The views are rebuilt after
        // binding is requested. Failure is ignored.
        StoryHttpManager.getStoryInfo(mContext, trackId.toLong(), object : HttpListener {
            override fun onSuccess(vararg objects: Any) {
                trackBean = objects[0] as TrackBean
                albumBean = trackBean.album
                musicList = ArrayList()
                musicList.add(trackBean)
                play = 1
                currentMusic = 0
                currentPosition = 0
                connectToMusicService()
                enableEverything()
                setupView()
                setProgress()
            }

            override fun onFailure(vararg objects: Any) {

            }
        })
    }

    /**
     * 没有语音url需要服务器根据用户选择获取
     */
    private fun getVoiceUrl(voiceId: Long, voicesItem: VoicesItem) {
        // Fetches the server-generated narration URL for this track and voice. A non-empty URL is
        // cached on the voice item, so later taps take the story_url path, and is written into the
        // current track before playMagic. An empty URL does nothing further.
        var listener = object : HttpListener {
            override fun onSuccess(vararg objects: Any?) {
                val storyUrl = objects[0] as String
                if (!TextUtils.isEmpty(storyUrl)) {
                    voicesItem.story_url = storyUrl
                    musicList.get(currentMusic).setPlay_url_64(storyUrl)
                    playMagic(voicesItem)
                }
            }

            override fun onFailure(vararg objects: Any?) {
                // The first callback argument is shown as the error text, and the loading state is
                // cleared so the user can retry.
                val massage = objects.get(0) as String
                Toast.makeText(mContext, massage, Toast.LENGTH_SHORT).show()
                view!!.findViewById<ProgressBar>(R.id.view_loading).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(true)
            }

        }
        StoryHttpManager.getMagicStoryVoice(mContext, trackBean.id, voiceId, listener)
    }


    private fun setProgress() {
        // trackBean.duration is multiplied by 1000 to give milliseconds for the label and divided
        // back for the seek bar. Example: 180 gives "180000 ms" formatted and max 180.
        val duration = if (trackBean != null) trackBean.duration * 1000 else 0

        view!!.findViewById<TextView>(R.id.tvDuration).text = FormatHelperUtil.formatDuration(duration)

        view!!.findViewById<SeekBar>(R.id.sb_progress).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only user drags are forwarded. The receiver's own progress updates also fire
                // this callback with fromUser false, and forwarding those would make the service
                // seek on every tick. The value sent is in seconds.
                if (fromUser) {
                    if (musicBinder != null) {
                        musicBinder?.changeProgress(progress)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
        view!!.findViewById<SeekBar>(R.id.sb_progress).max = duration / 1000
        view!!.findViewById<SeekBar>(R.id.sb_progress).progress = currentPosition / 1000

        view!!.findViewById<TextView>(R.id.tvTimeElapsed).text = FormatHelperUtil.formatDuration(currentPosition)
    }

    /**
     * Runs when a voice file finishes downloading. The local path is stored on every voice entry
     * with that voice id and on the track at the current index at completion time, and playback
     * restarts from 0.
     */
    private val downloadListener = object : DownloadListener {
        override fun onSuccess(vararg objects: Any) {
            val task = objects[0] as DownloadTempFileThread.Task
            for (item in voiceList) {
                if (item.voice_id == task.voiceId) {
                    item.story_url = task.path
                }
            }
            musicList.get(currentMusic).setPlay_url_64(task.path)
            MusicUtils.playMagicMusic(mContext, currentMusic, 0, musicBinder, musicList, albumBean, false)
        }

        override fun onFailure(vararg objects: Any) {

        }
    }


    /**
     * 根据用户选择的魔法播放语音
     */
    private fun playMagic(item: VoicesItem) {
        try {
            view!!.findViewById<ProgressBar>(R.id.view_loading).visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(false)
            // The task is looked up for this voice and track pair. A downloaded task supplies a
            // local path that replaces the track's URL.
            val task = DownloadTempFileThread.getTask(item, trackBean)
            // If there is no task, or it is not yet downloaded, the voice file is
            // downloaded. A single DownloadTempFileThread is reused: the first call creates and
            // starts it, and later calls use next() and then queue the new task.
            if (task == null || task.status != DownloadTask.STATUS_DOWNLOADED) {
                if (musicBinder?.isPlaying()!!) {
                    musicBinder?.stopPlay()
                }
                if (tempFileThread == null) {
                    tempFileThread = DownloadTempFileThread(downloadListener)
                    tempFileThread?.startTask(item, trackBean)
                    tempFileThread?.start()
                } else {
                    tempFileThread?.next()
                    tempFileThread?.startTask(item, trackBean)
                }
            } else if (musicList != null && musicList.size > currentMusic) {
                // With the file ready there are four cases. If the service is playing this track,
                // it restarts only when the path differs from the current URL. If it is playing
                // another track, it stops and plays from 0. If it is idle on this track, it starts
                // from 0 for a new path or resumes at currentPosition for the same path. If it is
                // idle on another track, it plays from 0.
                if (musicBinder?.isPlaying()!!) {
                    val musicId = musicList.get(currentMusic).getId()
                    if (musicBinder != null && musicId == musicBinder!!.getCurrentMusicId()) {
                        if (task.path != musicList.get(currentMusic).getPlay_url_64()) {
                            musicBinder?.stopPlay()
                            musicList.get(currentMusic).setPlay_url_64(task.path)
                            MusicUtils.playMagicMusic(mContext, currentMusic, 0, musicBinder, musicList, albumBean, false)
                        }
                    } else {
                        musicBinder?.stopPlay()
                        musicList.get(currentMusic).setPlay_url_64(task.path)
                        MusicUtils.playMagicMusic(mContext, currentMusic, 0, musicBinder, musicList, albumBean, false)
                    }
                } else {
                    val musicId = musicList.get(currentMusic).getId()
                    if (musicBinder != null && musicId == musicBinder!!.getCurrentMusicId()) {
                        if (task.path != musicList.get(currentMusic).getPlay_url_64()) {
                            musicList.get(currentMusic).setPlay_url_64(task.path)
                            MusicUtils.playMagicMusic(mContext, currentMusic, 0, musicBinder, musicList, albumBean, false)
                        } else {
                            MusicUtils.playMagicMusic(mContext, currentMusic, currentPosition, musicBinder, musicList, albumBean, false)
                        }
                    } else {
                        musicList.get(currentMusic).setPlay_url_64(task.path)
                        MusicUtils.playMagicMusic(mContext, currentMusic, 0, musicBinder, musicList, albumBean, false)
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in these steps, including ones thrown by the !! checks on the binder
            // result, is logged and not rethrown.
            e.printStackTrace()
            LogUtil.e(TAG, "playing msg=====" + e.message)
        }

    }

    private fun enableEverything() {
        view!!.findViewById<ImageView>(R.id.iv_mode).setEnabled(true)
        view!!.findViewById<ImageView>(R.id.iv_download).setEnabled(true)
        view!!.findViewById<ImageView>(R.id.iv_sendtotimo).setEnabled(true)
    }


    /**
     * 刷新音乐播放狀態
     */
    private fun refreshView() {
        // Keeps trackBean in step with currentMusic after the service changes tracks, and saves
        // the new track's original URL.
        if (musicList != null && musicList.size > currentMusic) {
            if (musicList.get(currentMusic).getId() != trackBean.getId()) {
                trackBean = musicList[currentMusic]
                setOriUrl(trackBean.getPlay_url_64())
            }
        }
        var albumName = ""
        if (trackBean != null) {
            // The title is passed through formatTitle with 14 before going to the caller's title
            // bar. The cover is loaded only when a large cover URL exists, using a radius of 10 dp
            // converted to pixels.
            albumName = FormatHelperUtil.formatTitle(trackBean.title, 14)
            if (!TextUtils.isEmpty(trackBean.cover_url_large)) {
                com.evrovan.upd.x1.imageprocess.ImageLoader.showRounderImage(activity,
                        view!!.findViewById<ImageView>(R.id.iv_head),
                        trackBean.cover_url_large, R.drawable.default_header_icon,
                        DensityUtil.dip2px(10f))
            }
        }
        caller.setTitleTv(albumName)
        /**
         * 显示到時邀请
         */
        if (FamilyUtils.hasTimoOverT2() && BaseActivity.lv.getManagePermission(BaseActivity.lv.getLocalPermission()) == "1") {
            view!!.findViewById<ImageView>(R.id.iv_sendtotimo).setVisibility(View.VISIBLE)

        } else {
            view!!.findViewById<ImageView>(R.id.iv_sendtotimo).setVisibility(View.GONE)
        }
    }

    /**
     * Can run twice, once from onActivityCreated and again after getStoryInfo succeeds, so the
     * voice strip is cleared before it is rebuilt. Only album_type 1 shows the voice strip. Both
     * branches end with refreshView and setProgress.
     */
    private fun setupView() {

        caller.setTitleLeftIv(R.drawable.btn_left, this)
        if (albumBean != null && albumBean.album_type == 1) {
            view!!.findViewById<TextView>(R.id.tv_magic_title).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_magic_header).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.ll_magic_header).removeAllViews()
            // The first entry selects the original voice. It clears the chosen voice in the
            // fragment and the binder, restores the saved URL and replays the current track from
            // 0.
            val header = LayoutInflater.from(mContext).inflate(R.layout.story_magic_voice_header_item, null)
            header.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    choiceVoiceItem = null
                    musicBinder?.setChoiceVoiceItem(choiceVoiceItem)
                    musicList.get(currentMusic).setPlay_url_64(currentMusicOriUrl)
                    currentPosition = 0
                    refreshMagicIcon()
                    view!!.findViewById<ProgressBar>(R.id.view_loading).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(false)
                    MusicUtils.playMusic(mContext, currentMusic, currentPosition, musicBinder, musicList, albumBean, false)
                    val prop = HashMap<String, String>()
                    prop.put("trackid", trackBean.id.toString() + "")
                    prop.put("voiceid", "00")
                    TracLog.opClick("story", "storyplayersound", prop)
                }
            })
            view!!.findViewById<LinearLayout>(R.id.ll_magic_header).addView(header)
            // -1L is the key refreshMagicIcon uses for the default entry.
            magicViews.put(-1L, header)
            if (voiceList != null && voiceList.size > 0) {
                for (item: VoicesItem in voiceList) {
                    val icon = LayoutInflater.from(mContext).inflate(R.layout.story_magic_voice_header_item, null)
                    if (!TextUtils.isEmpty(item.photo)) {
                        com.evrovan.upd.x1.imageprocess.ImageLoader.loadCircler(mActivity, icon.findViewById<ImageView>(R.id.sv_magic_voice_icon), item.photo)
                    }
                    icon.findViewById<TextView>(R.id.tv_magic_voice_name).text = item.name
                    view!!.findViewById<LinearLayout>(R.id.ll_magic_header).addView(icon)
                    // Icons whose voice_id is null are shown but not stored, so refreshMagicIcon
                    // cannot restyle them.
                    item.voice_id?.let {
                        magicViews.put(it, icon)
                    }
                    icon.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            // Playback is stopped first so the old narration does not keep playing
                            // while the new one loads. The binder is told the chosen voice before
                            // the URL is resolved.
                            if (musicBinder?.isPlaying()!!) {
                                musicBinder?.stopPlay()
                            }
                            choiceVoiceItem = item
                            musicBinder?.setChoiceVoiceItem(choiceVoiceItem)
                            refreshMagicIcon()
                            icon.findViewById<TextView>(R.id.tv_magic_voice_name).textSize = 14F
                            icon.findViewById<TextView>(R.id.tv_magic_voice_name).setTextColor(Color.parseColor("#07385A"))
                            val voiceId = item.voice_id!!
                            choiceVoiceItem = item
                            // Three routes: an http URL goes through playMagic, which downloads or
                            // reuses a local file. A value containing the marker checked below is
                            // played directly. An empty value is fetched from the server. A
                            // non-empty value matching neither test only restyles the icons.
                            if (!TextUtils.isEmpty(item.story_url)) {
                                if (item.story_url!!.startsWith("http")) {
                                    musicList.get(currentMusic).setPlay_url_64(item.story_url)
                                    playMagic(item)
                                } else if (item.story_url!!.contains("TangMao")) {
                                    view!!.findViewById<ProgressBar>(R.id.view_loading).visibility = View.VISIBLE
                                    view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(false)
                                    musicList.get(currentMusic).setPlay_url_64(item.story_url)
                                    MusicUtils.playMagicMusic(mContext, currentMusic, 0, musicBinder, musicList, albumBean, false)
                                }
                            } else {
                                view!!.findViewById<ProgressBar>(R.id.view_loading).visibility = View.VISIBLE
                                view!!.findViewById<ImageView>(R.id.iv_start).setEnabled(false)
                                getVoiceUrl(voiceId, item)
                            }
                            val prop = HashMap<String, String>()
                            prop.put("trackid", trackBean.id.toString() + "")
                            prop.put("voiceid", voiceId.toString() + "")
                            TracLog.opClick("story", "storyplayersound", prop)
                        }
                    })
                }
            }

            /**
             * voiceChangeInfo有值，语音数达到最大值，录音按钮消失
             */
            if (voiceList == null || voiceList.size != BaseActivity.lv.getVoiceChangeInfo().max_voice_number) {
                val made = LayoutInflater.from(mContext).inflate(R.layout.story_magic_voice_header_made, null)
                made.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Playback is paused before leaving to record, and isPlaying is set to
                        // match.
                        isPlaying = false
                        if (musicBinder?.isPlaying()!!) {
                            musicBinder?.pausePlay()
                        }
                        StoryTabFragment.recordNewVoice(mContext, mContext as Activity)
                        TracLog.opClick("story", "storyplayerrecord", null)
                    }
                })
                view!!.findViewById<LinearLayout>(R.id.ll_magic_header).addView(made)
            }
            refreshView()
            setProgress()
        } else {
            view!!.findViewById<TextView>(R.id.tv_magic_title).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.ll_magic_header).visibility = View.GONE
            refreshView()
            setProgress()
        }
    }


    /**
     * Every stored voice icon is first reset to the unselected style (12sp), then the one whose
     * key equals choiceVoiceItem's voice_id is enlarged to 14sp. Keys are matched using
     * item.component1(). The default entry under -1L is selected exactly when no voice is chosen.
     */
    private fun refreshMagicIcon() {
        if (magicViews != null && magicViews.size > 0) {
            for (item: VoicesItem in voiceList) {
                val Id = item.component1()
                if (magicViews.containsKey(Id)) {
                    val view = magicViews.get(Id)
                    view?.findViewById<TextView>(R.id.tv_magic_voice_name)?.setTextColor(Color.parseColor("#4A90E2"))
                    view?.findViewById<TextView>(R.id.tv_magic_voice_name)?.textSize = 12F
                    if (choiceVoiceItem != null && Id == choiceVoiceItem?.voice_id) {
                        view?.findViewById<TextView>(R.id.tv_magic_voice_name)?.textSize = 14F
                        view?.findViewById<TextView>(R.id.tv_magic_voice_name)?.setTextColor(Color.parseColor("#07385A"))
                    }
                }
            }
            val defaultView = magicViews.get(-1L)
            defaultView?.findViewById<TextView>(R.id.tv_magic_voice_name)?.setTextColor(Color.parseColor("#4A90E2"))
            defaultView?.findViewById<TextView>(R.id.tv_magic_voice_name)?.textSize = 12F
            if (choiceVoiceItem == null) {
                defaultView?.findViewById<TextView>(R.id.tv_magic_voice_name)?.textSize = 14F
                defaultView?.findViewById<TextView>(R.id.tv_magic_voice_name)?.setTextColor(Color.parseColor("#07385A"))
            }
        }
    }


    /**
     * Autostart path used on service connection. With a chosen voice, the voice URL is fetched and
     * playMagic takes over. Otherwise, a playing service on the same track restarts from 0, a
     * playing service on another track is stopped and restarted, and an idle service resumes at
     * currentPosition only if it holds this track.
     */
    private fun setPlay() {
        if (choiceVoiceItem != null) {
            view!!.findViewById<ProgressBar>(R.id.view_loading).visibility = View.VISIBLE
            musicBinder?.setChoiceVoiceItem(choiceVoiceItem)
            getVoiceUrl(choiceVoiceItem?.voice_id!!, choiceVoiceItem!!)
        } else {
            if (musicList != null && musicList.size > currentMusic) {
                if (musicBinder?.isPlaying()!!) {
                    val musicId = musicList.get(currentMusic).getId()
                    if (musicBinder != null && musicId == musicBinder!!.getCurrentMusicId()) {
                        if (choiceVoiceItem == null) {
                            musicBinder?.stopPlay()
                            MusicUtils.playMusic(mContext, currentMusic, 0, musicBinder, musicList, albumBean, false)
                        } else {
                            if (musicBinder?.getChoiceVoiceItem() != null) {
                                choiceVoiceItem = musicBinder?.getChoiceVoiceItem()!!
                                refreshMagicIcon()
                            }
                        }
                    } else {
                        musicBinder?.stopPlay()
                        MusicUtils.playMusic(mContext, currentMusic, 0, musicBinder, musicList, albumBean, false)
                    }
                } else {
                    val musicId = musicList.get(currentMusic).getId()
                    if (musicBinder != null && musicId == musicBinder!!.getCurrentMusicId()) {
                        MusicUtils.playMusic(mContext, currentMusic, currentPosition, musicBinder, musicList, albumBean, false)
                    } else {
                        MusicUtils.playMusic(mContext, currentMusic, 0, musicBinder, musicList, albumBean, false)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the shared factory player is stopped here. Playback in MusicService continues while
        // the fragment is paused.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop()
        }
    }

    override fun onDestroy() {
        Log.v(TAG, "Destroy")
        super.onDestroy()
        // Stops the voice download thread so it does not outlive the fragment and call
        // downloadListener after the views are gone.
        if (tempFileThread != null) {
            tempFileThread?.stopThread()
        }
        // unbindService is called only after bindService succeeded. Unbinding a connection that
        // was never bound throws IllegalArgumentException.
        if (serviceBound) {
            mContext.unbindService(serviceConnection)
            serviceBound = false
            // The binder is cleared so any late callback using ?. on it does nothing.
            musicBinder = null
        }
        val broadCastManager = LocalBroadcastManager.getInstance(mContext)
        // Matches the registration in registerReceiver, which runs in onActivityCreated; a
        // fragment destroyed before then would have no receiver to unregister.
        broadCastManager.unregisterReceiver(progressReceiver)
    }

}
