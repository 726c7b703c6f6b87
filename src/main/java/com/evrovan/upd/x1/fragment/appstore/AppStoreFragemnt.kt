/*
 * Shows a watch's app list for one child device and lets the user switch each app on or off
 * remotely. When the activity is created, initData builds the adapter, reads the cached list for
 * the "user_id" argument and starts a server refresh; initView then attaches the adapter, and a
 * local broadcast receiver is registered. A toggle sends an HTTP request and remembers the tapped
 * row in switchPoi. The row's new state is applied when a matching broadcast arrives, which also
 * hides the sync view. Every list change goes through handlerDisableApp, which recounts state-10
 * apps and redraws the header.
 */
package com.evrovan.upd.x1.fragment.appstore

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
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

import com.evrovan.tm.commonlib.log.client.Logu
import com.evrovan.upd.x1.R
import com.evrovan.upd.x1.bean.AppStore
import com.evrovan.upd.x1.bean.BasePageDataBean
import com.evrovan.upd.x1.bean.DeviceBean
import com.evrovan.upd.x1.bean.TcpCommonBean
import com.evrovan.upd.x1.dataManager.HttpListener
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager
import com.evrovan.upd.x1.dialog.CommonDialog
import com.evrovan.upd.x1.fragment.BasePageFragment
import com.evrovan.upd.x1.fragment.EasyPageManager
import com.evrovan.upd.x1.imageprocess.ImageLoader
import com.evrovan.upd.x1.receiver.TcpCommonReceiver
import com.evrovan.upd.x1.utils.FamilyUtils
import com.evrovan.upd.x1.utils.NetUtils
import com.evrovan.upd.x1.utils.ToastUtil

class AppStoreFragemnt : BasePageFragment(), View.OnClickListener {

    private lateinit var listAdapter: AppStoreListAdapter
    /**
     * Starts as an empty list but is replaced by lv.getAppStoreList, which may hand back null, so
     * readers check for null first.
     */
    var appStoreList: List<AppStore>? = ArrayList()
    private lateinit var mInflater: LayoutInflater
    var TAG = "AppStoreFragemnt"
    /**
     * Count of entries whose state is 10. It is recomputed from scratch by handlerDisableApp and
     * only read by refreshTop.
     */
    var disableAppSize = 0
    lateinit var deviceBean: DeviceBean
    var pwdSwitch = 0
    lateinit var pwdString: String
    lateinit var babyId: String

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mInflater = inflater
        return inflater.inflate(R.layout.fragment_recycler_list_appstore, null)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
        initView()
        registerReceiver()
    }

    /**
     * Row index of the most recent toggle, or -1 before any toggle. The broadcast callback writes
     * the pushed state into this row, so only the last tapped row is updated.
     */
    var switchPoi: Int = -1
    private fun initData() {
        // The callback receives the state to request and the row position. The adapter passes 4
        // for rows whose state is 10 and 5 for all other rows.
        listAdapter = AppStoreListAdapter(object : (Int, Int) -> Unit {
            override fun invoke(state: Int, pos: Int) {
                if (deviceBean.online == 0) {
                    Toast.makeText(context, "手表未联网，请联网后设置禁用", Toast.LENGTH_LONG).show()
                    return
                }
                val listener = object : HttpListener {
                    // Success does nothing here: the list and the sync view are updated later by
                    // the broadcast receiver in registerReceiver.
                    override fun onSuccess(vararg objects: Any?) {
                    }

                    override fun onFailure(vararg objects: Any?) {
                        caller.showOrHideSyncView(false)
                    }
                }
                // Set before the app_id check and before any dialog, so a cancelled dialog still
                // leaves this row as the broadcast target.
                switchPoi = pos
                if ( appStoreList?.get(pos)?.app_id == null) {
                    return
                }
                var app_id = appStoreList!!.get(pos)!!.app_id!!.toLong()
                // 5 disables the app on the watch and needs a confirmation first
                if (state == 5) {
                    val callBack= object : CommonDialog.CallBack {
                        override fun ok() {
                            caller.showSyncView(30000)
                            OtherFunctionHttpManager.setAppStoreEnable(
                                app_id, state,babyId,
                                listener
                            )
                        }

                        override fun cancel() {
                        }

                    }
                    CommonDialog.showTwoListnerDialog(mContext, "禁用应用后，手表端将无法使用该应用，确认禁用吗？", R.string.appstore_nodisable_btn, R.string.appstore_disable_btn,callBack)
                } else {
                    caller.showSyncView(30000)
                    OtherFunctionHttpManager.setAppStoreEnable(
                        app_id, state,babyId,
                        listener
                    )
                }
            }
        })
        // Fills babyId, the password fields and a cached list before getAppList runs, because that
        // request and its reload both use babyId.
        if (arguments != null) {
            babyId = arguments!!.getString("user_id")
            if (babyId != null) {
                deviceBean = FamilyUtils.getDeviceBean(babyId)
                pwdSwitch =
                    deviceBean.watch_setting.app_store_passwd_switch
                pwdString =
                    deviceBean.watch_setting.app_store_passwd
                appStoreList = lv.getAppStoreList(babyId)
            }
            // Counts disabled apps from the cached list right away, so the header can show values
            // before the network reply arrives.
            if (appStoreList?.isNotEmpty() == true) {
                handlerDisableApp()
            }
        }
        getAppList()
    }

    /**
     * Requests the list from the server. On success it rereads it through lv.getAppStoreList
     * instead of using the reply objects, then recounts and redraws all rows. Failures are ignored
     * and the current list stays on screen.
     */
    private fun getAppList() {
        val callBack = object : HttpListener {
            override fun onSuccess(vararg objects: Any?) {
                appStoreList = lv.getAppStoreList(babyId);
                handlerDisableApp();
                listAdapter.notifyDataSetChanged()
            }

            override fun onFailure(vararg objects: Any?) {

            }
        }
        OtherFunctionHttpManager.getAppstoreList(babyId, callBack)
    }

    /**
     * Must run after initData, because listAdapter is lateinit and is assigned there.
     */
    private fun initView() {
        caller.setTitleTv(R.string.appstore_title)
        view!!.findViewById<RecyclerView>(R.id.rv_list).layoutManager =
            LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false)
        view!!.findViewById<RecyclerView>(R.id.rv_list).adapter = listAdapter
        // Tapping the header opens the install page when a password is already stored and passes
        // the password along. When no password is stored, it opens the password page with
        // "set_update" set to 0.
        View.OnClickListener { _: View? ->
            if (!TextUtils.isEmpty(pwdString)) {
                val bean = Bundle()
                bean.putString("user_id", babyId)
                bean.putInt("pwd_switch", pwdSwitch)
                bean.putString("pwd_str", pwdString)
                EasyPageManager.appstoreinstall.showMyPage(activity, bean)
            } else {
                val bean = Bundle()
                bean.putString("user_id", babyId)
                bean.putInt("pwd_switch", pwdSwitch)
                bean.putInt("set_update", 0)
                EasyPageManager.appstorepwd.showMyPage(activity, bean)
            }
        }.apply {
            view!!.findViewById<RelativeLayout>(R.id.layout_top).setOnClickListener(this)
        }
    }

    /**
     * Returns early when the view is gone, since this can be reached from network and broadcast
     * callbacks. For example, with 5 apps of which 2 have state 10, the title is formatted with
     * (2, 5) and the empty label is hidden. With a null or empty list it is formatted with
     * (disableAppSize, 0) and the empty label is shown.
     */
    private fun refreshTop() {
        val root = view ?: return
        val num: Int = if (appStoreList != null && appStoreList!!.isNotEmpty()) {
            root.findViewById<TextView>(R.id.tv_appstore_empty).visibility = View.GONE
            appStoreList!!.size
        } else {
            root.findViewById<TextView>(R.id.tv_appstore_empty).visibility = View.VISIBLE
            0
        }
        root.findViewById<TextView>(R.id.tv_appstore_disable_title).text =
            getString(R.string.appstore_disableapp, disableAppSize, num)
    }

    private lateinit var tcpReceiver: BroadcastReceiver

    /**
     * Listens for two local actions. A pushed AppStore updates the row at switchPoi, and a refresh
     * reloads the whole list through getAppList.
     */
    fun registerReceiver() {
        tcpReceiver = TcpCommonReceiver.create(object : TcpCommonReceiver.TcpCommonReceiverListener {
            override fun <T : BasePageDataBean?> callback(
                data: T,
                message: TcpCommonBean.Message?
            ) {
                if (data is AppStore && appStoreList != null) {
                    // The bounds check skips pushes that arrive before any toggle (switchPoi is
                    // -1) or after the list has shrunk below the remembered row.
                    if (appStoreList!!.size > switchPoi && switchPoi >= 0) {
                        appStoreList!![switchPoi]!!.state = data.state
                        handlerDisableApp()
                        listAdapter.notifyDataSetChanged()
                        caller.showOrHideSyncView(false)
                    }
                }
            }

            override fun refresh() {
                Logu.e("onRefresh")
                getAppList()
            }
        })
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.evrovan.x1.tcp.action.common")
        intentFilter.addAction("com.evrovan.x1.tcp.action.refresh.APP")
        // Uses the activity's LocalBroadcastManager; onDestroy unregisters the same receiver
        // through the context's instance.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(tcpReceiver, intentFilter)
    }

    /**
     * Fetches device info on every resume, then rereads the password switch and password. The
     * header click therefore uses current values after returning from the password pages.
     */
    override fun onResume() {
        super.onResume()
        val callBack = object : HttpListener {
            override fun onSuccess(vararg objects: Any?) {
                deviceBean = FamilyUtils.getDeviceBean(babyId)
                pwdSwitch =
                    deviceBean.watch_setting.app_store_passwd_switch
                pwdString =
                    deviceBean.watch_setting.app_store_passwd
            }

            override fun onFailure(vararg objects: Any?) {
            }
        }
        OtherFunctionHttpManager.getDeviceInfo(callBack)
    }

    /**
     * Resets the counter before counting, so repeated calls do not add up. A null list gives 0.
     */
    fun handlerDisableApp() {
        disableAppSize = 0
        appStoreList?.forEach {
            if (it.state == 10) disableAppSize++
        }
        refreshTop()
    }

    override fun onClick(arg0: View) {
        when (arg0.id) {
            R.id.activity_base_title_left_iv -> caller.finish()
        }
    }

    inner class AppStoreListAdapter(val switchCallBack: (Int, Int) -> Unit) :
        RecyclerView.Adapter<AppStoreListAdapter.MyViewHolder>() {

        /**
         * Gives 0 for a null list and the size otherwise.
         */
        private fun getContentItemCount(): Int {
            return appStoreList?.run { if (this.size > 0) this.size else 0 } ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int): MyViewHolder {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.fragment_app_store_item, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            // The item is captured at bind time, so a tap decides between 4 and 5 from the state
            // shown when the row was last bound.
            val item = appStoreList?.run { this[position] }
            ImageLoader.showImage(activity, holder.iv_appstore_item, item?.icon_url)
            holder.tv_appstore_item_title.text = item?.name
            holder.tv_appstore_item_desc.text = item?.digest
            if (item?.state == 10) {
                holder.iv_app_store_switch.setImageResource(R.drawable.on)
            } else {
                holder.iv_app_store_switch.setImageResource(R.drawable.off)
            }

            // The listener is replaced on every bind, so a recycled holder always acts on its
            // current position. Taps with no network show a short toast and send nothing.
            holder.iv_app_store_switch.setOnClickListener {
                if (!NetUtils.hasNet()) {
                    ToastUtil.showShort(R.string.netfail)
                    return@setOnClickListener
                }
                switchCallBack.invoke(
                    if (item?.state == 10) 4 else 5, position
                )
            }
            // Hides the divider only under the last row.
            if (position == (itemCount - 1)) {
                holder.iv_bottom_line.visibility = View.GONE
            } else {
                holder.iv_bottom_line.visibility = View.VISIBLE
            }
        }

        override fun getItemCount(): Int {
            return getContentItemCount()
        }

        /**
         * Looks up the row's views once, when the holder is created, so binding only sets their
         * content.
         */
        inner class MyViewHolder(v: View) :
            RecyclerView.ViewHolder(v) {
            lateinit var iv_appstore_item: ImageView
            lateinit var tv_appstore_item_title: TextView
            lateinit var tv_appstore_item_desc: TextView
            lateinit var iv_app_store_switch: ImageView
            lateinit var iv_bottom_line: ImageView

            init {
                iv_appstore_item = v.findViewById(R.id.iv_appstore_item)
                tv_appstore_item_title = v.findViewById<TextView>(R.id.tv_appstore_item_title)
                tv_appstore_item_desc = v.findViewById<TextView>(R.id.tv_appstore_item_desc)
                iv_app_store_switch = v.findViewById(R.id.iv_app_store_switch)
                iv_bottom_line = v.findViewById(R.id.iv_appstore_item_line)
            }
        }

    }

    /**
     * Unregisters the receiver that registerReceiver created, so no callbacks reach this fragment
     * after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(tcpReceiver)
    }

}
