/*
 * Fetches user information for an access token on a background thread and delivers the result to a
 * UserInfoCallback on the main thread. fetchUserInfo stores the callback, posts a form body to the
 * user-info endpoint through HttpConnect, and receives the reply in UserInfoResponseHandler. The
 * handler turns the response code into a result and posts it to mainHandler. Every posted runnable
 * reads the shared callback field only when it runs, so clearCallback stops any delivery that is
 * still pending.
 */
package com.evmerel.account.oauth.userinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.evmerel.account.base.HttpConnect;
import com.evmerel.account.base.HttpResponed;
import com.evmerel.account.oauth.UserInfoCallback;
import com.evmerel.account.oauth.UserInfoResult;
import com.evmerel.account.oauth.constant.Constant;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UserInfoLoader {

    /**
     * The loader keeps a single callback: a second fetch replaces it, and replies to both fetches
     * then go to the newer callback.
     */
    private UserInfoCallback callback;
    /**
     * Bound to the main looper, so results always reach the callback on the UI thread, whatever
     * thread HttpConnect replies on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public UserInfoLoader(Context vthis) {
        this.context = vthis;
    }

    public void clearCallback() {
        callback = null;
    }

    private Context context;

    public void fetchUserInfo(final String client_id, final String access_token,
                              UserInfoCallback cb) {
        callback = cb;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpConnect hc = new HttpConnect(context, null, null);
                HashMap<String, String> bodymap = new HashMap<String, String>();
                try {
                    // If encoding throws, for example on a null token, the entries after it are
                    // missing but the request is still sent.
                    bodymap.put("access_token", URLEncoder.encode(access_token, "utf-8"));
                    bodymap.put("client_id", URLEncoder.encode(client_id, "utf-8"));
                    bodymap.put("verCode", "SysOauthSdk_1.3.20");
                    bodymap.put("verCodeInt", "1320");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, String> headmap = new HashMap<String, String>();
                headmap.put("Content-Type", "application/x-www-form-urlencoded");
                hc.setappendGreneralInfomation(false);
                hc.connect("https://passport.example/oauth/2.0/resourceOfUncheck", null, bodymap, 2, 1, null,
                        new UserInfoResponseHandler());

            }
        }).start();

    }

    public class UserInfoResponseHandler implements HttpResponed {

        @Override
        public void respond(HttpConnect hc, Object caller, int responcode, String content) {

            // Only code 300 carries a body to parse; an exception from setJson is reported through
            // notifyError with its message.
            if (responcode == 300) {
                try {
                    final UserInfoResult result = new UserInfoResult();
                    result.setJson(content);

                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onUseInfoResult(result);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError("unknown error, e:  " + e.getMessage());
                }
            } else if (responcode == 202) {
                // Code 202 becomes STATUS_NET_ERROR; every other code becomes STATUS_OTHER_ERROR
                // with the code in its message.
                notifyNetworkError();
            } else {
                notifyError("unknown error, resoncode " + responcode);

            }
        }

        protected void notifyNetworkError() {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The result is built only after the callback is checked, so a cleared loader
                    // drops the error without allocating it.
                    if (callback != null) {
                        UserInfoResult result = new UserInfoResult();
                        result.setStatusCode(Constant.STATUS.STATUS_NET_ERROR);
                        result.setStatusMsg("Network error");
                        callback.onUseInfoResult(result);
                    }
                }
            });
        }

        protected void notifyError(final String errorMsg) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (callback != null) {
                        UserInfoResult result = new UserInfoResult();
                        result.setStatusCode(Constant.STATUS.STATUS_OTHER_ERROR);
                        result.setStatusMsg(errorMsg);
                        callback.onUseInfoResult(result);
                    }
                }
            });
        }

        public void respond(HttpConnect hc, Object caller, int responcode, Bitmap content) {

        }
    }

}
