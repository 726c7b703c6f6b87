/*
 * Shows a device's firmware page: a header row with the current version and any pending update,
 * followed by a list of past firmware versions loaded from saved data. Fragment arguments choose
 * the device user and whether to start an upgrade at once. onActivityCreated loads data before
 * building the list, then registers a local broadcast receiver. Each resume asks the server for
 * update info; on success, the latest-version JSON is read from local storage, parsed and the list
 * redrawn. Progress broadcasts drive the header button and tips, and the adapter's status lets an
 * error state override the server state when the header is rebound.
 */
package com.evrovan.upd.x1.fragment.mainmore

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.upd.x1.Constant.Constants
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.activity.HomeActivity
import com.evrovan.upd.x1.bean.DeviceBean
import com.evrovan.upd.x1.bean.FirmwareVersionBean
import com.evrovan.upd.x1.bean.FrimVersionUpgradeBean
import com.evrovan.upd.x1.bean.UserInfo
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.jvideocall.gone
import com.evrovan.upd.x1.jvideocall.hide
import com.evrovan.upd.x1.jvideocall.show
import com.evrovan.upd.x1.manager.WiFiGuideDialogManager
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.LocalVariable
import com.evrovan.upd.x1.utils.NetUtils
import com.evrovan.upd.x1.utils.SaveOrReadUtil
import com.evrovan.upd.x1.utils.TimestampUtils
import com.evrovan.upd.x1.utils.TracLog
import com.evrovan.upd.x1.utils.Utils
import com.evrovan.upd.x1.views.ExpandableTextView

import kotlinx.android.synthetic.main.firmware_version_header_fragment.view.*
import kotlinx.android.synthetic.main.fragment_firmware.*

class FirmwareVersionFragment : BasePageFragment(), View.OnClickListener {

    // Kept from onCreateView so that initView can inflate the header row later with the same
    // inflater.
    private lateinit var mInflater: LayoutInflater

    // The single header row shared with the adapter. clickUpdate and the receiver write its button
    // and tips directly, so a later full rebind can overwrite those writes from
    // firmwareVersionBean.
    private lateinit var headerView: View

    private lateinit var listAdapter: FirmwareVersionListAdapter

    // Registered in onActivityCreated and unregistered in onDestroy with !!, so onDestroy relies
    // on registration having run first.
    private var mReceiver: MyReceiver? = null// 消息广播监听
    private var wifiGuideDialogManager: WiFiGuideDialogManager? = null

    // Taken from the "Upgrade_Now" argument. The header bind calls clickUpdate when this is true
    // and the state is neither 1 nor 2, then clears it so later rebinds don't start another
    // upgrade.
    private var upgrade_now:Boolean = false //是否立即升级
    /**
     * 设备对应的userID
     */
    private var userId: String? = null
    /**
     * 设备对应的member
     */
    private var member: UserInfo.Member? = null

    // Replaced in initData by the bean for userId; its version fills the "current version" text in
    // both the empty view and the header.
    private var deviceBean: DeviceBean? = DeviceBean()
    // History rows. They are replaced only when the saved map for the token contains userId;
    // otherwise this stays an empty list and the adapter shows only the header.
    private var fwVersions: ArrayList<DeviceBean.FirmWareVersion> ? = ArrayList()

    // Latest update info, parsed from stored JSON. Null hides the header's update section, and it
    // is reset to null at the start of every getFirmVersionInfo.
    private var firmwareVersionBean: FirmwareVersionBean? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mInflater = inflater
        return inflater.inflate(R.layout.fragment_firmware, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initData must run before initView because it creates listAdapter, which initView
        // configures and attaches; reversing the order throws on the uninitialized lateinit.
        initData()
        initView()
        //注册升级广播
        registerReceiver()
    }

    /**
     * 初始化页面
     */
    private fun initView() {
        caller.setTitleTv(R.string.firmware_version_title)
        headerView = mInflater.inflate(R.layout.firmware_version_header_fragment, null)
        rv_list!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter keeps this view so that onCreateViewHolder can return it for position 0.
        listAdapter.setHeaderViews(headerView)
        rv_list!!.adapter = listAdapter
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Without arguments, userId stays null, member stays null and the default empty deviceBean
        // and history list are kept.
        if (arguments != null) {
            upgrade_now = arguments!!.getBoolean("Upgrade_Now", false)
            userId = arguments!!.getString("UserId")
            // member is looked up only for a non-null id; a null member skips the WiFi guide
            // dialog in refreshView.
            userId?.let { member = FamilyUtils.getMember(it) }
            // The saved map is keyed by user id and read with the locally stored "token"; it is
            // read a second time on the next line to fetch the entry.
            if (SaveOrReadUtil.readFirmWareVersionData(context, getLocalString("token", "")).containsKey(this@FirmwareVersionFragment.userId))
                fwVersions = SaveOrReadUtil.readFirmWareVersionData(context, getLocalString("token", ""))
                        .get(this@FirmwareVersionFragment.userId)
            deviceBean = FamilyUtils.getDeviceBean(userId)
        }
        // Created after the data loads, so its first item count already reflects fwVersions.
        listAdapter = FirmwareVersionListAdapter()
    }

    /**
     * 注册广播
     */
    private fun registerReceiver() {
        mReceiver = MyReceiver()
        val intentFilter = IntentFilter()
        // Both actions are matched by exact string in MyReceiver.onReceive.
        intentFilter.addAction("com.evrovan.x1.tcp.action.appupgrade")
        intentFilter.addAction("com.evrovan.x1.tcp.action.upgrade.progress")
        LocalBroadcastManager.getInstance(context!!).registerReceiver(mReceiver!!, intentFilter)
    }

    private fun refreshView() {
        // The empty view appears only when there is no latest info and no history. For example, a
        // null bean and an empty list show "当前版本" plus the device version and return before the
        // dialog or the list rebind.
        if (firmwareVersionBean == null) {
            if (fwVersions == null || fwVersions!!.size == 0) {
                rv_list?.hide()
                tv_list_empty?.show()
                tv_list_empty?.text = "当前版本" + deviceBean?.version
                return
            }
        }
        if (member != null) {
            // A new manager is created on every refresh that has a member.
            wifiGuideDialogManager = WiFiGuideDialogManager.newInstance(activity as Activity?)
            wifiGuideDialogManager?.execute(member)
        }
        rv_list?.show()
        tv_list_empty?.gone()
        // Full rebind, so the header is redrawn from firmwareVersionBean and the adapter's
        // upgradeStatus.
        listAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        //从Http获取更新信息接口
        getFrimwareVertionFromHttp()
    }

    /**
     * 从Http获取更新信息接口
     */
    private fun getFrimwareVertionFromHttp() {
        // onSuccess ignores its arguments and getFirmVersionInfo reads the version JSON from
        // LocalVariable. Failure does nothing, leaving the view as it was.
        OtherFunctionHttpManager.getFrimwareVertion(object : HttpListener {
            override fun onSuccess(vararg objects: Any) {
                getFirmVersionInfo()
            }

            override fun onFailure(vararg objects: Any) {

            }
        })
    }

    /**
     * 获取升级内容(最新版本信息)
     */
    private fun getFirmVersionInfo() {
        // Clearing the bean and resetting the status to 0 keeps an earlier error state or version
        // from lingering. When nothing is stored for userId, the bean stays null and the header's
        // update section is hidden.
        firmwareVersionBean = null
        listAdapter.setStatus(0, 0)
        val firmwareVersion = LocalVariable.getInstance().getFirmwareVersion(userId)
        if (!Utils.isEmpty(firmwareVersion)) {
            val type = object : TypeToken<FirmwareVersionBean>() {

            }.type
            // Gson's fromJson throws on malformed JSON, which would propagate out of this
            // callback.
            firmwareVersionBean = Gson().fromJson<FirmwareVersionBean>(firmwareVersion, type)
        }
        refreshView()
    }

    /**
     * 编辑按钮点击状态
     */
    private fun editBtn(clickable: Boolean, text: String?) {
        // Changes only the header view in place; it does not notify the adapter.
        headerView.btn_update.text = text
        headerView.btn_update.isEnabled = clickable
    }


    override fun onClick(arg0: View) {
        when (arg0.id) {
            R.id.activity_base_title_left_iv -> goBack()
            R.id.btn_update -> clickUpdate()
        }
    }

    /**
     * 返回
     */
    private fun goBack() {
        // Stores false under the key userId plus Constants.firmwareEndStr before leaving.
        LocalVariable.getInstance().saveBoolSP(userId + Constants.firmwareEndStr, false)
        if (firmwareVersionBean != null && (!Utils.isEmpty(firmwareVersionBean?.getVersion()))) {
            // Saves true for this user and version, but only when a version string is present.
            LocalVariable.getInstance().saveFirmwareVersionUpdateDialog(userId, firmwareVersionBean?.getVersion(), true)
        }
        // arguments!! throws if the fragment has no arguments. When opened with "PUSH", it sets
        // the home notify flag and starts HomeActivity instead of finishing the caller.
        if (arguments!!.getBoolean("PUSH", false)) {
            LocalVariable.getInstance().setHomeNotify(true)
            val intent :Intent = Intent()
            intent.setClass(context,HomeActivity::class.java)
            startActivity(intent)
        } else {
            this@FirmwareVersionFragment.caller.finish()
        }
    }

    /**
     * 点击立即升级
     */
    private fun clickUpdate() {
        if (NetUtils.hasNet()) {
            // The button is disabled before the request so repeated taps can't send a second
            // request while this one is pending.
            editBtn(false, "立即升级")
            OtherFunctionHttpManager.updateVersion(this@FirmwareVersionFragment.userId, deviceBean, object : HttpListener {
                override fun onSuccess(vararg objects: Any) {
                    // The tips view is looked up by id on the header and cast to a nullable type,
                    // so a missing view skips the text update.
                    editBtn(false, "正在下载升级文件...")
                    val tip = headerView.findViewById<View>(R.id.tv_preupdate_tips) as TextView?
                    if (tip != null) {
                        tip.text = firmwareVersionBean?.updating_tips
                    }
                }

                override fun onFailure(vararg objects: Any) {
                    // A failed request re-enables the button so the user can retry.
                    editBtn(true, "立即升级")
                }
            })
        } else {
            // Without a network, no request is sent and the button is left untouched.
            Toast.makeText(context, R.string.netfail, Toast.LENGTH_SHORT).show()
        }
    }

    // 升级进度条
    private val textProcess = 10

    /**
     * 更新升级进度条广播
     */
    inner class MyReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == "com.evrovan.x1.tcp.action.appupgrade") {
                getFrimwareVertionFromHttp()
            }
            if (action == "com.evrovan.x1.tcp.action.upgrade.progress") { // 升级进度
                // Only progress events whose from_user_id matches this page's userId change the
                // UI.
                val extraValue = intent.getSerializableExtra("FrimVersionUpgrade") as FrimVersionUpgradeBean
                if (extraValue != null) {
                    if (extraValue.from_user_id == userId) {
                        // States -1 and -2 are errors. The button is re-enabled, but the status is
                        // stored and the header rebound only when the bean has error tips.
                        if (extraValue.update_state == -1 || extraValue.update_state == -2) {// 升级出错
                            editBtn(true, "立即升级")
                            if (firmwareVersionBean != null) {
                                if (!Utils.isEmpty(firmwareVersionBean?.updaterror_tips)) {
                                    listAdapter.setStatus(extraValue.update_state, 0)
                                    // Position 0 is the header row; rebinding it redraws the
                                    // button and tips for the error state set just above.
                                    listAdapter.notifyItemChanged(0)
                                    (headerView.findViewById<View>(R.id.tv_preupdate_tips) as TextView).text = firmwareVersionBean?.updaterror_tips
                                }
                            }
                        } else if (extraValue.update_state == 2) {// 2是下载状态
                            if (1 <= textProcess && 100 >= textProcess) {
                                // textProcess is a fixed 10, so this branch always shows the
                                // download percent carried by the broadcast.
                                editBtn(false, "已下载(" + extraValue.download_percent + "%)")
                            }
                        } else if (extraValue.update_state == 1) {// 1正在升级
                            editBtn(false, "正在升级...")
                            // Stores status 1 without rebinding; the header binder only lets -1 or
                            // -2 override the bean's own state.
                            listAdapter.setStatus(extraValue.update_state, 0)
                            (headerView.findViewById<View>(R.id.tv_preupdate_tips) as TextView).text = firmwareVersionBean?.updating_tips
                        } else if (extraValue.update_state == 3) {// 3下载完成，重新获取升级信息
                            // State 3 reloads the update info, which also resets the adapter
                            // status to 0.
                            getFrimwareVertionFromHttp()
                        }
                    }
                }
            }
        }
    }

    /**
     * adapter
     */
    inner class FirmwareVersionListAdapter : RecyclerView.Adapter<FirmwareVersionListAdapter.MyViewHolder>() {
        /**
         * Only the header row uses type 0; the setter is private so outside code can't change it.
         */
        var ITEM_TYPE_HEADER = 0 //头部
            private set
        val ITEM_TYPE_NORMAL = 1 //普通
        val ITEM_TYPE_BOTTOM = 2 //脚部
        lateinit var headerView: View // 头部
        lateinit var footerView: View
        private val mHeaderCount = 1//头部View个数
        /**
         * While this is 0, getItemViewType never returns ITEM_TYPE_BOTTOM and getItemCount adds no
         * footer row.
         */
        private var mBottomCount = 0//底部View个数
        var upgradeStatus: Int = 0
        var downloadProgress: Int = 0
        /**
         * Returns 0 for a null or empty history list and otherwise its size.
         */
        private val contentItemCount: Int
            get() {
                if (fwVersions != null) {
                    if (fwVersions!!.size > 0) {
                        return fwVersions!!.size
                    }
                }
                return 0
            }

        /**
         * Called by the receiver and by getFirmVersionInfo. An upgradeStatus of -1 or -2 replaces
         * the bean state on the next header bind.
         */
        fun setStatus(status: Int, progress: Int) {
            upgradeStatus = status
            downloadProgress = progress
        }

        fun setHeaderViews(hv: View) {
            headerView = hv
            // setHeaderViews runs before the adapter is attached, so this insert notice reaches no
            // RecyclerView.
            notifyItemInserted(0)
        }

        fun setFooterViews(fv: View) {
            footerView = fv
            notifyItemInserted(itemCount - 1)
        }

        /**
         * Example: with 3 history rows, position 0 is the header, positions 1 to 3 are normal
         * rows, and getItemCount returns 4.
         */
        override fun getItemViewType(position: Int): Int {
            val dataItemCount = contentItemCount
            return if (mHeaderCount != 0 && position < mHeaderCount) {
                ITEM_TYPE_HEADER
            } else if (mBottomCount != 0 && position >= mHeaderCount + dataItemCount) {
                ITEM_TYPE_BOTTOM
            } else {
                ITEM_TYPE_NORMAL
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FirmwareVersionListAdapter.MyViewHolder {
            val holder: FirmwareVersionListAdapter.MyViewHolder
            if (viewType == ITEM_TYPE_HEADER) {
                // Every header holder wraps the same shared headerView rather than a fresh
                // inflation.
                holder = MyViewHolder(headerView)
            } else {
                val view = LayoutInflater.from(mContext).inflate(R.layout.firmware_version_item_fragment, parent, false)
                holder = MyViewHolder(view)
            }
            return holder
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            val itemViewType = getItemViewType(position)
            if (itemViewType == ITEM_TYPE_HEADER) {
                holder.tv_firmware_version_item_current?.setText("" + "当前版本" + deviceBean?.version)
                if (firmwareVersionBean != null) {
                    holder.rl_firmware_version?.show() // 显示头部
                    val version = if (!Utils.isEmpty(firmwareVersionBean?.getVersion())) firmwareVersionBean?.getVersion() else ""
                    holder.tv_update_title?.text = "新版本$version"
                    holder.tv_update_content?.text = firmwareVersionBean?.getContent()
                    holder.tv_preupdate_tips?.text = firmwareVersionBean?.getPreupdate_tips()
                    // Example: the bean state is 1 but the receiver stored -2, so state is -2. The
                    // button is enabled as "立即升级" and the error tips are shown.
                    val state = if (upgradeStatus == -1 || upgradeStatus == -2) upgradeStatus else firmwareVersionBean?.state
                    if (state == 1) {
                        holder.btn_update?.isEnabled=false
                        holder.btn_update?.text="正在升级..."
                        holder.tv_preupdate_tips?.text = firmwareVersionBean?.updating_tips
                    }else if(state == 2){
                        holder.tv_preupdate_tips?.text = firmwareVersionBean?.updating_tips
                        holder.btn_update?.isEnabled=false
                        holder.btn_update?.text="已下载(" + firmwareVersionBean?.download_percent + "%)"
                    }
                    else if (state == 0 || state == -1
                            || state == -2) {
                        holder.btn_update?.isEnabled = true
                        holder.btn_update?.text = "立即升级"
                        if (state == 0) {
                            holder.tv_preupdate_tips?.text = firmwareVersionBean?.updating_tips
                        } else {
                            holder.tv_preupdate_tips?.text = firmwareVersionBean?.updaterror_tips
                        }
                    }
                    holder.tv_update_des?.text = firmwareVersionBean?.update_des //升级功能更新内容
                    // Auto-upgrade runs inside binding, so it fires on the first header bind that
                    // has a bean in a state other than 1 or 2.
                    if (upgrade_now){
                        var status = firmwareVersionBean?.state
                        if (status!=1 && status!=2){
                            upgrade_now = false
                            clickUpdate()
                        }
                    }
                } else {
                    holder.rl_firmware_version?.gone() // 隐藏头部
                }
            } else {
                // Offset by the header: position 1 maps to fwVersions[0].
                val item = fwVersions?.get(position - mHeaderCount)
                holder.tv_firmware_version_item_version?.text = "版本号：" + item?.firmware_version
                // firmwareLastStamp!! throws when the item or its timestamp is null.
                holder.tv_firmware_version_item_time?.text = "升级时间：" + TimestampUtils.getDateStr(item?.firmwareLastStamp!!)
                holder.etv_firmware_version_item_content?.setText(item!!.firmware_content, position)
            }
        }

        override fun getItemCount(): Int {
            // Header count plus history rows plus bottom rows; with no history this is 1, just the
            // header.
            return mHeaderCount+ contentItemCount + mBottomCount
        }

        inner class MyViewHolder(view:View) : RecyclerView.ViewHolder(view){
            var tv_firmware_version_item_version: TextView? = null
            var tv_firmware_version_item_time: TextView? = null
            var etv_firmware_version_item_content: ExpandableTextView? = null
            // 头部
            var tv_firmware_version_item_current: TextView? = null
            var tv_update_title: TextView? = null
            var tv_update_content: TextView? = null
            var tv_update_des: TextView? = null //升级功能更新内容
            var tv_preupdate_tips: TextView? = null //预升级提示
            var btn_update: Button ? = null
            var rl_firmware_version: RelativeLayout? = null

            init {
                // The header holder is recognized by comparing the view with the adapter's
                // headerView, so each holder binds only one set of fields and leaves the other set
                // null.
                if (view == headerView) {
                    rl_firmware_version = view.findViewById(R.id.rl_firmware_version) as RelativeLayout
                    tv_update_title = view.findViewById(R.id.tv_update_title) as TextView
                    tv_update_content = view.findViewById(R.id.tv_update_content) as TextView // 更新内容
                    tv_update_des = view.findViewById(R.id.tv_update_des) as TextView
                    tv_preupdate_tips = view.findViewById(R.id.tv_preupdate_tips) as TextView
                    tv_firmware_version_item_current = view.findViewById(R.id.tv_firmware_version_item_current) as TextView
                    btn_update = view.findViewById(R.id.btn_update) as Button

                } else {
                    tv_firmware_version_item_version = view.findViewById(R.id.tv_firmware_version_item_version) as TextView
                    tv_firmware_version_item_time = view.findViewById(R.id.tv_firmware_version_item_time) as TextView
                    etv_firmware_version_item_content =view.findViewById(R.id.etv_firmware_version_item_content) as ExpandableTextView
                }
            }
        }


    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key runs goBack and still passes the event to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack()
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        // Logs leaving the page before the base pause runs.
        TracLog.opOut("firmwareversion")
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerReceiver in onActivityCreated; mReceiver!! assumes that registration
        // happened.
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(mReceiver!!)
    }
}
