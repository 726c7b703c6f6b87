/*
 * Handles the passport SDK's login callbacks: success reads user fields from the reply, and
 * failure does nothing. parseData copies each of nine known keys that is present into a map. It
 * also overwrites the name and the three avatar URLs in the shared Constants.aui object.
 */
package com.evrovan.upd.x1.http;

import com.evrovan.passportsdk.IResponseUIListener;
import com.evrovan.upd.x1.Constant.Constants;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpIResponseUIListener implements IResponseUIListener {

    //解析 返回数据 
    public HashMap<String, String> parseData(JSONObject jsonObject) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Keys are read in a fixed order, and a JSONException stops the rest while leaving earlier
        // map entries and Constants.aui writes in place. For example, a reply with only uid and
        // tiny_avatar yields a two-entry map and sets only userIcon.
        try {
            if (jsonObject.has("sgid")) {
                hashMap.put("sgid", jsonObject.getString("sgid"));
            }
            if (jsonObject.has("userid")) {
                hashMap.put("userid", jsonObject.getString("userid"));
            }
            if (jsonObject.has("uid")) {
                hashMap.put("uid", jsonObject.getString("uid"));
            }
            if (jsonObject.has("gender")) {
                hashMap.put("gender", jsonObject.getString("gender"));
            }
            if (jsonObject.has("avatarurl")) {
                hashMap.put("avatarurl", jsonObject.getString("avatarurl"));
            }
            if (jsonObject.has("uniqname")) {
                String value = jsonObject.getString("uniqname");
                hashMap.put("uniqname", value);
                Constants.aui.userName = value;
            }
            if (jsonObject.has("large_avatar")) {
                String value = jsonObject.getString("large_avatar");
                hashMap.put("large_avatar", value);
                Constants.aui.userBigIcon = value;
            }

            if (jsonObject.has("mid_avatar")) {
                String value = jsonObject.getString("mid_avatar");
                hashMap.put("mid_avatar", value);
                Constants.aui.userThumbIcon = value;
            }
            if (jsonObject.has("tiny_avatar")) {
                String value = jsonObject.getString("tiny_avatar");
                hashMap.put("tiny_avatar", value);
                Constants.aui.userIcon = value;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    //登录成功
    @Override
    public void onSuccess(JSONObject jsonObject) {
        // The returned map is discarded, so only the Constants.aui writes last beyond this call.
        parseData(jsonObject);

    }


    //登录失败
    @Override
    public void onFail(int failCode, String strMsg) {

    }

}
