/*
 * An X509TrustManager that first asks a platform trust manager about a server chain. If that
 * rejects the chain, this class accepts it when the chain links issuer to subject, every
 * certificate is currently valid, and some certificate in the chain verifies against a public key
 * from the caller-supplied certificates. The constructor chooses the delegate trust manager, then
 * loads the supplied streams into an in-memory key store through createKeyStore and copies each
 * entry into x509caList. newInstance keeps one instance, so the certificates passed on the first
 * call are the only ones ever loaded.
 */
package com.evrovan.upd.x1.http.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class MyX509TrustManager implements X509TrustManager {
    private static final String TAG = "MyX509TrustManager";
    /**
     * Delegate consulted first in checkServerTrusted. It stays null if both attempts to build it
     * fail, and checkServerTrusted then relies only on x509caList.
     */
    private X509TrustManager sunJSSEX509TrustManager;
    /**
     * createKeyStore consumes and closes these streams, so the list cannot be read again
     * afterwards.
     */
    private List<InputStream> certificates;//服务器公匙
    /**
     * Parsed copies of the supplied certificates. checkServerTrusted tests chain signatures
     * against their public keys.
     */
    private List<X509Certificate> x509caList = new ArrayList<X509Certificate>(1);
    private KeyStore truststore;
    private static MyX509TrustManager instance;


    private MyX509TrustManager(List<InputStream> certificates) {
        this.certificates = certificates;
        //Sun认证
        try {
            // The first attempt loads a JKS store from a file resolved against the working
            // directory and builds a SunX509 factory from the SunJSSE provider. If any step
            // throws, the catch below falls back to the platform default trust managers,
            // initialised with the system store.
            KeyStore keyStore = KeyStore.getInstance("JKS");
            TrustManager[] tm;
            if (keyStore != null) {
                FileInputStream trustSourceFile = null;
                try {
                    trustSourceFile = new FileInputStream("trustedCerts");
                    keyStore.load(trustSourceFile, "passphrase".toCharArray());
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
                    tmf.init(keyStore);
                    tm = tmf.getTrustManagers();
                } finally {
                    if (trustSourceFile != null) {
                        try {
                            trustSourceFile.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            } else {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                tm = tmf.getTrustManagers();
            }
            // Takes the first X509TrustManager among those returned; if there is none, the
            // delegate stays null.
            for (int l = 0; l < tm.length; l++) {
                if (tm[l] instanceof X509TrustManager) {
                    sunJSSEX509TrustManager = (X509TrustManager) tm[l];
                    break;
                }
            }
        } catch (Exception e) {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                TrustManager[] tm = tmf.getTrustManagers();
                for (int i = 0; i < tm.length; i++) {
                    if (tm[i] instanceof X509TrustManager) {
                        sunJSSEX509TrustManager = (X509TrustManager) tm[i];
                        break;
                    }
                }
            } catch (Exception e2) {
                Log.e(TAG, "@@@Couldn't initialize https ca JSSE|" + e.getMessage(), e);
            }
        }
        // createKeyStore returns null on failure. truststore.aliases() then throws inside this
        // try, which is caught and logged, and x509caList stays empty.
        truststore = createKeyStore();
        try {
            for (Enumeration<String> aliases = truststore.aliases(); aliases != null && aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                Certificate certificate = truststore.getCertificate(alias);
                // Each stored certificate is re-encoded and parsed as X.509, so the list holds
                // X509Certificate instances.
                ByteArrayInputStream bis = new ByteArrayInputStream(certificate.getEncoded());
                CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
                X509Certificate x509Certificate = (X509Certificate) certificatefactory.generateCertificate(bis);
                x509caList.add(x509Certificate);
                closeIS(bis);
            }
        } catch (Exception e) {
            Log.e("MyX509TrustManager", "@@@Couldn't initialize https ca custom|" + e.getMessage(), e);
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single instance. Later calls ignore
     * their argument and return the existing instance.
     */
    synchronized public static MyX509TrustManager newInstance(List<InputStream> certificates) {
        if (instance == null) {
            instance = new MyX509TrustManager(certificates);
        }
        return instance;
    }

    // X509TrustManager接口，该对象负责决定是否信任对方证书
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    /**
     * 检查服务器端是否信任
     *
     * @param chain    服务器端的认证
     * @param authType 协商秘钥机制
     * @throws CertificateException
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {

        // A CertificateException from the delegate is swallowed so the custom path below gets its
        // turn. Any other exception from the delegate propagates to the caller.
        if (sunJSSEX509TrustManager != null) {
            try {
                sunJSSEX509TrustManager.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
            }
        }
        try {
            // Example: the chain [leaf, intermediate] passes isChainLinked when the leaf's issuer
            // equals the intermediate's subject and the leaf's signature verifies with the
            // intermediate's key. Both certificates must then be within their validity dates. The
            // method returns as soon as any one chain certificate verifies with any one supplied
            // CA key.
            if (chain != null && chain.length > 0 && isChainLinked(chain)) {
                for (X509Certificate cert : chain) {
                    // checkValidity throws on an expired or not-yet-valid certificate, and the
                    // outer catch turns that into the final CertificateException.
                    cert.checkValidity();
                }
                //遍历双方共同信任的证书
                for (X509Certificate serverCert : chain) {
                    for (X509Certificate caCert : x509caList) {
                        try {
                            //验证服务器公匙与信任的公匙
                            serverCert.verify(caCert.getPublicKey());
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        Log.i(TAG, "@@@@@@@@@@@@@@@@@ checkServerTrusted fails");
        // Reached when the delegate rejected the chain or was absent and no chain certificate
        // verified against x509caList. This includes null and empty chains.
        throw new CertificateException("https cert verify fails");
    }


    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports the delegate's accepted issuers, not the certificates in x509caList.
        return this.sunJSSEX509TrustManager.getAcceptedIssuers();
    }

    /**
     * A one-certificate chain has no pairs and counts as linked. Any name mismatch or verification
     * error returns false rather than throwing.
     */
    private static boolean isChainLinked(X509Certificate[] chain) {
        for (int i = 0; i < chain.length - 1; i++) {
            try {
                if (!chain[i].getIssuerX500Principal().equals(chain[i + 1].getSubjectX500Principal())) {
                    return false;
                }
                chain[i].verify(chain[i + 1].getPublicKey());
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    private static void closeIS(InputStream is) {
        try {
            if (is != null) {
                is.close();
            }
        } catch (IOException e) {
            Log.e("MyX509TrustManager", e.getMessage(), e);
        }
    }

    /**
     * Builds an empty key store of the default type and adds each stream under its position as
     * alias. An unreadable stream is logged and skipped without using up an alias, so the aliases
     * stay consecutive. Every stream is closed whether or not parsing worked. Returns null only if
     * the store itself cannot be created or loaded.
     */
    private KeyStore createKeyStore() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            if (certificates != null && !certificates.isEmpty()) {
                int index = 0;
                for (InputStream certificate : certificates) {
                    try {
                        Certificate ca;
                        CertificateFactory cf = CertificateFactory.getInstance("X509");
                        ca = cf.generateCertificate(certificate);
                        keyStore.setCertificateEntry(Integer.toString(index++), ca);
                    } catch (Exception e) {
                        Log.e("MyX509TrustManager", e.getMessage(), e);
                    } finally {
                        if (certificate != null) {
                            try {
                                certificate.close();
                            } catch (IOException e) {
                                Log.e("MyX509TrustManager", e.getMessage(), e);
                            }
                        }
                    }
                }
            }
            return keyStore;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
