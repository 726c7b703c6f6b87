/*
 * Shows an album's tracks so the user can pick some and queue them for download, and keeps the
 * rows in step with music playback. The album, the first tracks, the page, cursor, total and sort
 * come in through the fragment arguments, and more tracks are fetched page by page from
 * StoryHttpManager on pull-to-load. Selections live in selectList, which the adapter shares by
 * reference, so every change is followed by updateTv and a notifyDataSetChanged. Playback state
 * comes from a bound MusicService binder and from local broadcasts handled by ProgressReceiver.
 * onActivityCreated binds and registers, and onDestroy unbinds and unregisters.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.StoryDetailActivity
import com.evrovan.upd.x1.adapter.story.TrackBatchDownloadAdapter
import com.evrovan.upd.x1.bean.AlbumBean
import com.evrovan.upd.x1.bean.TrackBean
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.StoryHttpManager
import com.evrovan.upd.x1.download.DownloadManager
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.music.MusicService
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView

import java.io.Serializable
import java.util.ArrayList

class StoryDownloadFragment : BasePageFragment(), View.OnClickListener, PullLoadListView.IXListViewListener, AdapterView.OnItemClickListener {

    private var trackAdapter: TrackBatchDownloadAdapter? = null
    private var musicBinder: MusicService.MusicBinder? = null

    /**
     * Playback values taken from broadcasts: duration, last positive progress and the index of the
     * current track, which the STOP_LAST_MUSIC check compares against the last loaded index.
     */
    private var currentMax: Int = 0
    private var currentPosition: Int = 0
    private var currentMusic: Int = 0
    /**
     * Total track count reported for the album; it is compared with the loaded count to decide
     * whether load-more stays enabled.
     */
    private var total: Int = 0

    /**
     * Next page to request; a request made while page is 1 replaces the list instead of appending
     * to it.
     */
    private var page: Int = 0
    private var cursor: Long = 0
    private val per_page = 100

    private lateinit var trackList: MutableList<TrackBean>
    private lateinit var albumBean: AlbumBean
    /**
     * Shared with the adapter, and membership is checked with contains and remove, so toggling
     * depends on TrackBean equality.
     */
    private lateinit var selectList: MutableList<TrackBean>
    private lateinit var progressReceiver: ProgressReceiver
    private var sort: String? = null

    /**
     * Handed to the adapter so that selection changes made there also refresh the download button
     * and the select-all icon.
     */
    private lateinit var listener: TrackBatchDownloadAdapter.ChangeListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.activity_track_download, null)

    /**
     * initData must run before setupView, because refreshTracksView builds the adapter from
     * trackList, albumBean, selectList and listener. The binder usually arrives later, in
     * onServiceConnected.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        connectToMusicService()
        initData()
        setupView()
        registerReceiver()
    }

    private fun connectToMusicService() {
        val intent = Intent(mContext, MusicService::class.java)
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * The title button animates while a track plays, shows a static icon when something has played
     * but is paused, and is hidden when nothing has played or no binder is bound yet.
     */
    private fun setRightBtn() {
        if (musicBinder != null && musicBinder!!.ifPlayed) {
            if (musicBinder!!.isPlaying) {
                caller.setTitleRightGv(View.VISIBLE, R.drawable.play_home_g, true)
            } else {
                caller.setTitleRightGv(View.VISIBLE, R.drawable.play_home_static, false)
            }
        } else {
            caller.setTitleRightGv(View.GONE, 0, false)
        }
    }

    private fun initData() {
        if (arguments != null) {
            // Without a "page" argument the fragment starts at page 1.
            page = arguments!!.getInt("page", 1)
            total = arguments!!.getInt("total", 0)
            cursor = arguments!!.getLong("cursor", 0)
            albumBean = arguments!!.getSerializable("AlbumBean") as AlbumBean
            trackList = arguments!!.getSerializable("track") as MutableList<TrackBean>
            sort = arguments!!.getString("sort")
        }

        selectList = ArrayList()
        listener = object : TrackBatchDownloadAdapter.ChangeListener {
            override fun change() {
                updateTv()
            }
        }
    }

    /**
     * The download button is enabled only when something is selected. The select-all icon is
     * checked when the counts match, for example 5 of 5 loaded tracks, and also when both counts
     * are 0.
     */
    private fun updateTv() {
        if (selectList.isEmpty()) {
            view!!.findViewById<TextView>(R.id.download_tv).isEnabled = false
            view!!.findViewById<TextView>(R.id.download_tv).setTextColor(resources.getColor(R.color.btn_green_disable_new))
        } else {
            view!!.findViewById<TextView>(R.id.download_tv).isEnabled = true
            view!!.findViewById<TextView>(R.id.download_tv).setTextColor(resources.getColor(R.color.white))
        }
        if (selectList.size == this.trackList.size) {
            view!!.findViewById<ImageView>(R.id.all_select).setImageResource(R.drawable.check_yes)
        } else {
            view!!.findViewById<ImageView>(R.id.all_select).setImageResource(R.drawable.check_no)
        }
    }

    private fun setupView() {
        caller.setTitleTv(R.string.track_download)

        // Pull-to-refresh stays off. Load-more starts on, and refreshTracksView recomputes it
        // right away.
        view!!.findViewById<PullLoadListView>(R.id.lv_track).setPullRefreshEnable(false)
        view!!.findViewById<PullLoadListView>(R.id.lv_track).setPullLoadEnable(true)
        view!!.findViewById<PullLoadListView>(R.id.lv_track).setXListViewListener(this)

        refreshTracksView()

        view!!.findViewById<PullLoadListView>(R.id.lv_track).setOnItemClickListener(this)

        view!!.findViewById<TextView>(R.id.download_tv).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.all_select).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.top_all_select_lay).setOnClickListener(this)
    }

    private fun refreshTracksView() {
        // Load-more stays on while the loaded count differs from total. For example, with total
        // 250 and 100 loaded it stays enabled, and once all 250 are loaded it turns off.
        val len = if (trackList != null) total != trackList.size else true
        view!!.findViewById<PullLoadListView>(R.id.lv_track).setPullLoadEnable(len)
        // The adapter is created once and keeps references to trackList and selectList, so later
        // changes to those lists only need notifyDataSetChanged.
        if (trackAdapter != null) {
            trackAdapter!!.notifyDataSetChanged()
        } else {
            if (trackList != null) {
                trackAdapter = TrackBatchDownloadAdapter(mContext, albumBean, trackList, selectList, musicBinder, listener)
                view!!.findViewById<PullLoadListView>(R.id.lv_track).adapter = trackAdapter
            }
        }
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts sent in this process through that
     * manager arrive.
     */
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
        instance.registerReceiver(progressReceiver, filter)
    }

    override fun onLoadMore() {
        getTracksByAlbum()
    }

    override fun onRefresh() {}

    private fun getTracksByAlbum() {
        // Each call requests per_page (100) tracks for the album, starting at the current page and
        // cursor, with the chosen sort.
        StoryHttpManager.getMediaTracks(mContext, albumBean.id, page, per_page, cursor, sort, object : HttpListener {
            // objects: total count, cursor, loaded tracks, whether to advance the page
            override fun onSuccess(vararg objects: Any) {
                total = objects[0] as Int
                cursor = objects[1] as Long
                if (trackList == null) {
                    trackList = ArrayList()
                }
                // A page-1 result replaces the list, and any other page is appended. page is
                // advanced only when the response flag is true, so otherwise the next load-more
                // asks for the same page.
                if (page == 1) {
                    trackList.clear()
                }
                if (objects[3] as Boolean) {
                    page++
                }
                trackList.addAll(objects[2] as List<TrackBean>)
                if (trackList != null && trackList.isNotEmpty()) {
                    // Every track in the list, including earlier ones, is stamped with this
                    // album's id.
                    for (i in 0 until trackList.size) {
                        trackList[i].albumId = albumBean.id
                    }
                }

                // If the view is gone by the time the response arrives, the data is still updated
                // but the list view is left alone.
                val v = view ?: return
                v.findViewById<PullLoadListView>(R.id.lv_track).stopLoadMore()
                refreshTracksView()
            }

            override fun onFailure(vararg objects: Any) {
                // A failure only stops the loading indicator. page and cursor are unchanged, so
                // the next load-more repeats the same request.
                view?.findViewById<PullLoadListView>(R.id.lv_track)?.stopLoadMore()
            }
        })
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // List positions are one ahead of trackList, so position 1 maps to the first track.
        // Tapping a row toggles that track in the selection.
        val bean = trackList[position - 1]
        if (selectList.contains(bean)) {
            selectList.remove(bean)
        } else {
            selectList.add(bean)
        }
        updateTv()
        trackAdapter?.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.activity_base_title_left_iv -> caller.finish()
            // Opens the detail screen with the binder's current playlist, album, track index and
            // progress.
            R.id.activity_base_title_right_gv -> {
                val intent = Intent(mContext, StoryDetailActivity::class.java)
                intent.putExtra("Play", 0)
                intent.putExtra("TrackList", (if (null != musicBinder) musicBinder!!.musicList else null)!! as Serializable)
                intent.putExtra("AlbumBean", (if (null != musicBinder) musicBinder!!.albumBean else null)!! as Serializable)
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", (if (null != musicBinder) musicBinder!!.currentMusic else null) as Serializable?)
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", (if (null != musicBinder) musicBinder!!.currentProcess else null) as Serializable?)
                startActivity(intent)
            }
            // If every loaded track is selected, the selection is cleared. Otherwise it is
            // replaced with every loaded track, which covers only the pages fetched so far.
            R.id.all_select, R.id.top_all_select_lay -> {
                if (selectList.size == trackList.size) {
                    selectList.clear()
                    view!!.findViewById<ImageView>(R.id.all_select).setImageResource(R.drawable.check_no)
                } else {
                    selectList.clear()
                    selectList.addAll(trackList)
                    view!!.findViewById<ImageView>(R.id.all_select).setImageResource(R.drawable.check_yes)
                }
                trackAdapter?.notifyDataSetChanged()
                updateTv()
            }
            // Nothing happens when the selection is empty. Otherwise the selection is queued for
            // this album, a toast is shown and the screen closes.
            R.id.download_tv -> if (selectList.size != 0) {
                DownloadManager.getInstance().downloadAll(albumBean, selectList)
                trackAdapter?.notifyDataSetChanged()
                Toast.makeText(mContext, R.string.toast_downtask_add, Toast.LENGTH_SHORT).show()
                caller.finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binding made in onActivityCreated is always released, and the binder is cleared.
        mContext.unbindService(serviceConnection)
        musicBinder = null
        // The receiver is unregistered from the same process-wide LocalBroadcastManager it was
        // registered with.
        val instance = LocalBroadcastManager.getInstance(mContext)
        instance.unregisterReceiver(progressReceiver)
    }

    private fun viewRefreshForMusicState() {
        trackAdapter?.notifyDataSetChanged()
    }

    /**
     * bindService delivers the binder asynchronously. Because the adapter may already exist
     * without a binder, the binder is passed to it here and the title button is redrawn.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            musicBinder = service as MusicService.MusicBinder
            trackAdapter?.setMusicBinder(musicBinder)
            setRightBtn()
        }

        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    /**
     * Turns the music and download broadcasts into adapter refreshes and updates of the stored
     * playback values.
     */
    inner class ProgressReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS" == action) {
                // A missing extra falls back to the stored position, and only positive values are
                // accepted, so a zero progress never resets the row.
                val number = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", currentPosition)
                if (number > 0) {
                    currentPosition = number
                    trackAdapter?.setCurrentPosition(number)
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC" == action) {
                currentMusic = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0)
                trackAdapter?.notifyDataSetChanged()
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION" == action) {
                currentMax = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_DURATION", 0)
                viewRefreshForMusicState()
            } else if ("com.evrovan.upd.x1.music.pause.broadcast" == action) {
                viewRefreshForMusicState()
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC" == action || "com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC" == action) {
                // Stopping can change whether anything counts as played, so the title button is
                // recomputed along with the rows.
                setRightBtn()
                viewRefreshForMusicState()
            } else if ("com.evrovan.upd.x1.story.download" == action) {
                trackAdapter?.notifyDataSetChanged()
            } else if ("com.evrovan.upd.x1.music.STOP_LAST_MUSIC" == action
                    && currentMusic == trackList.size - 1) {
                // Runs only when the stopped track was the last loaded one, for example index 99
                // of 100 loaded tracks. Playback is then paused and the stored progress is reset
                // to 0.
                viewRefreshForMusicState()
                musicBinder?.pausePlay()
                currentPosition = 0
            }
        }
    }
}
