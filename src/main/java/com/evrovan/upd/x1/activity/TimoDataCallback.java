package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.DeviceStateBean;
import com.evrovan.upd.x1.http.ResponseHandler;

/**
 * The watches' states (timo/status.do) replace the stored device list, and TimoDataActivity
 * redraws its watch from them.
 */
public class TimoDataCallback extends ResponseHandler<DeviceStateBean> {
    private final TimoDataActivity activity;

    public TimoDataCallback(TimoDataActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    protected void onApiSuccess(DeviceStateBean response) {
        if (response.timos != null) {
            Constants.aui.deviceBeans.clear();
            Constants.aui.deviceBeans.addAll(response.timos);
        }
        activity.refreshDevice();
    }
}
