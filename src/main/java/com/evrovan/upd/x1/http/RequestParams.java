package com.evrovan.upd.x1.http;

import java.util.Map;

/**
 * android-async-http的请求参数，另可取出键值对和拼好的参数串
 */
public class RequestParams extends com.loopj.android.http.RequestParams {

    public Map<String, String> getMap() {
        return urlParams;
    }

    @Override
    public String getParamString() {
        return super.getParamString();
    }
}
