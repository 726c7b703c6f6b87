/*
 * Shows and edits a device user's privacy and friend-finding switches, held as five int flags
 * where 1 means on. initData reads the device's auth string to decide which rows appear, onResume
 * pulls the current flags from the server, and refreshView paints every switch icon from the
 * fields. A click flips a field, repaints, then saves it. Privacy and recommend-friend are saved
 * together through one privacy call, while radar, pong and recommend each go through a named
 * config key and lock their button until a config broadcast for the same user arrives. A failed
 * save restores the earlier value.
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

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.app.AppContext;
import com.evrovan.upd.x1.bean.TimoConfigInfoBean;
import com.evrovan.upd.x1.bean.TimoSetPrivacyStatusBean;
import com.evrovan.upd.x1.dataManager.HttpListener;
import com.evrovan.upd.x1.dataManager.OtherFunctionHttpManager;
import com.evrovan.upd.x1.dataManager.TimoFriendHttpManager;
import com.evrovan.upd.x1.dataManager.TimoNewsHttpManager;
import com.evrovan.upd.x1.fragment.BasePageFragment;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.ToastUtil;
import com.evrovan.upd.x1.utils.Utils;

/**
 * Views are looked up through the base fragment's caller activity, which also supplies the title,
 * the loading spinner and finish.
 */
public class TimoSetPrivacyFragment extends BasePageFragment {
    private String TAG = "TimoSetPrivacyFragment";
    private RelativeLayout ll_radar_makefriend;
    private RelativeLayout ll_recommend_makefriend;
    private RelativeLayout ll_recommend;
    private RelativeLayout ll_pong_makefriend;
    private ImageView btnSwitch;   //是否保密
    private ImageView iv_choose;
    private ImageView btnSwitchRadioMakeFriend; //是否开启雷达交友
    private ImageView btn_recommend_makefriend;
    private ImageView btn_recommend;
    private ImageView btn_makefriend_pong;

    /**
     * Each flag shows the on icon only when it is 1; any other value, including the default 0
     * before the server replies, shows off.
     */
    private int isPrivacy;   //是否保密
    private int isRadarMakeFriendsOpen; //雷达交友开关
    private int isRecommendFriend;//是否被推荐
    private int pongMakeFriendOpen;//pong 交友的开关
    private int recommendStatus;//推荐的开关

    private String userId;
    private MyReceiver mReceiver;
    /**
     * Set once in initData from the device auth string and never cleared afterwards.
     */
    private boolean suportPongFriend = false;
    private boolean suportRadarFriend = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so no container applies the root element's layout params.
        return inflater.inflate(R.layout.frag_timo_set_privacy, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must be found before initData hides rows and setupView paints
        // icons, and the receiver is registered after the views it updates exist.
        initView();
        initData();
        setupView();
        registerReceiver();
    }

    public void initView() {
        btnSwitch = (ImageView) caller.findViewById(R.id.btn_switch);
        iv_choose = (ImageView) caller.findViewById(R.id.iv_choose);
        btnSwitchRadioMakeFriend = (ImageView) caller.findViewById(R.id.btn_switch_makefriend_radar);
        ll_radar_makefriend = (RelativeLayout) caller.findViewById(R.id.ll_radar_makefriend);
        ll_recommend_makefriend = (RelativeLayout) caller.findViewById(R.id.ll_recommend_makefriend);
        btn_recommend_makefriend = (ImageView) caller.findViewById(R.id.btn_recommend_makefriend);
        btn_recommend = (ImageView) caller.findViewById(R.id.btn_recommend);
        ll_recommend = (RelativeLayout) caller.findViewById(R.id.ll_recommend);
        ll_pong_makefriend = (RelativeLayout) caller.findViewById(R.id.ll_pong_makefriend);
        btn_makefriend_pong = (ImageView) caller.findViewById(R.id.btn_switch_pong_friend);
    }

    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, userId stays null and is passed on as is to the device lookup and
            // every request.
            userId = bundle.getString("user_id");
        }

        // The auth string is read by position: a '1' at index 24 shows the pong row and a '1' at
        // index 27 shows the radar row; a 25-character string, for example, can show pong but
        // always hides radar, since index 27 does not exist.
        char[] auth = FamilyUtils.getDeviceBean(userId).deviceauth.toCharArray();
        //pong friend
        if (null != auth && auth.length > 24 && auth[24] == '1') {
            suportPongFriend = true;
        }
        if (suportPongFriend) {
            ll_pong_makefriend.setVisibility(View.VISIBLE);
        } else {
            ll_pong_makefriend.setVisibility(View.GONE);
        }
        //radar friend
        if (null != auth && auth.length > 27 && auth[27] == '1') {
            suportRadarFriend = true;
        }
        if (suportRadarFriend) {
            ll_radar_makefriend.setVisibility(View.VISIBLE);
        } else {
            ll_radar_makefriend.setVisibility(View.GONE);
        }
    }

    public void setupView() {
        caller.setTitleTv("隐私");

        // At this point every flag is still 0, so all switches show off until getPrivacyStatus
        // returns.
        refreshView();
    }

    private void refreshView() {
        // Called after every local flip, rollback, server load and broadcast, so it repaints all
        // five icons rather than only the one that changed.
        if (isPrivacy == 1) {
            btnSwitch.setImageResource(R.drawable.on);
        } else {
            btnSwitch.setImageResource(R.drawable.off);
        }

        if (isRadarMakeFriendsOpen == 1) {
            btnSwitchRadioMakeFriend.setImageResource(R.drawable.on);
        } else {
            btnSwitchRadioMakeFriend.setImageResource(R.drawable.off);
        }

        if (pongMakeFriendOpen == 1) {
            btn_makefriend_pong.setImageResource(R.drawable.on);
        } else {
            btn_makefriend_pong.setImageResource(R.drawable.off);
        }

        if (isRecommendFriend == 1) {
            btn_recommend_makefriend.setImageResource(R.drawable.on);
        } else {
            btn_recommend_makefriend.setImageResource(R.drawable.off);
        }

        if (recommendStatus == 1) {
            btn_recommend.setImageResource(R.drawable.on);
        } else {
            btn_recommend.setImageResource(R.drawable.off);
        }
    }

    private void registerReceiver() {
        // On a repeat call the old receiver is removed first, so one broadcast is not handled
        // twice.
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(mReceiver);
        }
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evrovan.x1.tcp.action.timoconfig");
        LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so rows and values are refreshed after returning from another
        // screen; the server reply overwrites any local flip not yet confirmed.
        checkShouldShowRadarFriendSwitch();
        getPrivacyStatus();
    }

    private void getPrivacyStatus() {
        TimoFriendHttpManager.getTimoPrivacy(userId, new TimoNewsHttpManager.HttpListener<TimoSetPrivacyStatusBean>() {
            @Override
            public void onSuccess(TimoSetPrivacyStatusBean statusBean) {
                // Mapping: open to privacy, friend_shake to radar, allow_recommend to
                // recommend-friend, recommend_switch to recommend, friend_pong_switch to pong.
                isPrivacy = statusBean.getOpen();
                isRadarMakeFriendsOpen = statusBean.getFriend_shake();
                isRecommendFriend = statusBean.getAllow_recommend();
                recommendStatus = statusBean.getRecommend_switch();
                pongMakeFriendOpen = statusBean.getFriend_pong_switch();
                refreshView();
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // A Boolean false tag marks a switch whose save is still pending; a null or true tag lets
        // the click through. The tag is cast to Boolean, so only Boolean tags may be set on these
        // views.
        Object tag = v.getTag();
        if (tag != null && !(Boolean) tag) {
            ToastUtil.showShort(R.string.tip_wait);
            return;
        }
        switch (v.getId()) {
            case R.id.btn_switch:
                // The privacy and recommend-friend switches have no loading lock; a failed save
                // reloads the server status.
                // The value is flipped first because timoSettingPrivacy reads the fields.
                isPrivacy = isPrivacy == 1 ? 0 : 1;
                timoSettingPrivacy(userId);
                break;
            case R.id.btn_switch_makefriend_radar:
                setRadioMakeFriend();
                break;
            case R.id.btn_switch_pong_friend:
                setPongMakeFriend();
                break;
            case R.id.btn_recommend_makefriend:
                // 1 becomes 0 and any other value becomes 1, the same as privacy and recommend;
                // the radar and pong flips work the other way round, turning 0 into 1 and any
                // other value into 0.
                isRecommendFriend = isRecommendFriend != 1 ? 1 : 0;
                timoSettingPrivacy(userId);
                break;
            case R.id.btn_recommend:
                // Repainted before sending so the icon changes at once; timoConfigSetRecommend
                // restores it if the save fails.
                recommendStatus = recommendStatus == 1 ? 0 : 1;
                refreshView();
                timoConfigSetRecommend(0);
                break;
            case R.id.activity_base_title_left_iv:
                caller.finish();
                break;
        }
    }

    /**
     * Both privacy and recommend-friend go in one request, so toggling either one also resends the
     * other's current value.
     */
    private void timoSettingPrivacy(final String userId) {
        refreshView();
        TimoFriendHttpManager.setTimoPrivacy(userId, isPrivacy, isRecommendFriend, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                ToastUtil.showShort("设置成功");
            }

            @Override
            public void onFailure(Object... objects) {
                // Reloading from the server, rather than flipping back, corrects whichever of the
                // two flags was changed.
                getPrivacyStatus();
                showErrorCodeDialog(objects);
            }
        });
    }

    private void setRadioMakeFriend() {
        //改变本地相关数据
        isRadarMakeFriendsOpen = isRadarMakeFriendsOpen == 0 ? 1 : 0;
        refreshView();
        timoConfigSet(0);
    }

    private void setPongMakeFriend() {
        pongMakeFriendOpen = pongMakeFriendOpen == 0 ? 1 : 0;
        refreshView();
        timoConfigSetPong(0);
    }

    /**
     * An isTest of 0 is the normal path with spinner, button lock and rollback; any other value
     * sends the request without them. Every call in this class passes 0.
     */
    private void timoConfigSetRecommend(final int isTest) {
        if (isTest == 0) {//不是测试则显示菊花并锁定按钮
            showLoading();
            btn_recommend.setTag(false);
        }
        OtherFunctionHttpManager.TimoConfigSet("recommend_switch", recommendStatus, userId, isTest, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                // Success only logs; the spinner and lock stay until MyReceiver gets a config
                // broadcast for this user with recommend_switch set.
                LogUtil.d(TAG, " set timoConfigSetRecommend success!, isOpen? " + recommendStatus);
            }

            @Override
            public void onFailure(Object... objects) {
                if (isTest == 0) {
                    // Flipping again restores the pre-click value, e.g. 0 clicked to 1, failed,
                    // back to 0.
                    recommendStatus = recommendStatus == 0 ? 1 : 0;
                    refreshView();
                    hideLoading();
                    btn_recommend.setTag(true);
                }
                LogUtil.d(TAG, " set timoConfigSetRecommend failure, now timoConfigSetRecommend: " + recommendStatus);
                showErrorCodeDialog(objects);
            }
        });
    }

    private void timoConfigSet(final int isTest) {
        if (isTest == 0) {//不是测试则显示菊花并锁定按钮
            showLoading();
            btnSwitchRadioMakeFriend.setTag(false);
        }
        // As with recommend, success only logs; unlocking waits for a broadcast that carries
        // friend_radar_switch.
        OtherFunctionHttpManager.TimoConfigSet("friend_radar_switch", isRadarMakeFriendsOpen, userId, isTest, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                LogUtil.d(TAG, " set isRadarMakeFriendsOpen success!, isOpen? " + isRadarMakeFriendsOpen);
            }

            @Override
            public void onFailure(Object... objects) {
                if (isTest == 0) {
                    // Mirrors the flip in setRadioMakeFriend, so a 0 sent as 1 goes back to 0.
                    isRadarMakeFriendsOpen = isRadarMakeFriendsOpen == 0 ? 1 : 0;
                    refreshView();
                    hideLoading();
                    btnSwitchRadioMakeFriend.setTag(true);
                }
                LogUtil.d(TAG, " set isRadarMakeFriendsOpen failure, now isRadarMakeFriendsOpen: " + isRadarMakeFriendsOpen);
                showErrorCodeDialog(objects);
            }
        });
    }

    private void timoConfigSetPong(final int isTest) {
        if (isTest == 0) {//不是测试则显示菊花并锁定按钮
            showLoading();
            btn_makefriend_pong.setTag(false);
        }
        // Unlocking waits for a broadcast that carries friend_pong_switch.
        OtherFunctionHttpManager.TimoConfigSet("friend_pong_switch", pongMakeFriendOpen, userId, isTest, new HttpListener() {
            @Override
            public void onSuccess(Object... objects) {
                LogUtil.d(TAG, " set pong friend switch success!, isOpen? " + pongMakeFriendOpen);
            }

            @Override
            public void onFailure(Object... objects) {
                if (isTest == 0) {
                    // Restores the pre-click pong value, then unlocks the button so it can be
                    // tried again.
                    pongMakeFriendOpen = pongMakeFriendOpen == 0 ? 1 : 0;
                    refreshView();
                    hideLoading();
                    btn_makefriend_pong.setTag(true);
                }
                LogUtil.d(TAG, " set pong friend switch failure, now pongMakeFriendOpen: " + pongMakeFriendOpen);
                showErrorCodeDialog(objects);
            }
        });
    }

    /**
     * Shows both recommend rows only for the listed product versions or the Joy2 group and hides
     * both for any other version. The device is read again on every call, which happens on each
     * resume.
     */
    public void checkShouldShowRadarFriendSwitch() {
        int productVersion = FamilyUtils.getDeviceBean(userId).product_version;
        if (productVersion == Constants.ProductionVersionType.M2C.getValue()
                || Constants.isJoy2Group(productVersion)
                || productVersion == Constants.ProductionVersionType.M2D.getValue()
                || productVersion == Constants.ProductionVersionType.M1C.getValue()
                || productVersion == Constants.ProductionVersionType.M1.getValue()
                || productVersion == Constants.ProductionVersionType.M1D.getValue()
                || productVersion == Constants.ProductionVersionType.T3.getValue()
                || productVersion == Constants.ProductionVersionType.E1.getValue()
                || productVersion == Constants.ProductionVersionType.T2B.getValue()
                || productVersion == Constants.ProductionVersionType.Plus.getValue()
                || productVersion == Constants.ProductionVersionType.PLUS2.getValue()
                || productVersion == Constants.ProductionVersionType.G1.getValue()
                || productVersion == Constants.ProductionVersionType.JOY.getValue()) {
            ll_recommend_makefriend.setVisibility(View.VISIBLE);
            ll_recommend.setVisibility(View.VISIBLE);
        } else {
            ll_recommend_makefriend.setVisibility(View.GONE);
            ll_recommend.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the registration made in onActivityCreated.
        LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(mReceiver);
    }

    @Override
    protected void showLoading() {
        caller.showLoading();
    }

    @Override
    protected void hideLoading() {
        caller.hideLoading();
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.evrovan.x1.tcp.action.timoconfig")) {
                TimoConfigInfoBean timoConfigInfoBean = (TimoConfigInfoBean) intent.getSerializableExtra("TimoConfigInfoBean");
                // Broadcasts for other users are ignored; userId must parse as a long for the
                // comparison.
                if (!Utils.isEmpty(userId) && timoConfigInfoBean.getBaby_id() == Long.parseLong(userId)) {
                    // Each field is applied only when present, so a broadcast for one switch
                    // leaves the other switches and their locks untouched.
                    if (timoConfigInfoBean.setting.friend_radar_switch != null) {
                        isRadarMakeFriendsOpen = timoConfigInfoBean.setting.friend_radar_switch;
                        btnSwitchRadioMakeFriend.setTag(true);
                        hideLoading();
                    }

                    if (timoConfigInfoBean.setting.recommend_switch != null) {
                        recommendStatus = timoConfigInfoBean.setting.recommend_switch;
                        hideLoading();
                        btn_recommend.setTag(true);
                    }

                    if (timoConfigInfoBean.setting.friend_pong_switch != null) {
                        pongMakeFriendOpen = timoConfigInfoBean.setting.friend_pong_switch;
                        hideLoading();
                        btn_makefriend_pong.setTag(true);
                    }

                    // Repaints once, after all present fields have been applied.
                    refreshView();
                }
            }
        }
    }
}
