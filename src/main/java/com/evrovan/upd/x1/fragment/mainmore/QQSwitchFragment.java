/*
 * Shows one on/off switch for a watch's QQ function and sends changes to the server. A tap flips
 * qq_switch at once, shows a syncing overlay and calls TimoConfigSet with the key "qq_switch"; a
 * failure flips it back and hides the overlay. A local broadcast for the same user hides the
 * overlay and writes the confirmed value into the device bean, where auto_answer_call is set to
 * the same value. The receiver is registered in onActivityCreated and unregistered in
 * onDestroyView.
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
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;

public class QQSwitchFragment extends BasePageFragment {
    private String TAG = QQSwitchFragment.class.getSimpleName();

    private ImageView iv_switch;
    private RelativeLayout syncing_layout;
    private String userId;
    private int qq_switch;
    private TextView tv_desc;
    private MyReceiver mReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.flow_qq_switch, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before refreshView, which writes to the views it finds. initData must
        // supply userId before the receiver checks broadcasts against it.
        initView();
        initData();
        refreshView();
        registerReceiver();
    }

    private void initView() {
        caller.setTitleTv("QQ");
        iv_switch = (ImageView) caller.findViewById(R.id.iv_switch);
        tv_desc = (TextView) caller.findViewById(R.id.tv_desc);
        syncing_layout = (RelativeLayout) caller.findViewById(R.id.syncing_layout);
    }

    public void initData() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            userId = bundle.getString("user_id");
            qq_switch = bundle.getInt("qq_switch");
        }
        // Replaces the "qq_switch" argument read above with the value from the device bean's
        // watch_setting, so the device bean decides the first drawing. getDeviceBean must return a
        // bean for userId here.
        qq_switch = FamilyUtils.getDeviceBean(userId).watch_setting.qq_switch;
    }

    public void refreshView() {
        if (qq_switch == 1) {
            iv_switch.setImageResource(R.drawable.on);
            tv_desc.setText(R.string.qq_switch_open);
        } else {
            iv_switch.setImageResource(R.drawable.off);
            tv_desc.setText(R.string.qq_switch_close);
        }
    }

    private void registerReceiver() {
        mReceiver = new QQSwitchFragment.MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is destroyed, on the same application context used for
        // registration in onActivityCreated.
        LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.tcp.action.timoconfig")) {
                TimoConfigInfoBean bean = (TimoConfigInfoBean) intent.getSerializableExtra("TimoConfigInfoBean");
                // Parses userId as a long and compares it with the broadcast's baby id, so
                // confirmations for other devices are ignored.
                if (!Utils.isEmpty(userId) && bean.getBaby_id() == Long.parseLong(userId)) {
                    LogUtil.d(TAG, "tcp 72 返回了数据 qq_switch:" + bean.setting.qq_switch);
                    syncing_layout.setVisibility(View.GONE);
                    qq_switch = bean.setting.qq_switch;
                    FamilyUtils.getDeviceBean(userId).watch_setting.qq_switch = qq_switch;
                    setAutoAnswerOpen();
                    refreshView();
                }
            }
        }
    }

    /**
     * Makes auto-answer follow the QQ switch: qq_switch 1 sets auto_answer_call to 1, and 0 sets
     * it to 0.
     */
    public void setAutoAnswerOpen() {
        FamilyUtils.getDeviceBean(userId).watch_setting.auto_answer_call = qq_switch;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
            case R.id.iv_switch:
                // The flag flips here, but refreshView is not called. The image changes only when
                // the broadcast arrives or a failure redraws the old state.
                qq_switch = (qq_switch == 1 ? 0 : 1);
                syncing_layout.setVisibility(View.VISIBLE);
                timoConfigSet(0);
                break;
        }
    }

    /**
     * Called only with isTest 0 in this class, so a failure always rolls back. Success only logs
     * and leaves the overlay for the broadcast to hide.
     */
    private void timoConfigSet(final int isTest) {
        OtherFunctionHttpManager.TimoConfigSet("qq_switch", qq_switch, userId, isTest, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                LogUtil.d(" set qq_switch success!, isOpen? " + qq_switch);
            }

            @Override
            public void onFailure(Object... objects) {
                if (isTest == 0) {
                    // Restores the value from before the tap. A tap from 0 sent 1, and a failure
                    // returns qq_switch to 0 and redraws.
                    qq_switch = (qq_switch == 1 ? 0 : 1);
                    refreshView();
                }
                LogUtil.d(" set qq_switch failure, now SWitchState: " + qq_switch);
                showErrorCodeDialog(objects);
                if (isTest == 0) {
                    syncing_layout.setVisibility(View.GONE);
                }
            }
        });
    }

}
