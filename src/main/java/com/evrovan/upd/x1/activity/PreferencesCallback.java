package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.evrovan.upd.x1.PositionModeBean;
import com.evrovan.upd.x1.bean.DeviceBean;
import com.evrovan.upd.x1.http.ResponseHandler;
import com.evrovan.upd.x1.utils.FamilyUtils;

/**
 * The watch's location mode (geo/config/get.do) is stored on its device record and
 * TimoDataActivity redraws it.
 */
public class PreferencesCallback extends ResponseHandler<PositionModeBean> {
    private final TimoDataActivity activity;

    public PreferencesCallback(TimoDataActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    protected void onApiSuccess(PositionModeBean response) {
        DeviceBean device = FamilyUtils.getDeviceBean(activity.member.user_id);
        if (device != null) {
            device.geo_mode = response.getMode();
        }
        activity.refreshDevice();
    }
}
