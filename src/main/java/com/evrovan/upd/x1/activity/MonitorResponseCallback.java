package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Answer to PhoneRecordsActivity's listen-in request (timocontact/autocall.do): sent, a popup
 * over the listen control says to wait for the watch; otherwise the control is active again and
 * the server's message shows.
 */
public class MonitorResponseCallback extends JsonPackHttpResPonseHandler {
    private final PhoneRecordsActivity activity;

    public MonitorResponseCallback(PhoneRecordsActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (json.optInt("code") == 200) {
            PhoneRecordsActivity.showMonitorPopup(activity, activity.autoCallLayout);
        } else {
            activity.setMonitorStyle(255, "#ff66b6ed", true);
            if (StringUtils.isNotBlank(json.optString("message"))) {
                ToastUtil.showShort(json.optString("message"));
            }
        }
    }

    @Override
    public void onFailure(Throwable error, JSONObject errorResponse) {
        activity.setMonitorStyle(255, "#ff66b6ed", true);
    }
}
