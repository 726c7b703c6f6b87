/*
 * Shows one album's cover, title, intro and paged track list, and lets the user flip the sort
 * order, open the playback detail screen or go to batch download. onActivityCreated binds to
 * MusicService, reads the AlbumBean argument, builds the view and registers a local broadcast
 * receiver. setupView depends on albumBean from initData. Track pages come from
 * StoryHttpManager.getMediaTracks through getTracksByAlbum, which shares page, cursor, sort and
 * total with refreshTracksView, the sort toggle and the download bundle. Playback broadcasts
 * update currentPosition, currentMusic and currentMax, which startActivity forwards, while the
 * bound binder drives the play indicator. A worker thread loads the cover and hands it to handler
 * for the blurred backdrop.
 */
package com.evrovan.upd.x1.fragment.story

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.nostra13.universalimageloader.core.ImageLoader
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.StoryDetailActivity
import com.evrovan.upd.x1.adapter.story.TrackAdapter
import com.evrovan.upd.x1.base.utils.DensityUtil
import com.evrovan.upd.x1.bean.AlbumBean
import com.evrovan.upd.x1.bean.TrackBean
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.StoryHttpManager
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.fragment.EasyPageManager
import com.evrovan.upd.x1.music.MusicService
import com.evrovan.upd.x1.utils.ImageUtil
import com.evrovan.upd.x1.utils.StatusBarUtils
import com.evrovan.upd.x1.utils.TracLog
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView

import java.io.Serializable

class StoryAlbumFragment : BasePageFragment(), View.OnClickListener {

    /**
     * Values sent as the sort parameter; onClick toggles between them and updateSortTv picks the
     * matching icon.
     */
    private val DESC = "desc"
    private val ASC = "asc"

    private var  mInflater: LayoutInflater? = null
    private var musicBinder: MusicService.MusicBinder? = null
    private var serviceBound = false
    /**
     * Next page to request, starting at 1. Page 1 makes the success callback clear trackList
     * before appending, and it advances only when the response's fourth element is true.
     */
    private var page = 1
    /**
     * Fixed page size of 100 tracks per request.
     */
    private val per_page = 100
    /**
     * Total track count from the server. Zero hides the control label, and comparing it with
     * trackList size decides whether load-more stays enabled.
     */
    private var total: Int = 0
    private var sort = DESC
    /**
     * Cursor returned by the last response and sent back on the next request; it is reset to 0
     * together with page on a sort change.
     */
    private var cursor: Long = 0

    private var imageLoader:ImageLoader? = null
    private var albumBean: AlbumBean? = null
    /**
     * The same list is assigned to albumBean.tracks and given to TrackAdapter, so the adapter sees
     * additions made here once notifyDataSetChanged runs.
     */
    private var trackList: MutableList<TrackBean>? = null
    private var trackAdapter: TrackAdapter? = null

    private var currentPosition: Int = 0      // 播放的进度
    private var currentMusic: Int = 0         // 播放的音频索引
    private var currentMax: Int = 0           // 当前播放的音频的时间总长度
    private var sentBitmap: Bitmap? = null    // 专辑的大图 ，磨砂处理需要

    private var progressReceiver: ProgressReceiver? = null

    /**
     * Stores the binder and pushes it into the adapter if one exists; an adapter created later in
     * refreshTracksView receives musicBinder through its constructor instead.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            musicBinder = service as MusicService.MusicBinder
            trackAdapter?.setMusicBinder(musicBinder)
            setRightBtn()
        }
        override fun onServiceDisconnected(name: ComponentName) {}
    }

    private fun connectToMusicService() {
        val intent = Intent(mContext, MusicService::class.java)
        // serviceBound records whether bindService accepted the request, and onDestroy checks it
        // before unbinding.
        serviceBound = mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun viewRefreshForMusicState() {
        setRightBtn()
        trackAdapter?.notifyDataSetChanged()
    }

    private fun setRightBtn() {
        // The indicator is visible only once the binder reports that something has been played.
        // While playing it shows an image through the project loader, otherwise a static drawable.
        // With no binder, or nothing played, it turns invisible but keeps its layout space.
        if (requireView().findViewById<ImageView>(R.id.iv_set) == null) return
        if (musicBinder != null && musicBinder?.getIfPlayed()!!) {
            requireView().findViewById<View>(R.id.iv_set).visibility = View.VISIBLE
            if (musicBinder?.isPlaying()!!) {
                val uri = Uri.parse("res://drawable/2131230994")
                com.evrovan.upd.x1.imageprocess.ImageLoader.showImage(activity, requireView().findViewById<View>(R.id.iv_set) as ImageView, uri)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_set)
                        .setImageResource(R.drawable.play_album_static)
            }
        } else {
            requireView().findViewById<View>(R.id.iv_set).visibility = View.INVISIBLE
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mInflater = inflater
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.activity_track, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Binding is asynchronous, so the binder may arrive before or after setupView. initData
        // must come first because setupView and getTracksByAlbum read albumBean.
        connectToMusicService()
        initData()
        setupView()
        registerReceiver()
    }

    private fun initData() {
        imageLoader = ImageLoader.getInstance()
        if (arguments != null) {
            // getTracksByAlbum needs albumBean to be non-null, so this argument is required.
            albumBean = arguments!!.getSerializable("AlbumBean") as AlbumBean
        }
    }

    @SuppressLint("Range")
    private fun setupView() {
        caller.setFullScreen(View.GONE)

        // The int overload takes 0 to 255, so 125 gives roughly half opacity.
        requireView().findViewById<ImageView>(R.id.iv_alpha_bg).setAlpha(125)

        requireView().findViewById<TextView>(R.id.tv_album_title).text = albumBean?.title
        requireView().findViewById<TextView>(R.id.tv_intro).text = albumBean?.intro
        if (!TextUtils.isEmpty(albumBean?.cover_url_large)) {
            val uri = Uri.parse(albumBean?.cover_url_large)
            com.evrovan.upd.x1.imageprocess.ImageLoader.showRounderImage(activity, requireView().findViewById<View>(R.id.iv_album_icon) as ImageView, uri, R.drawable.story_default, DensityUtil.dip2px(10f))
        }

        // Loads the large cover off the main thread; runnable then signals handler to blur and
        // show it.
        Thread(runnable).start()

        // Pull-to-refresh stays off. Reaching the end calls onLoadMore, which requests the next
        // page with the current page, cursor and sort.
        requireView().findViewById<PullLoadListView>(R.id.lv_track).showStoryFooter(0)
        requireView().findViewById<PullLoadListView>(R.id.lv_track).setPullRefreshEnable(false)
        requireView().findViewById<PullLoadListView>(R.id.lv_track).setPullLoadEnable(true)
        requireView().findViewById<PullLoadListView>(R.id.lv_track).setXListViewListener(object : PullLoadListView.IXListViewListener {
            override fun onRefresh() {
            }

            override fun onLoadMore() {
                getTracksByAlbum()
            }
        })

        // Runs once before any data arrives, so the header reads zero stories and the click
        // listener is set. Adapter creation waits until trackList exists.
        refreshTracksView()
        getTracksByAlbum()

        setStatusBar()
    }


    /**
     * 获取专辑的tracks列表
     */
    private fun getTracksByAlbum() {
        val listener = object : HttpListener {
            // Response layout used here: objects[0] is the total as Int, objects[1] the cursor as
            // Long, objects[2] the page of tracks, and objects[3] whether to advance page.
            override fun onSuccess(vararg objects: Any) {
                total = objects[0] as Int
                cursor = objects[1] as Long
                if (trackList == null) {
                    trackList = ArrayList()
                }
                // On page 1, whether first load or after a sort toggle, the old list is cleared so
                // the new order replaces it instead of being appended.
                if (page == 1) {
                    trackList?.clear()
                }
                if (objects[3] as Boolean) {
                    page += 1
                }
                trackList?.addAll(objects[2] as List<TrackBean>)
                val localTrack = trackList
                if (localTrack != null && localTrack.size > 0) {
                    // Every track in the list, old and new, is stamped with this album's id.
                    for (i in localTrack.indices) {
                        val temp = localTrack[i]
                        temp?.albumId = albumBean!!.id
                    }
                }
                albumBean?.tracks = trackList
                // The view may be gone by the time the response arrives, so the UI is touched only
                // while the list view still exists.
                if (view?.findViewById<PullLoadListView>(R.id.lv_track) != null) {
                    requireView().findViewById<PullLoadListView>(R.id.lv_track).stopLoadMore()
                    refreshTracksView()
                }
            }

            override fun onFailure(vararg objects: Any?) {
                // Failure only ends the loading footer. page and cursor stay unchanged, so the
                // next load-more retries the same request.
                view?.findViewById<PullLoadListView>(R.id.lv_track)?.stopLoadMore()
            }
        }
        StoryHttpManager.getMediaTracks(mContext, albumBean!!.id, page, per_page, cursor, sort, listener)
    }

    /**
     * 刷新下方的stoyAdapter
     */
    private fun refreshTracksView() {
        if (total == 0) {
            requireView().findViewById<TextView>(R.id.tv_total).text = "共0个故事"
            requireView().findViewById<TextView>(R.id.tv_control).visibility = View.GONE
        } else {
            // For example, a total of 37 shows 共37个故事.
            requireView().findViewById<TextView>(R.id.tv_total).text = "共" + total + "个故事"
            requireView().findViewById<TextView>(R.id.tv_control).visibility = View.VISIBLE
        }

        // Load-more stays enabled while the list is null or shorter than total. With total 250, it
        // stays on at 200 loaded and turns off at 250.
        requireView().findViewById<PullLoadListView>(R.id.lv_track).setPullLoadEnable(trackList == null||total != trackList!!.size)
        if (trackAdapter != null) {
            trackAdapter!!.notifyDataSetChanged()
        } else if (trackList != null) {
            trackAdapter = TrackAdapter(mContext, albumBean, trackList, musicBinder)
            requireView().findViewById<PullLoadListView>(R.id.lv_track).adapter = trackAdapter
        }

        requireView().findViewById<PullLoadListView>(R.id.lv_track).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, _position: Int, id: Long) {
                var position = _position
                // Row 0 opens nothing; other rows are shifted down by one, so row 3 opens track
                // index 2.
                if (position >= 1) {
                    position -= 1
                    startActivity(position)
                }
                // Logged for every click, including row 0.
                TracLog.opClick("story", "storycellplayalbum-" + albumBean?.id)
            }
        }
    }

    /** 点击某个item */
    private fun startActivity(position: Int) {
        // The chosen index becomes the CURRENT_MUSIC extra. Play is 1 here with this fragment's
        // list, while startPlayInfo sends Play 0 with the service's list.
        currentMusic = position
        val intent = Intent(mContext, StoryDetailActivity::class.java)
        intent.putExtra("Play", 1)
        intent.putExtra("TrackList", trackList as Serializable)
        intent.putExtra("AlbumBean", albumBean)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.MUSIC_LENGTH", currentMax)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", currentMusic)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", currentPosition)
        startActivity(intent)
    }

    /** 设置statusBar的高度 */
    private fun setStatusBar() {
        // From KitKat on, the cover and overlay grow by the status bar height and the title row
        // moves down by it. A 200px cover with a 24px bar becomes 224px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = StatusBarUtils.getStatusBarHeight(mActivity)
            //imageview设置高度
            val params = requireView().findViewById<ImageView>(R.id.iv_cover).layoutParams as RelativeLayout.LayoutParams
            // The height is added to rather than set, so this must run only once per view.
            params.height += statusBarHeight
            requireView().findViewById<View>(R.id.iv_cover).layoutParams = params

            val params1 = requireView().findViewById<ImageView>(R.id.iv_alpha_bg).layoutParams as RelativeLayout.LayoutParams
            params1.height += statusBarHeight
            requireView().findViewById<View>(R.id.iv_alpha_bg).layoutParams = params1

            //设置title的marginTop
            val params2 = requireView().findViewById<RelativeLayout>(R.id.rl_title).layoutParams as RelativeLayout.LayoutParams
            // Replaces all four margins, leaving only a top margin equal to the status bar height.
            params2.setMargins(0,statusBarHeight,0,0)
            requireView().findViewById<View>(R.id.rl_title).layoutParams = params2
        }
    }

    /** 注册监听进度和media的广播  */
    private fun registerReceiver() {
        progressReceiver = ProgressReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_PROGRESS")
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_DURATION")
        intentFilter.addAction("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC")
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC")
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC")
        intentFilter.addAction("com.evrovan.upd.x1.music.pause.broadcast")
        intentFilter.addAction("com.evrovan.upd.x1.music.play.broadcast")
        intentFilter.addAction("com.evrovan.upd.x1.music.STOP_LAST_MUSIC")
        intentFilter.addAction("com.evrovan.upd.x1.story.download")
        // Registered with the local manager, so only broadcasts sent inside this process arrive.
        // onDestroy unregisters this same instance.
        val manager = LocalBroadcastManager.getInstance(mContext)
        manager.registerReceiver(progressReceiver!!, intentFilter)
    }

    /** 接收更新播放进度的广播 */
    inner class ProgressReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action= intent.action
            if ("com.evrovan.upd.x1.music.UPDATE_PROGRESS" == action) {
                // Falls back to the last known position when the extra is missing. Non-positive
                // values are ignored, so a 0 never overwrites the stored or adapter progress.
                val position = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_PROGRESS", currentPosition)
                if (position <= 0) return
                currentPosition = position
                trackAdapter?.setCurrentPosition(position)
            } else if ("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC" == action) {
                val number = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_CURRENT_MUSIC", 0)
                currentMusic = number
                trackAdapter?.notifyDataSetChanged()
            } else if ("com.evrovan.upd.x1.music.UPDATE_DURATION" == action) {
                val length = intent.getIntExtra("com.evrovan.upd.x1.music.UPDATE_DURATION", 0)
                currentMax = length
                viewRefreshForMusicState()
            } else if ("com.evrovan.upd.x1.music.pause.broadcast" == action) {
                viewRefreshForMusicState()
            } else if ("com.evrovan.upd.x1.music.STOP_CURRENT_MUSIC" == action || ("com.evrovan.upd.x1.music.play.broadcast" == action)) {
                viewRefreshForMusicState()
            } else if ("com.evrovan.upd.x1.story.download" == action) {
                trackAdapter?.notifyDataSetChanged()
            } else if ("com.evrovan.upd.x1.music.STOP_LAST_MUSIC" == action) {
                // Acts only when the current index is the last one in this list, for example index
                // 99 of 100 tracks. It refreshes the indicator, pauses the service and resets the
                // stored position.
                if (trackList != null && currentMusic == trackList!!.size - 1) {
                    viewRefreshForMusicState()
                    musicBinder?.pausePlay()
                    currentPosition = 0
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws on return so play or download state changed elsewhere shows up. The indicator
        // waits until the binder has arrived.
        trackAdapter?.notifyDataSetChanged()
        if (musicBinder != null) {
            setRightBtn()
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.iv_nav_left -> caller.finish()
            R.id.iv_set -> {
                startPlayInfo()
            }
            R.id.tv_sort, R.id.tv_control -> {
                // Toggles the order, then restarts paging at page 1 and cursor 0 so the next
                // response replaces the list in the new order.
                if (sort == ASC) {
                    sort = DESC
                } else if (sort == DESC) {
                    sort = ASC
                }
                page = 1
                cursor = 0
                updateSortTv()
                getTracksByAlbum()
            }
            R.id.tv_download -> {
                TracLog.opClick("story", "storyalbumbatchdownload-" +  albumBean?.id)
                // Carries the current paging state and the loaded tracks, so the download page
                // starts from the same page, cursor, sort and list.
                val bundle = Bundle()
                bundle.putInt("page", page)
                bundle.putInt("total", total)
                bundle.putLong("cursor", cursor)
                bundle.putString("sort", sort)
                bundle.putSerializable("AlbumBean", albumBean)
                bundle.putSerializable("track", trackList as Serializable)
                EasyPageManager.storydownalbum.showMyPage(mActivity, bundle)
            }
            else -> {}
        }
    }
    /**
     * Opens the detail screen for what the service is playing, using the binder's list, album,
     * index and progress rather than this fragment's state.
     */
    private fun startPlayInfo() {
        val intent = Intent(mContext, StoryDetailActivity::class.java)
        intent.putExtra("Play", 0)
        intent.putExtra("TrackList", musicBinder?.getMusicList() as Serializable)
        intent.putExtra("AlbumBean", musicBinder?.getAlbumBean())
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_MUSIC", musicBinder?.getCurrentMusic() as Serializable?)
        intent.putExtra("com.evrovan.upd.x1.activity.StoryDetailActivity.CURRENT_POSITION", musicBinder?.getCurrentProcess() as Serializable?)
        startActivity(intent)
    }

    /**
     * Sets the icon as the left compound drawable. setCompoundDrawables draws nothing without
     * bounds, so they are set to the drawable's intrinsic size.
     */
    private fun updateSortTv() {
        if (sort == DESC) {
            val drawable = this.resources.getDrawable(R.drawable.ic_sequence01)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            requireView().findViewById<TextView>(R.id.tv_sort).setCompoundDrawables(drawable, null, null, null)
        } else if (sort == ASC) {
            val drawable = this.resources.getDrawable(R.drawable.ic_sequence02)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            requireView().findViewById<TextView>(R.id.tv_sort).setCompoundDrawables(drawable, null, null, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinding depends on the bind request having succeeded, whether or not a connection
        // has been delivered yet.
        if (serviceBound) {
            mContext.unbindService(serviceConnection)
            serviceBound = false
        }
        // Clearing the binder keeps later indicator updates from using a service that is no longer
        // bound.
        musicBinder = null
        val manager = LocalBroadcastManager.getInstance(mContext)
        manager.unregisterReceiver(progressReceiver!!)
    }

    /**
     * Created during construction, so it runs on that thread's Looper. It applies a blur of radius
     * 30 to the loaded cover.
     */
    internal var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (sentBitmap != null && requireView().findViewById<ImageView>(R.id.iv_cover) != null) {
                requireView().findViewById<ImageView>(R.id.iv_cover).setImageBitmap(ImageUtil.fastblur(mContext, sentBitmap, 30))
            }
        }
    }

    internal var runnable: Runnable = Runnable {
        // loadImageSync blocks only this worker thread. A failed load leaves sentBitmap null, and
        // the handler then leaves the cover untouched.
        sentBitmap = imageLoader?.loadImageSync(albumBean?.cover_url_large)
        // The message's what value is never read; the message only marks that the bitmap is ready.
        handler.sendEmptyMessage(0)
    }
}
