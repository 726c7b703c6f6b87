/*
 * Settings screen for a device's headline feature, with two switches: headline on/off and a
 * download-lane choice. Values start from the LocalVariable cache for the device given in the
 * "user_Id" extra and are refreshed by a server query on each resume. A click flips the value
 * locally, redraws the icons and sends it through OtherFunctionHttpManager.TimoConfigSet;
 * meanwhile a syncing overlay shows and the other switch is disabled. The result arrives as a
 * local broadcast carrying a TimoConfigInfoBean, which the receiver matches by baby id and applies
 * to whichever setting configType names. A failed request flips the local value back and shows the
 * error dialog.
 */
package com.evrovan.upd.x1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.dataManager.TeemoHeadlineHttpManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;

/**
 * Function : Timo头条 说明
 *
 */
public class TeemoNewsActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = TeemoNewsActivity.class.getSimpleName();

    private String babyId;
    //headline_switch	配置开关，1：打开，0：关闭
    //headline_data_lane	数据通道   1：仅wifi  2:仅流量
    private int isTeemoHeadLineOpen = 0;
    private int headlineDownloadLane = 0;

    /**
     * Records which setting the last timoConfigSet call addressed: 1 for the headline switch,
     * anything else for the lane. The receiver reads it to decide which value an incoming
     * broadcast answers.
     */
    private int configType;


    private ImageView iv_news_switch;
    private ImageView iv_wifis_witch;


    private LinearLayout rl_onlywifi_region;

    private TeemoHeadlineHttpManager headlineManager;


    private RelativeLayout rl_syncing_onlywifi;
    private RelativeLayout rl_syncing_headline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teemo_news);
        initData();
        initView();
        setupView();

        registerReceiver();
        // Sends the current headline switch with isTest 1 as the screen opens and sets configType
        // to 1. With that flag no overlay is shown and a failure leaves local state unchanged,
        // though the error dialog still appears.
        timoConfigSet(1, 1);
    }

    public void initData(){
        babyId = getIntent().getStringExtra("user_Id");

        headlineManager = new TeemoHeadlineHttpManager();

        // The cached values give the icons a state before the onResume query completes.
        isTeemoHeadLineOpen = lv.getTeemoHeadLineOpen(babyId);
        headlineDownloadLane = lv.getTeemoHeadLineDownloadDataLane(babyId);



    }
    public void initView(){
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv(getString(R.string.tv_timo_headline_today));
        iv_news_switch = (ImageView) findViewById(R.id.iv_news_switch);
        iv_wifis_witch = (ImageView) findViewById(R.id.iv_wifi_switch);

        rl_syncing_onlywifi = (RelativeLayout) findViewById(R.id.rl_syncing_onlywifi);
        rl_syncing_headline = (RelativeLayout) findViewById(R.id.rl_syncing_headline);

        rl_onlywifi_region = (LinearLayout)findViewById(R.id.rl_onlywifi_region);

    }

    public void setupView(){

        updateSwitchStates();

        // The listed product versions get no WiFi-only option, so its region is hidden. Nothing in
        // this class makes it visible again, so it stays hidden when setupView reruns.
        if(FamilyUtils.getDeviceBean(babyId).product_version == Constants.ProductionVersionType.M2.getValue() || FamilyUtils.getDeviceBean(babyId).product_version == Constants.ProductionVersionType.M2C.getValue() ||
                Constants.isJoy2Group(FamilyUtils.getDeviceBean(babyId).product_version) || FamilyUtils.getDeviceBean(babyId).product_version == Constants.ProductionVersionType.M2D.getValue() || FamilyUtils.getDeviceBean(babyId).product_version == Constants.ProductionVersionType.G1.getValue()
                || FamilyUtils.getDeviceBean(babyId).product_version == Constants.ProductionVersionType.JOY.getValue()) {
            // 这些型号不支持设置仅WiFi下载，隐藏相关项
            rl_onlywifi_region.setVisibility(View.GONE);
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.tcp.action.timoconfig")) {
                TimoConfigInfoBean config = ( TimoConfigInfoBean) intent.getSerializableExtra("TimoConfigInfoBean");
                // Broadcasts for other devices are ignored; babyId is parsed as a number and
                // compared with the bean's baby id.
                if(!Utils.isEmpty(babyId) && config.getBaby_id() == Long.parseLong(babyId)) {
                    LogUtil.d(TAG,"tcp 72 返回了数据 headline_switch:"+config.setting.headline_switch);
                    // Only the setting named by configType is taken from the broadcast. Its
                    // overlay is hidden and the opposite switch re-enabled, so a broadcast never
                    // overwrites the value the user did not touch.
                    if (configType == 1) {
                        rl_syncing_headline.setVisibility(View.GONE);
                        isTeemoHeadLineOpen = config.setting.headline_switch;
                        iv_wifis_witch.setEnabled(true);
                    } else {
                        rl_syncing_onlywifi.setVisibility(View.GONE);
                        headlineDownloadLane = config.setting.headline_data_lane;
                        iv_news_switch.setEnabled(true);
                    }
                    updateSwitchStates();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        headlineManager.queryTeemoHeadLineInfo(babyId, new HttpListener() {
            @Override
            public void onSuccess(Object... t) {
                // On success, both values are reread from lv rather than taken from the callback
                // arguments. setupView then redraws the icons and re-checks the WiFi region.
                isTeemoHeadLineOpen = lv.getTeemoHeadLineOpen(babyId);
                headlineDownloadLane = lv.getTeemoHeadLineDownloadDataLane(babyId);

                setupView();
            }

            @Override
            public void onFailure(Object... t) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.iv_news_switch:
                clickNewsSwitch();
                break;
            case R.id.iv_wifi_switch:
                clickOnlyWiFiSwitch();
                break;
            default:
                break;
        }
    }

    public void clickNewsSwitch(){
        // 1 becomes 0, and any other value becomes 1.
        isTeemoHeadLineOpen = isTeemoHeadLineOpen == 1 ? 0 : 1;
        updateSwitchStates();
        timoConfigSet(1, 0);
        // The other switch stays disabled until the broadcast or a failure re-enables it. This
        // keeps only one setting pending at a time, so configType names the right one.
        iv_wifis_witch.setEnabled(false);
    }

    public void clickOnlyWiFiSwitch(){
        // 1 becomes 2, and any other value becomes 1. The icon shows "on" only for 1, so a flip
        // from 2 to 1 turns it on.
        headlineDownloadLane = headlineDownloadLane == 1 ? 2 : 1;
        updateSwitchStates();
        timoConfigSet(2, 0);
        iv_news_switch.setEnabled(false);
    }

    public void updateSwitchStates(){
        if(isTeemoHeadLineOpen == 1){
            iv_news_switch.setImageResource(R.drawable.on);
        }else{
            iv_news_switch.setImageResource(R.drawable.off);
        }

        if(headlineDownloadLane == 1){
            iv_wifis_witch.setImageResource(R.drawable.on);
        }else{
            iv_wifis_witch.setImageResource(R.drawable.off);
        }

    }

    // switch_type: 1 头条开关, 其他 数据通道; isTest 为 0 时显示同步中状态并在失败时回滚
    private void timoConfigSet(int switch_type, final int isTest){
        // switch_status captures the value after the local flip, so it is the value sent and the
        // state reported in the failure log.
        String key = "";
        RelativeLayout syncing_layout;

        final int switch_status;
        configType = switch_type;
        if(switch_type == 1){
            key = "headline_switch";
            syncing_layout = rl_syncing_headline;
            switch_status = isTeemoHeadLineOpen;
        }else{
            key = "headline_data_lane";
            syncing_layout = rl_syncing_onlywifi;
            switch_status = headlineDownloadLane;
        }

        // The overlay is shown only for user-made changes; the opening request with isTest 1 skips
        // it.
        if(isTest == 0)syncing_layout.setVisibility(View.VISIBLE);

        OtherFunctionHttpManager.TimoConfigSet(key, switch_status, babyId,isTest, new HttpListener() {
            // Success does nothing here. The overlay is cleared and the other switch re-enabled
            // only when the broadcast arrives.
            @Override
            public void onSuccess(Object... t) {
            }

            @Override
            public void onFailure(Object... t) {
                if(isTest == 0){
                    if(switch_type == 1){
                        // The rollback repeats the same flip as the click. For example, lane 2
                        // becomes 1 on click and returns to 2 on failure.
                        isTeemoHeadLineOpen = isTeemoHeadLineOpen == 1 ? 0 : 1;
                        iv_wifis_witch.setEnabled(true);
                    }else{
                        headlineDownloadLane = headlineDownloadLane == 1 ? 2 : 1;
                        iv_news_switch.setEnabled(true);
                    }

                    updateSwitchStates();
                }

                LogUtil.d(" set auto_answer_call failure, now SWitchState: "+switch_status);
                showErrorCodeDialog(t);

                // The overlay is hidden after the error dialog has been requested.
                if(isTest == 0)syncing_layout.setVisibility(View.GONE);
            }
        });
    }

}
