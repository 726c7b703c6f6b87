/*
 * Shows and edits two SMS settings for the device whose id arrives as the user_id argument: a
 * stranger-SMS filter, and whether carrier SMS are accepted. Arguments seed the filter state,
 * onActivityCreated draws the switches, listens for local broadcasts and sends a request for type
 * 1 with isTest 1, and each onResume reloads both values over HTTP. A tap flips one value at once,
 * disables the other switch, shows that switch's syncing overlay and sends the new value. A
 * matching broadcast then hides the overlay and applies the device's value, while an HTTP failure
 * flips the value back; the shared configType field tells the receiver which switch the reply
 * belongs to.
 */
package com.evrovan.upd.x1.fragment.mainmore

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
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.bean.TimoConfigInfoBean
import com.evrovan.upd.x1.bean.WatchSettingBean
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.manager.FirmwareLowDialogManager
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.utils.Utils

class BlockSmsFragment : BasePageFragment(), View.OnClickListener {
    private val TAG = InterceptMessageFragment::class.java!!.getSimpleName()

    // 拦截陌生短信配置  接收运营商短信配置
    private var switch_status_intercept_strage_ms: Int = 0 // 拦截陌生短信开关状态  关：0  开：1
    private var switch_status_allow_operator_ms: Int = 0 // 允许接收运营商短信开关状态  关：0  开：1
    /**
     * Written by both onClick and timoConfigSet, so it always names the switch whose value was
     * sent last; the receiver reads it to pick its branch.
     */
    private var configType = 0 // 1 拦截陌生短信设置 2 接收运营商短信设置
    private var user_id: String? = null

    //接收推送
    private val receiver = object : BroadcastReceiver() {
        // Acts only on the timoconfig action and only when the bean's baby_id equals user_id read
        // as a Long; broadcasts for other devices are ignored.
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.evrovan.x1.tcp.action.timoconfig" -> {
                    val timoConfigInfoBean = intent.getSerializableExtra("TimoConfigInfoBean") as TimoConfigInfoBean
                    if (!Utils.isEmpty(user_id) && timoConfigInfoBean.baby_id == user_id!!.toLong()) {
                        // Before any tap, configType is already 1 because onActivityCreated calls
                        // timoConfigSet(1, 1), so an early reply updates the stranger filter.
                        if (configType == 1) {
                            LogUtil.d(TAG, "tcp 72 返回了数据 拦截陌生短信:" + timoConfigInfoBean.setting!!.strange_sms_filter)
                            val rl = view!!.findViewById<View>(R.id.rl_syncing_intercept_ms) as RelativeLayout
                            rl.visibility = View.GONE
                            // The device's value replaces the one flipped by onClick, and the
                            // switch disabled by that tap is enabled again.
                            switch_status_intercept_strage_ms = timoConfigInfoBean.setting!!.strange_sms_filter
                            val iv = view!!.findViewById<View>(R.id.iv_allow_operator_ms_switch) as ImageView
                            iv.isEnabled = true
                        } else {
                            LogUtil.d(TAG, "tcp 72 返回了数据 允许接收运营商短信:" + timoConfigInfoBean.setting!!.accept_carrier_sms)
                            val rl = view!!.findViewById<View>(R.id.rl_syncing_allow_operator_ms) as RelativeLayout
                            rl.visibility = View.GONE
                            switch_status_allow_operator_ms = timoConfigInfoBean.setting!!.accept_carrier_sms
                            val iv = view!!.findViewById<View>(R.id.iv_switch_intercept_strange_ms) as ImageView
                            iv.isEnabled = true
                        }
                        // Redraws both switches and the carrier row from the values just stored.
                        updateSwitchStatus()
                    }
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData must run before setupView, because updateSwitchStatus draws from the switch
        // state that initData fills in; the view from onCreateView already exists here.
        initData()
        setupView()
        registerReceiver()
        // With isTest 1 no overlay is shown and a failure reverts nothing; only the failure dialog
        // check still applies.
        timoConfigSet(1, 1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_intercept_strage_message, container, false)
    }

    fun initData() {
        val arguments = arguments
        if (null != arguments) {
            // The switch_status argument seeds only the stranger filter; the carrier value stays 0
            // until refreshData or a broadcast sets it.
            user_id = arguments!!.getString("user_id")
            // 0表示关，1表示开
            switch_status_intercept_strage_ms = arguments!!.getInt("switch_status")
        }
    }

    fun setupView() {
        caller.setTitleLeftIv(R.drawable.btn_left, this)
        caller.setTitleTv("拦截陌生短信")
        updateSwitchStatus()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so values changed elsewhere overwrite the local state when the
        // user comes back.
        refreshData()
    }

    fun refreshData() {
        OtherFunctionHttpManager.getSocialWitchs(user_id, object : HttpListener {
            override fun onSuccess(vararg args: Any) {
                // Both values come from args[0] as a WatchSettingBean; a failure keeps whatever is
                // shown now.
                val watchSettingBean = args[0] as WatchSettingBean
                switch_status_intercept_strage_ms = watchSettingBean.strange_sms_filter
                switch_status_allow_operator_ms = watchSettingBean.accept_carrier_sms
                updateSwitchStatus()
            }

            override fun onFailure(vararg args: Any) {

            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_base_title_left_iv -> caller.finish()
            R.id.iv_allow_operator_ms_switch -> {
                // 切换开关状态
                switch_status_allow_operator_ms = if (switch_status_allow_operator_ms == 1) 0 else 1
                configType = 2
                updateSwitchStatus()
                // The other switch stays disabled until a reply arrives, so a second tap cannot
                // change configType while this change is pending.
                val iv = view!!.findViewById<View>(R.id.iv_switch_intercept_strange_ms) as ImageView
                iv.isEnabled = false
                timoConfigSet(configType, 0)
            }
            R.id.iv_switch_intercept_strange_ms -> {
                // 切换开关状态
                switch_status_intercept_strage_ms = if (switch_status_intercept_strage_ms == 1) 0 else 1
                configType = 1
                updateSwitchStatus()
                val iv = view!!.findViewById<View>(R.id.iv_allow_operator_ms_switch) as ImageView
                iv.isEnabled = false
                timoConfigSet(configType, 0)
            }
        }
    }

    private fun registerReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.evrovan.x1.tcp.action.timoconfig")
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(receiver, intentFilter)
    }

    /**
     * 更新拦截陌生短信 以及 允许接收运营商短信的状态
     */
    fun updateSwitchStatus() {
        // 根据switch_status_intercept_strage_ms 更新拦截陌生短信的开关状态
        if (switch_status_intercept_strage_ms == 1) { // 开关打开
            val iv = view!!.findViewById<ImageView>(R.id.iv_switch_intercept_strange_ms)
            iv.setImageResource(R.drawable.on)
        } else { // 开关关闭
            val iv = view!!.findViewById<ImageView>(R.id.iv_switch_intercept_strange_ms)
            iv.setImageResource(R.drawable.off)
        }

        // 根据switch_status_intercept_strage_ms 是否显示 允许接收运营商短信的内容
        if (switch_status_intercept_strage_ms == 1) { // 开关打开
            // The carrier row is visible only while the stranger filter is 1; with the filter at 0
            // the row is hidden, but switch_status_allow_operator_ms keeps its value.
            val ll = view!!.findViewById<LinearLayout>(R.id.ll_allow_operator_message)
            ll.visibility = View.VISIBLE
        } else { // 开关关闭
            val ll = view!!.findViewById<LinearLayout>(R.id.ll_allow_operator_message)
            ll.visibility = View.GONE
        }

        // 根据switch_status_allow_operator_ms 更新允许接收运营商短信的开关状态
        if (switch_status_allow_operator_ms == 1) { // 开关打开
            val iv = view!!.findViewById<ImageView>(R.id.iv_allow_operator_ms_switch)
            iv.setImageResource(R.drawable.on)
        } else { // 开关关闭
            val iv = view!!.findViewById<ImageView>(R.id.iv_allow_operator_ms_switch)
            iv.setImageResource(R.drawable.off)
        }
    }

    /**
     * Maps switchType 1 to the strange_sms_filter key, its overlay and its value, and any other
     * type to accept_carrier_sms. The overlay and the revert on failure happen only when isTest is
     * 0.
     */
    private fun timoConfigSet(switchType: Int, isTest: Int) {
        configType = switchType
        val configName: String
        val switchStatus: Int
        val rl: RelativeLayout?
        if (switchType == 1) { // 拦截陌生短信
            configName = "strange_sms_filter"
            rl = view!!.findViewById<View>(R.id.rl_syncing_intercept_ms) as RelativeLayout?
            switchStatus = switch_status_intercept_strage_ms
        } else { // 接收运营商短信
            configName = "accept_carrier_sms"
            rl = view!!.findViewById<View>(R.id.rl_syncing_allow_operator_ms) as RelativeLayout?
            switchStatus = switch_status_allow_operator_ms
        }

        // The overlay stays up until a broadcast or a failure hides it again.
        if (isTest == 0) {
            rl!!.visibility = View.VISIBLE
        }
        // Sends the value as it stands now, which onClick has already flipped.
        OtherFunctionHttpManager.TimoConfigSet(configName, switchStatus, user_id, isTest, object : HttpListener {
            override fun onSuccess(vararg args: Any) {
                LogUtil.d(TAG, "set filter_strange_message success,configType:$switchType")
            }

            override fun onFailure(vararg args: Any) {
                // The callback may arrive after the view is gone, so nothing below touches the
                // layout in that case.
                if (!isAdded || view == null) {
                    return
                }
                if (isTest == 0) {
                    if (switchType == 1) {
                        // Undoes the flip from onClick and enables the switch it disabled, then
                        // redraws.
                        switch_status_intercept_strage_ms = if (switch_status_intercept_strage_ms == 1) 0 else 1
                        val iv = view!!.findViewById<View>(R.id.iv_allow_operator_ms_switch) as ImageView
                        iv.isEnabled = true
                    } else {
                        switch_status_allow_operator_ms = if (switch_status_allow_operator_ms == 1) 0 else 1
                        val iv = view!!.findViewById<View>(R.id.iv_switch_intercept_strange_ms) as ImageView
                        iv.isEnabled = true
                    }
                    updateSwitchStatus()
                }
                // switchStatus is the value that was sent, not the reverted one.
                LogUtil.d(TAG, "set filter_strange_message failure, configType:" + switchType + ",now SWitchState: " + switchStatus)
                // A failure whose first argument is the code 2136 opens a dialog through
                // FirmwareLowDialogManager with the tv_firmware_toolow_to_use_the_funtion text.
                if (args.size > 0 && args[0] as Int == 2136) {
                    FirmwareLowDialogManager.newInstance(activity).execute(getString(R.string.tv_firmware_toolow_to_use_the_funtion))
                }
                if (isTest == 0) {
                    // Hidden only when isTest 0 had shown it.
                    rl!!.visibility = View.GONE
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in onActivityCreated, so the receiver is registered once for
        // the fragment's life.
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(receiver)
    }
}
