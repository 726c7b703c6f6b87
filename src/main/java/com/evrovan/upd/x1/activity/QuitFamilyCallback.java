package com.evrovan.upd.x1.activity;

import android.app.Activity;
import android.content.Context;

import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;
import com.evrovan.upd.x1.utils.HttpUtils;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import org.json.JSONObject;

/**
 * Answer to MyDataActivity's quit (code|data|message): done reads the user's data again and
 * closes the screen with RESULT_OK, otherwise the server's message is shown.
 */
public class QuitFamilyCallback extends JsonPackHttpResPonseHandler {
    private final MyDataActivity activity;

    public QuitFamilyCallback(MyDataActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        if (json.optInt("code") == 200) {
            HttpUtils.getUserInfo(activity);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else if (StringUtils.isNotBlank(json.optString("message"))) {
            ToastUtil.showShort(json.optString("message"));
        }
    }
}
