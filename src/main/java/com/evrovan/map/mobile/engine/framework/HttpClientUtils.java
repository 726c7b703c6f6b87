package com.evrovan.map.mobile.engine.framework;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientUtils {

    /**
     * 每个HttpClient各用一个，超时等参数写在它自己的params里
     */
    public static DefaultHttpClient getHttpClient() {
        return new DefaultHttpClient();
    }
}
