/*
 * Shows a settings page with notification switches and binding entries. Cached QQ and phone
 * binding records decide whether red dots appear, and three switch images follow stored or fetched
 * 0/1 values. The news and shopping switches save their new flag only after the server call
 * succeeds, while the SOS switch flips its field and image at once and flips back if the server
 * call fails. A local broadcast on a permission action shows or hides the SMS, QQ and push rows.
 * Views are looked up through caller in initView, so every refresh and setView call depends on
 * initView having run first.
 */
package com.evrovan.upd.x1.fragment.news;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.activity.QQBindActivity;
import com.evrovan.upd.x1.activity.SetPushActivity;
import com.evrovan.upd.x1.activity.phone.PhoneBindActivity;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.SaveOrReadUtil;
import com.evrovan.upd.x1.utils.TracLog;

public class NewsManageFragment extends BasePageFragment implements View.OnClickListener {
    public static final String KEY_NEWS_PUSH_CONTROL = "key_news_push_control"; // 新闻推送开关的key值
    /**
     * Static, so every instance of this fragment shares one holder for the SOS status, push flags,
     * permission values and dot-suppression flags.
     */
    private static LocalVariable lv = LocalVariable.getInstance();
    /**
     * Starts as an empty bean, but initData and onResume replace it with whatever the read
     * returns, which is why the show methods still test for null.
     */
    private BindStatusBean qqBindStatusInfo = new BindStatusBean(); // qq绑定状态
    private BindStatusBean phoneBindInfo = new BindStatusBean(); // 手机绑定状态
    private ImageView iv_smsbind_point; // 短信红点
    private ImageView iv_qqbind_point; // qq绑定红点
    private ImageView switchIv_kankan;
    private ImageView switchIv_sos;
    private ImageView switchIv_helper;
    /**
     * Drawn as off only when 0, so any other value shows on; it starts from the cached lv value
     * and is overwritten by the server reply.
     */
    private int switch_status_sos;
    private MyReceiver mReceiver;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_newsmanage, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must come first, because the receiver's setView and the three refresh calls
        // below use the views it looks up.
        initView();
        registerReceiver();
        initData();
        // The SOS request is asynchronous, so the next line first draws the cached value loaded in
        // initData, and the callback redraws it later with the server value.
        getSosStatus();
        refreshView_sos();
        refreshView_kankan();
        refreshView_helper();
    }

    private void initView() {
        caller.setTitleTv(R.string.newsmanage);
        iv_smsbind_point = (ImageView) caller.findViewById(R.id.iv_smsbind_point);
        iv_qqbind_point = (ImageView) caller.findViewById(R.id.iv_qqbind_point);
        switchIv_kankan = (ImageView) caller.findViewById(R.id.iv_switch_kankan);
        switchIv_sos = (ImageView) caller.findViewById(R.id.iv_switch_sos);
        switchIv_helper = (ImageView) caller.findViewById(R.id.iv_switch_helper);
    }

    /**
     * 注册广播
     */
    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.permission");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, filter);
    }

    private void initData() { // 初始化数据
        qqBindStatusInfo = SaveOrReadUtil.readQQBindData(getLocalString("userid", ""));
        phoneBindInfo = SaveOrReadUtil.readPhoneBindData(getLocalString("userid", ""));
        // No listener is passed and nothing is read back here; the news and shopping switches are
        // drawn only from their stored flags.
        OtherFunctionHttpManager.getPushControl();
        switch_status_sos = lv.getSOSStatus();
    }

    private void setView(int show) {
        caller.findViewById(R.id.smslayout).setVisibility(show);
        caller.findViewById(R.id.qqassociationlayout).setVisibility(show);
        caller.findViewById(R.id.layout_set_push).setVisibility(show);
    }

    /**
     * 如果qq绑定，显示红点
     */
    private void showQQNotifyView() {
        // Hidden first, so the dot appears only when every nested condition below holds.
        iv_qqbind_point.setVisibility(View.GONE);
        if (qqBindStatusInfo != null) {
            if (qqBindStatusInfo.getBinded() == 1) { // 已绑定
                // For QQ, connected values 1 and 2 both count as a failed connection; the dot
                // becomes INVISIBLE rather than VISIBLE when lv's suppression flag is set.
                if (qqBindStatusInfo.getConnected() == 1 || qqBindStatusInfo.getConnected() == 2) { // 绑定qq连接失败
                    iv_qqbind_point.setVisibility(lv.getQQConnectFailView() ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * 显示手机绑定红点
     */
    private void showPhoneNotifyView() {
        iv_smsbind_point.setVisibility(View.GONE);
        if (phoneBindInfo != null) {
            if (phoneBindInfo.getBinded() == 1) { // 手机绑定成功
                // Unlike QQ, only connected value 1 counts as a failure for the phone binding.
                if (phoneBindInfo.getConnected() == 1) { // 绑定手机连接失败
                    iv_smsbind_point.setVisibility(lv.getPhoneBindFailView() ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so returning from the bind activities refreshes both dots with
        // the latest saved records.
        qqBindStatusInfo = SaveOrReadUtil.readQQBindData(getLocalString("userid", ""));
        phoneBindInfo = SaveOrReadUtil.readPhoneBindData(getLocalString("userid", ""));
        showQQNotifyView();
        showPhoneNotifyView();
    }

    @Override
    public void onDestroyView() {
        // The null check plus the reset below stop a second unregister from running if the view is
        // destroyed again.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                back();
                break;
            case R.id.smslayout: // 短信提醒
                TracLog.opClick("setting", "settingbindsms");
                startActivity(PhoneBindActivity.class);
                break;
            case R.id.qqassociationlayout: // qq关联
                TracLog.opClick("setting", "settingbindqq");
                startActivity(QQBindActivity.class);
                break;
            case R.id.layout_set_push:
                TracLog.opClick("setting", "settingpush");
                startActivity(SetPushActivity.class);
                break;

            case R.id.iv_switch_kankan:
                // Only a stored 1 becomes 0; 0 or an unset value becomes 1. For example, stored 0
                // sends 1, and the flag is saved only on success; on failure the redraw shows the
                // old stored value.
                int status = lv.getIntSP1(KEY_NEWS_PUSH_CONTROL) == 1 ? 0 : 1;
                OtherFunctionHttpManager.newsPushControl(status, new HttpListener() {
                    @Override
                    public void onSuccess(Object... result) {
                        lv.saveIntSP(KEY_NEWS_PUSH_CONTROL, status);
                        refreshView_kankan();
                    }

                    @Override
                    public void onFailure(Object... result) {
                        refreshView_kankan();
                    }
                });
                break;
            case R.id.iv_switch_sos:
                TracLog.opClick("setting", "settingsosmsg");
                Bundle bundle = new Bundle();
                bundle.putInt("switch_status", lv.getSOSStatus());
                // Optimistic flip: 1 becomes 0, and 0 or any other value becomes 1. The image is
                // redrawn before the server answers.
                switch_status_sos = switch_status_sos == 1 ? 0 : 1;
                refreshView_sos();
                // Sends the already flipped value; sosControl's failure handler flips it back.
                sosControl();
                break;

            case R.id.iv_switch_helper:
                // Same save-only-on-success pattern as the news switch, using the shop flag key.
                int shopStatus = lv.getIntSP1("key_shop_push_control") == 1 ? 0 : 1;
                OtherFunctionHttpManager.shoppingPushControl(shopStatus, new HttpListener() {
                    @Override
                    public void onSuccess(Object... result) {
                        lv.saveIntSP("key_shop_push_control", shopStatus);
                        refreshView_helper();
                    }

                    @Override
                    public void onFailure(Object... result) {
                        refreshView_helper();
                    }
                });
                break;
        }
    }

    private void startActivity(Class<?> nextActivity) {
        Intent intent = new Intent();
        // Launches from the fragment's context with an explicit class and no extras.
        intent.setClass(getContext(), nextActivity);
        (getContext()).startActivity(intent);
    }

    /**
     * 看点按钮
     */
    private void refreshView_kankan(){
        // Only an exact 1 draws on; 0 or an unset value draws off.
        if (lv.getIntSP1(KEY_NEWS_PUSH_CONTROL) == 1) {
            switchIv_kankan.setImageResource(R.drawable.on);
        } else {
            switchIv_kankan.setImageResource(R.drawable.off);
        }
    }

    /**
     * 购物小助手按钮
     */
    private void refreshView_helper(){
        int intSP = lv.getIntSP1("key_shop_push_control");
        if (intSP == 1) {
            switchIv_helper.setImageResource(R.drawable.on);
        } else {
            switchIv_helper.setImageResource(R.drawable.off);
        }
    }

    /**
     * sos按钮
     */
    private void refreshView_sos() {
        // The test is the reverse of the other two switches: only 0 draws off, so a value such as
        // 2 would show on.
        if (switch_status_sos == 0) {
            switchIv_sos.setImageResource(R.drawable.off);
        } else {
            switchIv_sos.setImageResource(R.drawable.on);
        }

    }

    /**
     * 从服务器获取sos按钮状态
     */
    private void getSosStatus() {
        OtherFunctionHttpManager.getSosInfo(new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                // The first result is cast to Integer and cached in lv, so the next open starts
                // from it; onFailure leaves both the field and the cache unchanged.
                switch_status_sos = (Integer) result[0];
                lv.setSOSStatus(switch_status_sos);
                refreshView_sos();
            }

            @Override
            public void onFailure(Object... result) {

            }
        });
    }

    /**
     * sos开关控制
     */
    private void sosControl() {
        OtherFunctionHttpManager.SOSControl(switch_status_sos, new HttpListener() {
            @Override
            public void onSuccess(Object... result) {
                // Only a confirmed change is saved to lv; the field already holds the flipped
                // value from onClick.
                lv.setSOSStatus(switch_status_sos);
                refreshView_sos();
            }

            @Override
            public void onFailure(Object... result) {
                // Restores the value from before the tap. For example, it was 0, the tap made it
                // 1, the call failed, and it is back to 0 and redrawn off.
                switch_status_sos = switch_status_sos == 1 ? 0 : 1;
                refreshView_sos();
            }
        });

    }

    /**
     * 接受权限改变信息
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.tcp.action.permission")) { // 权限改变
                // The rows are shown only when the managed permission for the local permission
                // equals "1"; any other string hides all three rows.
                if (lv.getManagePermission(lv.getLocalPermission()).equals("1")) {
                    setView(View.VISIBLE);
                } else {
                    setView(View.GONE);
                }
            }
        }
    }
}
