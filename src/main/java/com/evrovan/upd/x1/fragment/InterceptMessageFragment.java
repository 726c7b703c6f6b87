/*
 * Holds two SMS filter switches for one user: blocking unknown senders and, visible only while
 * that is on, accepting carrier messages. Each tap flips the local value, redraws, disables the
 * other switch and sends the setting through FilterSettingsManager with a SwitchCallback. onResume
 * asks for the stored values through a StatusCallback, and a local config receiver stays
 * registered for the fragment's lifetime. Unlike the call screen, value 1 here shows the on icon.
 */
package com.evrovan.upd.x1.fragment;

import android.content.BroadcastReceiver;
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
import com.evrovan.upd.x1.dataManager.FilterSettingsManager;

/**
 * 拦截陌生短信
 */
public class InterceptMessageFragment extends BasePageFragment implements View.OnClickListener {

    static final String TAG = InterceptMessageFragment.class.getSimpleName();
    ImageView strangeSwitch;
    ImageView operatorSwitch;
    String userId;
    /**
     * Starts from the switch_status argument; operatorSwitchStatus has no argument and stays 0
     * until something else sets it.
     */
    int strangeSwitchStatus;
    int operatorSwitchStatus;
    /**
     * 1 for the unknown-sender switch, 2 for the carrier switch; records which switch was sent
     * last.
     */
    int lastSwitchType;
    RelativeLayout strangeSyncing;
    RelativeLayout operatorSyncing;
    /**
     * Created with the fragment, so the same instance is registered in onActivityCreated and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver settingReceiver = new SettingReceiver(this);
    private LinearLayout operatorLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_intercept_strage_message, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments come first so the icons drawn in setupTitle use the passed status; startup
        // then sends the unknown-sender value silently with sync type 1.
        loadArguments();
        initViews();
        setupTitle();
        registerSettingReceiver();
        syncSwitch(1, 1);
    }

    public void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            userId = arguments.getString("user_id");
            strangeSwitchStatus = arguments.getInt("switch_status");
        }
    }

    public void initViews() {
        // These views live in the activity's layout, so they can only be found once the activity
        // has been created.
        strangeSwitch = (ImageView) getActivity().findViewById(R.id.iv_switch_intercept_strange_ms);
        operatorSwitch = (ImageView) getActivity().findViewById(R.id.iv_allow_operator_ms_switch);
        strangeSyncing = (RelativeLayout) getActivity().findViewById(R.id.rl_syncing_intercept_ms);
        operatorSyncing = (RelativeLayout) getActivity().findViewById(R.id.rl_syncing_allow_operator_ms);
        operatorLayout = (LinearLayout) getActivity().findViewById(R.id.ll_allow_operator_message);

        strangeSwitch.setOnClickListener(this);
        operatorSwitch.setOnClickListener(this);
    }

    public void setupTitle() {
        activity.setTitleLeftIv(R.drawable.btn_left, this);
        activity.setTitleTv("拦截陌生短信");

        updateSwitchViews();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadSwitchStatus();
    }

    public void loadSwitchStatus() {
        FilterSettingsManager.queryStatus(userId, new StatusCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                this.activity.finish();
                break;
            case R.id.iv_switch_intercept_strange_ms:
                toggleStrangeSwitch();
                break;
            case R.id.iv_allow_operator_ms_switch:
                toggleOperatorSwitch();
                break;
        }
    }

    private void registerSettingReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingReceiver, filter);
    }

    public void toggleStrangeSwitch() {
        // Flips between 1 and 0, and any other value becomes 1.
        strangeSwitchStatus = (strangeSwitchStatus == 1) ? 0 : 1;
        this.lastSwitchType = 1;

        updateSwitchViews();

        // The other switch is disabled while this change is being sent.
        this.operatorSwitch.setEnabled(false);

        syncSwitch(this.lastSwitchType, 0);
    }

    public void toggleOperatorSwitch() {
        operatorSwitchStatus = (operatorSwitchStatus == 1) ? 0 : 1;
        this.lastSwitchType = 2;

        updateSwitchViews();

        this.strangeSwitch.setEnabled(false);

        syncSwitch(this.lastSwitchType, 0);
    }

    public void updateSwitchViews() {
        // 更新开关图标
        if (strangeSwitchStatus == 1) {
            strangeSwitch.setImageResource(R.drawable.on);
        } else {
            strangeSwitch.setImageResource(R.drawable.off);
        }

        // The carrier row is visible only while the unknown-sender switch is 1.
        if (strangeSwitchStatus == 1) {
            operatorLayout.setVisibility(View.VISIBLE);
        } else {
            operatorLayout.setVisibility(View.GONE);
        }

        if (operatorSwitchStatus == 1) {
            operatorSwitch.setImageResource(R.drawable.on);
        } else {
            operatorSwitch.setImageResource(R.drawable.off);
        }
    }


    private void syncSwitch(int switchType, int syncType) {
        // switchType 1 picks the unknown-sender key, status and syncing row; any other value, such
        // as 2, picks the carrier ones.
        lastSwitchType = switchType;

        String key;
        int status;
        RelativeLayout layout;
        // 1 为陌生短信开关，其余为运营商短信开关
        if (switchType == 1) {
            key = "strange_sms_filter";
            status = strangeSwitchStatus;
            layout = strangeSyncing;
        } else {
            key = "accept_carrier_sms";
            status = operatorSwitchStatus;
            layout = operatorSyncing;
        }

        // Only user taps (sync type 0) show the syncing row; the callback receives that row along
        // with the type and the status sent.
        if (syncType == 0)
            layout.setVisibility(View.VISIBLE);

        FilterSettingsManager.updateFilter(key, status, userId, syncType, new SwitchCallback(this, switchType, syncType, status, layout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingReceiver);
    }
}
