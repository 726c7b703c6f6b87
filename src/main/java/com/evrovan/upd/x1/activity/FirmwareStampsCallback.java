package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.google.gson.Gson;
import com.evrovan.upd.x1.bean.FirmwareVersionRespBean;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;

import org.json.JSONObject;

/**
 * Firmware versions newer than the stamps sent: they join the stored versions, and
 * TimoDataActivity redraws its firmware row.
 */
public class FirmwareStampsCallback extends JsonPackHttpResPonseHandler {
    private final TimoDataActivity activity;

    public FirmwareStampsCallback(TimoDataActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        parseFirmwareVersionInfo(new Gson().fromJson(json.toString(), FirmwareVersionRespBean.class), activity);
        activity.refreshDevice();
    }
}
