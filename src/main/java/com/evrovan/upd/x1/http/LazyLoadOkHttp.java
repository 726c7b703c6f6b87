/*
 * Singleton that makes a fresh OkHttpClient.Builder on each call. The builder gets the
 * ApiServieModule timeouts in seconds, retry on connection failure, and TLS set up from the
 * certificate bundled in assets. It also gets three application interceptors applied in this
 * order: logging (skipped for multipart bodies), host selection and request signing.
 */
package com.evrovan.upd.x1.http;

import android.content.Context;

import com.evrovan.tm.commonlib.log.client.Logu;
import com.evrovan.upd.x1.http.interceptor.HostSelectionInterceptor;
import com.evrovan.upd.x1.http.interceptor.SignInterceptor;
import com.evrovan.upd.x1.http.utils.HttpsUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class LazyLoadOkHttp{

    private static class SingletonHolder{
        private static final LazyLoadOkHttp INSTANCE = new LazyLoadOkHttp();
    }

    public static LazyLoadOkHttp getInstance(){
        return SingletonHolder.INSTANCE;
    }


    public OkHttpClient.Builder getOkHttpBuilder(Context context){
        // If the asset cannot be opened, the list is empty and the error is only logged, so
        // HttpsUtils gets no certificate.
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory(getCertificates(context));
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(ApiServieModule.CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(ApiServieModule.READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(ApiServieModule.WRITE_TIME_OUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
                .hostnameVerifier(new HttpsUtils.MyHostnameVerifier());
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // BASIC logs the request line and the response status line with timing and body size, not
        // headers or bodies.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Added first, so it runs before HostSelectionInterceptor and SignInterceptor and logs the
        // request as it stands before they change it.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                Request request = builder.build();
                // multipart 请求不打印日志
                if (request.body() instanceof MultipartBody) {
                    return chain.proceed(request);
                } else {
                    return logInterceptor.intercept(chain);
                }
            }
        });
        builder.addInterceptor(new HostSelectionInterceptor());
        builder.addInterceptor(SignInterceptor.newInstance());
        return builder;
    }


    /**
     * Returns a fixed-size list holding a new SignInterceptor, separate from the one added to the
     * builder.
     */
    public List getHttpInterceptors() {
        return Arrays.asList(SignInterceptor.newInstance());
    }

    private List<InputStream> getCertificates(Context context) {
        List<InputStream> certificates = new LinkedList<>();

        try {
            // 此处选择你要支持的证书
            certificates.add(context.getAssets().open("ip.cer"));
        } catch (IOException e) {
            Logu.e(e);
        }
        return certificates;
    }




}
