/*
 * Lists the user's voices in a RecyclerView and lets each finished voice be played through one
 * shared MediaPlayer, or deleted. onActivityCreated runs initData, which reads the arguments, sets
 * up the player and adapter and loads voices from lv, and then initView; each onResume reloads the
 * list. A play tap flips the row's playFlag and calls preparePlay, which reaches playVoice
 * directly, through a cached or new DownloadTempFileThread download, or after getVoiceUrl fetches
 * a URL. Once the player is prepared, preparedListener starts playback. currentVoice marks the
 * selected voice, and hashMap links voice ids to bound rows so icons can change outside binding.
 */
package com.evrovan.upd.x1.fragment.story

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.bean.AlbumBean
import com.evrovan.upd.x1.bean.TrackBean
import com.evrovan.upd.x1.bean.VoicesItem
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.StoryHttpManager
import com.evrovan.upd.x1.dialog.CommonDialog
import com.evrovan.upd.x1.download.DownloadListener
import com.evrovan.upd.x1.download.DownloadTempFileThread
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.fragment.EasyPageManager
import com.evrovan.upd.x1.jvideocall.gone
import com.evrovan.upd.x1.jvideocall.hide
import com.evrovan.upd.x1.jvideocall.show
import com.evrovan.upd.x1.media.MediaPlayerFactory
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.utils.TracLog
import kotlinx.android.synthetic.main.story_voice_list_fragment.*

class StoryVoiceListFragment : BasePageFragment(), View.OnClickListener {
    private lateinit var mInflater: LayoutInflater
    // Stays -1 until a TrackBean or "TrackId" argument supplies an id; getStoryInfo is only
    // requested for a value other than -1.
    private var trackId: Long = -1
    // May stay uninitialized when neither argument is given or getStoryInfo has not returned, so
    // preparePlay and getVoiceUrl check isTodayTrackBeanInitialized before using it.
    private lateinit var todayTrackBean: TrackBean
    private var voiceList: ArrayList<VoicesItem>? = null
    private lateinit var mAdapter: VoiceListAdapter
    // Cleared by assigning a new VoicesItem() on pause, completion or failure; every play, stop
    // and icon decision compares ids against it.
    private lateinit var currentVoice: VoicesItem
    private lateinit var mMediaPlayer: MediaPlayer
    // Maps a voice_id to the holder last bound for it; onBindViewHolder keeps each holder under at
    // most one id, so lookups reach the row currently showing that voice.
    private lateinit var hashMap: HashMap<Long, StoryVoiceListFragment.VoiceListAdapter.MyViewHolder?>
    // Runs after prepareAsync in playVoice finishes. Message 1 swaps the current row to the stop
    // icon; playback then starts only if the fragment is resumed and that row's playFlag is still
    // set, so a tap-to-stop or a pause during preparation keeps it silent.
    private val preparedListener = object : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: MediaPlayer?) {
            if (hashMap != null && hashMap.containsKey(currentVoice.voice_id)) {
                uiHandler.sendEmptyMessage(1)
                if (isResumed && hashMap.get(currentVoice.voice_id)?.playFlag!!) {
                    mMediaPlayer?.start()
                }
            }
        }
    }

    // A single download thread, created on the first download and then redirected with next() and
    // startTask for later voices.
    private var tempFileThread: DownloadTempFileThread? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mInflater = inflater
        return inflater.inflate(R.layout.story_voice_list_fragment, null)
    }

    // initData has to run first, because initView reads voiceList and mAdapter, which initData
    // sets.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initView()
    }

    // "TrackId" is read after "TrackBean", so it overrides the id: with a TrackBean of id 5 and a
    // TrackId of 8, trackId becomes 8 and todayTrackBean is later replaced by getStoryInfo's
    // result.
    fun initData(){
        hashMap = HashMap()
        val bundle = arguments
        if (bundle != null) {
            if (bundle.containsKey("TrackBean")) {
                todayTrackBean = bundle.getSerializable("TrackBean") as TrackBean
                trackId = todayTrackBean.id
            }

            if (bundle.containsKey("TrackId")) {
                trackId = bundle.getLong("TrackId")
                if (trackId != -1L) {
                    // 获取该ID歌曲信息
                    getStoryInfo()
                }
            }
        }
        currentVoice= VoicesItem()
        // Only the prepared listener is set here; playVoice sets the completion listener on each
        // play.
        mMediaPlayer = MediaPlayerFactory.getInstance()
        mMediaPlayer.setOnPreparedListener (preparedListener)
        rv_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        mAdapter = VoiceListAdapter()
        rv_list.adapter = mAdapter
        // Read synchronously so initView can choose between the list and the empty view before any
        // network reply.
        voiceList = lv.getVoiceChangeInfo().voices

    }


    // The success callback ignores its arguments and re-reads the voices from
    // lv.getVoiceChangeInfo(). Only a non-empty list shows rv_list and hides the empty view; an
    // empty one leaves both as they were. Exceptions, such as a null list reaching the !!
    // operator, are only logged, and failure does nothing.
    private fun getVoiceListFromHttp() {
        StoryHttpManager.getVoiceChangeInfo(context, object : HttpListener {
            override fun onSuccess(vararg objects: Any?) {
                try {
                    voiceList = lv.getVoiceChangeInfo().voices
                    mAdapter.setList(voiceList!!)
                    if (voiceList!!.isNotEmpty()) {
                        rv_list.show()
                        ll_story_voice_empty.gone()
                    }
                } catch (e: Exception) {
                    LogUtil.e("StoryVoiceRecordPreviewFragment", "onSuccess===" + e.message)
                }

            }

            override fun onFailure(vararg objects: Any?) {
            }

        })
    }

    // Replaces todayTrackBean with the first callback argument; on failure it keeps its old value
    // or stays uninitialized.
    private fun getStoryInfo() {
        StoryHttpManager.getStoryInfo(context, trackId, object : HttpListener {
            override fun onSuccess(vararg objects: Any?) {
                todayTrackBean = objects[0] as TrackBean
            }

            override fun onFailure(vararg objects: Any?) {
            }

        })
    }

    // The empty-view button gets its listener only when the list is empty at this point.
    fun initView(){
        caller.setTitleTv("声音库")
        if (voiceList != null && voiceList?.size!! > 0) {
            mAdapter.setList(voiceList!!)
            ll_story_voice_empty.gone()
        } else {
            ll_story_voice_empty.show()
            btn_voice_mode.setOnClickListener {
                EasyPageManager.voicechangerpreview.showMyPage(activity)
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Reloads the list each time the fragment resumes.
        getVoiceListFromHttp()
    }

    // A second tap on the current voice counts as a pause: it logs the pause event, clears the
    // selection and stops the player. Any other voice becomes current and is played from its
    // story_url if set. Otherwise a system voice (system_voice == 1) goes through the local
    // download cache, and any other voice first gets its URL from getVoiceUrl.
    fun preparePlay(item: VoicesItem) {
        val logs = HashMap<String, String>()

        if (currentVoice.voice_id == item.voice_id) {
            logs["voiceid"] = item.voice_id.toString()
            TracLog.opClick("story", "magicstorysoundpause", logs)
            currentVoice = VoicesItem()
            if (mMediaPlayer.isPlaying) {
                mMediaPlayer.stop()
            }
        } else {
            logs["voiceid"] = item.voice_id.toString()
            TracLog.opClick("story", "magicstorysoundplay", logs)
            currentVoice = item
            if (!TextUtils.isEmpty(item.story_url)) {
                playVoice(item)
            } else {
                // Builds a fallback TrackBean from trackId whose album id is the current voice id
                // plus 2 (voice 7 gives album 9). It then serves with the item as the key for
                // getTask and startTask.
                if(!isTodayTrackBeanInitialized()){
                    todayTrackBean = TrackBean()
                    todayTrackBean?.id = trackId
                    todayTrackBean?.album = AlbumBean()
                    todayTrackBean.album?.id = currentVoice.voice_id!!+2
                }
                if (item.system_voice == 1) {
                    // A task found for this item and track with a non-empty path means the file is
                    // already local, so its path becomes story_url and playback starts without
                    // downloading.
                    val task = DownloadTempFileThread.getTask(item, todayTrackBean)
                    if (task != null && !TextUtils.isEmpty(task.path)) {
                        item.story_url = task.path
                        playVoice(item)
                    } else {
                        // The first download creates and starts the thread; later ones call next()
                        // and then startTask on it. The finished file comes back through
                        // downloadListener.
                        if (tempFileThread == null) {
                            tempFileThread = DownloadTempFileThread(downloadListener)
                            tempFileThread?.startTask(item, todayTrackBean)
                            tempFileThread?.start()
                        } else {
                            tempFileThread?.next()
                            tempFileThread?.startTask(item, todayTrackBean)
                        }
                    }
                } else {
                    getVoiceUrl(item.voice_id!!,item)
                }

            }
        }
    }

    // Asks for the voice's URL within todayTrackBean's track. A non-empty URL is stored on the
    // item and then goes through the same cached-task-or-download step as system voices, so
    // playback always starts from the task path; an empty URL changes nothing.
    private fun getVoiceUrl(voiceId: Long, voicesItem: VoicesItem) {
        StoryHttpManager.getMagicStoryVoice(context, todayTrackBean!!.id, voiceId, object : HttpListener {
            override fun onSuccess(vararg objects: Any?) {
                val url = objects[0] as String
                if (!TextUtils.isEmpty(url)) {
                    voicesItem.story_url = url
                    if (!isTodayTrackBeanInitialized()) {
                        todayTrackBean = TrackBean()
                        todayTrackBean?.id = trackId
                        todayTrackBean?.album = AlbumBean()
                        todayTrackBean.album?.id = currentVoice.voice_id!!+2
                    }
                    val task = DownloadTempFileThread.getTask(voicesItem, todayTrackBean)
                    if (task != null && !TextUtils.isEmpty(task.path)) {
                        voicesItem.story_url = task.path
                        playVoice(voicesItem)
                    } else {
                        if (tempFileThread == null) {
                            tempFileThread = DownloadTempFileThread(downloadListener)
                            tempFileThread?.startTask(voicesItem, todayTrackBean)
                            tempFileThread?.start()
                        } else {
                            tempFileThread?.next()
                            tempFileThread?.startTask(voicesItem, todayTrackBean)
                        }
                    }
                }
            }

            // Restores the play icon on the currently selected row and re-enables it. The
            // selection is cleared only if the failed voice is still current, since the user may
            // have switched voices while the request was pending, and then the server message is
            // shown as a toast.
            override fun onFailure(vararg objects: Any?) {
                val message = objects[0] as String
                if (hashMap != null && hashMap.containsKey(currentVoice.voice_id)) {
                    hashMap.get(currentVoice.voice_id)?.iv_voice_item_play?.setImageResource(R.drawable.btn_ic_play_item)
                    hashMap.get(currentVoice.voice_id)?.iv_voice_item_play?.isEnabled = true
                }
                if (currentVoice.voice_id == voicesItem.voice_id) {
                    hashMap.get(currentVoice.voice_id)?.playFlag = false
                    currentVoice = VoicesItem()
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    // 1: the current voice is prepared, show its stop icon; 2: refresh the list
    var uiHandler = Handler(Handler.Callback {
        // preparedListener sends message 1 and downloadListener sends message 2. The row for
        // message 1 is looked up from currentVoice when the message is handled, not when it was
        // sent; returning false lets the Handler's own handleMessage run as well.
        when (it.what) {
            1 -> {
                hashMap.get(currentVoice.voice_id)?.iv_voice_item_play?.setImageResource(R.drawable.btn_ic_stop_item)
                hashMap.get(currentVoice.voice_id)?.iv_voice_item_play?.isEnabled = true
            }
            2 -> {
                mAdapter.notifyDataSetChanged()
            }
        }
        false
    })

    // Reads the lateinit property and treats the exception thrown for an uninitialized one as
    // false.
    private fun isTodayTrackBeanInitialized(): Boolean { return try { todayTrackBean; true } catch (e: UninitializedPropertyAccessException) { false } }
    // The first argument is the finished task. Every list item whose voice_id equals task.voiceId
    // gets the local path, a list refresh is posted and playVoice is called; playVoice ignores
    // items that are no longer current, so a late download only stores its path.
    private val downloadListener = object : DownloadListener {
        override fun onSuccess(vararg objects: Any?) {
            var task = objects[0] as DownloadTempFileThread.Task
            for (item in voiceList!!) {
                if (item.voice_id != null && item.voice_id == task.voiceId) {
                    item.story_url = task.path
                    uiHandler.sendEmptyMessage(2)
                    playVoice(item)
                }
            }
        }

        override fun onFailure(vararg objects: Any?) {
        }
    }

    // Does nothing unless the item is still currentVoice. The player is stopped and reset before
    // setDataSource because MediaPlayer accepts a new source only in the idle state. prepareAsync
    // returns at once, and preparedListener does the actual start.
    fun playVoice(item: VoicesItem) {

        if (currentVoice.voice_id == item.voice_id) {
            if(mMediaPlayer.isPlaying){
                mMediaPlayer.stop()
            }
            mMediaPlayer.reset()
            mMediaPlayer.setDataSource(context, Uri.parse(item.story_url))
            mMediaPlayer!!.prepareAsync()
            // When the end is reached, the selection is cleared and every row is rebound, so
            // onBindViewHolder sets all playFlags false and shows play icons.
            mMediaPlayer.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mp: MediaPlayer?) {
                    currentVoice = VoicesItem()
                    mAdapter.notifyDataSetChanged()
                }
            })
        }
    }

    // Inner class, so binding and clicks read and change the fragment's currentVoice, hashMap and
    // player directly.
    inner class VoiceListAdapter : RecyclerView.Adapter<VoiceListAdapter.MyViewHolder>() {
        private var voiceLists: ArrayList<VoicesItem>? = null

        /**
         * Keeps the given list itself, so removals from voiceList in delItem show in the adapter
         * once it is refreshed.
         */
        fun setList(list: ArrayList<VoicesItem>) {
            this.voiceLists = list
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            var view = LayoutInflater.from(mContext).inflate(R.layout.story_voice_item_fragment, parent, false)
            return MyViewHolder(view)
        }

        /**
         * The row layout follows finish: 1 shows the play and delete controls, 0 shows production
         * progress, and -1 shows the failure text, which offers deletion.
         */
        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            var item = voiceLists?.get(position)
            holder.tv_voice_item_name.text = item?.name
            holder.poi = position
            if (item?.finish == 1) {
                holder.rl_voice_finish.show()
                holder.tv_record_fail.gone()
                holder.tv_voice_item_progress.gone()
                // Restores playFlag from the selection, because a recycled holder may still carry
                // another voice's flag.
                if (currentVoice.voice_id == item.voice_id) {
                    holder.playFlag = true
                    holder.iv_voice_item_play.setImageResource(R.drawable.btn_ic_stop_item)
                } else {
                    holder.playFlag = false
                    holder.iv_voice_item_play.setImageResource(R.drawable.btn_ic_play_item)
                    holder.iv_voice_item_play.isEnabled = true
                }
                // Stops whatever is playing, then flips the row's flag. Turning it on resets the
                // previously selected row and disables this button until message 1 re-enables it.
                // preparePlay then turns a tap on the current voice into a pause. Example: with A
                // playing, tapping B sets A's row back to play and switches the selection to B.
                holder.iv_voice_item_play.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (mMediaPlayer != null) {
                            mMediaPlayer?.stop()
                        }
                        holder.playFlag = (!holder.playFlag)
                        if (holder.playFlag) {
                            if (currentVoice.voice_id != item!!.voice_id && hashMap.containsKey(currentVoice.voice_id)) {
                                hashMap.get(currentVoice.voice_id)?.iv_voice_item_play?.setImageResource(R.drawable.btn_ic_play_item)
                                hashMap.get(currentVoice.voice_id)?.iv_voice_item_play?.isEnabled = true
                                hashMap.get(currentVoice.voice_id)?.playFlag = false
                            }
                            holder.iv_voice_item_play.setImageResource(R.drawable.btn_ic_stop_item)
                            holder.iv_voice_item_play.isEnabled = false
                        } else {
                            holder.iv_voice_item_play.setImageResource(R.drawable.btn_ic_play_item)
                            holder.iv_voice_item_play.isEnabled = true
                        }
                        preparePlay(item!!)
                    }
                })
                // System voices (system_voice == 1) hide the delete button.
                if (item.system_voice == 1) {
                    holder.iv_voice_item_del.gone()
                } else {
                    holder.iv_voice_item_del.show()
                }
                holder.iv_voice_item_del.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        CommonDialog.showTwoListenerDialog(context, "确认删除该声音吗", "保留", "删除", object : CommonDialog.CallBack {
                            override fun ok() {
                                delItem(item!!)
                            }

                            override fun cancel() {

                            }
                        })
                    }
                })
            } else if (item?.finish == 0) {
                holder.rl_voice_finish.gone()
                holder.tv_record_fail.gone()
                holder.tv_voice_item_progress.show()
                // A percent above zero shows the numeric progress; zero or less shows the generic
                // in-progress text.
                if (item?.percent!! > 0) {
                    holder.tv_voice_item_progress.text = "制作中：" + item?.percent + "%"
                }else{
                    holder.tv_voice_item_progress.text = "正在制作中..."
                }
            } else if (item?.finish == -1) {
                holder.rl_voice_finish.gone()
                holder.tv_voice_item_progress.gone()
                holder.tv_record_fail.show()
                holder.tv_record_fail.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        CommonDialog.showTwoListenerDialog(context, "确认删除该声音吗", "保留", "删除", object : CommonDialog.CallBack {
                            override fun ok() {
                                delItem(item!!)
                            }

                            override fun cancel() {

                            }
                        })
                    }
                })
            }
            // Removes any entry that still points at this holder (by identity) before mapping it
            // to the new id, so a recycled row is not changed for a voice it no longer shows.
            hashMap.entries.removeAll { it.value === holder }
            hashMap.put(item?.voice_id!!,holder)
        }

        /**
         * Returns 0 while the list is null or empty.
         */
        override fun getItemCount(): Int {
            if (voiceLists != null && voiceLists?.size!! > 0) {
                return voiceLists?.size!!
            } else {
                return 0
            }
        }
        /**
         * playFlag is the row's play/stop toggle; both the click handler and preparedListener read
         * it.
         */
        inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var poi: Int = 0
            var playFlag: Boolean = false
            val rl_voice_finish: RelativeLayout
            var tv_voice_item_name: TextView
            var tv_voice_item_progress: TextView
            var iv_voice_item_play: ImageView
            var iv_voice_item_del: ImageView
            var tv_record_fail: TextView

            init {
                rl_voice_finish = view.findViewById<RelativeLayout>(R.id.rl_voice_finish)!!
                tv_voice_item_name = view.findViewById(R.id.tv_voice_item_name)
                tv_voice_item_progress = view.findViewById(R.id.tv_voice_item_progress)
                iv_voice_item_play = view.findViewById(R.id.iv_voice_item_play)
                iv_voice_item_del = view.findViewById(R.id.iv_voice_item_del)
                tv_record_fail = view.findViewById(R.id.tv_record_fail)
            }
        }
    }


    // Deletes on the server. On success it stops playback if the deleted voice is the current one,
    // removes the item from voiceList and switches between the list and the empty view. It then
    // writes the shortened list back into lv as JSON, so the next onResume reload, which reads lv,
    // leaves it out; the deletion is also logged.
    fun delItem(item: VoicesItem) {
        StoryHttpManager.delVoiceItem(context, item.voice_id!!, object : HttpListener {
            override fun onSuccess(vararg objects: Any?) {
                if (currentVoice.voice_id == item.voice_id && mMediaPlayer != null) {
                    mMediaPlayer.stop()
                }
                var voiceChangeInfo = lv.getVoiceChangeInfo()
                voiceList?.remove(item)
                if (voiceList != null && voiceList?.size!! > 0) {
                    rv_list.show()
                    ll_story_voice_empty.gone()
                    mAdapter.setList(voiceList!!)
                } else {
                    rv_list.hide()
                    ll_story_voice_empty.show()
                }
                voiceChangeInfo.voices = voiceList
                try {
                    var gson = Gson()
                    lv.saveVoiceChangeInfo(gson.toJson(voiceChangeInfo).toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                val logs = HashMap<String, String>()
                logs["voiceid"] = item.voice_id.toString()
                TracLog.opClick("story", "magicstorysounddel", logs)
            }

            // On failure the list is left unchanged, and the server message is logged and shown as
            // a toast.
            override fun onFailure(vararg objects: Any?) {
                val message = objects[0] as String
                LogUtil.e("删除失败")
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }

        })
    }

    // The title's back button finishes caller, and iv_right opens the voice changer preview page.
    override fun onClick(v: View) {
        when (v!!.id) {
            R.id.activity_base_title_left_iv -> {
                caller.finish()
            }
            R.id.iv_right -> {
                EasyPageManager.voicechangerpreview.showMyPage(activity)
            }
        }
    }

    // Stops playback when the fragment leaves the foreground; preparedListener's isResumed check
    // also stops a prepare that finishes later from starting.
    override fun onPause() {
        super.onPause()
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.stop()
        }
    }
}
