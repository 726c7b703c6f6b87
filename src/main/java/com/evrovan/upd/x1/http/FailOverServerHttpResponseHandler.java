/*
 * Reads responses as UTF-8 text and, unless Constants.HttpVersion is 1, unwraps an encrypted
 * payload from the "r" field before dispatch. Codes of 300 and above go to sendFailureMessage with
 * the possibly decrypted body, and lower codes go to the inherited sendSuccessMessage. The success
 * and failure callbacks here only write to the log, and every failure variant is funnelled into
 * onFailure(Throwable). parseFailOverServerData is a separate helper that turns a code-200 reply
 * into a ConfigInfoBean of TCP, HTTP and HTTPS addresses.
 */
package com.evrovan.upd.x1.http;

import com.google.gson.JsonSyntaxException;
import com.evrovan.upd.x1.Constant.Constants;
import com.evrovan.upd.x1.bean.ConfigInfoBean;
import com.evrovan.upd.x1.utils.LogUtil;
import com.evrovan.upd.x1.utils.Utils;
import com.evrovan.upd.x1.utils.VerifyUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求回调：json解析公共类
 */
public class FailOverServerHttpResponseHandler extends JsonHttpResponseHandler {


    void sendResponseMessage(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        String responseBody = null;
        try {
            HttpEntity entity = null;
            HttpEntity temp = response.getEntity();
            if (temp != null) {
                entity = new BufferedHttpEntity(temp);
                responseBody = EntityUtils.toString(entity, "UTF-8");
                JSONObject obj = null;
                // Encrypted responses carry the payload in the "r" field
                if (Constants.HttpVersion != 1 && !Utils.isEmpty(responseBody)) {
                    // A body that is not a JSON object throws JSONException here, which is
                    // printed, and the body goes on unchanged as plain text. A JSON object without
                    // "r" also passes through unchanged.
                    try {
                        obj = new JSONObject(responseBody);
                        if (obj.has("r")) {
                            responseBody = VerifyUtil.decryptHttp(obj.getString("r"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }

            }
        }
        catch (IOException e) {
            // A read error reports failure with a null body and returns, so no status-based
            // message is sent as well.
            sendFailureMessage(e, (String)null);
            return;
        }

        if (status.getStatusCode() >= 300) {
            LogUtil.e("TAG", "" + status.getStatusCode());
            sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
        }
        else {
            sendSuccessMessage(status.getStatusCode(), responseBody);
        }
    }


    @Override
    public void onSuccess(JSONObject object) {
        Utils.setLog("http onSuccess:\t" + object.toString());
    }

    /**
     * Both typed failure callbacks drop the parsed body and reach the single logging
     * onFailure(Throwable).
     */
    @Override
    public void onFailure(Throwable throwable, JSONObject object) {
        onFailure(throwable);
    }

    @Override
    public void onFailure(Throwable throwable, JSONArray array) {
        onFailure(throwable);
    }

    @Override
    public void onFailure(Throwable throwable) {
        Utils.setLog("http onFailure:\t" + throwable.getMessage());
    }

    public ConfigInfoBean parseFailOverServerData(JSONObject object) throws JSONException {
        ConfigInfoBean configInfo = new ConfigInfoBean();
        // getInt sits outside the try, so a missing or non-integer code throws JSONException to
        // the caller. A code other than 200 returns null.
        int code = object.getInt("code");
        if (code == 200) {//其他错误代码暂不处理
            try {
                if (object.has("data")) {
                    JSONObject data = object.getJSONObject("data");
                    // Each of tcps, http and https, and each ip and port inside them, is optional,
                    // and a missing one leaves its bean field unset. For example, a server holding
                    // only http with ip and port "8080" fills just the HTTP fields. A
                    // JSONException part way, such as server not being an object, is printed and
                    // the partly filled bean is still returned.
                    if (data.has("server")) {
                        JSONObject server = data.getJSONObject("server");
                        if (server.has("tcps")) {
                            JSONObject tcps = server.getJSONObject("tcps");
                            if (tcps.has("ip")) {
                                configInfo.setTcp_ip(tcps.getString("ip"));
                            }
                            if (tcps.has("port")) {
                                configInfo.setTcp_port(tcps.getString("port"));
                            }
                        }
                        if (server.has("http")) {
                            JSONObject http = server.getJSONObject("http");
                            if (http.has("ip")) {
                                configInfo.setHttp_ip(http.getString("ip"));
                            }
                            if (http.has("port")) {
                                configInfo.setHttp_port(http.getString("port"));
                            }
                        }
                        if (server.has("https")) {
                            JSONObject https = server.getJSONObject("https");
                            if (https.has("ip")) {
                                configInfo.setHttps_ip(https.getString("ip"));
                            }
                            if (https.has("port")) {
                                configInfo.setHttps_port(https.getString("port"));
                            }
                        }
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            return null;
        }
        return configInfo;
    }


}
