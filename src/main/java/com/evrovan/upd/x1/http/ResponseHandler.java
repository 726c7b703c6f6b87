package com.evrovan.upd.x1.http;

import android.content.Context;

import com.google.gson.Gson;
import com.evrovan.upd.x1.utils.StringUtils;
import com.evrovan.upd.x1.utils.ToastUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

/**
 * Reads a code|data|message answer into T (the type argument of the subclass): code 200 hands
 * the "data" object (or the whole answer when it has none) to onApiSuccess, other codes show the
 * server's message.
 */
public class ResponseHandler<T> extends JsonPackHttpResPonseHandler {

    public ResponseHandler(Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(JSONObject json) {
        if (json.optInt("code") != 200) {
            if (StringUtils.isNotBlank(json.optString("message"))) {
                ToastUtil.showShort(json.optString("message"));
            }
            return;
        }
        JSONObject data = json.optJSONObject("data");
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        onApiSuccess((T) new Gson().fromJson((data != null ? data : json).toString(), type));
    }

    protected void onApiSuccess(T response) {
    }
}
