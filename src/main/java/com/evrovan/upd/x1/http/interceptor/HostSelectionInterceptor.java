package com.evrovan.upd.x1.http.interceptor;

import android.net.Uri;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.TeemoServerType;
import com.evrovan.upd.x1.Constant.URLs;
import com.evrovan.upd.x1.utils.URLSP;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostSelectionInterceptor implements Interceptor {
    /**
     * Substrings that exempt a request from rewriting; matching uses contains.
     */
    static final String[] sSkipUrl = {"open.youzan.com", "/failover/server.do", "feed.shida.evrovan.com"};

    private boolean isKipUrl(String url) {
        for (String skipUrl : sSkipUrl) {
            if (url.contains(skipUrl)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String new_host = null;
        Request request_original = chain.request();

        boolean isHttps = request_original.url().isHttps();
        StringBuilder oldScheme = new StringBuilder();
        oldScheme.append(request_original.url().scheme());
        // HttpUrl.port() gives the effective port, so a default port is written out too (an HTTPS
        // request becomes scheme, host and :443). The domain constants must equal this exact text
        // to avoid a rewrite.
        oldScheme.append("://").append(request_original.url().host()).append(":").append(request_original.url().port());

        List<String> paths = request_original.url().pathSegments();
        // In test mode the leading test_env_01 segment joins the compared origin, so it must also
        // appear in the constant for the strings to be equal.
        if (URLSP.getInstance().getServerType() == TeemoServerType.TEST && !paths.isEmpty() && paths.get(0).equals("test_env_01")) {
            oldScheme.append("/test_env_01");
        }
        oldScheme.append("/");
        String old_host = oldScheme.toString();

        if (!isKipUrl(old_host)) {
            if (isHttps) {
                if (!old_host.equals(URLs.DOMAINS_NAME)) {
                    new_host = URLs.DOMAINS_NAME;
                }
            } else {
                if (!old_host.equals(URLs.DOMAIN_NAME)) {
                    new_host = URLs.DOMAIN_NAME;
                }
            }
        }


        Request newRequest;
        if (new_host != null) {
            Logu.e("old:" + old_host + ", new:" + new_host);
            // The constant is parsed only for scheme, host and port; its path is not applied, and
            // the request keeps its original path segments.
            Uri uri = Uri.parse(new_host);
            HttpUrl httpUrl = request_original.url();
            httpUrl = httpUrl.newBuilder()
                    .scheme(uri.getScheme())
                    .host(uri.getHost())
                    .port(uri.getPort())
                    .build();
            newRequest = request_original.newBuilder()
                    .url(httpUrl)
                    .build();
        } else {
            newRequest = request_original;
        }

        return chain.proceed(newRequest);
    }
}
