package com.evrovan.upd.x1.http;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * android-async-http的异步客户端
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

    /**
     * 信任给定证书库的https套接字工厂
     */
    public static class MySSLSocketFactory extends com.loopj.android.http.MySSLSocketFactory {
        public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
                KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
        }
    }
}
