package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Answer to TimoDataActivity's bill query (timo/bill.do): sent, the notice that the bill comes
 * by message shows; otherwise the server's message.
 */
public class SceneStateCallback extends JsonPackHttpResPonseHandler {
    private final TimoDataActivity activity;

    public SceneStateCallback(TimoDataActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (json.optInt("code") == 200) {
            activity.showCheckBillDialog();
        } else if (StringUtils.isNotBlank(json.optString("message"))) {
            ToastUtil.showShort(json.optString("message"));
        }
    }
}
