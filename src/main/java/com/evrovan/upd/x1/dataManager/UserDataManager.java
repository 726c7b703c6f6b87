package com.evrovan.upd.x1.dataManager;

import android.content.Context;

import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.http.AsyncHttpClient;
import com.evrovan.upd.x1.http.RequestParams;
import com.evrovan.upd.x1.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;

/**
 * 各手表的每日故事订阅(日程)；请求由HttpManager发出。宝贝手机号的验证码
 */
public class UserDataManager extends BaseHttpManager {

    /**
     * userIds以逗号分隔；成功时listener收到日程列表，各手表的日程也存在本地
     */
    public static void requestSchedules(String userIds, String type, HttpListener listener) {
        HttpManager.getEverydaySchedules(userIds, type, listener);
    }

    private static AsyncHttpClient httpClient = new AsyncHttpClient();

    /**
     * 给宝贝手机号发验证码；成功时listener无参，失败时收到服务器的message（网络失败为null）
     */
    public static void requestPhoneCode(Context context, String phone, HttpListener listener) {
        RequestParams params = new RequestParams();
        params.put("app_version", "" + Utils.getVersionCode(context));
        params.put("phone", phone);
        params.put("stamp", String.valueOf(System.currentTimeMillis()));
        params.put("token", lv.getToken());
        httpClient.post(context, URLs.BABY_PROFILE_GETCODE, params, codeHandler(listener));
    }

    /**
     * 核对宝贝手机号收到的验证码；回调同requestPhoneCode
     */
    public static void bindPhone(Context context, String code, String phone, HttpListener listener) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("phone", phone);
        params.put("token", lv.getToken());
        httpClient.post(context, URLs.BABY_PROFILE_CONFIRMCODE, params, codeHandler(listener));
    }

    private static JsonHttpResponseHandler codeHandler(final HttpListener listener) {
        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                if (json.optInt("code") == 200) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(json.optString("message", null));
                }
            }

            @Override
            public void onFailure(Throwable error, JSONObject errorResponse) {
                listener.onFailure((Object) null);
            }
        };
    }
}
