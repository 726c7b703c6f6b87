package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Answer to MyDataActivity's profile update (code|data|message): saved marks the screen changed
 * and reads the user's data again, otherwise the server's message is shown.
 */
public class ProfileUpdateCallback extends JsonPackHttpResPonseHandler {
    private final MyDataActivity activity;

    public ProfileUpdateCallback(MyDataActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (json.optInt("code") == 200) {
            activity.hasChanges = true;
            HttpUtils.getUserInfo(activity);
        } else if (StringUtils.isNotBlank(json.optString("message"))) {
            ToastUtil.showShort(json.optString("message"));
        }
    }
}
