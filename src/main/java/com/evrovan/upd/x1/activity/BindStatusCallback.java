package com.evrovan.upd.x1.activity;

import android.content.Context;
import android.view.View;

import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Answer to TimoDataActivity's remote shutdown (timo/shutdown.do): the progress bar hides; done
 * greys the watch's controls, otherwise the server's message is shown.
 */
public class BindStatusCallback extends JsonPackHttpResPonseHandler {
    private final TimoDataActivity activity;

    public BindStatusCallback(TimoDataActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        activity.progressBar.setVisibility(View.GONE);
        if (json.optInt("code") == 200) {
            activity.onShutdown();
        } else if (StringUtils.isNotBlank(json.optString("message"))) {
            ToastUtil.showShort(json.optString("message"));
        }
    }

    @Override
    public void onFailure(Throwable error, JSONObject errorResponse) {
        activity.progressBar.setVisibility(View.GONE);
    }
}
