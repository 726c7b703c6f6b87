/*
 * OkHttp interceptor that redirects any request whose path contains /failover/server.do to the
 * configured fail-over host and port. The scheme, path and query are kept. Every other request
 * passes through untouched.
 */
package com.evrovan.upd.x1.http.interceptor;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.Constant.URLs;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class FailOverInterceptor implements Interceptor{

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String path = request.url().url().getPath();

        if(path.contains("/failover/server.do")){
            Request.Builder builder = request.newBuilder();

            HttpUrl httpUrl = request.url();
            // Only host and port change; the port constant is parsed on every matching request, so
            // a non-numeric value throws NumberFormatException here.
            httpUrl = httpUrl.newBuilder()
                    .scheme(httpUrl.scheme())
                    .host(URLs.FAIL_OVER_IP)
                    .port(Integer.parseInt(URLs.FAIL_OVER_PORT))
                    .build();
            Logu.e("failOver url:" + httpUrl.toString());

            return chain.proceed(builder.url(httpUrl).build());
        }else{
            return chain.proceed(request);
        }
    }

    public static FailOverInterceptor newInstance(){
        return new FailOverInterceptor();
    }
}
