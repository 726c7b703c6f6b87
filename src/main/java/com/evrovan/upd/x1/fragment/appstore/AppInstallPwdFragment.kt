/*
 * Shows and changes the app-store install password setting for one device, identified by the
 * "user_id" argument. The fragment loads the password and on/off switch from its arguments, draws
 * them, and registers a local broadcast receiver. Tapping the switch flips pwdSwitch and sends
 * both values through OtherFunctionHttpManager.TimoConfigSet. A failed request flips pwdSwitch
 * back, but the displayed state is refreshed only when a matching timoconfig broadcast arrives.
 * The receiver is registered in onActivityCreated and unregistered in onDestroy.
 */
package com.evrovan.upd.x1.fragment.appstore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.bean.DeviceBean
import com.evrovan.upd.x1.bean.TimoConfigInfoBean
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.fragment.EasyPageManager
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.ToastUtil
import com.evrovan.upd.x1.utils.Utils

import java.util.HashMap

class AppInstallPwdFragment : BasePageFragment(), View.OnClickListener {

    private var mInflater: LayoutInflater? = null

    /**
     * Filled by initData; these lateinit fields throw if read before onActivityCreated has run it.
     */
    lateinit var deviceBean: DeviceBean
    lateinit var pwdStr: String
    lateinit var babyId: String
    /**
     * 1 means on; any other value is drawn as off, and a toggle turns only 0 into 1.
     */
    var pwdSwitch: Int = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mInflater = inflater
        return inflater?.inflate(R.layout.fragment_app_install_pwd, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData must run before initView, because initView reads pwdStr, pwdSwitch and babyId.
        initData()
        initView()
        registerReceiver()
    }

    private fun initData() {
        // The `!!` calls throw if the fragment was opened without an arguments Bundle.
        pwdSwitch = arguments!!.getInt("pwd_switch")
        babyId = arguments!!.getString("user_id")
        deviceBean = FamilyUtils.getDeviceBean(babyId)
        pwdStr = arguments!!.getString("pwd_str")
    }

    private fun initView() {
        caller.setTitleTv(R.string.appstore_pwd_title)
        requireView().findViewById<TextView>(R.id.tv_app_install).text = "当前密码：$pwdStr"
        if (pwdSwitch == 1) {
            requireView().findViewById<ImageView>(R.id.iv_app_install_switch).setImageResource(R.drawable.on)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_app_install_switch).setImageResource(R.drawable.off)
        }

        // Opens the password page with the current switch state and set_update = 1.
        requireView().findViewById<RelativeLayout>(R.id.rl_app_install).setOnClickListener( object : View.OnClickListener{
            override fun onClick(p0: View?) {
                val bundle = Bundle()
                bundle.putString("user_id", babyId)
                bundle.putInt("pwd_switch", pwdSwitch)
                bundle.putInt("set_update", 1)
                EasyPageManager.appstorepwd.showMyPage(this@AppInstallPwdFragment.activity, bundle)
            }
        })

        requireView().findViewById<ImageView>(R.id.iv_app_install_switch).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // With online == 0 nothing is sent and pwdSwitch stays unchanged.
                if (deviceBean.online == 0) {
                    ToastUtil.showShort("手表未联网，请联网后设置")
                } else {
                    // The flip happens before the request is sent, so a switch at 0 is sent as 1,
                    // and onFailure flips it back to 0.
                    pwdSwitch = if (pwdSwitch == 0) 1 else 0
                    timoConfigSet(0)
                }
            }
        })
    }

    /**
     * Sends the current switch and password for babyId, passing test through to TimoConfigSet.
     */
    private fun timoConfigSet(test: Int) {
        // Shows the sync view with 30000, and refreshView or onFailure hide it again.
        caller.showSyncView(30000)
        val map = HashMap<String, Any>()
        map.put("app_store_passwd_switch", pwdSwitch)
        map.put("app_store_passwd", pwdStr)
        OtherFunctionHttpManager.TimoConfigSet(map, babyId, test, object : HttpListener {
            override fun onFailure(vararg objects: Any) {
                // Revert the switch toggled before the request
                pwdSwitch = if (pwdSwitch == 0) 1 else 0
                caller.showOrHideSyncView(false)
                showErrorCodeDialog(*objects)
            }

            // Nothing is redrawn here; the new state is shown when the receiver gets the pushed
            // config.
            override fun onSuccess(vararg objects: Any) {
            }
        })
    }

    /**
     * Hides the sync view and redraws the label and switch icon from the current fields.
     */
    private fun refreshView() {
        caller.showOrHideSyncView(false)
        requireView().findViewById<TextView>(R.id.tv_app_install).text = "当前密码：$pwdStr"
        if (pwdSwitch == 1) {
            requireView().findViewById<ImageView>(R.id.iv_app_install_switch).setImageResource(R.drawable.on)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_app_install_switch).setImageResource(R.drawable.off)
        }
    }

    fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.evrovan.x1.tcp.action.timoconfig")
        LocalBroadcastManager.getInstance(context!!).registerReceiver(receiver, intentFilter)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_base_title_left_iv -> caller.finish()
        }
    }

    /**
     * Accepts only the timoconfig action and updates the fields from the TimoConfigInfoBean extra.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.evrovan.x1.tcp.action.timoconfig" -> {
                    val timoConfigInfo = intent.getSerializableExtra("TimoConfigInfoBean") as TimoConfigInfoBean
                    // baby_id is compared with babyId parsed as a Long, so broadcasts for other
                    // devices are ignored.
                    if (!Utils.isEmpty(babyId) && timoConfigInfo.baby_id == babyId.toLong()) {
                        Logu.e("AppInstallPwdFragment", "tcp 72 返回了数据 headline_switch:${timoConfigInfo.setting.app_store_passwd_switch}")
                        pwdStr = timoConfigInfo.setting.app_store_passwd
                        pwdSwitch = timoConfigInfo.setting.app_store_passwd_switch
                        refreshView()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the same receiver instance that registerReceiver added.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(receiver)
    }
}
