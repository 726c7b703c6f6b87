package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.Context;

import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Answer to BindPhoneBabyActivity's baby data (code|data|message): saved closes the screen with
 * RESULT_OK, otherwise the server's message is shown.
 */
public class BabyInfoCallback extends JsonPackHttpResPonseHandler {
    private final BindPhoneBabyActivity activity;

    public BabyInfoCallback(BindPhoneBabyActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        activity.hideLoading();
        if (json.optInt("code") == 200) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (StringUtils.isNotBlank(json.optString("message"))) {
            ToastUtil.showShort(json.optString("message"));
        }
    }

    @Override
    public void onFailure(Throwable error, JSONObject errorResponse) {
        activity.hideLoading();
    }
}
