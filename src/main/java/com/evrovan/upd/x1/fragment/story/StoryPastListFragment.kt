/*
 * Shows a paged, pull-to-refresh list of everyday story tracks for the story type given in the
 * arguments. It lets the user play or send the "today" track, open a track's detail screen, and
 * open the schedule screen to manage subscriptions. onActivityCreated binds the music service,
 * builds the lists and adapter, sets up the list view and then registers a local broadcast
 * receiver; once the binder connects it is handed to the adapter and drives the title's right
 * playback button. The pull callbacks and the HTTP listener share the paging state (page, type).
 * scheduleStoryBeans is filled from a local source first, then replaced by the server's schedules,
 * and onDestroy undoes the binding and the receiver registration.
 */
package com.evrovan.upd.x1.fragment.story

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.BaseActivity
import com.evrovan.upd.x1.activity.ScheduleSetActivity
import com.evrovan.upd.x1.activity.StoryDetailActivity
import com.evrovan.upd.x1.adapter.EverydayStoryAdapter
import com.evrovan.upd.x1.bean.AlbumBean
import com.evrovan.upd.x1.bean.ScheduleStoryBean
import com.evrovan.upd.x1.bean.TrackBean
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.HttpManager
import com.evrovan.upd.x1.dataManager.StoryHttpManager
import com.evrovan.upd.x1.dialog.StorySendDialog
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.music.MusicService
import com.evrovan.upd.x1.music.MusicUtils
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.TracLog
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView

import kotlinx.android.synthetic.main.activity_everyday_story.*

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class StoryPastListFragment: BasePageFragment(), View.OnClickListener, PullLoadListView.IXListViewListener, AdapterView.OnItemClickListener {

    /**
     * Request code for the schedule screen; onActivityResult re-fetches schedules only for this
     * code together with result code 12.
     */
    private val INFO_CODE = 1
    /**
     * The same list object is passed to the adapter in initData, so clearing or appending here and
     * then calling notifyDataSetChanged updates the rows; onItemClick indexes into it as well.
     */
    private lateinit var mTracks: MutableList<TrackBean>
    /**
     * Holds type 2 schedules of the subscribed members and is passed to the schedule screen.
     */
    private lateinit var scheduleStoryBeans: ArrayList<ScheduleStoryBean>

    /**
     * Set from objs[1] of the track response, or else from the first loaded track; because it is
     * lateinit, play and the send button check isInitialized before using it.
     */
    private lateinit var today: TrackBean

    /**
     * Read from the "subtype" argument, defaulting to 0; it is sent as the track request's filter
     * and logged as albumtype.
     */
    private var storyType = 0

    /**
     * Null until the service connects and again after onDestroy; play returns early while it is
     * null.
     */
    private var musicBinder: MusicService.MusicBinder? = null
    private var progressReceiver: ProgressReceiver? = null

    private var mAdapter: EverydayStoryAdapter? = null
    private lateinit var mInflater: LayoutInflater

    /**
     * The adapter is created in initData with whatever musicBinder holds at that moment, so the
     * connected binder is passed to it here and the title button is refreshed to match the
     * playback state.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            musicBinder = (iBinder as MusicService.MusicBinder)
            mAdapter?.setMusicBinder(musicBinder)
            setRightBtn()
        }

        // Leaves musicBinder untouched; it is cleared only in onDestroy.
        override fun onServiceDisconnected(componentName: ComponentName) {

        }
    }

    /**
     * Three title states: hidden when there is no binder or nothing has been played yet, an
     * animated icon with flag true while playing, and a static icon with flag false when paused.
     */
    private fun setRightBtn() {
        if (musicBinder != null && musicBinder!!.ifPlayed) {
            if (musicBinder!!.isPlaying) {
                caller!!.setTitleRightGv(View.VISIBLE, R.drawable.play_home_g, true)
            } else {
                caller!!.setTitleRightGv(View.VISIBLE, R.drawable.play_home_static, false)
            }

        } else {
            caller!!.setTitleRightGv(View.GONE, 0, false)
        }
    }

    /**
     * Last positive progress received; used as the default when a progress broadcast carries no
     * value.
     */
    private var currentPosition: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Kept so initData can give it to the adapter.
        mInflater = inflater
        return inflater.inflate(R.layout.activity_everyday_story, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData must run before setupView, because setupView attaches mAdapter to the list and
        // adds to scheduleStoryBeans.
        connectToMusicService()
        initData()
        setupView()
        registerReceiver()
    }

    private fun initData() {
        if (arguments != null) {
            storyType = arguments!!.getInt("subtype", 0)
        }
        mTracks = ArrayList<TrackBean>()
        mAdapter = EverydayStoryAdapter(mContext, mTracks, mInflater, musicBinder)
        scheduleStoryBeans = ArrayList<ScheduleStoryBean>()
    }

    private fun setupView() {
        caller!!.setTitleTv(R.string.story_past_list_title)
        // Styles the pull-down header: the arrow, the loading drawable, and the text colour given
        // as a hex string.
        lv_list.setHeaderViewArrow(R.drawable.arrow_down2)
        val drawable = resources.getDrawable(R.drawable.pulldown_refresh_loading)
        lv_list.setHeaderViewLoading(drawable)
        lv_list.setHeaderViewText("#333333")
        lv_list.adapter = mAdapter
        lv_list.setPullRefreshEnable(true)
        // Both directions start enabled; getEveryStory can turn load-more off later.
        lv_list.setPullLoadEnable(true)
        lv_list.setOnItemClickListener(this)
        lv_list.setXListViewListener(this)
        // Local schedules are filled in first; getSubscribeState replaces them if the server
        // answers.
        setSubscribeData()
        getEveryStory()
        getSubscribeState()
    }

    /**
     * Keeps only bound members whose device has stoyscheme 1, then collects each member's type 2
     * everyday schedules from BaseActivity.lv. Example: with two members where one device has
     * stoyscheme 0, only the other member's schedules are added.
     */
    private fun setSubscribeData() {
        var members = FamilyUtils.finBindBaby()
        var it = members.iterator()
        while (it.hasNext()) {
            var deviceBean = FamilyUtils.getDeviceBean(it.next().user_id)
            if (deviceBean == null || deviceBean.stoyscheme != 1) {
                it.remove()
            }
        }
        if (members.size > 0) {
            for (member in members) {
                var list = BaseActivity.lv.getScheduleEveryday(member.user_id)
                if (list != null) {
                    for (schedule in list) {
                        if (schedule.type == 2) {
                            scheduleStoryBeans.add(schedule)
                        }
                    }
                }
            }
        }
    }

    /**
     * The page number starts at 1 with 20 tracks per request; type records which pull started the
     * current request so stopPulling ends the right indicator.
     */
    private var page = 1
    private val per_page = 20
    private val REFRESH = 1
    private val GET_MORE = 2
    private var type = REFRESH

    /**
     * Expects objs[1] to be the today track (it may be null), objs[2] the page of tracks and
     * objs[3] the has-more flag. Example: page 1 returns 20 tracks with hasNext true, so page
     * becomes 2; a load-more then returns 5 with hasNext false, page stays 2 and load-more is
     * disabled.
     */
    private fun getEveryStory() {
        val listener = object : HttpListener {
            override fun onSuccess(vararg objs: Any) {
                if (objs[1] != null) {
                    today = objs[1] as TrackBean
                }
                // On page 1 the list is cleared so that a refresh replaces rows instead of
                // appending them.
                if (page == 1) {
                    mTracks!!.clear()
                }
                val list = objs[2] as List<TrackBean>
                mTracks!!.addAll(list)
                // A today value that has already been set is kept across refreshes unless the
                // response supplies a new one.
                if (!this@StoryPastListFragment::today.isInitialized && mTracks!!.size > 0) {
                    today = mTracks!![0]
                }
                viewRefreshForMusicState()

                val hasNext = objs[3] as Boolean

                // The page advances only when the server reports more; otherwise load-more is
                // turned off below.
                if (hasNext) {
                    page++
                }

                // The view can be gone when the response arrives; the data is updated above, but
                // the list view is not touched.
                if (lv_list == null) {
                    return
                }
                stopPulling()

                // An empty or last load-more page turns off further pulling up; a refresh never
                // turns it back on.
                if (type == GET_MORE && (list.isEmpty() || !hasNext)) {
                    lv_list!!.setPullLoadEnable(false)
                }
            }

            override fun onFailure(vararg objs: Any) {
                if (lv_list == null) {
                    return
                }
                stopPulling()
            }
        }
        // Uses the current page, so onRefresh must reset it before calling this.
        StoryHttpManager.getEverydayTracks(mContext, page, per_page, storyType, listener)
    }

    /** Ends the pull that started the request: the refresh for REFRESH, the load-more otherwise. */
    private fun stopPulling() {
        if (type == REFRESH) {
            lv_list!!.onRefreshComplete()
        } else {
            lv_list!!.stopLoadMore()
        }
    }

    /**
     * Applies the same member filter and joins the user ids with commas; ids 11 and 12 give
     * "11,12" once deleteCharAt drops the trailing comma. With no members it returns early, which
     * also avoids deleteCharAt(-1) on an empty builder.
     */
    private fun getSubscribeState() {
        val members = FamilyUtils.finBindBaby()
        var it = members.iterator()
        while (it.hasNext()) {
            var deviceBean = FamilyUtils.getDeviceBean(it.next().user_id)
            if (deviceBean == null || deviceBean.stoyscheme != 1) {
                it.remove()
            }
        }
        if (members.size == 0) {
            return
        }
        val ids = StringBuilder()
        val size = members.size
        for (i in 0 until size) {
            ids.append(members[i].user_id)
            ids.append(",")
        }
        ids.deleteCharAt(ids.length - 1)
        val listener = object : HttpListener {
            override fun onSuccess(vararg objs: Any) {
                // The list is cleared before the cast, so a response that cannot be cast leaves it
                // empty.
                try {
                    scheduleStoryBeans!!.clear()
                    val list = objs[0] as ArrayList<ScheduleStoryBean>
                    for (listBean in list) {
                        scheduleStoryBeans!!.add(listBean)
                    }
                } catch (e: Exception) {
                    return
                }

            }

            // On failure the existing schedules are kept.
            override fun onFailure(vararg objs: Any) {}
        }
        // The "[2]" filter matches the type 2 that setSubscribeData keeps and toScheduleActivity
        // creates.
        HttpManager.getEverydaySchedules(ids.toString(), "[2]", listener)
    }

    private fun connectToMusicService() {
        val intent = Intent(mContext, MusicService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not already running.
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun registerReceiver() {
        progressReceiver = ProgressReceiver()
        val filter = IntentFilter()
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS")
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION")
        filter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC")
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC")
        filter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC")
        filter.addAction("com.evrovan.upd.x1.music.pause.broadcast")
        filter.addAction("com.evrovan.upd.x1.music.play.broadcast")
        filter.addAction("com.evrovan.upd.x1.music.STOP_LAST_MUSIC")
        filter.addAction("com.evrovan.upd.x1.story.download")
        val instance = LocalBroadcastManager.getInstance(mContext)
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
        // arrive.
        instance.registerReceiver(progressReceiver!!, filter)
    }

    /**
     * Progress updates only move the adapter's position; the other listed actions refresh the
     * title button and redraw the rows.
     */
    inner class ProgressReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS" == action) {
                // Falls back to currentPosition when the extra is missing, and ignores progress of
                // 0 or below.
                val progress = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", currentPosition)
                if (progress > 0) {
                    currentPosition = progress
                    if (mAdapter != null) {
                        mAdapter!!.setCurrentPosition(progress)
                    }
                }

            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC" == action
                    || "com.evrovan.upd.x1.music.UPDATE_DURATION" == action
                    || "com.evrovan.upd.x1.music.pause.broadcast" == action
                    || "com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC" == action
                    || "com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC" == action
                    || "com.evrovan.upd.x1.story.download" == action) {
                setRightBtn()
                viewRefreshForMusicState()
            }
        }
    }

    private fun viewRefreshForMusicState() {
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onRefresh() {
        // Page and type are reset before the request so that the response clears the list and ends
        // the refresh indicator; schedules are re-fetched at the same time.
        this.page = 1
        this.type = REFRESH
        getSubscribeState()
        getEveryStory()
    }

    override fun onLoadMore() {
        // Keeps page unchanged, since the previous successful response already advanced it.
        type = GET_MORE
        getEveryStory()
    }

    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Header rows come first in the list, so with one header, position 3 maps to mTracks[2].
        if (position < lv_list.headerViewsCount) {
            return
        }
        val trackBean = mTracks!![position - lv_list.headerViewsCount]
        val data = ArrayList<TrackBean>()
        data.add(trackBean)
        // Plays the tapped track as a one-item list with its album.
        startActivity(data, trackBean.album)
        var map = HashMap<String, String>()
        map.put("albumid", "" + trackBean.album.id)
        map.put("albumtype", "" + storyType)
        map.put("trackid", "" + trackBean.id)
        TracLog.opClick("story", "storypastcellplay", map)
    }

    private fun startActivity(tracks: ArrayList<TrackBean>, albumBean: AlbumBean) {
        val intent = Intent(mContext, StoryDetailActivity::class.java)
        // Sends Play 1 with a reset current track and position, whereas the title button path
        // sends Play 0 with the binder's own list, track and position.
        intent.putExtra("Play", 1)
        intent.putExtra("TrackList", tracks)
        intent.putExtra("AlbumBean", albumBean)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH", 1)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", 0)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", 0)
        startActivity(intent)
    }

    override fun onClick(v: View) {
        super.onClick(v);
        when (v.id) {
            R.id.activity_base_title_left_iv -> caller!!.finish()
            R.id.tv_subscribe -> {
                TracLog.opClick("eveningstory", "eveningstorysubscribe")
                toScheduleActivity()
            }
            R.id.activity_base_title_right_iv -> {
                TracLog.opClick("eveningstory", "eveningstorymanage")
                toScheduleActivity()
            }
            // This button is shown only when setRightBtn finds a binder that has played something;
            // the binder's list and album are dereferenced with !! here.
            R.id.activity_base_title_right_gv -> {
                val intent = Intent(this@StoryPastListFragment.mContext, StoryDetailActivity::class.java)
                intent.putExtra("Play", 0)
                intent.putExtra("TrackList", musicBinder!!.musicList!! as Serializable)
                intent.putExtra("AlbumBean", musicBinder!!.albumBean!!)
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicBinder!!.getCurrentMusic())
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicBinder!!.currentProcess)
                startActivity(intent)
            }
            R.id.today_play -> {
                play()
            }
            R.id.today_send_iv -> {
                if (this::today.isInitialized) {
                    StorySendDialog.sendToTimoDialog(mContext, today)
                }
            }
        }
    }

    /**
     * Does nothing without a connected binder and an initialized today. A playing today
     * pauses, another playing track is stopped and today is played alone, a paused today resumes,
     * and anything else starts today.
     */
    private fun play() {
        if (musicBinder == null || !this::today.isInitialized) {
            return
        }
        val isPlaying = musicBinder!!.isPlaying
        if (isPlaying) {
            if (today.id == musicBinder!!.currentMusicId) {
                musicBinder!!.pausePlay()
            } else {
                musicBinder!!.stopPlay()
                val trackBeans = ArrayList<TrackBean>()
                trackBeans.add(today)
                MusicUtils.playMusic(mContext, 0, 0, musicBinder, trackBeans, today.album, false)
            }
        } else {
            if (today.id == musicBinder!!.currentMusicId) {
                musicBinder!!.autoStart()
            } else {
                val trackBeans = ArrayList<TrackBean>()
                trackBeans.add(today)
                MusicUtils.playMusic(mContext, 0, 0, musicBinder, trackBeans, today.album, false)
            }
        }
    }

    /**
     * Sends the filtered members to the schedule screen. When there are no schedules yet, it
     * creates one default bean per member with type 2 and state 0; for example, two members give
     * two beans set to 1260 and 1290 minutes.
     */
    private fun toScheduleActivity() {
        var intent = Intent(mContext, ScheduleSetActivity::class.java)
        var members = FamilyUtils.finBindBaby()
        var it = members.iterator()
        while (it.hasNext()) {
            var deviceBean = FamilyUtils.getDeviceBean(it.next().user_id)
            if (deviceBean == null || deviceBean.stoyscheme != 1) {
                it.remove()
            }
        }
        intent.putExtra("members", members)
        if (scheduleStoryBeans!!.size == 0) {
            val size = members.size
            for (i in 0 until size) {
                val bean = ScheduleStoryBean()
                bean.type = 2
                // default times in minutes of the day: 21:00 on workdays, 21:30 on weekends
                bean.workday_time = 21 * 60
                bean.weekend_time = 21 * 60 + 30
                // user_id is converted to Int here because the bean stores the id as an Int.
                bean.user_id = members[i].user_id.toInt()
                bean.state = 0
                scheduleStoryBeans!!.add(bean)
            }
        }
        intent.putExtra("scheduleBeans", scheduleStoryBeans)
        intent.putExtra("fromPage", 1)
        startActivityForResult(intent, INFO_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 12 from the schedule screen triggers a refresh of the schedules.
        if (requestCode == INFO_CODE && resultCode == 12) {
            getSubscribeState()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds the binding made in onActivityCreated, whether or not a binder was received; the
        // receiver registered there is always unregistered.
        mContext.unbindService(serviceConnection)
        // Cleared so that nothing keeps using a binder after it has been unbound.
        musicBinder = null
        val instance = LocalBroadcastManager.getInstance(mContext)
        instance.unregisterReceiver(progressReceiver!!)
    }
}
