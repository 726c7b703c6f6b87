/*
 * Sets up per-user storage folders and listens for app-local and system broadcasts while the view
 * model lives, unregistering both in onCleared. Bind or unbind notices, refresh broadcasts and
 * upgrade-progress broadcasts reload user info. Bind changes also reload device info, which leads
 * to a firmware version request built from locally stored timestamps. Once the server response is
 * parsed, the stored firmware JSON for each device decides whether an upgrade reminder is due, and
 * the first such device is marked as reminded. Battery broadcasts keep Constants.BATTERY_PERCENT
 * current as a fraction.
 */
package com.evrovan.upd.x1.fragment.timo

import android.arch.lifecycle.ViewModel
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager

import com.google.gson.Gson
import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.Constant.Constants
import com.evrovan.upd.x1.app.AppContext
import com.evrovan.upd.x1.bean.ChatMsgBean
import com.evrovan.upd.x1.bean.DeviceBean
import com.evrovan.upd.x1.bean.FirmwareVersionBean
import com.evrovan.upd.x1.bean.FirmwareVersionRespBean
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.http.Converter.HttpPresenter
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler
import com.evrovan.upd.x1.http.utils.subscribers.SubscriberListener
import com.evrovan.upd.x1.utils.Files
import com.evrovan.upd.x1.utils.HttpUtils
import com.evrovan.upd.x1.utils.LocalVariable
import com.evrovan.upd.x1.utils.LogUtil
import com.evrovan.upd.x1.utils.SaveOrReadUtil
import com.evrovan.upd.x1.utils.Utils

import java.io.File
import java.util.ArrayList
import java.util.HashMap

/**
 * 主页对应mvvm框架的VM层
 */
class TimoViewModel : ViewModel() {

    private val localVariable = LocalVariable.getInstance()
    /**
     * Receivers are registered against this context, so unregistering must use the same one.
     */
    private val context: Context = AppContext.getInstance()

    private var mReceiver: MyReceiver? = null
    private var systemReceiver: SystemReceiver? = null


    /**
     * Runs once per view model instance, so each new TimoViewModel rewrites the shared Constants
     * paths and registers fresh receivers.
     */
    init {
        initTeemoFolder()
        registerReceiver()
    }

    fun getLv(): LocalVariable {
        return localVariable
    }

    /**
     * Unregistering matters here because the inner MyReceiver holds a reference to this view
     * model.
     */
    override fun onCleared() {
        super.onCleared()
        unRegisterReceiver()
    }

    private fun initTeemoFolder() {
        // These global paths are overwritten from stored preferences. The sound and chat paths
        // combine the user id and family id, while the alarm and ring paths use only the local
        // family id.
        Constants.SAVESOUNDPATH = Constants.SAVEBASEPATH + localVariable.getStrSP("userid") + File.separator + localVariable.getStrSP("familyid") + Constants.SAVESOUND
        Constants.SAVECHATPATH = Constants.SAVEBASEPATH + localVariable.getStrSP("userid") + File.separator + localVariable.getStrSP("familyid") + File.separator
        Constants.ALARMRINGPATH = Constants.SAVEBASEPATH + Constants.ALARM + File.separator + localVariable.getLocalFamilyId() + File.separator
        Constants.RING_PATH = Constants.SAVEBASEPATH + "ring" + File.separator + localVariable.getLocalFamilyId() + File.separator
        // Creates the sound, alarm and ring directories; SAVECHATPATH is only assigned.
        Files.mkdir(Constants.SAVESOUNDPATH)
        Files.mkdir(Constants.ALARMRINGPATH)
        Files.mkdir(Constants.RING_PATH)
    }

    fun registerReceiver() {
        mReceiver = MyReceiver()
        val filter = IntentFilter()
        filter.addAction("com.evrovan.x1.tcp.action.chatnums")
        filter.addAction("com.evrovan.x1.tcp.action.NOTICE")
        filter.addAction("com.evrovan.x1.tcp.action.healthredpoint")
        filter.addAction("com.evrovan.x1.tcp.action.friend_apply")
        filter.addAction("com.evrovan.x1.smsbox.info")
        filter.addAction("com.sosou.x1.facetime.apply_ack")
        filter.addAction("com.evrovan.x1.tcp.action.refresh")
        filter.addAction("com.evrovan.x1.tcp.action.upgrade.progress")
        // The same receiver object is registered a second time below under its own filter. The
        // single unregisterReceiver call later removes both registrations.
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver!!, filter)
        val filter1 = IntentFilter()
        filter1.addAction("com.evrovan.x1.tcp.action.FEEDBACK")
        filter1.priority = -1000
        LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver!!, filter1)

        systemReceiver = SystemReceiver()
        val sf = IntentFilter()
        sf.addAction(Intent.ACTION_BATTERY_CHANGED)
        sf.addAction(Intent.ACTION_SCREEN_ON)
        sf.addAction(Intent.ACTION_SCREEN_OFF)
        sf.addAction(Intent.ACTION_USER_PRESENT)
        // Battery and screen events come from the platform, so they need a real context
        // registration rather than LocalBroadcastManager. Because ACTION_BATTERY_CHANGED is
        // sticky, the current battery state arrives right after registering.
        context.registerReceiver(systemReceiver, sf)
    }

    fun unRegisterReceiver() {
        context.unregisterReceiver(systemReceiver)
        // The !! relies on registerReceiver having run in init.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mReceiver!!)
    }


    // 广播
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logu.d("action:$action")
            if (action == "com.evrovan.x1.tcp.action.chatnums") {
                val bean = intent.getSerializableExtra("ChatMsgBean") as ChatMsgBean
                if (bean != null && !Utils.isEmpty(bean.notice_type)) {
                    // A bind or unbind changes the device list, so user info is refetched, and so
                    // is device info, which in turn leads to firmware versions.
                    if (bean.notice_type == "userBind" || bean.notice_type == "userUnbind") {
                        LogUtil.e("notice_type===" + bean.notice_type)
                        HttpUtils.getUserInfo(context)
                        getDeviceInfo()
                    }
                }
            } else if (action == "com.evrovan.x1.tcp.action.FEEDBACK") {
            } else if (action == "com.evrovan.x1.tcp.action.friend_apply") {
            } else if (action == "com.evrovan.x1.tcp.action.healthredpoint") {
            } else if (action == "com.evrovan.x1.smsbox.info") {
            } else if (action == "com.evrovan.x1.tcp.action.refresh" || action == "com.evrovan.x1.tcp.action.upgrade.progress") {
                // Refresh and upgrade progress reload only user info. FEEDBACK, friend_apply,
                // healthredpoint and smsbox.info match empty branches. NOTICE and the facetime ack
                // match no branch at all.
                HttpUtils.getUserInfo(context)
            }
            // Every action, handled or not, is logged here.
            LogUtil.d("receive Action:$action")
        }
    }


    /**
     * A nested class rather than inner, so it holds no reference to the view model.
     */
    private class SystemReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            Logu.d("action:$action")
            if (action == Intent.ACTION_BATTERY_CHANGED) {
                //处理电池电量改变事件
                val level = intent.extras.getInt("level")  //获得当前电量
                val scale = intent.extras.getInt("scale")  //获得手机总电量
                // Stores a fraction, not a percent: level 45 with scale 100 gives 0.45. A zero
                // scale gives NaN or Infinity through float division rather than throwing.
                Constants.BATTERY_PERCENT = level.toFloat() / scale.toFloat()
            } else if (action == Intent.ACTION_USER_PRESENT) {
                // Unlock is only logged; screen on and off events are received but not acted on.
                LogUtil.e("screen_user percent")

            }

        }
    }


    fun getDeviceInfo() {
        HttpUtils.getDeviceInfo(object : HttpListener {
            override fun onSuccess(vararg objects: Any) {
                // Reads Constants.aui.deviceBeans rather than the callback arguments, so it
                // depends on that list having been updated before onSuccess. Failures are ignored.
                getFirmWareVersion(Constants.aui.deviceBeans)
            }

            override fun onFailure(vararg objects: Any) {
            }
        })
    }

    fun getFirmWareVersion(bindBabys: ArrayList<DeviceBean>?) {
        // A null or empty list sends no request.
        if (bindBabys == null || bindBabys.size == 0) {
            return
        }
        val lv = LocalVariable.getInstance()
        val token = lv.token
        // The map is keyed by device user_id, and each value is a list of saved version records.
        val map = SaveOrReadUtil.readFirmWareVersionData(context, token)
        val postForm = HashMap<String, String>()
        postForm["token"] = token
        val num = bindBabys.size
        for (i in 0 until num) {
            // Devices with no saved record send 0. For example, a device dev1 with nothing stored
            // adds dev1 -> "0" to the form.
            var firmwareLastStamp: Long = 0
            // 每个设备带上本地保存的固件最后时间戳，没有则为0
            if (null != map && map.containsKey(bindBabys[i].user_id)) {
                val beans = map[bindBabys[i].user_id]
                if (null != beans && beans.size > 0) {
                    // Only the first saved record's timestamp is used.
                    firmwareLastStamp = map[bindBabys[i].user_id]!![0].firmwareLastStamp
                }
            }
            // Each device adds one entry keyed by its user_id next to token; a repeated user_id
            // overwrites the earlier entry.
            postForm[bindBabys[i].user_id] = firmwareLastStamp.toString() + ""
        }
        HttpPresenter.getInstance().firmwareVersion(postForm, object : SubscriberListener<FirmwareVersionRespBean>() {
            override fun onNext(response: FirmwareVersionRespBean) {
                super.onNext(response)
                // getFirmVersionInfo reads per-device firmware JSON from LocalVariable, so it runs
                // only after the response has been parsed.
                JsonPackHttpResPonseHandler.parseFirmwareVersionInfo(response, context)
                getFirmVersionInfo()
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Errors are only logged, and there is no retry.
                LogUtil.e("", e.message, e)
            }
        })
    }

    /**
     * 判断固件信息，决定是否需要提醒升级，条件：1/服务器返回的alert值为1 2/未提醒过
     */
    private fun getFirmVersionInfo() {
        if (null == Constants.aui.deviceBeans || Constants.aui.deviceBeans.size <= 0) {
            return
        }
        val num = Constants.aui.deviceBeans.size
        for (i in 0 until num) {
            val firmwareVer = LocalVariable.getInstance().getFirmwareVersion(Constants.aui.deviceBeans[i].user_id)
            // Devices with no stored firmware JSON are skipped.
            if (!Utils.isEmpty(firmwareVer)) {
                val gson = Gson()
                val firmwareVersionBean = gson.fromJson<FirmwareVersionBean>(firmwareVer, FirmwareVersionTypeToken().getType())
                // The reminded flag is keyed by device and version, so a newer version makes the
                // reminder due again.
                val bShow = LocalVariable.getInstance().getFirmwareVersionUpdateDialog(Constants.aui.deviceBeans[i].user_id, firmwareVersionBean.getVersion())
                // Example: alert 1 with flag false sets the flag to true and ends the loop; alert
                // 0, or a flag already true, moves on to the next device.
                if (!bShow && firmwareVersionBean.getAlert() == 1) {
                    LocalVariable.getInstance().saveFirmwareVersionUpdateDialog(Constants.aui.deviceBeans[i].user_id, firmwareVersionBean.getVersion(), true)
                    // Picks brief_updates when it is non-empty, and content otherwise.
                    if (!Utils.isEmpty(firmwareVersionBean.getBrief_updates())) {
                         firmwareVersionBean.getBrief_updates()
                    } else {
                         firmwareVersionBean.getContent()
                    }
                    // Limits each call to one reminder: the first qualifying device wins, and
                    // later ones are considered again on the next call.
                    break
                }
            }
        }
    }


}
