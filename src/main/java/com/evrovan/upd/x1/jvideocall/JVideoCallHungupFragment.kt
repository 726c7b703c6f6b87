/*
 * Shows a user name, picture and status text taken from the fragment's arguments, then closes the
 * host activity about one second later. Arguments are copied into fields in onCreate and the views
 * are filled in onViewCreated. That same step posts a delayed message to a Handler, which finishes
 * the activity when the message arrives. onDestroy removes any pending message, so a destroyed
 * fragment does not finish the activity afterward.
 */
package com.evrovan.upd.x1.jvideocall

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.nostra13.universalimageloader.core.ImageLoader
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.videocall.BaseVideoCallFragment
import com.evrovan.upd.x1.views.SelectableRoundedImageView

class JVideoCallHungupFragment:BaseVideoCallFragment() {
    var mUserName:String? = null
    var mUserProfile:String? = null
    var mUserStateInfo:String? = null
    /**
     * The handler acts only on messages whose what equals this value; FINISH_DELAY is the wait in
     * milliseconds before that message is delivered.
     */
    val MSG_FINISH = 1
    val FINISH_DELAY = 1000L
    private lateinit var imageLoader:ImageLoader
    
    
    companion object {

        
              const val ARGUMENT_USERNAME = "username"
              const val ARGUMENT_USERPROFILE = "user_profile"
              const val ARGUMENT_STATE_INFO = "state_info"
              val TAG: String = JVideoCallHungupFragment::class.java.simpleName
              /**
               * The bundle should use the ARGUMENT_ keys above; a missing key leaves its field
               * null, and initView then leaves that view with its layout content.
               */
              fun newInstance(bundle: Bundle):JVideoCallHungupFragment{
                  val fragment = JVideoCallHungupFragment()
                  fragment.arguments = bundle
                  return fragment
              }
      }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.d("_JVIDEO","HangupFragment onCreate")
        initData()
       
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtil.d("_JVIDEO","HangupFragment onDestroy")
        handler.removeCallbacksAndMessages(null)
    }
    

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_videocall_hungup,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }
    
    /**
     * Must run before initView because imageLoader is lateinit and is assigned only here. It is
     * assigned even when there are no arguments, and initView reads it whenever a profile string
     * is present.
     */
    fun initData(){
        val bundle = arguments
        if(bundle != null){
            mUserName = bundle.getString(ARGUMENT_USERNAME)
            mUserProfile = bundle.getString(ARGUMENT_USERPROFILE)
            mUserStateInfo = bundle.getString(ARGUMENT_STATE_INFO)
            
            LogUtil.d(TAG+"_JVIDEO","initData - mUserName:"+mUserName+",mUserProfile:"+mUserProfile+",mUserStateInfo:"+mUserStateInfo)
        }
        imageLoader = ImageLoader.getInstance()

    }
    /**
     * Runs from onViewCreated, so view is already set and the casts find their widgets. The finish
     * timer starts here, so each view creation schedules its own finish message.
     */
    fun initView(){
        if(mUserProfile != null){
            imageLoader.displayImage(mUserProfile,view.findViewById(R.id.headpic) as SelectableRoundedImageView)

        }
        if(mUserName != null){
            (view.findViewById(R.id.tv_name) as TextView).text = mUserName
        }
        
        if(null != mUserStateInfo){
           (view.findViewById(R.id.tv_connect_status) as TextView).text = mUserStateInfo
        }
        handler.sendEmptyMessageDelayed(MSG_FINISH,FINISH_DELAY)

    }
    
    private fun showBlurCover(show: Boolean) {
        if (show) {
            val ivWholeBg = view.findViewById(R.id.iv_whole_bg) as ImageView
            if(ivWholeBg.isShown){
                return
            }
            com.evrovan.upd.x1.imageprocess.ImageLoader.showBlur(activity!!, view.findViewById(R.id.iv_whole_bg) as ImageView, R.drawable.onekeyhome_bg)
            (view.findViewById(R.id.iv_whole_bg) as ImageView).visibility = View.VISIBLE
        } else {
            (view.findViewById(R.id.iv_whole_bg) as ImageView).visibility = View.GONE
        }
    }


    /**
     * The no-argument Handler constructor binds to the looper of the thread that constructs the
     * fragment, so the delayed finish message is handled on that thread.
     */
    var handler:Handler = object :Handler(){


        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            LogUtil.d(TAG,""+" do finish")
            if(msg != null){
                if(msg.what == MSG_FINISH){
                    // Skips the call when the fragment has no activity or the activity is already
                    // finishing, so finish is not requested a second time.
                    if(activity != null && !activity!!.isFinishing){activity!!.finish()}

                }
            }

        }


    }
}
