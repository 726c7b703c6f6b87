// Stand-in for the Youzan shop SDK (com.youzan.androidsdk): keeps the client id and puts the
// signed-in shop token into the web view's cookies.
package com.youzan.androidsdk;

import android.content.Context;
import android.webkit.CookieManager;

import com.youzan.androidsdk.basic.YouzanBasicSDKAdapter;

public class YouzanSDK {

    private static String sClientId;

    public static void init(Context context, String clientId, YouzanBasicSDKAdapter adapter) {
        sClientId = clientId;
    }

    public static void sync(Context context, YouzanToken token) {
        if (token.getCookieKey() != null) {
            CookieManager.getInstance().setCookie(".youzan.com", token.getCookieKey() + "=" + token.getCookieValue());
        }
    }

    public static void userLogout(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
    }
}
