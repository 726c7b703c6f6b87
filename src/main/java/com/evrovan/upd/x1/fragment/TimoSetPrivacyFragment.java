/*
 * Shows four on/off privacy switches for one user's device and sends each change to the server.
 * Each switch is an int field where 1 means on and any other value means off. onResume hides the
 * rows the device model does not support, asks FriendDataManager for the make-friend settings and
 * quietly re-syncs the friend-radar switch. A tap flips a field, redraws every icon through
 * refreshSwitchImages, then sends the new value. A local config broadcast later writes the radar
 * and recommend values back and hides both syncing layouts.
 */
package com.evrovan.upd.x1.fragment;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContextLike;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.config.AppConfig;
import com.evrovan.upd.x1.dataManager.FilterSettingsManager;
import com.evrovan.upd.x1.dataManager.FriendDataManager;
import com.evrovan.upd.x1.utils.UserInfoUtils;

/**
 * 设置-隐私设置
 *
 */
public class TimoSetPrivacyFragment extends BasePageFragment {

    /**
     * Read from the "user_id" argument and stays null when the fragment has no arguments; in that
     * case the receiver's isEmpty check makes it ignore every config broadcast.
     */
    String userId;

    String tag = "TimoSetPrivacyFragment";
    RelativeLayout syncingLayout;
    RelativeLayout recommendSyncingLayout;
    private ImageView switchBtn;
    private ImageView chooseIcon;
    private ImageView makeFriendSwitch;
    private ImageView recommendSwitch;
    private ImageView recommendMakeFriendSwitch;
    private LinearLayout recommendLayout;
    private LinearLayout recommendMakeFriendLayout;
    private LinearLayout radarMakeFriendLayout;
    private MyReceiver receiver;
    /**
     * These four ints hold the switch states. The default 0, which is what they hold before any
     * data arrives, draws the off image just like any other value that is not 1.
     */
    int friendRadarSwitch;
    int switchState;
    int recommendSetting;
    int recommendMakeFriendSetting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_timo_set_privacy, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run before setupTitle, because setupTitle calls refreshSwitchImages,
        // which uses the image views. readArguments must run before onResume, which passes userId
        // to the managers.
        initViews();
        readArguments();
        setupTitle();
        registerReceiver11();
    }

    /**
     * The views are looked up on the host activity rather than on the inflated fragment view, so
     * the layout has to be attached already. That is true by onActivityCreated but not yet inside
     * onCreateView.
     */
    public void initViews() {
        switchBtn = (ImageView) activity.findViewById(R.id.btn_switch);
        chooseIcon = (ImageView) activity.findViewById(R.id.iv_choose);
        syncingLayout = (RelativeLayout) activity.findViewById(R.id.rl_syncing);
        recommendSyncingLayout = (RelativeLayout) activity.findViewById(R.id.rl_recommend_syncing);
        makeFriendSwitch = (ImageView) activity.findViewById(R.id.btn_switch_makefriend);
        radarMakeFriendLayout = (LinearLayout) activity.findViewById(R.id.ll_radar_makefriend);
        recommendMakeFriendLayout = (LinearLayout) activity.findViewById(R.id.ll_recommend_makefriend);
        recommendMakeFriendSwitch = (ImageView) activity.findViewById(R.id.btn_recommend_makefriend);
        recommendSwitch = (ImageView) activity.findViewById(R.id.btn_recommend);
        recommendLayout = (LinearLayout) activity.findViewById(R.id.ll_recommend);
    }

    public void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("user_id");
        }
    }

    public void setupTitle() {
        activity.setTitleTv("");
        refreshSwitchImages();
    }

    /**
     * Redraws all four icons from the fields in one pass. Each toggle path and the broadcast
     * receiver call it, so the icons match the fields after every change.
     */
    final void refreshSwitchImages() {
        if (switchState == 1) {
            switchBtn.setImageResource(R.drawable.on);
        } else {
            switchBtn.setImageResource(R.drawable.off);
        }
        if (friendRadarSwitch == 1) {
            makeFriendSwitch.setImageResource(R.drawable.on);
        } else {
            makeFriendSwitch.setImageResource(R.drawable.off);
        }
        if (recommendMakeFriendSetting == 1) {
            recommendMakeFriendSwitch.setImageResource(R.drawable.on);
        } else {
            recommendMakeFriendSwitch.setImageResource(R.drawable.off);
        }
        if (recommendSetting == 1) {
            recommendSwitch.setImageResource(R.drawable.on);
        } else {
            recommendSwitch.setImageResource(R.drawable.off);
        }
    }

    /**
     * Registers on the application-context LocalBroadcastManager. onDestroy must unregister this
     * same receiver instance from that same manager.
     */
    private void registerReceiver11() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(AppContextLike.getContext()).registerReceiver(receiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLayoutVisibility();
        requestPrivacyInfo();
        // op 1 skips showing the syncing layout, so this refresh on resume is silent; taps use op
        // 0, which shows it.
        syncFriendRadar(1);
    }

    private void requestPrivacyInfo() {
        FriendDataManager.getMakeFriendSettings(userId, new PrivacyInfoCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                this.activity.finish();
                break;
            case R.id.btn_switch:
                // Any value other than 1 becomes 1, so 0 becomes 1 and 1 becomes 0.
                switchState = switchState == 1 ? 0 : 1;
                saveMakeFriendSettings(userId);
                break;
            case R.id.btn_switch_makefriend:
                toggleFriendRadar();
                break;
            case R.id.btn_recommend_makefriend:
                // Uses the same flip as switchState, and goes through the same save call.
                recommendMakeFriendSetting = recommendMakeFriendSetting == 1 ? 0 : 1;
                saveMakeFriendSettings(userId);
                break;
            case R.id.btn_recommend:
                // The recommend switch is sent on its own through syncSwitch rather than together
                // with the make-friend settings.
                recommendSetting = recommendSetting == 1 ? 0 : 1;
                refreshSwitchImages();
                syncRecommendSwitch(0);
                break;
        }
    }

    /**
     * Both switchState and recommendMakeFriendSetting are always sent together, so toggling either
     * one also re-sends the current value of the other.
     */
    private void saveMakeFriendSettings(String userId) {
        refreshSwitchImages();
        FriendDataManager.setMakeFriendSettings(userId, switchState, recommendMakeFriendSetting, new SaveSettingsCallback(this));
    }

    private void toggleFriendRadar() {
        // Here the test is against 0 rather than 1, so a stored value of 2 becomes 0 instead of 1.
        friendRadarSwitch = friendRadarSwitch == 0 ? 1 : 0;
        refreshSwitchImages();
        syncFriendRadar(0);
    }

    /**
     * op 0 marks a change made by a tap and shows recommendSyncingLayout; the config broadcast
     * receiver hides it again. op is also handed to the callback.
     */
    private void syncRecommendSwitch(int op) {
        if (op == 0) {
            recommendSyncingLayout.setVisibility(View.VISIBLE);
        }
        FilterSettingsManager.syncSwitch("recommend_switch", recommendSetting, userId, op, new RecommendSwitchCallback(this, op));
    }

    private void syncFriendRadar(int op) {
        if (op == 0) {
            syncingLayout.setVisibility(View.VISIBLE);
        }
        FilterSettingsManager.syncSwitch("friend_radar_switch", friendRadarSwitch, userId, op, new RadarSwitchCallback(this, op));
    }

    public void updateLayoutVisibility() {
        // Example: a T3 device shows the radar row and both recommend rows, while an E2 device
        // shows only the radar row, because E2 is in the first list but not the second.
        int userDeviceModel = UserInfoUtils.getUserInfo(userId).getProduct_version();
        if (userDeviceModel == AppConfig.DeviceModel.M1C.getValue() || userDeviceModel == AppConfig.DeviceModel.E2.getValue() || userDeviceModel == AppConfig.DeviceModel.Plus.getValue() || userDeviceModel == AppConfig.DeviceModel.T3.getValue()) {
            this.radarMakeFriendLayout.setVisibility(View.VISIBLE);
        } else {
            this.radarMakeFriendLayout.setVisibility(View.GONE);
        }

        if (userDeviceModel == AppConfig.DeviceModel.M2C.getValue() || userDeviceModel == AppConfig.DeviceModel.M1C.getValue() || userDeviceModel == AppConfig.DeviceModel.M1.getValue() || userDeviceModel == AppConfig.DeviceModel.M1D.getValue() || userDeviceModel == AppConfig.DeviceModel.T3.getValue() || userDeviceModel == AppConfig.DeviceModel.E1.getValue() || userDeviceModel == AppConfig.DeviceModel.T2B.getValue() || userDeviceModel == AppConfig.DeviceModel.Plus.getValue() || userDeviceModel == AppConfig.DeviceModel.G1.getValue() || userDeviceModel == AppConfig.DeviceModel.JOY.getValue()) {
            this.recommendMakeFriendLayout.setVisibility(View.VISIBLE);
            recommendLayout.setVisibility(View.VISIBLE);
        } else {
            this.recommendMakeFriendLayout.setVisibility(View.GONE);
            recommendLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver11 in onActivityCreated.
        LocalBroadcastManager.getInstance(AppContextLike.getContext()).unregisterReceiver(receiver);
    }

    /**
     * An inner class, so it reads and writes the fragment's switch fields and views directly.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.timoconfig")) {
                TimoConfigInfoBean infoBean = (TimoConfigInfoBean) intent.getSerializableExtra("TimoConfigInfoBean");
                // Applies the config only when its baby id equals userId parsed as a long. The
                // isEmpty check runs first, so parseLong is never reached with an empty id, but a
                // non-numeric id makes it throw NumberFormatException.
                if (!Utils.isEmpty(userId) && infoBean.getBaby_id() == Long.parseLong(userId)) {
                    // A negative value in the config leaves the current switch state unchanged.
                    if (infoBean.setting.friend_radar_switch >= 0) {
                        friendRadarSwitch = infoBean.setting.friend_radar_switch;
                    }

                    if (infoBean.setting.recommend_switch >= 0) {
                        recommendSetting = infoBean.setting.recommend_switch;
                    }
                    // Both syncing layouts are hidden on every matching broadcast, whichever
                    // switch was waiting.
                    syncingLayout.setVisibility(View.GONE);
                    recommendSyncingLayout.setVisibility(View.GONE);
                    refreshSwitchImages();
                }
            }
        }
    }

}
