/*
 * Prompts the user to set up Wi-Fi for a family member's device that reports no saved networks.
 * execute stores the member and calls requestWifi. requestWifi stops unless the member is
 * non-null, is not yet in the static babyIds list, has a supported product version, and is online.
 * It then fetches the device's saved Wi-Fi list over HTTP, and a missing or empty list leads to
 * showDialog. Either dialog callback adds the member to babyIds, after which later calls for that
 * member stop early.
 */
package com.evrovan.upd.x1.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Bundle;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.R;
import com.evrovan.upd.x1.bean.TimoSetSaveTrfcWifiInfoBean;
import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.bean.WifiInfoBean;
import com.evrovan.upd.x1.dataManager.TimoNewsHttpManager;
import com.evrovan.upd.x1.dataManager.TimoSaveTrfcHttpManager;
import com.evrovan.upd.x1.dialog.CommonDialog;
import com.evrovan.upd.x1.fragment.EasyPageManager;
import com.evrovan.upd.x1.utils.FamilyUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.TracLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 如果孩子的wifi信息为空就提醒用户进行wifi配置
 */
public class WiFiGuideDialogManager {

    private Activity act;
    private UserInfo.Member baby;
    /**
     * Static, so it is shared by every instance for the life of the process. Entries are added
     * only in the dialog callbacks and are never removed.
     */
    private static final List<String> babyIds = new ArrayList<>();//记录弹出过的

    private WiFiGuideDialogManager(Activity act){
        this.act = act;
    }


    public static WiFiGuideDialogManager newInstance(Activity act){
        return new WiFiGuideDialogManager(act);
    }

    /**
     * Each call replaces the stored member, and the pending HTTP callback compares against it.
     */
    public void execute(UserInfo.Member baby){
        this.baby = baby;
        requestWifi();
    }

    private void requestWifi() {
        if(baby==null){
            return;
        }
        if(!isShowGuide(baby.user_id)){
            return;
        }
        if(!isSupport()){
            return;
        }
        // Only an online status of exactly 1 proceeds; any other value skips the request.
        if (FamilyUtils.getIfOnline(baby.user_id)!=1){
            return;
        }
        // If execute runs again with another member before the reply arrives, baby no longer
        // equals this captured member and the stale reply is dropped.
        final UserInfo.Member requested = baby;
        TimoSaveTrfcHttpManager.getTimoWifiInfo(baby.user_id, new TimoNewsHttpManager.HttpListener<TimoSetSaveTrfcWifiInfoBean>() {
            @Override
            public void onSuccess(TimoSetSaveTrfcWifiInfoBean bean) {
                if (requested != baby) {
                    return;
                }
                // A null bean prompts nothing. Only a non-null bean whose saved list is null or
                // empty opens the dialog.
                if(bean!=null) {
                    List<WifiInfoBean> beans = bean.getSavedWifis();
                    if (beans==null||beans.isEmpty()){
                        showDialog();
                    }
                }
            }

            // Failures are ignored, so the member is not recorded and a later execute call
            // retries.
            @Override
            public void onFailure(Throwable error, String content) {

            }
        });
    }

    private boolean isShowGuide(String user_id){
        return !babyIds.contains(user_id);
    }

    /**
     * Accepts only the nine listed ProductionVersionType values; any other product_version gets no
     * guide.
     */
    private boolean isSupport(){
        if(baby.product_version == Constants.ProductionVersionType.E1.getValue()
                || baby.product_version == Constants.ProductionVersionType.M1.getValue() || baby.product_version == Constants.ProductionVersionType.M1D.getValue()
                || baby.product_version == Constants.ProductionVersionType.M1C.getValue()
                || baby.product_version == Constants.ProductionVersionType.E2.getValue()|| baby.product_version == Constants.ProductionVersionType.E3.getValue()
                || baby.product_version == Constants.ProductionVersionType.Plus.getValue()
                || baby.product_version == Constants.ProductionVersionType.PLUS2.getValue()
                || baby.product_version == Constants.ProductionVersionType.T3.getValue()) {
            return true;
        }
        return false;
    }

    /**
     * The reply arrives asynchronously, so the Activity and member are checked again before the
     * dialog is built.
     */
    private void showDialog() {
        if (act == null || act.isFinishing()) return;

        if(!isSupport()){
            return;
        }

        if(baby==null){
            return;
        }
        TracLog.sendPing("home", "auto", "homeremindsetwifi");
        CommonDialog.showTwoListenerDialog(act, StringUtils.getString(R.string.tv_wifi_set_guide_title),
                String.format(StringUtils.getString(R.string.tv_wifi_set_guide_tips), baby.name),
                StringUtils.getString(R.string.tv_go_2_set_wifi),
                StringUtils.getString(R.string.know_btn),
                new CommonDialog.CallBack() {
                    @Override
                    public void ok() {
                        // ok only records the member, so the guide is not offered again.
                        if(!babyIds.contains(baby.user_id)) {
                            babyIds.add(baby.user_id);
                        }
                    }

                    @Override
                    public void cancel() {
                        // cancel logs a ping, opens the Wi-Fi setup page with the member's user_id
                        // in the Bundle, and then records the member.
                        TracLog.sendPing("home", "auto", "homegotosetwifi");
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id",baby.user_id);
                        EasyPageManager.timoSetSaveTrfc.showMyPage(act,bundle);

                        if(!babyIds.contains(baby.user_id)) {
                            babyIds.add(baby.user_id);
                        }
                    }
                },
                3);

    }


    private BroadcastReceiver tcpReceiver;

}
