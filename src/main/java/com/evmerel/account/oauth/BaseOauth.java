/*
 * Holds the shared state of one authorization flow: the config, the response type, a weak
 * reference to the starting activity, that activity's application context, a main-thread handler
 * and the caller's callback. It offers two helpers to subclasses. sendError delivers a failure
 * result on the main thread. buildAuthUrl turns the config into an authorize URL with URL-encoded
 * query pairs and a trailing s parameter. setResponseType and setCallback only store values here,
 * but ServiceOauth overrides setResponseType to start its flow, so the callback has to be set
 * first.
 */
package com.evmerel.account.oauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.md5.Wave;
import com.vivo.utils.ImeiUtis;
import com.vivo.utils.SystemUtils;
import com.vivo.utils.VLog;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 认证基类
 */
public abstract class BaseOauth {
    protected Oauth.OauthConfig config;
    protected String responseType;
    /**
     * Weak so that this object does not keep the activity alive; every use checks get() for null.
     */
    protected WeakReference<Activity> activityRef;
    protected OauthCallback callback;
    protected Handler handler;
    /**
     * Stays null if the activity was already gone when the constructor ran.
     */
    protected Context context;

    public BaseOauth(Oauth.OauthConfig config) {
        this.config = config;
        activityRef = config.mActivity;
        if (activityRef != null && activityRef.get() != null) {
            context = activityRef.get().getApplicationContext();
        }

        // Bound to the main looper, so anything posted through it runs on the UI thread whichever
        // thread posted it, such as a binder thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public void setCallback(OauthCallback callback) {
        this.callback = callback;
    }

    public void clearCallback() {
        callback = null;
    }

    protected void sendError(final String msg, final int statusCode) {
        // The callback is read when the runnable runs, not when it is posted, so a clearCallback
        // in between drops the error.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onEndLoading();
                    OauthResult result = new OauthResult();
                    result.setStatusCode(statusCode);
                    result.setStatusMsg(msg);
                    callback.onResult(result);
                    VLog.i("AbsOauth", "onCallback---other error, code: \t " + statusCode + " msg: " + msg);
                }
            }
        });
    }

    protected String buildAuthUrl(Oauth.OauthConfig config) {
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id",config.mAppID);
        params.put("redirect_uri",config.mRedirectUrl);
        // String concatenation turns a null responseType into the text "null", which is not empty
        // and so is still sent.
        params.put("response_type",responseType + "");
        params.put("scope",config.mScope);
        params.put("oauth_page_type", String.valueOf(config.mOauthPageType));
        params.put("slient_authorized",config.mSilentAuth ? "1" : "0");
        params.put("locale", context.getResources().getConfiguration().locale.toString());
        params.put("platform", "android");
        params.put("model", SystemUtils.getProductName());
        params.put("imei", ImeiUtis.getImei(context));

        String url = "https://passport.account.example/oauth/2.0/authorize";
        String args = "";
        try {
            // HashMap iteration order is unspecified, so the order of pairs in the query is not
            // fixed.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String encodedKey = URLEncoder.encode(key, "UTF-8");

                String value = entry.getValue();

                // Null or empty values are left out, so an unset scope produces no scope key at
                // all.
                if (!TextUtils.isEmpty(value)) {
                    String encodedValue = URLEncoder.encode(value, "UTF-8");
                    args = args + "&" + encodedKey + "=" + encodedValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!args.equals("")) {
            // Every pair was prefixed with "&", so the first is swapped for "?"; for example
            // "&a=1&b=2" becomes "?a=1&b=2". With no pairs, the base URL stays bare.
            url = url + args.replaceFirst("&", "?");
        }

        // Computed over the complete URL including its query and then appended last, so s is not
        // part of its own input.
        args = "&s=" + Wave.getM2(context, url);

        url = url + args;

        return url;

    }
}
