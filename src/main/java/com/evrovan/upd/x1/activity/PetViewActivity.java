/*
 * Shows one on/off switch for a watch setting and keeps it in step with the watch. The setting
 * type, user id and starting status come from the intent, and initData sends a request with flag
 * 1. A tap flips the local status, sends it with flag 0 and shows a syncing overlay. The icon
 * changes only when a local "timoconfig" broadcast for the same user id arrives. That broadcast
 * hides the overlay and, for the "pet_switch" type, sets the status. A failed request undoes the
 * flip. The receiver lives from onCreate to onDestroy.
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
import android.widget.RelativeLayout;

import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;

public class PetViewActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG = PetViewActivity.class.getSimpleName();

    private ImageView mPetSwitchIv;
    /**
     * 1 is drawn as on; every other value, including the default 0, is drawn as off.
     */
    private int mSwitch_status; //开关状态
    private RelativeLayout mRrl_syncing;
    private MyReceiver mReceiver;
    /**
     * Only the type "pet_switch" has its status undone on failure or replaced from a broadcast;
     * for other types a broadcast only hides the overlay.
     */
    private String mType, mUser_id; //type 设置的类型， user_id 用户Id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pet);

        // Views must be looked up before setupView and updateSwitchBtn touch them.
        initView();
        setupView();
        initData();
        registerReceiver();
    }

    public void initView(){
        setTitleLeftIv(R.drawable.btn_left, this);
        setTitleTv("宠物");

        mPetSwitchIv = (ImageView) findViewById(R.id.iv_switch);
        mRrl_syncing = (RelativeLayout) findViewById(R.id.rl_syncing);
    }

    public void setupView(){
        mPetSwitchIv.setOnClickListener(this);
    }

    /**
     * Draws the icon from the current status and always hides the syncing overlay, so every call
     * ends any pending sync display.
     */
    public void updateSwitchBtn(){
        if (mSwitch_status == 1){
            mPetSwitchIv.setImageResource(R.drawable.on);
        } else {
            mPetSwitchIv.setImageResource(R.drawable.off);
        }
        mRrl_syncing.setVisibility(View.GONE);
    }

    private void initData() {
        if(null != getIntent()){
            mType = getIntent().getStringExtra("type");
            mUser_id = getIntent().getStringExtra("user_id");
            // A missing extra leaves the switch drawn as off until a broadcast says otherwise.
            mSwitch_status = getIntent().getIntExtra("switch_status", 0);
        }
        //获取手表上功能设置
        timoConfigSet(1);
    }


    @Override
    public void onResume(){
        super.onResume();
        // Runs after onCreate, so the status taken from the intent is drawn before any broadcast
        // arrives.
        updateSwitchBtn();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_base_title_left_iv:
                finish();
                break;
            case R.id.iv_switch:
                // The status is flipped before the request so that the request carries the new
                // value. The overlay stays until a matching broadcast calls updateSwitchBtn or the
                // request fails.
                if(mSwitch_status == 1){
                    mSwitch_status = 0;
                } else {
                    mSwitch_status = 1;
                }
                timoConfigSet(0);
                mRrl_syncing.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void registerReceiver() {
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * Sends the type, the current status, the user id and the flag. A success does nothing
     * visible: the screen waits for the broadcast. A failure after a tap puts the status back; for
     * example, off is tapped, 1 is sent, the request fails and the status is 0 again. The tap
     * never changed the icon, so the icon still matches the status.
     */
    private void  timoConfigSet( final int flag){
        OtherFunctionHttpManager.TimoConfigSet(mType, mSwitch_status, mUser_id, flag, new HttpListener() {
            @Override
            public void onSuccess(Object... object) {
                LogUtil.d("");
            }

            @Override
            public void onFailure(Object... object) {
                if(flag == 0 && mType.equals("pet_switch")){
                    if(mSwitch_status == 1){
                        mSwitch_status = 0;
                    } else {
                        mSwitch_status = 1;
                    }
                }
                mRrl_syncing.setVisibility(View.GONE);

                showErrorCodeDialog(object);
            }
        });
    }


    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.evrovan.x1.tcp.action.timoconfig")) {
                TimoConfigInfoBean configInfoBean = (TimoConfigInfoBean) intent.getSerializableExtra("TimoConfigInfoBean");
                // A broadcast for another baby id is ignored. With an empty user id, every
                // broadcast is ignored.
                if (!Utils.isEmpty(mUser_id) && (configInfoBean.getBaby_id() == Long.parseLong(mUser_id))) {
                    if(mType.equals("pet_switch")){
                        mSwitch_status = configInfoBean.setting.pet_switch;
                    }
                    // Called even when the type is not "pet_switch", so the overlay still goes
                    // away.
                    updateSwitchBtn();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        mReceiver = null;
    }
}
