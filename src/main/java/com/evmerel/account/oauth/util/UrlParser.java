package com.evmerel.account.oauth.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.URLDecoder;

public class UrlParser {

    /**
     * The parameters of the redirect url, from its query and its fragment (code, access_token,
     * expires_in, scope, error…), or null when it carries none.
     */
    public static Bundle parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        Bundle bundle = new Bundle();
        put(bundle, uri.getEncodedQuery());
        put(bundle, uri.getEncodedFragment());
        return bundle.isEmpty() ? null : bundle;
    }

    private static void put(Bundle bundle, String params) {
        if (TextUtils.isEmpty(params)) {
            return;
        }
        for (String pair : params.split("&")) {
            int index = pair.indexOf('=');
            if (index <= 0) {
                continue;
            }
            try {
                bundle.putString(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
                        URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
