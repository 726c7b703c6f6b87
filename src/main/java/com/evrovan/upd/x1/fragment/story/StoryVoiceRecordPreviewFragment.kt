/*
 * Shows the training texts for voice recording and, once microphone permission is granted, passes
 * the fetched VoiceChangeBean on to the recording page. On activity creation it sets the title,
 * binds a ViewPagerAdapter to the pager, and asks for RECORD_AUDIO, showing an explanation dialog
 * when asked or refused. Every onResume fetches the bean again through
 * StoryHttpManager.getVoiceChangeInfo. On success it stores the bean, puts an empty TrainingItem
 * at the front of the text list, hands the texts to the adapter and sets the heading. The record
 * button checks permission again, needs a loaded bean, logs the click, opens voicechangerecord
 * with the bean and finishes this page.
 */
package com.evrovan.upd.x1.fragment.story

import android.Manifest
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.adapter.ViewPagerAdapter
import com.evrovan.upd.x1.bean.TrainingItem
import com.evrovan.upd.x1.bean.TrainingText
import com.evrovan.upd.x1.bean.VoiceChangeBean
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.StoryHttpManager
import com.evrovan.upd.x1.dialog.CommonDialog
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.fragment.EasyPageManager
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.utils.PermissionUtils
import com.evrovan.upd.x1.utils.TracLog

class StoryVoiceRecordPreviewFragment : BasePageFragment(), View.OnClickListener {
    var mAdapter: ViewPagerAdapter? = null
    var trainingText : TrainingText? = null
    /**
     * Assigned only by a successful fetch; the record handler checks isInitialized before using
     * it.
     */
    lateinit var voiceChangeBean : VoiceChangeBean
    /**
     * After a fetch this is the bean's own texts list, not a copy, so the insert at index 0 is
     * visible through trainingText too.
     */
    var trainingList = ArrayList<TrainingItem>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.story_voice_record_preview_fragment, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()

        // Asked here only to prompt the user; accept does nothing, and recording starts only from
        // the button.
        checkPermission(Manifest.permission.RECORD_AUDIO, object : PermissionUtils.PermissionListener{
            override fun ask(permission: String) {
                CommonDialog.showKnowDialog(mContext,"录音需要使用麦克风权限,请进行授权")
            }

            override fun refuse(permission: String) {
                CommonDialog.showKnowDialog(mContext,"录音需要使用麦克风权限,请进行授权")
            }

            override fun accept() {

            }
        })


    }

    fun initView() {
        caller.setTitleTv("声音录制")
        mAdapter = ViewPagerAdapter(context)
        val viewPager: ViewPager = requireView().findViewById<ViewPager>(R.id.viewPager_top)
        viewPager.adapter = mAdapter

    }

    fun initData() {

        val httpListener = object : HttpListener {
            override fun onSuccess(vararg objects: Any) {

                // Cast or force-unwrap failures are caught and only logged, so the page keeps
                // whatever data it showed before.
                try{
                    voiceChangeBean = objects[0] as VoiceChangeBean
                    if (voiceChangeBean != null) {
                        trainingText = voiceChangeBean!!.training_texts
                        trainingList = voiceChangeBean!!.training_texts!!.texts!!
                        // Because the adapter receives trainingText, whose texts is this same
                        // list, the pager sees the empty item as its first entry.
                        trainingList.add(0,TrainingItem())
                        mAdapter?.setDataList(trainingText)
                        // The heading embeds text_num from the fetched training texts.
                        requireView().findViewById<TextView>(R.id.tv_voice_record_title).text = "只要录制" + trainingText?.text_num + "段文字，即可获得您的专属声音"
                    }
                }catch (e:Exception){
                    LogUtil.e("StoryVoiceRecordPreviewFragment","onSuccess===" + e.message)
                }
            }

            // Failures are ignored, leaving the previous bean and pager contents in place.
            override fun onFailure(vararg objects: Any?) {

            }
        }

        StoryHttpManager.getVoiceChangeInfo(context, httpListener)
    }

    override fun onResume() {
        super.onResume()

        // Fetching in onResume refreshes the data each time the page comes back into view, not
        // just once.
        initData()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_base_title_left_iv -> caller.finish()
            R.id.btn_story_voice_record ->

                checkPermission(Manifest.permission.RECORD_AUDIO, object : PermissionUtils.PermissionListener{
                    override fun ask(permission: String) {
                        CommonDialog.showKnowDialog(mContext,"录音需要使用麦克风权限,请进行授权")
                    }

                    override fun refuse(permission: String) {
                        CommonDialog.showKnowDialog(mContext,"录音需要使用麦克风权限,请进行授权")
                    }

                    override fun accept() {
                        // A tap before the first successful fetch does nothing.
                        if (!this@StoryVoiceRecordPreviewFragment::voiceChangeBean.isInitialized) return
                        val map = HashMap<String, String>()
                        // A null training_id becomes the string "null" through Kotlin's nullable
                        // toString.
                        map.put("trainid", voiceChangeBean.training_texts?.training_id.toString())
                        TracLog.opClick("story", "magicstoryrecordstart", map)
                        val bundle = Bundle()
                        // Stored under the same "VoiceChangeBean" key that
                        // StoryVoiceRecordEditNameFragment reads from its arguments.
                        bundle.putSerializable("VoiceChangeBean",voiceChangeBean)
                        EasyPageManager.voicechangerecord.showMyPage(activity, bundle)
                        // Closes this host after opening the recording page.
                        caller.finish()
                    }
                })

        }
    }
}
