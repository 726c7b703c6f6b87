/*
 * Starts a web-page authorization by launching the authorize activity, then relays that activity's
 * loading and result events back to this flow's callback. setResponseType lets the base class
 * record the type first, signals loading, and then packs the built auth URL, the redirect URI and
 * the cookie setting into an intent. The intent also carries a parcelable wrapper around a
 * ResponseCallback stub. The stub holds this flow and forwards each event to whatever callback the
 * flow holds when the event arrives, so clearCallback silences any later events.
 */
package com.evmerel.account.oauth;

import android.content.Intent;

import com.evmerel.account.aidl.WebviewOauthResponse;
import com.evmerel.account.oauth.activity.AuthorizeActivity;
import com.vivo.utils.VLog;

public class WebOauthFlow extends BaseOauth {

    private VivoOauthResponse webviewCallback;

    public WebOauthFlow(Oauth.OauthConfig config) {
        super(config);

    }

    @Override
    public void setResponseType(String responseType) {
        super.setResponseType(responseType);

        if (callback != null) {
            callback.onStartLoading();
        }

        // The page opens only while the weak activity reference is still alive; otherwise loading
        // has been signalled but no activity starts.
        if (activityRef != null && activityRef.get() != null) {
            Intent intent = new Intent(activityRef.get(), AuthorizeActivity.class);
            // With SINGLE_TOP, an authorize activity already on top gets onNewIntent instead of a
            // new instance, and that method only logs, so the new extras are not used.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // pass parameter, build uri
            intent.putExtra("url", buildAuthUrl(config));
            intent.putExtra("redirect_uri", config.mRedirectUrl);
            intent.putExtra("auth_from", 2);
            intent.putExtra("keepcookie", config.mKeepCookies);
            // pass a callback to auth activity, to do some callback works
            webviewCallback = new VivoOauthResponse(new ResponseCallback(this));
            intent.putExtra("webview_oauth_callback", webviewCallback);
            activityRef.get().startActivity(intent);
        }
    }

    /*
     * Relays the auth activity's callbacks to this flow's callback.
     */
    static class ResponseCallback extends WebviewOauthResponse.Stub {

        /**
         * The activity calls this stub through the wrapper; each method checks both this reference
         * and its callback, so events that arrive after clearCallback are logged and dropped.
         */
        private WebOauthFlow mRenference;
        private String logTag = "WebviewOauth";

        ResponseCallback(WebOauthFlow renference) {
            mRenference = renference;
        }

        @Override
        public void onStartLoading() {
            VLog.i(logTag, "---onstartLoading");
            VLog.i(logTag, "mRenference  is null = " + (mRenference == null));
            if (mRenference != null && mRenference.callback != null) {
                VLog.d(logTag, "onStartLoading");
                mRenference.callback.onStartLoading();
            }
        }

        @Override
        public void onResult(OauthResult result) {
            VLog.i(logTag, "---onResult");
            VLog.i(logTag, "mRenference  is null = " + (mRenference == null));
            if (mRenference != null && mRenference.callback != null) {
                VLog.d(logTag, "onResult");
                mRenference.callback.onResult(result);
            }
        }

        @Override
        public void onEndLoading() {
            VLog.i(logTag, "---onEndLoading");
            VLog.i(logTag, "mRenference  is null = " + (mRenference == null));
            if (mRenference != null && mRenference.callback != null) {
                VLog.d(logTag, "onEndLoading");
                mRenference.callback.onEndLoading();
            }
        }

    }

    @Override
    public void clearCallback() {
        super.clearCallback();

        callback = null;
        webviewCallback = null;
    }

}
