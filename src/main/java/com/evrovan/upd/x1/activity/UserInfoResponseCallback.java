package com.evrovan.upd.x1.activity;

import android.content.Context;

import com.evrovan.upd.x1.http.JsonPackHttpResPonseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's family data, read again for PhoneRecordsActivity, is stored.
 */
public class UserInfoResponseCallback extends JsonPackHttpResPonseHandler {
    private final PhoneRecordsActivity activity;

    public UserInfoResponseCallback(PhoneRecordsActivity activity, Context context, String url, boolean isUseCache) {
        super(context, url, isUseCache);
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        try {
            parseUserInfoData(json, activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
