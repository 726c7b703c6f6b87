package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.evrovan.upd.x1.bean.UserInfo;
import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The watch confirmed the binding: the family's data is read again (and stored), then
 * BindPromptActivity goes on to the baby's data.
 */
public class BindConfirmCallback extends JsonPackHttpResPonseHandler {
    private final BindPromptActivity activity;

    public BindConfirmCallback(BindPromptActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        try {
            UserInfo userInfo = parseUserInfoData(json, activity);
            if (userInfo != null) {
                activity.userInfo = userInfo;
                activity.bindConfirmed = true;
                activity.jumpToNextStep();
            }
        } catch (JSONException e) {
            LogUtil.e(BindPromptActivity.logTag, e.getMessage(), e);
        }
    }
}
