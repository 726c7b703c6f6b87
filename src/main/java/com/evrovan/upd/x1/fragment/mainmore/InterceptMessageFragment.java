/*
 * Lets the user switch a watch's strange-SMS filter and, while that filter is on, whether carrier
 * SMS is accepted. Each tap does four things at once: it flips the local int flag (1 on, 0 off),
 * disables the other switch, shows a syncing text and sends the new value through
 * OtherFunctionHttpManager.TimoConfigSet. A local broadcast carrying a TimoConfigInfoBean for the
 * same user then supplies the confirmed value and re-enables the other switch. A failed request
 * flips the flag back instead. configType is shared state that records which of the two switches
 * the pending request and the next broadcast belong to, and onResume reloads both flags from the
 * server.
 */
package com.evrovan.upd.x1.fragment.mainmore;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.bean.WatchSettingBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;

public class InterceptMessageFragment extends BasePageFragment implements View.OnClickListener{
    private static final String TAG = InterceptMessageFragment.class.getSimpleName();
    /**
     * 1 means strange-SMS filtering is on, and any other value draws the off image. It is set from
     * the "switch_status" argument, the server, the broadcast or a tap.
     */
    private int switch_status_intercept_strage_ms;
    /**
     * Uses the same 1/0 convention for accepting carrier SMS. No argument supplies it, so it stays
     * 0 until refreshData or a broadcast fills it.
     */
    private int switch_status_allow_operator_ms;
    private String user_id;
    private ImageView iv_switch_intercept_strange_ms, iv_switch_allow_operator_ms;
    private RelativeLayout ll_allow_operator_message;
    /**
     * 1 stands for the strange-SMS switch and any other value (2 on tap) for the carrier-SMS
     * switch. The receiver reads it to decide which field of the broadcast to apply.
     */
    private int configType;
    private TextView tv_desc_1,tv_desc_2;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters here. The arguments must supply user_id before any request, and the
        // views must be found before updateSwitchStatus and timoConfigSet write to them.
        initData();
        initView();
        setupView();
        registerReceiver();
        // Sends the current strange-SMS value with isTest 1. A failure then shows the error
        // dialog, but the flag is not rolled back.
        timoConfigSet(1,1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intercept_strage_message, container, false);
    }

    public void initData(){
        Bundle bundle = getArguments();
        if(bundle != null){
            user_id = bundle.getString("user_id");
            switch_status_intercept_strage_ms = bundle.getInt("switch_status");
        }
    }

    public void initView(){
        // Views are looked up through the activity's findViewById, not through the fragment's own
        // view.
        tv_desc_1 = (TextView)getActivity().findViewById(R.id.tv_desc_1);
        tv_desc_2 = (TextView)getActivity().findViewById(R.id.tv_desc_2);
        iv_switch_intercept_strange_ms = (ImageView)getActivity().findViewById(R.id.iv_switch_intercept_strange_ms);
        iv_switch_allow_operator_ms = (ImageView)getActivity().findViewById(R.id.iv_allow_operator_ms_switch);
        ll_allow_operator_message = (RelativeLayout)getActivity().findViewById(R.id.rl_allow_operator_message);
        iv_switch_intercept_strange_ms.setOnClickListener(this);
        iv_switch_allow_operator_ms.setOnClickListener(this);
    }

    public void setupView(){
        caller.setTitleLeftIv(R.drawable.btn_left,this);
        caller.setTitleTv("拦截陌生短信");
        caller.setBackGroundColor(0xFFF2F1F5);
        updateSwitchStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * Fetches both flags for user_id and redraws them. A failed fetch leaves the current flags and
     * images unchanged.
     */
    public void refreshData(){
        HttpListener listener = new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                WatchSettingBean bean = (WatchSettingBean)objects[0];
                switch_status_intercept_strage_ms = bean.strange_sms_filter;
                switch_status_allow_operator_ms = bean.accept_carrier_sms;
                updateSwitchStatus();
            }
            @Override
            public void onFailure(Object... objects) {
            }
        };
        OtherFunctionHttpManager.getSocialWitchs(user_id,listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.iv_switch_intercept_strange_ms:
                interceptStrangeMsClicked();
                break;
            case R.id.iv_allow_operator_ms_switch:
                allowOperatorMessageClicked();
                break;
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.timoconfig")) {
                TimoConfigInfoBean bean = (TimoConfigInfoBean) intent.getSerializableExtra("TimoConfigInfoBean");
                // Only broadcasts for this user are applied. user_id is parsed as a long, so a
                // non-numeric id throws NumberFormatException here.
                if (!Utils.isEmpty(user_id) && bean.getBaby_id() == Long.parseLong(user_id)) {
                    // configType still holds the switch of the last request. After a tap on the
                    // strange-SMS switch it is 1, so only strange_sms_filter is taken, and the
                    // carrier switch that the tap disabled is enabled again.
                    if(configType == 1){
                        LogUtil.d(TAG, "tcp 72 返回了数据 拦截陌生短信:" + bean.setting.strange_sms_filter);
                        tv_desc_1.setText(R.string.interceptmessage_des1);
                        switch_status_intercept_strage_ms = bean.setting.strange_sms_filter;
                        iv_switch_allow_operator_ms.setEnabled(true);
                    }else{
                        LogUtil.d(TAG, "tcp 72 返回了数据 允许接收运营商短信:" + bean.setting.accept_carrier_sms);
                        tv_desc_2.setText(R.string.allow_mobileOperator_desc);
                        switch_status_allow_operator_ms = bean.setting.accept_carrier_sms;
                        iv_switch_intercept_strange_ms.setEnabled(true);
                    }
                    updateSwitchStatus();
                }
            }
        }
    };

    /**
     * 拦截陌生短信
     */
    public void interceptStrangeMsClicked() {
        // Flips the flag before the server answers: 1 becomes 0 and any other value becomes 1, and
        // it is drawn at once. onFailure flips it back.
        switch_status_intercept_strage_ms = switch_status_intercept_strage_ms==1?0:1;
        configType =1;
        updateSwitchStatus();
        // Blocks the other switch so that only one request and one configType are pending at a
        // time. It is enabled again only by the receiver or by a failed request.
        iv_switch_allow_operator_ms.setEnabled(false);
        timoConfigSet(configType, 0);
    }

    /**
     * 允许接收运营商短信
     */
    public void allowOperatorMessageClicked() {
        switch_status_allow_operator_ms = switch_status_allow_operator_ms==1?0:1;
        configType =2;
        updateSwitchStatus();
        iv_switch_intercept_strange_ms.setEnabled(false);
        timoConfigSet(configType, 0);
    }

    /**
     * The carrier-SMS row is shown only while strange-SMS filtering is 1. Turning filtering off to
     * 0 hides that row, but the row's own flag is kept.
     */
    public void updateSwitchStatus(){
        if(switch_status_intercept_strage_ms == 1){
            iv_switch_intercept_strange_ms.setImageResource(R.drawable.on);
        }else{
            iv_switch_intercept_strange_ms.setImageResource(R.drawable.off);
        }

        if(switch_status_intercept_strage_ms == 1){
            ll_allow_operator_message.setVisibility(View.VISIBLE);
        }else{
            ll_allow_operator_message.setVisibility(View.GONE);
        }

        if(switch_status_allow_operator_ms == 1){
            iv_switch_allow_operator_ms.setImageResource(R.drawable.on);
        }else{
            iv_switch_allow_operator_ms.setImageResource(R.drawable.off);
        }
    }

	private void timoConfigSet(final int configType, final int isTest){
        // Stores the type for the receiver. This matters for the call from onActivityCreated,
        // which does not go through the click handlers.
        this.configType = configType;
        String key;
        int switchState;
		if(configType == 1){
            key = "strange_sms_filter";
            switchState = switch_status_intercept_strage_ms;
            tv_desc_1.setText(getResources().getString(R.string.syncing_timo)+"\n");
        } else {
            key = "accept_carrier_sms";
            switchState = switch_status_allow_operator_ms;
            tv_desc_2.setText(R.string.syncing_timo);
        }
		// Sends the key that matches configType, with the flag value captured above. Success only
		// restores the description text, because the confirmed value arrives by broadcast.
		OtherFunctionHttpManager.TimoConfigSet(key, switchState, user_id, isTest, new HttpListener() {
			@Override
			public void onSuccess(Object... objects) {
                LogUtil.d(TAG,"set filter_strange_message success,configType:"+configType);
                if(configType == 1){
                    tv_desc_1.setText(R.string.interceptmessage_des1);
                }else {
                    tv_desc_2.setText(R.string.allow_mobileOperator_desc);
                }
			}
			@Override
			public void onFailure(Object... objects) {
                // Rolls back only for real taps (isTest 0). The flag returns to its value before
                // the tap, and the switch that the tap disabled is enabled again.
                if(isTest == 0){
                    if(configType == 1){
                        switch_status_intercept_strage_ms = switch_status_intercept_strage_ms==1?0:1;
                        iv_switch_allow_operator_ms.setEnabled(true);
                    }else {
                        switch_status_allow_operator_ms = switch_status_allow_operator_ms==1?0:1;
                        iv_switch_intercept_strange_ms.setEnabled(true);
                    }
                    updateSwitchStatus();
                }

                // switchState is the value that was sent, not the rolled-back one.
                LogUtil.d(TAG,"set filter_strange_message failure, configType:"+configType+",now SWitchState: "+ switchState);
                showErrorCodeDialog(objects);
                if(configType == 1){
                    tv_desc_1.setText(R.string.interceptmessage_des1);
                }else {
                    tv_desc_2.setText(R.string.allow_mobileOperator_desc);
                }
			}
		});
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onActivityCreated. Both calls obtain the
        // LocalBroadcastManager through the activity.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
