/*
 * Settings page for account binding and message push. Once the activity exists, it titles the
 * page, finds the SMS and QQ red dots, registers a local receiver for the permission action and
 * loads the stored bind status. onResume reloads that status for the locally stored userid and
 * refreshes both dots each time the page comes back. The receiver shows or hides the SMS, QQ and
 * push rows and is unregistered in onDestroyView. Row clicks record a statistics event and then
 * open an activity or another fragment page.
 */
package com.evrovan.upd.x1.fragment;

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
import com.evrovan.upd.x1.activity.PhoneBindActivity;
import com.evrovan.upd.x1.activity.QQBindActivity;
import com.evrovan.upd.x1.activity.SetPushActivity;
import com.evrovan.upd.x1.bean.BindStatusBean;
import com.evrovan.upd.x1.dataManager.FilterSettingsManager;
import com.evrovan.upd.x1.utils.AppConfig;
import com.evrovan.upd.x1.utils.ConfigStore;
import com.evrovan.upd.x1.utils.StatisticsUtils;

public class NewsManageFragment extends BasePageFragment implements View.OnClickListener {
    /**
     * One AppConfig instance shared by every fragment of this class; it is read for user id, bind
     * status, red-dot read flags and the SOS switch.
     */
    private static AppConfig settingsManager = AppConfig.getInstance();

    private MyReceiver receiver;
    /**
     * These start as empty beans, so they are non-null before the first load; loaded values may
     * still be null, which both update methods handle.
     */
    private BindStatusBean smsBindStatus = new BindStatusBean();
    private BindStatusBean qqBindStatus = new BindStatusBean();

    private ImageView smsPointView;
    private ImageView qqPointView;

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.permission")) {
                String bindStatus = settingsManager.getBindStatus(settingsManager.getUserId());
                boolean permission = false;
                // Only the exact string "1" counts as permission; any other stored status hides
                // the three rows.
                permission = bindStatus.equals("1") ? true : false;
                if (permission) {
                    setBindLayoutsVisibility(View.VISIBLE);
                } else {
                    setBindLayoutsVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_newsmanage, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // Registered through LocalBroadcastManager, so the receiver hears only broadcasts sent
        // through that same local manager in this process.
        registerReceiver8();
        loadBindStatus();
    }

    private void initViews() {
        activity.setTitleTv(R.string.newsmanage);
        smsPointView = (ImageView) activity.findViewById(R.id.iv_smsbind_point);
        qqPointView = (ImageView) activity.findViewById(R.id.iv_qqbind_point);
    }

    private void registerReceiver8() {
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.permission");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.registerReceiver(receiver, filter);
    }

    private void loadBindStatus() {
        smsBindStatus = ConfigStore.loadSmsBindStatus(getLocalString("userid", ""));
        qqBindStatus = ConfigStore.loadQqBindStatus(getLocalString("userid", ""));
        FilterSettingsManager.init();
    }

    private void setBindLayoutsVisibility(int visibility) {
        activity.findViewById(R.id.smslayout).setVisibility(visibility);
        activity.findViewById(R.id.qqassociationlayout).setVisibility(visibility);
        activity.findViewById(R.id.layout_set_push).setVisibility(visibility);
    }

    private void updateQqPoint() {
        // The dot is hidden first, so every early return leaves it gone.
        qqPointView.setVisibility(View.GONE);

        // The dot is shown only when the bean exists, binded is 1 and connected is 1 or 2; e.g.
        // binded 1 with connected 2 shows it, while connected 0 leaves it gone.
        if (qqBindStatus == null
                || qqBindStatus.getBinded() != 1
                || (qqBindStatus.getConnected() != 1 && qqBindStatus.getConnected() != 2)) {
            return;
        }

        // Once the dot has been read it becomes INVISIBLE, which keeps its space in the layout,
        // unlike GONE in the unbound case.
        qqPointView.setVisibility(settingsManager.isQqPointRead() ? View.INVISIBLE : View.VISIBLE);
    }

    private void updateSmsPoint() {
        smsPointView.setVisibility(View.GONE);

        if (smsBindStatus == null
                || smsBindStatus.getBinded() != 1
                || smsBindStatus.getConnected() != 1) {
            return;
        }

        smsPointView.setVisibility(settingsManager.isSmsPointRead() ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is reloaded on every resume, so changes made in the bind screens show when the
        // user returns.
        smsBindStatus = ConfigStore.loadSmsBindStatus(getLocalString("userid", ""));
        qqBindStatus = ConfigStore.loadQqBindStatus(getLocalString("userid", ""));
        updateQqPoint();
        updateSmsPoint();
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered before super and set to null, so a second call does
        // nothing.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_base_title_left_iv:
                goBack();
                break;
            case R.id.smslayout:
                //短信绑定
                StatisticsUtils.recordEvent("setting", "settingbindsms");
                startBindActivity(PhoneBindActivity.class);
                break;
            case R.id.qqassociationlayout:
                //QQ关联
                StatisticsUtils.recordEvent("setting", "settingbindqq");
                startBindActivity(QQBindActivity.class);
                break;
            case R.id.layout_set_push:
                //设置推送
                StatisticsUtils.recordEvent("setting", "settingpush");
                startBindActivity(SetPushActivity.class);
                break;
            case R.id.layout_sos:
                // SOS紧急消息
                StatisticsUtils.recordEvent("setting", "settingsosmsg");
                Bundle args = new Bundle();
                // The SOS page receives the current switch status in its bundle under
                // "switch_status".
                args.putInt("switch_status", settingsManager.getSosSwitchStatus());
                FragmentPage.sosMsgControl.openWithBundle(getActivity(), args);
                break;
            case R.id.layout_news:
                StatisticsUtils.recordEvent("setting", "settingkankanmsg");
                FragmentPage.teemoPushControl.open(getActivity());
                break;
            case R.id.layout_shop:
                StatisticsUtils.recordEvent("setting", "settingkankanmsg");
                FragmentPage.shoppingpushcontrol.open(getActivity());
                break;
        }
    }


    private void startBindActivity(Class<?> targetActivity) {
        Intent intent = new Intent();
        // The target is started from the fragment's context, with no extras or flags.
        intent.setClass(getContext(), targetActivity);
        getContext().startActivity(intent);
    }


}
