/*
 * Builds TLS socket settings for HTTP clients. getSslSocketFactory turns a list of certificate
 * streams into a TLS SSLContext backed by the MyX509TrustManager from the com.evrovan.upd.x1.http
 * package. It returns the resulting socket factory and trust manager together in an SSLParams
 * holder. MyHostnameVerifier hands hostname checks to the platform default verifier.
 * prepareTrustManager builds trust managers from a key store that holds only the given
 * certificates.
 */
package com.evrovan.upd.x1.http.utils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

    /**
     * With a null or empty list no trust manager is made, and the SSLParams comes back with both
     * fields null, so callers must check before use. Algorithm and key-management errors are
     * rethrown as AssertionError rather than returned.
     */
    public static SSLParams getSslSocketFactory(List<InputStream> certificates) {
        SSLParams sslParams = new SSLParams();
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            //信任管理器
            com.evrovan.upd.x1.http.MyX509TrustManager trustManager = null;
            if (certificates != null && !certificates.isEmpty()) {
                trustManager = com.evrovan.upd.x1.http.MyX509TrustManager.newInstance(certificates);
            }

            // The context is initialised only when a trust manager exists. Null key managers mean
            // no client certificate is presented, and a null SecureRandom lets the provider choose
            // its default source.
            if (sslContext != null && trustManager != null) {
                sslContext.init(null, new TrustManager[]{trustManager}, null);
                sslParams.sSLSocketFactory = sslContext.getSocketFactory();
                sslParams.trustManager = trustManager;
            }

        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        }
        return sslParams;
    }

    /**
     * Holder that pairs the socket factory with the trust manager backing it. Both fields are null
     * when no certificates were given.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }


    /**
     * 为了解决客户端不信任服务器数字证书的问题，网络上大部分的解决方案都是让客户端不对证书做任何检查，
     * 这是一种有很大安全漏洞的办法
     */
    private static class UnSafeTrustManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Each stream gets its position as alias ("0", "1", and so on) and is closed after it is read.
     * Any failure is printed and yields null, as does a null or empty argument.
     */
    private static TrustManager[] prepareTrustManager(InputStream... certificates) {
        if (certificates == null || certificates.length <= 0) return null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // 创建一个默认类型的KeyStore，存储我们信任的证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty store; setCertificateEntry throws on a store that
            // was never loaded.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }

            //创建一个TrustManager仅把KeyStore中的证书做为信任的证书
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
                    .getDefaultAlgorithm());
            // The factory trusts exactly the entries of this store, which hold only the supplied
            // certificates.
            trustManagerFactory.init(keyStore);
            return trustManagerFactory.getTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 该类的主要作用是在与主机名匹配失败时决定是否允许通信继续进行
     */
    public static class MyHostnameVerifier implements HostnameVerifier {
        /**
         * Returns whatever the platform default HostnameVerifier decides for this host and
         * session.
         */
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            //交由系统默认的主机名校验决定
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
        }
    }

    public static final boolean verify = true;//证书校验
}
