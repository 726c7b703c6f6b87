/*
 * Shows the downloaded tracks of one album, with their count and total size, and links that list
 * to the shared music playback service. onActivityCreated binds to MusicService, reads the album
 * from the arguments, sets up the list and registers a local broadcast receiver. The list adapter
 * is built only after the service connects, because it needs the binder. Playback broadcasts
 * update the shared fields currentPosition, currentMax and currentMusic, and refresh the list and
 * the title's right button. Those fields are passed to StoryDetailActivity when a track is opened,
 * and TrackLocalDeleteActivity handles bulk deletion and reports back through onActivityResult.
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
import android.os.Bundle
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.StoryDetailActivity
import com.evrovan.upd.x1.activity.TrackLocalDeleteActivity
import com.evrovan.upd.x1.adapter.story.TrackDownloadAdapter
import com.evrovan.upd.x1.base.utils.DensityUtil
import com.evrovan.upd.x1.bean.AlbumBean
import com.evrovan.upd.x1.bean.TrackBean
import com.evrovan.upd.x1.download.DownloadManager
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.music.MusicService
import com.evrovan.upd.x1.utils.TracLog
import com.evrovan.upd.x1.utils.Utils
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView

class StoryLocalAlbumFragment : BasePageFragment(), View.OnClickListener {

    /**
     * Tags the TrackLocalDeleteActivity launch so onActivityResult handles only that result.
     */
    private val REQUEST_CODE = 11
    /**
     * Set in initData from DownloadManager. Later reloads clear and refill this same instance
     * rather than replacing it, so the adapter that holds the reference sees the new rows after
     * notifyDataSetChanged.
     */
    private lateinit var trackList: MutableList<TrackBean>
    /**
     * Read from the "AlbumBean" argument. It is the key for every DownloadManager lookup and is
     * passed on to the detail and delete screens.
     */
    private lateinit var albumBean: AlbumBean
    private var trackAdapter: TrackDownloadAdapter? = null
    /**
     * Given to the adapter, which calls delete() after it removes a track so the header count and
     * size are rebuilt.
     */
    private var listener: TrackDownloadAdapter.ChangeListener? = null//监听
    private var total: Int = 0
    private var sortTv: RelativeLayout? = null
    private var imageLoader: ImageLoader? = null
    private var sentBitmap: Bitmap? = null
    private var progressReceiver: ProgressReceiver? = null

    /**
     * Last progress value from UPDATE_PROGRESS broadcasts. The receiver compares it with the next
     * value to detect that playback has stopped advancing.
     */
    private var currentPosition = 0
    /**
     * Duration from UPDATE_DURATION, forwarded to StoryDetailActivity as MUSIC_LENGTH.
     */
    private var currentMax: Int = 0
    /**
     * Index into trackList of the playing track. It is set by a list click or by an
     * UPDATE_CURRENT_MUSIC broadcast.
     */
    private var currentMusic = 0
    /**
     * Null until onServiceConnected runs and again after onDestroy, so code that reads it checks
     * for null first.
     */
    private var musicBinder: MusicService.MusicBinder? = null

    /**
     * Does nothing until refreshTracksView has created the adapter.
     */
    private fun refreshList() {
        if (trackAdapter != null)
            trackAdapter!!.notifyDataSetChanged()
    }

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {
        }

        // Binding is asynchronous, so this is the first point where the binder exists.
        // refreshTracksView can then create the adapter, which setupView's earlier call could not.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            musicBinder = service as MusicService.MusicBinder
            refreshList()
            refreshTracksView()
            setRightBtn()
        }

    }

    /**
     * BIND_AUTO_CREATE creates the service if needed. The connection result arrives later on the
     * main thread through serviceConnection.
     */
    private fun connectToMusicService() {
        val serviceIntent = Intent(mContext, MusicService::class.java)
        mContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so the container's layout params are not applied to the
        // root view.
        return inflater.inflate(R.layout.activity_track, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData must run before setupView, because setupView reads albumBean and
        // refreshTracksView refills trackList.
        connectToMusicService()
        initData()
        setupView()
        registerReceiver()
    }

    /**
     * The title's right button has three states: hidden when there is no binder or nothing has
     * played yet, an animated icon while playing, and a static icon when paused.
     */
    private fun setRightBtn() {
        if (musicBinder != null && musicBinder?.ifPlayed!!) {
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
        imageLoader = ImageLoader.getInstance()
        if (arguments != null) {
            albumBean = arguments!!.getSerializable("AlbumBean") as AlbumBean
            val trackBeanList = DownloadManager.getInstance().getDownLoadTracksByAlbum(albumBean)
            trackList = trackBeanList
        }

        // Rebuilds the count and size after the adapter deletes a track. If no downloads remain,
        // the host screen is closed.
        listener = object : TrackDownloadAdapter.ChangeListener {
            override fun delete() {
                val beanList = DownloadManager.getInstance().getDownLoadTracksByAlbum(albumBean)
                if (this@StoryLocalAlbumFragment.trackList != null)
                    this@StoryLocalAlbumFragment.trackList.clear()
                else
                    this@StoryLocalAlbumFragment.trackList = ArrayList<TrackBean>()
                if (beanList != null && beanList.size > 0) {
                    this@StoryLocalAlbumFragment.trackList.addAll(beanList)
                }
                this@StoryLocalAlbumFragment.total = if (this@StoryLocalAlbumFragment.trackList == null) 0 else this@StoryLocalAlbumFragment.trackList.size
                var sizeTotal = 0L
                for (i in 0 until beanList.size) {
                    val track = beanList[i]
                    // Each track must carry play_size_32, or this line throws. Example: sizes 1000
                    // and 2500 give sizeTotal 3500, shown with a count of 2.
                    sizeTotal += track.play_size_32!!

                }
                if (this@StoryLocalAlbumFragment.total == 0) {
                    view!!.findViewById<TextView>(R.id.tv_total).setText("共0首")
                    view!!.findViewById<TextView>(R.id.tv_control).visibility = View.GONE
                    caller.finish()
                } else {
                    view!!.findViewById<TextView>(R.id.tv_total).setText(getString(R.string.download_total, this@StoryLocalAlbumFragment.total, Utils.getSize(sizeTotal)))
                    view!!.findViewById<TextView>(R.id.tv_control).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setupView() {
        // Hides the upper layout and the sort row.
        caller.setTitleTv(albumBean.title)
        view!!.findViewById<RelativeLayout>(R.id.layout_up).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(R.id.rl_sort).visibility = View.GONE
        val trackList = view!!.findViewById<PullLoadListView>(R.id.lv_track)
        trackList.showStoryFooter(0)
        // Pull-to-refresh and load-more are turned off because the list comes from local
        // downloads.
        trackList.setPullRefreshEnable(false)
        trackList.setPullLoadEnable(false)
        view!!.findViewById<TextView>(R.id.tv_control).setText("批量删除")
        refreshTracksView()
        // Loads the album icon with the default drawable and 10dp corners converted to pixels.
        com.evrovan.upd.x1.imageprocess.ImageLoader.showRounderImage(activity, view!!.findViewById(R.id.iv_album_icon), "", R.drawable.story_default, DensityUtil.dip2px(10f))
    }

    /**
     * Reloads the album's downloads into trackList, updates the header text and the bulk-delete
     * control, and then creates or notifies the adapter.
     */
    private fun refreshTracksView() {
        val beanList = DownloadManager.getInstance().getDownLoadTracksByAlbum(albumBean)
        if (this@StoryLocalAlbumFragment.trackList != null)
            this@StoryLocalAlbumFragment.trackList.clear()
        else
            this@StoryLocalAlbumFragment.trackList = ArrayList<TrackBean>()
        if (beanList != null && beanList.size > 0) {
            trackList.addAll(beanList)
        }
        total = if (trackList == null) 0 else trackList.size
        var sizeTotal = 0L
        for (i in 0 until beanList.size) {
            val track = beanList[i]
            sizeTotal += track.play_size_32!!
        }
        // With no tracks, the header shows a zero count and the bulk-delete control is hidden.
        // Unlike the delete listener, this path does not close the screen.
        if (total == 0) {
            view!!.findViewById<TextView>(R.id.tv_total).setText("共0首")
            view!!.findViewById<TextView>(R.id.tv_control).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.tv_total).setText(getString(R.string.download_total, total, Utils.getSize(sizeTotal)))
            view!!.findViewById<TextView>(R.id.tv_control).visibility = View.VISIBLE
        }
        // The adapter is created once, and only when a binder is present. Later calls only notify
        // it.
        if (trackAdapter != null) {
            trackAdapter!!.notifyDataSetChanged()
        } else {
            if (trackList != null && musicBinder != null) {
                trackAdapter = TrackDownloadAdapter(mContext, albumBean, trackList, musicBinder, listener)
                view!!.findViewById<PullLoadListView>(R.id.lv_track).setAdapter(trackAdapter)
            }
        }

        // The listeners are set again on each call. List position 0 is never a track, so positions
        // are shifted down by one: position 3 opens trackList index 2.
        view!!.findViewById<PullLoadListView>(R.id.lv_track).setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                if (position >= 1)
                    startActivity(position - 1)
                TracLog.opClick("story", "storycellplayalbum-${albumBean.id}")

            }
        })
        // A long click does the same as a click and returns true, so the event is consumed.
        view!!.findViewById<PullLoadListView>(R.id.lv_track).setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long): Boolean {
                if (position >= 1)
                    startActivity(position - 1)
                return true
            }
        })
    }

    /**
     * Records the chosen index as currentMusic. It then passes the whole list, the album and the
     * last known duration and progress to the detail screen with Play set to 1.
     */
    private fun startActivity(position: Int) {
        this.currentMusic = position
        val intent = Intent(mContext, StoryDetailActivity::class.java)
        intent.putExtra("Play", 1)
        intent.putExtra("TrackList", trackList as java.io.Serializable)
        intent.putExtra("AlbumBean", albumBean as java.io.Serializable)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH", currentMax)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", currentMusic)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", currentPosition)
        startActivity(intent)
    }

    /**
     * These are in-process local broadcasts only. The receiver is removed in onDestroy.
     */
    private fun registerReceiver() {
        progressReceiver = ProgressReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS")
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION")
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC")
        intentFilter.addAction("com.evrovan.upd.x1.music.pause.broadcast")
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC")
        intentFilter.addAction("com.evrovan.upd.x1.music.DELETE_CURRENT_MUSIC")
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC")
        intentFilter.addAction("com.evrovan.upd.x1.story.download")
        LocalBroadcastManager.getInstance(mContext).registerReceiver(progressReceiver!!, intentFilter)
    }

    override fun onResume() {
        super.onResume()
        refreshList()
        if (musicBinder != null) {
            // Runs only after the service has connected. On the first resume the binder is usually
            // still null, and onServiceConnected sets the button instead.
            musicBinder!!.notifyActivity()
            setRightBtn()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.activity_base_title_left_iv, R.id.iv_nav_left -> caller.finish()

            R.id.activity_base_title_right_gv -> {
                val intent = Intent(mContext, StoryDetailActivity::class.java)
                intent.putExtra("Play", 0)
                // This relies on the binder and its musicList and albumBean being non-null, or it
                // throws. The button is shown only when setRightBtn finds a binder that has
                // played.
                intent.putExtra("TrackList", musicBinder?.musicList!! as java.io.Serializable)
                intent.putExtra("AlbumBean", musicBinder?.albumBean!! as java.io.Serializable)
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicBinder?.currentMusic as java.io.Serializable?)
                intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicBinder?.currentProcess as java.io.Serializable?)
                startActivity(intent)
            }
            R.id.tv_control -> {//删除多个
                val manageIntent = Intent(mContext, TrackLocalDeleteActivity::class.java)
                manageIntent.putExtra("AlbumBean", albumBean as java.io.Serializable)
                // The result comes back through onActivityResult with REQUEST_CODE.
                startActivityForResult(manageIntent, REQUEST_CODE)
            }

            R.id.rl_play -> startPlayInfo()
        }
    }

    /**
     * Opens the detail screen on the service's current list, album, track and progress, with Play
     * set to 0, rather than on this album's list.
     */
    private fun startPlayInfo() {
        val intent = Intent(mContext, StoryDetailActivity::class.java)
        intent.putExtra("Play", 0)
        intent.putExtra("TrackList", musicBinder?.musicList as java.io.Serializable)
        intent.putExtra("AlbumBean", musicBinder?.albumBean as java.io.Serializable?)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicBinder?.currentMusic as java.io.Serializable?)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicBinder?.currentProcess as java.io.Serializable?)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE && Activity.RESULT_OK == resultCode) {
            // With RESULT_OK an Intent is expected. An "album" flag of true closes this screen;
            // otherwise the list is reloaded from DownloadManager.
            if (data!!.getBooleanExtra("album", false))
                caller.finish()
            else
                refreshTracksView()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The binding made in onActivityCreated is always released. musicBinder is cleared so
        // later callbacks see no service.
        mContext.unbindService(serviceConnection)
        musicBinder = null
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(progressReceiver!!)
    }

    inner class ProgressReceiver : BroadcastReceiver() {
        /**
         * Routes each registered action. Most actions just redraw the rows or the title button
         * from the adapter and binder state.
         */
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS" == action) {
                // If the extra is missing, the stored currentPosition is used, which the next
                // check then treats as unchanged progress.
                val currentPos = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", currentPosition)
                if (currentPos > 0) {
                    refreshList()
                    // If progress has not moved and the last track is playing, playback is stopped
                    // and the position is reset. Example: trackList size 5, currentMusic 4, and
                    // two broadcasts both at 120 call stopPlay.
                    if (currentPos == currentPosition && currentMusic == trackList.size - 1) {
                        musicBinder?.stopPlay()
                        currentPosition = 0
                    } else {
                        currentPosition = currentPos
                    }
                }
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC" == action) {
                // Index of the track the service now plays. It defaults to 0 when the extra is
                // absent.
                this@StoryLocalAlbumFragment.currentMusic = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0)
                refreshList()
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION" == action) {
                // The duration also triggers a button update, because a duration arriving means
                // playback has begun.
                currentMax = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_DURATION", 0)
                setRightBtn()
            } else if ("com.evrovan.upd.x1.music.pause.broadcast" == action) {
                refreshList()
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC" == action) {
                setRightBtn()
                refreshList()
            } else if ("com.evrovan.upd.x1.music.DELETE_CURRENT_MUSIC" == action) {
                setRightBtn()
                refreshList()
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC" == action) {
                setRightBtn()
                refreshList()
            } else if ("com.evrovan.upd.x1.story.download" == action) {
                // A download change redraws the rows only. The count and size header is not
                // rebuilt here.
                refreshList()
            }
        }
    }
}
