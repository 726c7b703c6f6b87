/*
 * This fragment shows a bedtime story page: a grid of albums under a header that holds today's
 * story and a preview of up to four earlier tracks. initData reads the story type from the
 * arguments, binds to MusicService and asks StoryHttpManager for the daily tracks. The success
 * callback fills today, mTracks and mAlbums, then calls refreshView if the fragment is still
 * added. Play state comes from the MusicBinder handed to serviceConnection, and ProgressReceiver's
 * local broadcasts re-run setRightBtn and refreshPlayItem so that icons and colors follow the
 * player. For the magic voice type, the header also gets a row of finished voices, and onResume
 * rebuilds that row.
 */
package com.evrovan.upd.x1.fragment.story

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.StoryDetailActivity
import com.evrovan.upd.x1.adapter.story.StoryTrackAdapter
import com.evrovan.upd.x1.base.utils.DensityUtil
import com.evrovan.upd.x1.bean.AlbumBean
import com.evrovan.upd.x1.bean.TrackBean
import com.evrovan.upd.x1.bean.VoicesItem
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.StoryHttpManager
import com.evrovan.upd.x1.dialog.CommonDialog
import com.evrovan.upd.x1.dialog.StorySendDialog
import com.evrovan.upd.x1.download.DownloadTempFileThread
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.fragment.EasyPageManager
import com.evrovan.upd.x1.imageprocess.ImageLoader
import com.evrovan.upd.x1.jvideocall.gone
import com.evrovan.upd.x1.jvideocall.hide
import com.evrovan.upd.x1.jvideocall.show
import com.evrovan.upd.x1.media.MediaPlayerFactory
import com.evrovan.upd.x1.music.MusicService
import com.evrovan.upd.x1.music.MusicService.MusicBinder
import com.evrovan.upd.x1.music.MusicUtils
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.LocalVariable
import com.evrovan.upd.x1.utils.TimestampUtils
import com.evrovan.upd.x1.utils.TracLog
import com.evrovan.upd.x1.utils.Utils
import com.evrovan.upd.x1.views.GridViewWithHeaderAndFooter

import kotlinx.android.synthetic.main.fragment_story_track.*
import kotlinx.android.synthetic.main.fragment_story_track.view.*
import kotlinx.android.synthetic.main.story_bedtime_list_header.view.*

import java.io.Serializable

/**
 * onClick dispatches by view id, covering the today play icon and the title bar's left and right
 * buttons.
 */
class StoryTrackFragment : BasePageFragment(), View.OnClickListener {

    private lateinit var mInflater: LayoutInflater
    /**
     * Sent with per_page to getEverydayTracks. When page is 1, the success callback clears mTracks
     * before appending the new tracks.
     */
    private var page = 1
    private val per_page = 20

    /**
     * Past tracks in server order. refreshView previews the first few, and refreshPlayItem pairs
     * child view i of the preview with mTracks[i].
     */
    private var mTracks = ArrayList<TrackBean>()
    /**
     * This same list object is handed to StoryTrackAdapter, so the callback changes it in place
     * with clear and addAll, and notifyDataSetChanged then shows the new albums.
     */
    private var mAlbums = ArrayList<AlbumBean>()

    private var trackAdapter: StoryTrackAdapter? = null
    /**
     * Replaced by the "sleepstorytype" argument. It picks the title, whether the magic header
     * appears, the request type, and the track_type stamped on a track before sending.
     */
    private var sleepStoryType = StoryTabFragment.CLASSIC_STORY

    /**
     * Null until onServiceConnected runs, and reset to null in onDestroy. The icon refresh code
     * treats null as "not playing" and shows the play icon.
     */
    private var musicBinder: MusicBinder? = null

    /**
     * Taken from result[1] of the daily request, or from the first past track when the server
     * sends none.
     */
    private var today: TrackBean? = null
    private lateinit var headerView: View
    /**
     * Highest mTracks index shown in the preview, capped at 3, so the preview has at most four
     * rows.
     */
    private var preViewNums: Int = 0

    private var total: Int = 0

    private var progressReceiver: ProgressReceiver? = null

    /**
     * Finished voices only. onResume empties this list and refills it in place from the voices
     * whose finish flag is 1.
     */
    private var finishVoiceList: ArrayList<VoicesItem>? = null
    /**
     * Once set, it stays set until the default voice item clears it, so the today card keeps
     * attaching it to later launches.
     */
    private var choiceVoiceItem: VoicesItem? = null   //魔法变声选中的声音

    private var currentVoiceUrl: String? = null

    private lateinit var mMediaPlayer: MediaPlayer

    /**
     * When the number of voices differs from this value, refreshMagicVoiceView appends the "record
     * a new voice" entry.
     */
    private var maxVoiceSize: Int = 0

    private var tempFileThread: DownloadTempFileThread? = null

    /**
     * Both -1 and null mean no pending voice training. Any other id makes showVoicePop offer to
     * continue, and lets delTrain delete it.
     */
    private var unfinishVoiceTrainId: Long? = -1

    /**
     * Copy of today's play_url_64, captured when the data loads. The today play click writes it
     * back into the track before calling play().
     */
    private var todayOriginalVoice = ""

    /**
     * The layout is inflated without a parent, so the returned root is unattached and the fragment
     * host attaches it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mInflater = inflater
        return inflater.inflate(R.layout.fragment_story_track, null)
    }

    /**
     * initData must run first. initView, in magic mode, calls refreshMagicVoiceView, which reads
     * finishVoiceList and maxVoiceSize set by initData. The service and network callbacks started
     * in initData read headerView, which initView assigns.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initData()

        registerReceiver()

        initView()

    }

    /**
     * Starts the asynchronous bind and request, then reads the voice state that StoryTabFragment
     * and lv hold.
     */
    fun initData() {
        connectToMusicService()
        if (arguments != null) {
            // getInt returns 0 when the key is absent, which replaces the classic default.
            sleepStoryType = arguments!!.getInt("sleepstorytype")
        }


        getEveryStory()

        finishVoiceList = StoryTabFragment.getFinishList()
        currentVoiceUrl = ""
        mMediaPlayer = MediaPlayerFactory.getInstance()
        // The !! throws NullPointerException if max_voice_number is null, before the fragment
        // finishes setting up.
        maxVoiceSize = lv.voiceChangeInfo.max_voice_number!!
        unfinishVoiceTrainId = StoryTabFragment.getUnfinishVoice()

    }

    /**
     * Registers with LocalBroadcastManager, so only broadcasts sent through it inside this app
     * process reach ProgressReceiver. onDestroy unregisters the same instance.
     */
    private fun registerReceiver() {
        progressReceiver = ProgressReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION")
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC")
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC")
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC")
        intentFilter.addAction("com.evrovan.upd.x1.music.pause.broadcast")
        intentFilter.addAction("com.evrovan.upd.x1.music.play.broadcast")
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_LAST_MUSIC")
        val localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
        localBroadcastManager.registerReceiver(progressReceiver!!,
                intentFilter)
    }


    /**
     * BIND_AUTO_CREATE creates MusicService if it is not running. The binder arrives later,
     * through serviceConnection.
     */
    private fun connectToMusicService() {
        val binderIntent = Intent(mContext, MusicService::class.java)
        activity!!.bindService(binderIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Shows the stop icon only when the binder exists, is playing, and its current music id equals
     * today's id. Every other case shows the play icon.
     */
    private fun refreshTodayPlayView() {
        if (musicBinder != null) {
            if (musicBinder!!.isPlaying && musicBinder!!.getCurrentMusicId() == today?.id) {
                headerView!!.findViewById<ImageView>(R.id.iv_story_today_play).setImageResource(R.drawable.btn_ic_stop_item)
            } else {
                headerView!!.findViewById<ImageView>(R.id.iv_story_today_play).setImageResource(R.drawable.btn_ic_play_item)
            }
        } else {
            headerView!!.findViewById<ImageView>(R.id.iv_story_today_play).setImageResource(R.drawable.btn_ic_play_item)
        }
    }




    /**
     * Builds the list header and the click wiring once. The data-bound content is filled later by
     * refreshView.
     */
    fun initView() {

        caller.setTitleTv("经典睡前故事")

        // The header is added to the grid before any data arrives, so refreshView and
        // refreshPlayItem can always find their child views inside it.
        headerView = mInflater!!.inflate(R.layout.story_bedtime_list_header, null)
        gv_story!!.addHeaderView(headerView)

        // Both magic sections start hidden. Only the MAGIC_STORY branch below shows them again.
        headerView!!.rl_magic_list.gone()
        requireView().rl_story_bedtime_magic_top.gone()
        if(sleepStoryType == StoryTabFragment.MAGIC_STORY){
            caller.setTitleTv("魔法变声故事")
            refreshMagicVoiceView()
            showVoicePop()
        }

        // Positions at or past the album count are ignored. With 5 albums, position 5 returns
        // without opening a page.
        gv_story!!.setOnItemClickListener { _, _, position, _ ->
            if (position >= mAlbums!!.size){
                return@setOnItemClickListener
            }
            val albumbundle = Bundle()
            albumbundle.putSerializable("AlbumBean", mAlbums!![position])
            EasyPageManager.storyalbum.showMyPage(activity, albumbundle)
        }

        // Opens the past-story page and passes the current story type as "subtype".
        headerView!!.tv_story_past_list_more.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val paststorybundle = Bundle()
                paststorybundle.putInt("subtype", sleepStoryType)
                EasyPageManager.paststory.showMyPage(mActivity, paststorybundle)
            }

        })




    }

    /**
     * Works in two stages. A pending voice training is offered once per id, and otherwise a
     * first-visit banner is shown once.
     */
    private fun showVoicePop() {
        if(unfinishVoiceTrainId != null && unfinishVoiceTrainId != -1L){
            // Marking the id right away means the dialog is not shown again on later visits for
            // the same training. Setting firstViewMagic also suppresses the banner below.
            if(!lv.viewUnfinishVoice(unfinishVoiceTrainId!!)){ //给用户记录已经提醒过一次了
                lv.setUnfinishVoice(unfinishVoiceTrainId!!,true) //记忆原来的traingid,和已经显示过一次了
                lv.firstViewMagic = true
                // "Continue" opens the voice changer preview directly. The other button first
                // deletes the training through delTrain, which opens the same page on success.
                CommonDialog.showTwoListenerDialog(mContext, "您上次还有未完成的录音\n要继续录制吗", "重新录音", "继续录制", object : CommonDialog.CallBack {
                    override fun ok() {
                        EasyPageManager.voicechangerpreview.showMyPage(activity)
                    }

                    override fun cancel() {
                        delTrain()
                    }
                })
                return  //直接返回就好，不用考虑是否首次进入的情景
            }
        }
        // The flag is set before the banner is shown, so the banner appears at most once,
        // whichever button the user taps.
        if(!lv.firstViewMagic){
            lv.firstViewMagic = true
            requireView().rl_story_bedtime_magic_top.show()
            requireView().btn_magic_top.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    requireView().rl_story_bedtime_magic_top.gone()
                    StoryTabFragment.recordNewVoice(context, activity)
                }
            })
            requireView().tv_magic_next.setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    requireView().rl_story_bedtime_magic_top.gone()
                }

            })
        }

    }


    /**
     * Rebuilds the voice row from scratch, in this order: a default item, one item per finished
     * voice, then a record entry when needed. onResume calls this again, so without removeAllViews
     * the items would pile up.
     */
    private fun refreshMagicVoiceView() {
        headerView!!.findViewById<LinearLayout>(R.id.ll_magic_header).removeAllViews()   //每次刷新魔法变声列表之前，清空
        headerView!!.rl_magic_list.show()

        // Recolors the today card for magic mode. These views keep the new look because nothing
        // resets them.
        headerView!!.findViewById<RelativeLayout>(R.id.rl_story_today).setBackgroundResource(R.drawable.story_biansheng)
        headerView!!.findViewById<TextView>(R.id.tv_story_today_duration).setTextColor(Color.parseColor("#FECED1"))
        headerView!!.findViewById<TextView>(R.id.tv_story_today_size).setTextColor(Color.parseColor("#FECED1"))

        var todayViewTitle = headerView!!.findViewById<TextView>(R.id.tv_story_today_title)
        todayViewTitle.text = "今日魔法变声故事"

        var todayViewTitle1 = headerView!!.findViewById<TextView>(R.id.tv_story_past_all_title)
        todayViewTitle1.text = "全部魔法变声故事专辑"

        headerView!!.findViewById<TextView>(R.id.tv_story_magic_list_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                TracLog.opClick("story", "magicstorysounds", null)
                val magicbundle = Bundle()
                magicbundle.putSerializable("TrackBean", today)
                EasyPageManager.voicechangelist.showMyPage(activity, magicbundle)
            }
        })



        // Default voice item. It clears choiceVoiceItem so the story plays without a voice, and
        // logs voiceid "00".
        var defaultNormal = mInflater!!.inflate(R.layout.story_magic_voice_header_item, null)
        defaultNormal.setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                val hm = HashMap<String, String>()
                hm.put("voiceid", "00")
                TracLog.opClick("story", "todaymagicstorysound", hm)  //统计声音点击

                choiceVoiceItem = null
                val playlist = ArrayList<TrackBean>()
                // today must already be loaded when this item is tapped, because the !! throws
                // otherwise.
                playlist!!.add(today!!)
                val intent = Intent(mContext, StoryDetailActivity::class.java)
                intent.putExtra("Play", 1)
                intent.putExtra("TrackList", playlist as Serializable)
                intent.putExtra("AlbumBean", today!!.album as Serializable)
                // The detail page receives a one-track list, starting at track 0 and position 0.
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH",  1)
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC",  0)
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION",  0)
                startActivity(intent)
            }

        })
        headerView!!.findViewById<LinearLayout>(R.id.ll_magic_header).addView(defaultNormal)



        // The loop adds one circular-photo item per finished voice, in list order, after the
        // default item.
        if(finishVoiceList != null && finishVoiceList!!.size > 0){
            for (i in 0 until finishVoiceList!!.size){
                var voicesItem = finishVoiceList!![i]
                var voiceView = mInflater!!.inflate(R.layout.story_magic_voice_header_item, null)
                var voicePic = voiceView.findViewById<ImageView>(R.id.sv_magic_voice_icon)
                ImageLoader.loadCircler(mActivity, voicePic, voicesItem.photo)

                var voiceName = voiceView.findViewById<TextView>(R.id.tv_magic_voice_name)
                voiceName.text = voicesItem.name

                headerView!!.findViewById<LinearLayout>(R.id.ll_magic_header).addView(voiceView)

                voiceView.setOnClickListener(object: View.OnClickListener{
                    override fun onClick(p0: View?) {
                        // Stores the choice in the field rather than only in the intent, so a
                        // later tap on the today card also carries this voice.
                        choiceVoiceItem = voicesItem
                        TracLog.opClick("story","todaymagicstorysound", HashMap<String,String>().apply { put("voiceid",""+voicesItem.voice_id) })
                        val playlist = ArrayList<TrackBean>()
                        playlist!!.add(today!!)
                        val intent = Intent(mContext, StoryDetailActivity::class.java)
                        intent.putExtra("Play", 1)
                        intent.putExtra("TrackList",  playlist as Serializable)
                        intent.putExtra("AlbumBean", today!!.album as Serializable)
                        if (choiceVoiceItem != null) {
                            intent.putExtra("VoiceItem", choiceVoiceItem as Serializable)
                        }
                        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH",  1)
                        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC",  0)
                        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", 0)
                        startActivity(intent)
                    }

                })

            }
        }

        // With a maximum of 3 and 2 voices, the record entry is added. With exactly 3 it is not. A
        // null list also adds it.
        var voices = lv.voiceChangeInfo.voices
        if(voices == null || voices.size != maxVoiceSize){
            var voiceView = mInflater!!.inflate(R.layout.story_magic_voice_header_made, null)
            voiceView.setOnClickListener(object:View.OnClickListener{
                override fun onClick(p0: View?) {
                    TracLog.opClick("story","magicstoryrecord", null)
                    StoryTabFragment.recordNewVoice(context, activity)
                }

            })
            headerView!!.findViewById<LinearLayout>(R.id.ll_magic_header).addView(voiceView)
        }
    }

    /**
     * Runs on the main thread after the bind completes. It refreshes the today icon only if the
     * data has already arrived, and always updates the title's right button.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            musicBinder = service as MusicBinder
            if (today != null) {
                refreshTodayPlayView()
            }
            setRightBtn()
        }

        // Nothing is cleared here. musicBinder is reset only in onDestroy.
        override fun onServiceDisconnected(className: ComponentName) {

        }
    }

    /**
     * The right button has three states. It is hidden when there is no binder or nothing has been
     * played. It shows play_home_g with true while playing, and play_home_static with false when
     * paused.
     */
    private fun setRightBtn() {
        if (musicBinder != null && musicBinder!!.getIfPlayed()) {
            if (musicBinder!!.isPlaying) {
                caller.setTitleRightGv(View.VISIBLE, R.drawable.play_home_g, true)
            } else {
                caller.setTitleRightGv(View.VISIBLE, R.drawable.play_home_static, false)
            }
        } else {
            caller.setTitleRightGv(View.GONE, 0, false)
        }
    }

    /**
     * Called from every successful response. It fills the today card, rebuilds the past preview,
     * and creates or notifies the album adapter.
     */
    fun refreshView() {
        if (today != null) {

            ImageLoader.showRounderImage(activity!!, headerView!!.findViewById<ImageView>(R.id.sv_story_today),
                    today!!.cover_url_small, R.drawable.story_default, DensityUtil.dip2px(10f))

            headerView!!.findViewById<TextView>(R.id.tv_story_today_desc).text = today!!.title
            // duration and amr_size must be non-null, because the !! throws on a track that lacks
            // them.
            headerView!!.findViewById<TextView>(R.id.tv_story_today_duration).text = Utils.fomatTime(today!!.duration!!)
            headerView!!.findViewById<TextView>(R.id.tv_story_today_size).text = Utils.getSize(today!!.amr_size!!)

            headerView!!.findViewById<ImageView>(R.id.iv_story_today_down).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Stamps the current story type on the track before handing it to the send
                    // dialog.
                    today!!.track_type = sleepStoryType
                    StorySendDialog.sendToTimoDialog(context, today!!)

                }
            })

            // Tapping the today card opens the detail page with today as a one-track list. It adds
            // the voice picked in the magic row, if one was picked.
            headerView!!.findViewById<RelativeLayout>(R.id.rl_story_today).setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val playlist = ArrayList<TrackBean>()
                    playlist!!.add(today!!)
                    val intent = Intent(mContext, StoryDetailActivity::class.java)
                    intent.putExtra("Play", 1)
                    intent.putExtra("TrackList", playlist as Serializable)
                    intent.putExtra("AlbumBean", today!!.album as Serializable)
                    if (choiceVoiceItem != null) {
                        intent.putExtra("VoiceItem", choiceVoiceItem as Serializable)
                    }
                    intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH", 1)
                    intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", 0)
                    intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", 0)
                    startActivity(intent)

                    TracLog.opClick("story", "storycellplayalbum-" + today!!.album.id)
                }
            })

        }
        // With 10 tracks, preViewNums becomes 9, is capped to 3, and the loop shows indexes 0 to
        // 3. With 2 tracks, the loop shows indexes 0 and 1.
        if (mTracks!!.size > 0) {
            headerView!!.rl_story_past.show()
            preViewNums = mTracks.size -1
            if(preViewNums > 3) preViewNums = 3
            // The old rows are removed first, so a repeated refresh does not duplicate the
            // preview.
            headerView!!.ll_story_past_list.removeAllViews()    //先移除

            for (i in 0.. preViewNums) {
                val trackInfo = mTracks[i]
                val myView = LayoutInflater.from(mContext).inflate(R.layout.story_track_item_fragment, null)

                val uri = Uri.parse(trackInfo.cover_url_small)
                myView.findViewById<TextView>(R.id.tv_story_past_item_title).text = trackInfo.title; //标题
                myView.findViewById<TextView>(R.id.tv_story_past_item_duration).text = Utils.fomatTime(trackInfo.duration!!)
                myView.findViewById<TextView>(R.id.tv_story_past_item_size).text = Utils.getSize(trackInfo.amr_size!!)
                val timeText = TimestampUtils.getDateStr(trackInfo.pat)
                myView.findViewById<TextView>(R.id.tv_story_past_item_time).text = timeText
                ImageLoader.newBuilder()
                        .targetImageView(myView.findViewById<ImageView>(R.id.sv_story_past_item))
                        .uri(uri).roundedCorner(DensityUtil.dip2px(10f))
                        .placeHolder(R.drawable.story_default).build().load()

                myView.findViewById<ImageView>(R.id.iv_story_past_item_more).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        TracLog.opClick("story","storyopenalbum-"+trackInfo.albumId)
                        val bundle = Bundle()
                        bundle.putSerializable("AlbumBean", trackInfo.album)
                        EasyPageManager.storyalbum.showMyPage(activity,bundle)
                    }

                })

                myView.findViewById<ImageView>(R.id.iv_story_past_item_down).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        StorySendDialog.sendToTimoDialog(mContext, trackInfo)

                    }
                })
                // The send button is shown only when FamilyUtils.hasTimoOverT2() holds and the
                // manage permission equals "1". Otherwise it is hidden.
                if(FamilyUtils.hasTimoOverT2() && LocalVariable.getInstance().getManagePermission(LocalVariable.getInstance().localPermission)=="1") {
                    myView.findViewById<ImageView>(R.id.iv_story_past_item_down).show()
                } else {
                    myView.findViewById<ImageView>(R.id.iv_story_past_item_down).hide()
                }
                // The starting icon matches the binder's state at build time. After that,
                // refreshPlayItem keeps it up to date on each broadcast.
                if (musicBinder != null) {
                    if (musicBinder!!.isPlaying) {
                        if (musicBinder!!.getCurrentMusicId() == trackInfo.id) {
                            myView.findViewById<ImageView>(R.id.iv_story_past_item_play).setImageResource(R.drawable.btn_ic_stop_item)
                        } else {
                            myView.findViewById<ImageView>(R.id.iv_story_past_item_play).setImageResource(R.drawable.btn_ic_play_item)
                        }
                    } else {
                        myView.findViewById<ImageView>(R.id.iv_story_past_item_play).setImageResource(R.drawable.btn_ic_play_item)
                    }
                } else {
                    myView.findViewById<ImageView>(R.id.iv_story_past_item_play).setImageResource(R.drawable.btn_ic_play_item)
                }
                // Four-way toggle that needs a bound service. Playing another track: stop it and
                // play this one alone. Playing this one: pause and show the play icon. Idle on
                // another: play this one. Idle on this one: autoStart resumes it.
                myView.findViewById<ImageView>(R.id.iv_story_past_item_play).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        if (musicBinder!!.isPlaying) {
                            if (trackInfo.id != musicBinder!!.getCurrentMusicId()) {
                                musicBinder!!.stopPlay()
                                val playlist = ArrayList<TrackBean>()
                                playlist!!.add(trackInfo)
                                MusicUtils.playMusic(mContext, 0, 0, musicBinder, playlist, trackInfo.album, false)
                            } else {
                                musicBinder!!.pausePlay()
                                myView.findViewById<ImageView>(R.id.iv_story_past_item_play).setImageResource(R.drawable.btn_ic_play_item)
                            }
                        } else {

                            if (trackInfo.id != musicBinder!!.getCurrentMusicId()) {
                                val playlist = ArrayList<TrackBean>()
                                playlist!!.add(trackInfo)
                                MusicUtils.playMusic(mContext, 0, 0, musicBinder, playlist, trackInfo.album, false)
                            } else {
                                musicBinder!!.autoStart()
                            }

                        }
                    }
                })

                // Tapping the row opens the detail page for this single track, then logs its album
                // id, album type and track id.
                myView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val playlist = ArrayList<TrackBean>()
                        playlist!!.add(trackInfo)
                        val intent = Intent(mContext, StoryDetailActivity::class.java)
                        intent.putExtra("Play", 1)
                        intent.putExtra("TrackList", playlist as Serializable)
                        intent.putExtra("AlbumBean", trackInfo.album as Serializable)
                        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH", 1)
                        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", 0)
                        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", 0)
                        startActivity(intent)
                        var hm = HashMap<String, String>()
                        hm.put("albumid", trackInfo.album.id.toString())
                        hm.put("albumtype", trackInfo.album.album_type.toString())
                        hm.put("trackid", trackInfo.id.toString())
                        TracLog.opClick("story", "storypastcellplay", hm)

                    }
                })

                headerView!!.ll_story_past_list.addView(myView)
            }
        }else{
            headerView!!.rl_story_past.gone()
        }


        // The adapter is created once, on the mAlbums list itself. Later refreshes only notify it,
        // since the list was changed in place.
        if (trackAdapter == null) {
            trackAdapter = StoryTrackAdapter(activity, mAlbums)
            gv_story?.setAdapter(trackAdapter)
        } else {
            trackAdapter!!.notifyDataSetChanged()
        }

    }

    /**
     * Restyles the preview rows to match the player: the playing track gets the stop icon, pink
     * text and the ic_time_play icon. Child i is paired with mTracks[i], which holds because
     * refreshView adds the rows starting from index 0.
     */
    fun refreshPlayItem() {
        refreshTodayPlayView()
        // With no rows, count is -1 and the loop is skipped.
        val count = headerView!!.ll_story_past_list.childCount - 1
        if (count >= 0) {
            for (i in 0..count) {
                val convertView = headerView!!.ll_story_past_list.getChildAt(i) as View
                val trackBean = mTracks!![i]
                if (musicBinder != null && musicBinder!!.isPlaying && musicBinder!!.getCurrentMusicId() == trackBean.id) {
                    convertView .findViewById<ImageView>(R.id.iv_story_past_item_play).setImageResource(R.drawable.btn_ic_stop_item)
                    convertView .findViewById<TextView>(R.id.tv_story_past_item_title).setTextColor(Color.parseColor("#F2486B"))
                    convertView .findViewById<TextView>(R.id.tv_story_past_item_duration).setTextColor(Color.parseColor("#80F2486B"))
                    convertView .findViewById<TextView>(R.id.tv_story_past_item_size).setTextColor(Color.parseColor("#80F2486B"))
                    convertView .findViewById<TextView>(R.id.tv_story_past_item_time).setTextColor(Color.parseColor("#80F2486B"))
                    val d = mContext!!.resources.getDrawable(R.drawable.ic_time_play)
                    // setCompoundDrawables draws using the drawable's own bounds, so the bounds
                    // must be set here or the icon gets no size.
                    d.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
                    convertView .findViewById<TextView>(R.id.tv_story_past_item_duration).setCompoundDrawables(d, null, null, null)
                } else {
                    convertView .findViewById<ImageView>(R.id.iv_story_past_item_play).setImageResource(R.drawable.btn_ic_play_item)
                    convertView.findViewById<TextView>(R.id.tv_story_past_item_title).setTextColor(Color.parseColor("#4a4a4a"))
                    convertView.findViewById<TextView>(R.id.tv_story_past_item_duration).setTextColor(Color.parseColor("#BEBEBE"))
                    convertView.findViewById<TextView>(R.id.tv_story_past_item_size).setTextColor(Color.parseColor("#BEBEBE"))
                    convertView.findViewById<TextView>(R.id.tv_story_past_item_time).setTextColor(Color.parseColor("#BEBEBE"))

                    val d = mContext!!.getResources().getDrawable(R.drawable.ic_time)
                    d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight())
                    convertView .findViewById<TextView>(R.id.tv_story_past_item_duration).setCompoundDrawables(d, null, null, null)
                }
            }
        }
    }

    /**
     * In magic mode, the voice list is rebuilt on each resume, so a voice finished on another page
     * shows up when the user returns. The title button is refreshed every time.
     */
    override fun onResume() {
        super.onResume()
        if(sleepStoryType == StoryTabFragment.MAGIC_STORY){
            //重新录完音，需要刷新列表
            finishVoiceList!!.clear()
            var voices = lv.voiceChangeInfo.voices
            if(voices != null){
                for (item in voices){
                    if(item.finish == 1){
                        finishVoiceList!!.add(item)
                    }
                }
            }
            refreshMagicVoiceView()
        }
        setRightBtn()
    }

    /**
     * The same four-way toggle as a past-track row, applied to today. It needs musicBinder and
     * today to be set.
     */
    fun play(){
        if (musicBinder!!.isPlaying) {
            if (today?.id != musicBinder!!.getCurrentMusicId()) {
                musicBinder!!.stopPlay()
                val playlist = ArrayList<TrackBean>()
                playlist!!.add(today!!)
                MusicUtils.playMusic(mContext, 0, 0, musicBinder, playlist, today?.album, false)
            } else {
                musicBinder!!.pausePlay()
                requireView().iv_story_today_play.setImageResource(R.drawable.btn_ic_play_item)
            }
        } else {

            if (today?.id != musicBinder!!.getCurrentMusicId()) {
                val playlist = ArrayList<TrackBean>()
                playlist!!.add(today!!)
                MusicUtils.playMusic(mContext, 0, 0, musicBinder, playlist, today?.album, false)
            } else {
                musicBinder!!.autoStart()
            }
        }
    }


    /**
     * Expected result layout: [0] total as Int, [1] today's TrackBean or null, [2] the past
     * tracks, and [4] albums only when more than four values arrive. [3] is not read.
     */
    private fun getEveryStory() {
        var httpListener = object : HttpListener {
            override fun onSuccess(vararg result: Any) {
                total = result[0] as Int
                if (result[1] != null) {
                    today = result[1] as TrackBean? // 今日故事
                }
                // Page 1 replaces the past tracks, while other pages append to them.
                if (page == 1) {
                    mTracks!!.clear()
                }

                mTracks!!.addAll(result[2] as List<TrackBean>)    // 今日之前的故事分集

                // With no today from the server, the newest past track takes its place, so the
                // today card can still show content.
                if(today == null && mTracks!!.size > 0){
                    today = mTracks!!.get(0)
                }
                if(today != null && !TextUtils.isEmpty(today!!.play_url_64)){
                    todayOriginalVoice = today!!.play_url_64!!
                }
                if (result.size > 4) {
                    mAlbums!!.clear()
                    mAlbums!!.addAll(result[4] as List<AlbumBean>)  // 故事更多专辑
                }
                // The response can arrive after the fragment has been detached. refreshView needs
                // activity, so it is skipped then.
                if(isAdded()){
                    refreshView()
                }

            }

            // On failure, the lists keep their previous contents and the page is not refreshed.
            override fun onFailure(vararg result: Any) {
            }
        }

        StoryHttpManager.getEverydayTracks(context, page, per_page, sleepStoryType,  httpListener)

    }

    /**
     * Deletes the unfinished training on the server, and only on success opens the voice changer
     * preview. A failure leaves the user on this page.
     */
    private fun delTrain(){
        var delListener = object : HttpListener {
            override fun onSuccess(vararg result: Any) {
                EasyPageManager.voicechangerpreview.showMyPage(activity)
            }

            override fun onFailure(vararg result: Any) {
            }

        }
        StoryHttpManager.delVoiceTrain(context, unfinishVoiceTrainId!!, delListener)
    }


    override fun onClick(v: View) {
        when (v.id) {
            // Restores the URL captured at load time into play_url_64 before playing, so that
            // today plays from it.
            R.id.iv_story_today_play -> {    //将采样率的url设置成原来已经录制好的变声
                today?.play_url_64 = todayOriginalVoice
                play()
            }
            R.id.activity_base_title_left_iv -> {
                caller.finish()
            }
            // Opens the detail page without starting playback ("Play" 0). It passes the binder's
            // current list, album, track and progress, so a bound service is required.
            R.id.activity_base_title_right_gv -> {
                val intent = Intent(mContext, StoryDetailActivity::class.java)
                intent.putExtra("Play", 0)
                intent.putExtra("TrackList", musicBinder!!.getMusicList() as Serializable)
                intent.putExtra("AlbumBean", musicBinder!!.getAlbumBean() as Serializable)
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicBinder!!.getCurrentMusic() as Serializable)
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicBinder!!.getCurrentProcess() as Serializable)
                startActivity(intent)
            }
        }
    }

    /**
     * The service bound in initData is unbound whether or not a binder arrived. The player taken
     * from MediaPlayerFactory in initData is stopped here.
     */
    override fun onDestroy() {
        super.onDestroy()

        context!!.unbindService(serviceConnection)
        musicBinder = null
        mMediaPlayer!!.stop()
        var localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
        localBroadcastManager.unregisterReceiver(progressReceiver!!)
    }

    /**
     * An inner class, so it can call the fragment's refresh methods. Only these five actions
     * trigger the title button and row refresh.
     */
    inner class ProgressReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC" == intent.action ||
                    "com.evrovan.upd.x1.music.UPDATE_DURATION" == intent.action ||
                    "com.evrovan.upd.x1.music.pause.broadcast" == intent.action ||
                    "com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC" == intent.action ||
                    "com.evrovan.upd.x1.music.play.broadcast" == intent.action) {
                setRightBtn()
                refreshPlayItem()
            }

        }
    }
}
