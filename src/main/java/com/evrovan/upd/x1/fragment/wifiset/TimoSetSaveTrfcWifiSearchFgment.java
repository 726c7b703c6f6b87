/*
 * Shows the WiFi networks a device can see and lets the user pick, add or delete one, keeping an
 * in-memory list that the adapter is built on. Setup in onActivityCreated runs in a fixed order:
 * views, then the user id from the arguments, then the adapter and device-specific labels, then a
 * scan request, a flow-size request and finally a local broadcast receiver. A 200 reply to the
 * scan request changes nothing here; rows, and the results of add and verify operations, arrive
 * through the receiver, which calls doRight, doLoading and the removal helpers on the shared list.
 * Pages opened for adding or deleting report back through onActivityResult, which patches the same
 * list.
 */
package com.evrovan.upd.x1.fragment.wifiset;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.HowDownAppActivity;
import com.evrovan.upd.x1.activity.NoticeDiaolgActivity;
import com.evrovan.upd.x1.adapter.TimoSaveTrfcWifiSearchAdapter;
import com.evrovan.upd.x1.bean.BasePageDataBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.TcpCommonBean;
import com.evrovan.upd.x1.bean.TcpWifiInfoBean;
import com.evrovan.upd.x1.bean.TcpWifiOprationBean;
import com.evrovan.upd.x1.bean.TimoSetSaveTrfcWifiInfoBean;
import com.evrovan.upd.x1.bean.WifiInfoBean;
import com.evrovan.upd.x1.dataManager.TimoNewsHttpManager;
import com.evrovan.upd.x1.dataManager.TimoSaveTrfcHttpManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.fragment.wifiset.TimoSetSaveTrfcAddOrEditFragment.ActionType;
import com.evrovan.upd.x1.http.EasyHttpListener;
import com.evrovan.upd.x1.http.entity.HttpData;
import com.evrovan.upd.x1.manager.FirmwareLowDialogManager;
import com.evrovan.upd.x1.receiver.TcpCommonReceiver;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;
import com.evrovan.upd.x1.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class TimoSetSaveTrfcWifiSearchFgment extends BasePageFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView listview;
    private TimoSaveTrfcWifiSearchAdapter adapter;
    private View footerView;
    private View loadingFooterView;
    private View emptyFooterView;
    private View searchRefreshBtn;

    private View pageRefreshBtn;
    private TextView tv_wifi_desc, tvMac, tv_helper;
    private String userId;
    private LayoutInflater inflaters;
    private BroadcastReceiver tcpReceiver;
    private Timer timer = new Timer(true);
    private ObjectAnimator refreshAnim;
    private TextView timoSetSaveTrfcSaveTv;
    private Handler hander = new Handler();

    private WifiInfoBean usingWifibean;
    /**
     * Backing list handed to the adapter in setupView; the helpers below edit it in place and then
     * call notifyDataSetChanged so the rows follow.
     */
    private List<WifiInfoBean> list = new ArrayList<>();
    private RelativeLayout rl_traffic;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflaters = inflater;
        // The inflated root is kept in view, where initViews looks up the list, the refresh button
        // and the description text.
        view = inflater.inflate(R.layout.frag_timo_wifi_set, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupView uses the views from initViews and the userId from initData, and
        // requestData and getTimoWifiInfo also send that userId.
        initViews();
        initData();
        setupView();
        // Starts the spinning refresh icon, which keeps turning until an error reply, a failure or
        // a WiFi-list broadcast stops it.
        requestData(true);
        getTimoWifiInfo();
        // Registered here and unregistered in onDestroy, so broadcasts are handled only between
        // those two calls.
        registerReceiver();
    }

    public void initViews() {
        // The three footers are inflated once and then swapped in and out of the ListView by
        // setFooterView and the page-refresh click.
        footerView = LayoutInflater.from(caller).inflate(R.layout.list_footer, null);
        loadingFooterView = LayoutInflater.from(caller).inflate(R.layout.list_loading_footer, null);
        emptyFooterView = LayoutInflater.from(caller).inflate(R.layout.list_empty_footer, null);
        pageRefreshBtn = emptyFooterView.findViewById(R.id.page_refresh);
        listview = (ListView) view.findViewById(R.id.listview);
        // Footers show in the order they were added, so the loading footer sits above the
        // persistent footer holding the MAC text and help link.
        listview.addFooterView(loadingFooterView);
        listview.addFooterView(footerView);
        searchRefreshBtn = view.findViewById(R.id.search_refresh);
        tv_wifi_desc = (TextView) view.findViewById(R.id.tv_wifi_desc);
        // This view and rl_traffic are looked up on caller, not on this fragment's own view.
        timoSetSaveTrfcSaveTv = (TextView) caller.findViewById(R.id.timo_set_save_trfc_save_tv);
        tvMac = (TextView) footerView.findViewById(R.id.tv_mac);
        tv_helper = (TextView) footerView.findViewById(R.id.tv_helper);
        rl_traffic = (RelativeLayout) caller.findViewById(R.id.rl_traffic);
    }

    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments userId stays null, and that null is what the device lookup and the
            // HTTP calls receive.
            userId = bundle.getString("user_id");
        }
    }

    public void setupView() {
        caller.setTitleTv("WiFi设置");  // 标题
        adapter = new TimoSaveTrfcWifiSearchAdapter(caller, list);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        searchRefreshBtn.setOnClickListener(this);
        pageRefreshBtn.setOnClickListener(this);
        // The MAC line is shown only when a device is found and its mac is not blank; otherwise it
        // is hidden.
        DeviceBean device = FamilyUtils.getDeviceBean(userId);
        if (device != null && StringUtils.isNotBlank(device.mac)) {
            tvMac.setText("MAC地址：" + device.mac);
            tvMac.setVisibility(View.VISIBLE);
        } else {
            tvMac.setVisibility(View.GONE);
        }
        // For the product versions listed here the description switches to the alternate text and
        // the traffic row is hidden; any other version, or no device, shows the traffic row.
        if (device != null && (device.product_version == Constants.ProductionVersionType.M2.getValue() || device.product_version == Constants.ProductionVersionType.M2C.getValue()
                || Constants.isJoy2Group(device.product_version) || device.product_version == Constants.ProductionVersionType.M2D.getValue() ||
                device.product_version == Constants.ProductionVersionType.G1.getValue() || device.product_version == Constants.ProductionVersionType.JOY.getValue())) {
            tv_wifi_desc.setText(R.string.wifiset_desc_m2);
            rl_traffic.setVisibility(View.GONE);
        } else {
            rl_traffic.setVisibility(View.VISIBLE);
        }
    }

    private void showRefreshAnim(final boolean isStart) {
        if (isStart) {
            // Ignores a second start while the animation is running, so repeated refreshes do not
            // stack animators.
            if (refreshAnim != null && refreshAnim.isRunning()) return;
            refreshAnim = ObjectAnimator.ofFloat(searchRefreshBtn, "rotation", 0, 359);
            refreshAnim.setDuration(1 * 1000);
            refreshAnim.setInterpolator(new LinearInterpolator());
            // A repeat count of -1 is ObjectAnimator.INFINITE; with the linear interpolator and
            // one second per turn the icon spins at a steady rate until cancelled.
            refreshAnim.setRepeatCount(-1);
            refreshAnim.start();

        } else {
            if (refreshAnim != null) {
                refreshAnim.cancel();
                refreshAnim = null;
                // Resets the angle so a cancelled spin does not leave the icon tilted.
                searchRefreshBtn.setRotation(0);
            }
        }
    }

    private void registerReceiver() {
        tcpReceiver = TcpCommonReceiver.create(new TcpCommonReceiver.TcpCommonReceiverListener() {
            @Override
            public void callback(BasePageDataBean bean, TcpCommonBean.Message message) {
                // A scan result: a non-empty list fills the adapter and drops the loading and
                // empty footers; an empty or null list hides the refresh button and shows the
                // empty footer.
                if (bean instanceof TcpWifiInfoBean) {
                    List<WifiInfoBean> wifis = ((TcpWifiInfoBean) bean).getWifis();
                    if (wifis != null && !wifis.isEmpty()) {
                        adapter.setData(wifis);
                        searchRefreshBtn.setVisibility(View.VISIBLE);
                        listview.removeFooterView(loadingFooterView);
                        listview.removeFooterView(emptyFooterView);
                    } else {// 没有数据
                        searchRefreshBtn.setVisibility(View.GONE);
                        setFooterView();
                    }
                    // Stops the spinner whichever branch ran, since this broadcast is what ends a
                    // successful scan.
                    showRefreshAnim(false);
                } else if (bean instanceof TcpWifiOprationBean) {
                    TcpWifiOprationBean tcpBean = (TcpWifiOprationBean) bean;
                    // Verify result: the row's loading state is cleared first; success marks it
                    // connected and moves it to the top, and failure removes it only if it was
                    // added by hand.
                    if (ActionType.verify.getValue() == tcpBean.getOpType()) {// 鉴权
                        doLoading(tcpBean.getSsid(), false);
                        if (tcpBean.authIsSuccess()) {// 鉴权成功
                            doRight(String.valueOf(tcpBean.getId()), tcpBean.getSsid());
                        } else { // 删除手动添加wifi
                            doRemoveManAdd(tcpBean.getSsid());
                        }
                    } else if (ActionType.add.getValue() == tcpBean.getOpType()) {// 添加
                        // Add result: a failure just clears loading, while success goes through
                        // doRight, which also clears loading.
                        if (!tcpBean.opIsSuccess()) {
                            doLoading(tcpBean.getSsid(), false);
                        }
                        if (tcpBean.opIsSuccess()) {
                            doRight(String.valueOf(tcpBean.getId()), tcpBean.getSsid());
                        }
                    }
                }
            }

            @Override
            public void refresh() {
            }
        });
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.tcp.action.common");
        // Listens only on the local broadcast manager, so only broadcasts sent inside this app
        // with this action reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tcpReceiver, intentFilter);
    }

    private void setFooterView() {
        // Both footers are removed and re-added so that the empty footer replaces the loading one
        // and footerView stays last.
        listview.removeFooterView(loadingFooterView);
        listview.removeFooterView(footerView);
        listview.addFooterView(emptyFooterView);//emptyfooterview覆盖loadingfooterview
        listview.addFooterView(footerView);//footerview覆盖emptyfooterview
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Footer rows take positions at or past the end of the list, so taps on them are ignored
        // here.
        if (position >= list.size()) return;
        goToNext(list.get(position), position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv: //左边返回键
                back();
                break;
            case R.id.search_refresh://刷新
                requestData(false);
                break;
            case R.id.page_refresh://页面刷新
                // Swaps the empty footer back for the loading footer, re-adding footerView last to
                // keep it at the bottom, then rescans.
                listview.removeFooterView(emptyFooterView);
                listview.removeFooterView(footerView);
                listview.addFooterView(loadingFooterView);//触发界面刷新
                listview.addFooterView(footerView);
                requestData(true);
                break;
            case R.id.rl_footer://手动添加入口
                goToAddManual();
                break;
            case R.id.tv_helper://常见问题
                TracLog.opClick("question", "qrnowificonnect");
                Intent intent = new Intent(caller, HowDownAppActivity.class);
                intent.putExtra("title", "常见问题列表");
                intent.putExtra("url", "http://support.example/web/wifi.html");
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取wifi列表
     */
    private void requestData(boolean isFront) {
        // Shows the refresh button again in case an earlier empty result hid it.
        searchRefreshBtn.setVisibility(View.VISIBLE);
        showRefreshAnim(true);
        TimoSaveTrfcHttpManager.searchTimoWifiInfo(userId, new TimoNewsHttpManager.HttpListener<HttpData>() {

            @Override
            public void onSuccess(HttpData obj) {
                // Only error codes are handled; a 200 reply does nothing and the spinner keeps
                // running until the list broadcast arrives.
                if (obj.getCode() != 200) {
                    // Code 1006 opens a notice dialog in a new task telling the user to check the
                    // device's network.
                    if (obj.getCode() == 1006) {
                        Intent i = new Intent();
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setClass(caller, NoticeDiaolgActivity.class);
                        i.putExtra("title", "糖猫未联网");
                        i.putExtra("msg", "请您先检查手表的网络是否连接，如果手表未开机或信号变成X，请先重启一下手表再设置WiFi");
                        i.putExtra("BtnStr", "知道了");
                        caller.startActivity(i);
                        showRefreshAnim(false);
                    } else if (Constants.CODE_NOT_SUPPORT.contains(obj.getCode())) {
                        FirmwareLowDialogManager.newInstance(caller).execute(obj.getMessage());
                        showRefreshAnim(false);
                    }
                    showRefreshAnim(false);
                    // Any non-200 code, including those not matched above, ends with the empty
                    // footer shown.
                    setFooterView();
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                // A transport failure only stops the spinner; the footers are left as they were.
                showRefreshAnim(false);
            }
        });
    }

    private void getTimoWifiInfo() {
        TimoSaveTrfcHttpManager.getTimoWifiInfo(userId, new TimoNewsHttpManager.HttpListener<TimoSetSaveTrfcWifiInfoBean>() {
            @Override
            public void onSuccess(TimoSetSaveTrfcWifiInfoBean obj) {
                // The flow size from the reply is formatted by getSizeInUnit into the save label;
                // on failure the label keeps its previous text.
                timoSetSaveTrfcSaveTv.setText(Utils.getSizeInUnit(obj.getFlowSize()));
            }

            @Override
            public void onFailure(Throwable error, String msg) {

            }
        });
    }

    private void goToAddManual() {
        Bundle bundle = new Bundle();
        // No bean is passed, so the add page opens for manual entry of a network.
        bundle.putString("action_type", ActionType.add.name());
        bundle.putString("user_id", userId);
        // REQUESTCODE_WIFI_ADD_OR_DEL is what onActivityResult handles. The same code is used by
        // goToNext.
        EasyPageManager.timoSetSaveTrfcAddOrDel.showMyPage(caller, bundle, TimoSetSaveTrfcAddOrEditFragment.REQUESTCODE_WIFI_ADD_OR_DEL);
    }


    /**
     * A row's first tap records its position; e.g. an available row at index 3 gets clickPosition
     * 3 and goes through doRight, which moves it to index 0 and sets clickPosition 0, so the next
     * tap there matches and opens the delete page.
     */
    private void goToNext(WifiInfoBean bean, int position) {
        LogUtil.e("listview", "gotoNexet---bean-----" + bean.getSsid() + ",bean.getid=====" + bean.getId());
        // Taps on a row that is still waiting for a result are ignored.
        if (bean.isLoading()) return;
        ///// 已经添加过
        // 点击自身,删除
        if (bean.getIsAvaliable() == 1 && position == bean.getClickPosition() && bean.isRight()) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bean", bean);
            bundle.putString("action_type", ActionType.del.name());
            bundle.putString("user_id", userId);
            EasyPageManager.timoSetSaveTrfcAddOrDel.showMyPage(caller, bundle, TimoSetSaveTrfcAddOrEditFragment.REQUESTCODE_WIFI_ADD_OR_DEL);
        } else {////设置连接选中
            // Recording the tapped position lets a later tap on the same connected row be
            // recognised as a delete request.
            bean.setClickPosition(position);
            if (bean.getIsAvaliable() == 1) {
                // 已经设置过
                doRight(bean.getId(), bean.getSsid());
            } else {
                // Networks needing a password go to the add page with the bean; open ones are
                // added directly.
                if (bean.passwdNeeded()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", bean);
                    bundle.putString("action_type", ActionType.add.name());
                    bundle.putString("user_id", userId);
                    EasyPageManager.timoSetSaveTrfcAddOrDel.showMyPage(caller, bundle, TimoSetSaveTrfcAddOrEditFragment.REQUESTCODE_WIFI_ADD_OR_DEL);
                } else {// 添加和鉴权开放无需密码的wifi
                    // Open networks are sent with no password and the row is marked loading until
                    // a broadcast reports the outcome.
                    addNoPwd(bean, position);
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only results returned with RESULT_OK are handled; cancelled pages leave the list
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TimoSetSaveTrfcAddOrEditFragment.REQUESTCODE_WIFI_ADD_OR_DEL:
                    // Without both extras the outcome is unknown, so the else branch rescans
                    // instead.
                    if (data.hasExtra("action_type") && data.hasExtra("bean")) {
                        // valueOf throws IllegalArgumentException if the returned name is not an
                        // ActionType constant.
                        ActionType type = ActionType.valueOf(data.getStringExtra("action_type"));
                        WifiInfoBean resultBean = (WifiInfoBean) data.getSerializableExtra("bean");
                        if (resultBean != null) {
                            Logu.e("wifiInfoBean=" + resultBean.getSsid() + ", " + resultBean.getBssid());
                        } else {
                            Logu.e("wifiInfoBean=null");
                        }
                        // Add: an existing row with the same SSID takes the returned availability;
                        // otherwise a new row is inserted at index 0.
                        if (ActionType.add.equals(type)) {
                            WifiInfoBean find = null;
                            int pos = 0;
                            for (int i = 0; i < list.size(); i++) {
                                WifiInfoBean wifiInfoBean = list.get(i);
                                Logu.d("[" + i + "]" + wifiInfoBean.getSsid());
                                // Rows are matched by SSID only, and the first match wins.
                                if (wifiInfoBean.getSsid().equals(resultBean.getSsid())) {//已存在
                                    Logu.e(resultBean.getSsid() + ", isAvaliable=" + resultBean.getIsAvaliable());
                                    list.get(i).setIsAvaliable(resultBean.getIsAvaliable());
                                    find = wifiInfoBean; // 找到当前项
                                    pos = i;
                                    break;
                                }
                            }
                            // The add page passes is_loading; when absent the row is treated as
                            // not loading.
                            boolean isloading = data.getBooleanExtra("is_loading", false);
                            if (find != null) {
                                find.setLoading(isloading);
                            } else {
                                // A new row is added only when the returned SSID is not empty, and
                                // it starts as available and connected.
                                if (!Utils.isEmpty(resultBean.getSsid())) {// 不存在，在第一项插入数据
                                    WifiInfoBean wifiInfoBean = new WifiInfoBean();
                                    wifiInfoBean.setSsid(resultBean.getSsid());
                                    wifiInfoBean.setLoading(isloading);
                                    wifiInfoBean.setMannualAdd(resultBean.isMannualAdd());
                                    wifiInfoBean.setIsAvaliable(1);
                                    wifiInfoBean.setRight(true);
                                    list.add(0, wifiInfoBean);
                                    pos = 0;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // pos stays 0 when no row matched or was inserted, so the list then
                            // scrolls to the top.
                            listview.setSelection(pos);

                        } else if (ActionType.del.equals(type)) {// 删除当前项
                            // The row is removed only when the returned bean is flagged as
                            // deleting.
                            if (resultBean.isDeling()) {
                                doRemove(resultBean.getSsid());
                                adapter.notifyDataSetChanged();
                            }
                        } else { // 修改
                            // Any other action type triggers a rescan.
                            requestData(false);
                        }
                    } else {
                        requestData(false);
                    }
                    break;
            }
        }
    }


    /**
     * 添加wifi
     */
    private void addNoPwd(final WifiInfoBean bean, final int pos) {

        // Password is passed as null because this path is only reached for networks that need
        // none.
        TimoSaveTrfcHttpManager.addTimoWifiInfo(userId, bean.getSsid(), bean.getBssid(), null, bean.getAnthMode(), bean.getPasswdNeeded(), bean.getType(), new EasyHttpListener<BasePageDataBean>() {
            @Override
            public void onSuccess(BasePageDataBean obj) {
                // Marks the tapped row as loading; the connect result arrives later as a
                // TcpWifiOprationBean broadcast.
                if (pos >= 0) {
                    adapter.setLoading(pos);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }

        });

    }


    /// 连接成功
    private void doRight(String id, String ssid) {
        // Marks every row with this SSID connected and every other row not; e.g. [A,B,C] with ssid
        // C becomes [C,A,B] with only C connected and clickPosition 0.
        WifiInfoBean find = null;
        for (WifiInfoBean wifiInfoBean : list) {
            if (wifiInfoBean.getSsid().equals(ssid)) {
                wifiInfoBean.setRight(true);
                wifiInfoBean.setLoading(false);
                wifiInfoBean.setIsAvaliable(1);
                wifiInfoBean.setId(id);
                find = wifiInfoBean;// 找到当前项
            } else {
                wifiInfoBean.setRight(false);
            }
        }
        // When several rows share the SSID, all are marked but only the last match is moved to the
        // front.
        if (find != null) { //移动到列表前面
            list.remove(find);
            list.add(0, find);
            find.setClickPosition(0);
        }
        adapter.notifyDataSetChanged();
    }

    //更新成功/删除wifi
    private void doRemove(String ssid) {
        for (WifiInfoBean wifiInfoBean : list) {
            if (wifiInfoBean.getSsid().equals(ssid)) {
                // Stopping after the remove is required, because continuing the for-each over a
                // list changed this way throws ConcurrentModificationException.
                list.remove(wifiInfoBean);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    //更新失败/删除刚手动添加wifi
    private void doRemoveManAdd(String ssid) {
        for (WifiInfoBean wifiInfoBean : list) {
            // Only rows flagged as added by hand are removed; scanned rows with the same SSID
            // stay.
            if (wifiInfoBean.getSsid().equals(ssid) && wifiInfoBean.isMannualAdd()) {
                list.remove(wifiInfoBean);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    // loading
    private void doLoading(String ssid, boolean isloading) {
        // Updates every row with this SSID and clears its connected flag, which doRight sets again
        // on success.
        for (WifiInfoBean wifiInfoBean : list) {
            if (wifiInfoBean.getSsid().equals(ssid)) {
                wifiInfoBean.setRight(false);
                wifiInfoBean.setLoading(isloading);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in registerReceiver so the receiver no longer fires after the
        // fragment is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tcpReceiver);
        if (timer != null)
            timer.cancel();
    }
}
