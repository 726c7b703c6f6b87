package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Answer to TimoDataActivity's firmware update request (timo/version/update.do): the server's
 * message is shown.
 */
public class AppUpdateCallback extends JsonPackHttpResPonseHandler {
    private final TimoDataActivity activity;

    public AppUpdateCallback(TimoDataActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (StringUtils.isNotBlank(json.optString("message"))) {
            ToastUtil.showShort(json.optString("message"));
        }
    }
}
