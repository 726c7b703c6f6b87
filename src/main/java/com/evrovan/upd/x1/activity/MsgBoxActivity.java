/*
 * Shows the SMS messages forwarded from one watch, picked by the "baby_id" intent extra, for the
 * local user. Messages are read from SMSBoxDao into msgArray, which the list adapter also reads.
 * Each message is marked to show a time stamp or not. setupView then picks one of four layouts
 * from two facts: whether the device's sms_upload_switch is 1 and whether msgArray holds any
 * non-tips message. Local broadcasts either append a new message or report a config change that
 * turns the switch on and reloads. The receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.adapter.MsgBoxListAdapter;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.bean.SMSBoxBean;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.database.SMSBoxDao;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LocalVariable;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.widget.waterfall.PullLoadListView;

import java.util.ArrayList;
import java.util.List;

public class MsgBoxActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The adapter holds this same list instance, so the code refills it with clear/addAll instead
     * of reassigning it; a new list would leave the adapter showing stale data.
     */
    private List<SMSBoxBean> msgArray = new ArrayList<>();

    private SMSBoxDao msgBoxDao = SMSBoxDao.getInstance();

    private PullLoadListView msgListView;

    private MsgBoxListAdapter msgListAdapter;

    private RelativeLayout tipsLayout;

    private ImageView tipsImage;

    private TextView tipsTv;

    private Button msgSwitchBtn;

    private String baby_id; // 当前watchid
    private ProgressBar bar;

    private TextView tips_Tv_forT2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_box);

        // initData must run before initView, because the adapter is built around msgArray;
        // setupView needs the views that initView looks up.
        initData();
        initView();
        setupView();
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.smsbox.info");
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    public void initData() {
        lv = LocalVariable.getInstance();
        baby_id = getIntent().getStringExtra("baby_id");

        // A null result from the DAO is treated the same as no messages.
        List<SMSBoxBean> msgList = msgBoxDao.getSMSList(baby_id, lv.getLocalUserId());
        // 数据获取，取不到数据就是空列表
        if (msgList != null) {
            msgArray.clear();
            msgArray.addAll(msgList);
        } else {
            msgArray.clear();
        }

        if (!isSMSBoxOpen() && !isMsgBoxEmpty()) {
            SMSBoxBean tips = new SMSBoxBean();
            tips.stamp = System.currentTimeMillis();
            tips.isTipsMessage = true;
            tips.baby_id = baby_id;
            tips.user_id = lv.getLocalUserId();
        }

        makeTimeStamp4MsgBeans(msgArray); // 所有的消息beans更新时间戳
    }

    public void initView() {
        msgListView = (PullLoadListView) findViewById(R.id.msgListView);

        msgListAdapter = new MsgBoxListAdapter(this, msgArray);

        msgListView.setAdapter(msgListAdapter);

        tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        tipsImage = (ImageView) findViewById(R.id.tipsImage);
        tipsTv = (TextView) findViewById(R.id.tips_Tv);
        tips_Tv_forT2 = (TextView) findViewById(R.id.tips_Tv_forT2);
        msgSwitchBtn = (Button) findViewById(R.id.msgSwitch_btn);
        bar = (ProgressBar) findViewById(R.id.bar);

        // Pull-to-refresh and pull-to-load are both turned off; all updates come from onResume
        // reloads and broadcasts.
        msgListView.setPullLoadEnable(false);
        msgListView.setPullRefreshEnable(false);
        msgListView.onRefreshComplete();

        applyScrollListener();

        // Sends the sms_upload_switch request with enable 1 each time the views are set up; the
        // request's listener only acts on failure.
        timoConfigSet(1);
    }

    private void applyScrollListener() {
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        msgListView.setOnScrollListener(listener);
    }

    public void setupView() {
        setTitleTv("短信代收");
        setTitleRightIv(R.drawable.btn_manager_selector, this);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The tips layout's existing params object is changed in place; only the empty-box
        // branches write its topMargin.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tipsLayout
                .getLayoutParams();

        // Four states. Switch on and empty shows the "no SMS" image. Switch on with messages shows
        // the list. Switch off and empty shows the guide image, the switch button and no manager
        // icon. Switch off with messages shows the list and the manager icon.
        if (isSMSBoxOpen()) { // 已经打开短信开关
            if (isMsgBoxEmpty()) { // 显示没有短信消息的占位图
                msgListView.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.VISIBLE);
                msgSwitchBtn.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);

                tipsImage.setImageResource(R.drawable.image_messagebox_empty);
                tipsTv.setText(getResources().getString(R.string.msg_nosms_desc));
                if (FamilyUtils.isT2Timo(baby_id)) {
                    tips_Tv_forT2.setVisibility(View.VISIBLE);
                } else {
                    tips_Tv_forT2.setVisibility(View.GONE);
                }

                // 90 dp is converted to pixels by screen density; on a density of 2.0 this is 180
                // px.
                params.topMargin = (int) (90 * metric.density); // 单位是dp， 写死了
                tipsTv.setTextColor(0xff999999); // 灰色字体
                tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); // 字体大小15sp
            } else {
                // 显示列表，此时管理按钮显示
                msgListView.setVisibility(View.VISIBLE);
                tipsLayout.setVisibility(View.GONE);
                msgSwitchBtn.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
            }

            setTitleRightIvVisibility(View.VISIBLE);
        } else { // 未打开短信开关，
            if (isMsgBoxEmpty()) { // 显示打开开关的占位图，此时管理按钮不显示
                msgListView.setVisibility(View.GONE);
                tipsLayout.setVisibility(View.VISIBLE);
                msgSwitchBtn.setVisibility(View.VISIBLE);
                msgSwitchBtn.setEnabled(true);
                tipsImage.setImageResource(R.drawable.image_messagebox_guide);
                tipsTv.setText(getResources().getText(R.string.msg_sw_desc));

                setTitleRightIvVisibility(View.GONE);
                tipsTv.setTextColor(0xff666666); // 深灰色字体
                tipsTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15); // 字体大小15sp

                params.topMargin = (int) (0 * metric.density);
            } else {
                // 显示列表，此时管理按钮显示
                msgListView.setVisibility(View.VISIBLE);
                tipsLayout.setVisibility(View.GONE);
                msgSwitchBtn.setVisibility(View.GONE);
                setTitleRightIvVisibility(View.VISIBLE);
            }
        }

        msgListView.setCacheColorHint(Color.TRANSPARENT);
        msgListView.setSelector(R.color.transparent);

        // Scrolls to the last row, so the newest message, added at the end, is in view.
        msgListView.setSelection(msgListView.getCount() - 1);

    }

    @Override
    public void onResume() {
        super.onResume();

        refreshView();
    }

    /**
     * Reloads from the DAO on every resume, so messages stored while the screen was away appear.
     * When the switch is off and real messages exist, a tips bean is appended after them. Time
     * stamps are then recomputed, the adapter is notified, and the layout is chosen again.
     */
    public void refreshView() {
        List<SMSBoxBean> msgList = msgBoxDao.getSMSList(baby_id, lv.getLocalUserId());
        if (msgList != null){
            msgArray.clear();
            msgArray.addAll(msgList);
        } else {
            // 数据取为空
            msgArray.clear();
        }

        if (!isSMSBoxOpen() && !isMsgBoxEmpty()) {
            SMSBoxBean tips = new SMSBoxBean();
            tips.stamp = System.currentTimeMillis();
            tips.isTipsMessage = true;
            tips.baby_id = baby_id;
            tips.user_id = lv.getLocalUserId();
            msgArray.add(tips);
        }

        makeTimeStamp4MsgBeans(msgArray); // 所有的消息beans更新时间戳
        msgListAdapter.notifyDataSetChanged();

        setupView();
    }

    /**
     * Flags are set in ascending order, so each lookup sees flags already written earlier in this
     * pass. Example with stamps 0, 200000, 400000 and 700000 ms: index 0 is true. Index 1 is
     * 200000 ms after 0, so false. Index 2 is 400000 ms after 0, which is over 300000, so true.
     * Index 3 is exactly 300000 after 400000, not greater, so false.
     */
    public void makeTimeStamp4MsgBeans(List<SMSBoxBean> msgArray) {
        // 算法
        // 遍历数组，0处的时间戳肯定显示，开头肯定时间戳，
        // 并且从i-1往前找，直到找到SMSBoxBean的showTimeStamp为true的那一个，看i处的消息时间是否超过5分钟，是的话，时间戳为true
        for (int i = 0; i < msgArray.size(); i++) {
            SMSBoxBean msgBean = msgArray.get(i);

            if (i == 0) {
                msgBean.showTimeStamp = true;
            } else {
                SMSBoxBean lastBean = getLastStampMsgBean(msgArray, i);

                if (lastBean == null) {
                    msgBean.showTimeStamp = true;
                } else {
                    // 300000 ms is five minutes; the gap is measured from the nearest earlier
                    // stamped message, not from the previous message.
                    if ((msgArray.get(i).stamp - lastBean.stamp) > 300000L) {
                        msgBean.showTimeStamp = true;
                    } else {
                        msgBean.showTimeStamp = false;
                    }

                }
            }

            // tips消息不显示时间戳
            if (msgBean.isTipsMessage) {
                // This is applied after the gap test, so a tips bean is never used as an anchor
                // for later messages. If it sits at index 0, index 1 finds no anchor and shows its
                // stamp.
                msgBean.showTimeStamp = false;
            }
        }
    }

    /**
     * Scans backward from i-1 and returns the nearest bean whose showTimeStamp is true, or null if
     * there is none or i is 0.
     */
    public SMSBoxBean getLastStampMsgBean(List<SMSBoxBean> msgArray,
                                          int i) {
        SMSBoxBean lastStampBean = null;
        if (i == 0) {
            return null;
        }
        for (int j = i - 1; j >= 0; j--) {
            SMSBoxBean tempBean = msgArray.get(j);
            if (tempBean.showTimeStamp) {
                lastStampBean = tempBean;
                break;
            }
        }
        return lastStampBean;
    }

    // 从列表末尾往前找最后一个显示时间戳的消息
    public SMSBoxBean getLastStampMsgBean(List<SMSBoxBean> msgArray) {
        SMSBoxBean lastStampBean = null;

        for (int j = msgArray.size() - 1; j >= 0; j--) {
            SMSBoxBean tempBean = msgArray.get(j);
            if (tempBean.showTimeStamp) {
                lastStampBean = tempBean;
                break;
            }
        }
        return lastStampBean;
    }

    /**
     * A missing DeviceBean counts as switch off; only the value 1 counts as on.
     */
    public boolean isSMSBoxOpen() {//判断设备的短信代收开关是否打开
        DeviceBean bean = FamilyUtils.getDeviceBean(baby_id);

        if (bean == null) {
            return false;
        } else {
            return bean.watch_setting.sms_upload_switch == 1 ? true : false;
        }
    }

    // 收到短信后的处理
    public void receiveASingleMsg(SMSBoxBean one) {
        // 设置一下是否显示时间
        if (msgArray.size() == 0) {
            one.showTimeStamp = true;
        } else {
            SMSBoxBean lastBean = getLastStampMsgBean(msgArray);
            if (lastBean == null) {
                one.showTimeStamp = true;
            } else {
                if ((one.stamp - lastBean.stamp) > 300000L) {
                    one.showTimeStamp = true;
                } else {
                    one.showTimeStamp = false;
                }
            }
        }

        msgArray.add(one);
        msgListAdapter.notifyDataSetChanged();
        setupView();
    }

    /**
     * Returns true for an empty list and for a list holding only tips beans; the first non-tips
     * bean ends the scan with false.
     */
    public boolean isMsgBoxEmpty() {
        boolean isEmpty = true;
        for (SMSBoxBean bean : msgArray) {
            if (bean.isTipsMessage) {
                continue;
            } else {
                isEmpty = false; // 存在非tips消息
                break;
            }
        }
        return isEmpty;
    }

    /**
     * onSuccess does nothing; the switch state shown here changes only when the timoconfig
     * broadcast arrives. On failure the progress bar is hidden and the button is re-enabled, so
     * the user can tap again.
     */
    private void timoConfigSet(int enable) {
        OtherFunctionHttpManager.TimoConfigSet("sms_upload_switch", 1, baby_id, enable,
                new HttpListener() {
                    @Override
                    public void onSuccess(Object... object) {
                    }

                    @Override
                    public void onFailure(Object... object) {
                        bar.setVisibility(View.GONE);
                        msgSwitchBtn.setEnabled(true);
                        showErrorCodeDialog(object);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.activity_base_title_right_iv:
                Intent intent = new Intent(this, SetMsgBoxActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("baby_id", baby_id);
                // Tells the settings screen whether real messages exist; tips beans are not
                // counted.
                bundle.putBoolean("hasSMSRecord", !isMsgBoxEmpty());
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.msgSwitch_btn:
                // The button is disabled while the request runs to block repeated taps; it is
                // re-enabled only by a failure.
                bar.setVisibility(View.VISIBLE);
                msgSwitchBtn.setEnabled(false);
                timoConfigSet(0);
                break;
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.smsbox.info")) {
                SMSBoxBean sms = (SMSBoxBean) intent
                        .getSerializableExtra("SMSBoxInfo");
                receiveASingleMsg(sms);
            }
            // Acts only on a config for this same watch, with baby_id parsed as a long, and only
            // when it turns the switch on. The switch value is written into the shared DeviceBean
            // first, so isSMSBoxOpen returns true during refreshView.
            if (action.equals("com.evrovan.x1.tcp.action.timoconfig")) {

                TimoConfigInfoBean config_new = (TimoConfigInfoBean) intent
                        .getSerializableExtra("TimoConfigInfoBean");

                if (!Utils.isEmpty(baby_id)
                        && (config_new.getBaby_id()) == Long.parseLong(baby_id)
                        && config_new.setting.sms_upload_switch == 1) {
                    FamilyUtils.getDeviceBean(baby_id).watch_setting.sms_upload_switch = 1;
                    refreshView();
                }

            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Writes 0 for this watch into LocalVariable's message-box home value each time the screen
        // is left.
        LocalVariable.getInstance().setTimoMsgBoxForHomeRed(baby_id, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so broadcasts stop reaching a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
