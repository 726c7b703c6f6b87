/*
 * Checks TLS server certificates against two trust managers: a system one and a custom one built
 * from certificate streams given to the single shared instance. The constructor first tries a JKS
 * store loaded from a file named trustedCerts. On any failure it falls back to the platform
 * default trust store. It then parses the supplied streams into an in-memory key store and derives
 * the custom manager from it. A server chain goes to the custom manager only when the system
 * manager is missing or rejects it.
 */
package com.evrovan.upd.x1.http;

import com.evrovan.tm.commonlib.log.client.Logu;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PublicKey;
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

    private static final String TAG = MyX509TrustManager.class.getSimpleName();

    private static MyX509TrustManager instance;

    /**
     * Manager over the file-based or platform trust store, consulted first in checkServerTrusted;
     * null if both setups in the constructor failed.
     */
    private X509TrustManager sunJSSEX509TrustManager;

    /**
     * Manager over the certificates passed at construction; null when the key store or its factory
     * could not be built.
     */
    private X509TrustManager customX509TrustManager;

    private List<X509Certificate> x509caList = new ArrayList<>(1);

    private KeyStore truststore;

    private List<InputStream> certificates;

    private MyX509TrustManager(List<InputStream> certificates) {
        // Must be set before createKeyStore runs below, since that method reads this field instead
        // of taking a parameter.
        this.certificates = certificates;
        // create a "default" JSSE X509TrustManager.
        KeyStore ks = null;
        try {
            // Any exception in this block, such as a missing trustedCerts file or a missing
            // SunJSSE provider, lands in the catch, which retries with the platform default store.
            ks = KeyStore.getInstance("JKS");
            TrustManager[] tms;
            if (ks != null) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream("trustedCerts");
                    ks.load(fis, "passphrase".toCharArray());
                    TrustManagerFactory tmf =
                            TrustManagerFactory.getInstance("SunX509", "SunJSSE");
                    tmf.init(ks);
                    tms = tmf.getTrustManagers();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            Logu.e(TAG, e.getMessage(), e);
                        }
                    }
                }
            } else {
                TrustManagerFactory tmf
                        = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                tms = tmf.getTrustManagers();
            }

            // Keeps the first X509 manager the factory returns; if there is none, the field stays
            // null and checkServerTrusted goes straight to the custom manager.
            for (int i = 0; i < tms.length; i++) {
                if (tms[i] instanceof X509TrustManager) {
                    sunJSSEX509TrustManager = (X509TrustManager) tms[i];
                    break;
                }
            }
        } catch (Exception e) {
            try {
                TrustManagerFactory tmf
                        = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init((KeyStore) null);
                TrustManager tms[] = tmf.getTrustManagers();

                for (int i = 0; i < tms.length; i++) {
                    if (tms[i] instanceof X509TrustManager) {
                        sunJSSEX509TrustManager = (X509TrustManager) tms[i];
                        break;
                    }
                }
            } catch (Exception e1) {
                Logu.e(TAG, "@@@Couldn't initialize https ca JSSE|" + e1.getMessage(), e1);
            }
        }

        truststore = createKeyStore();
        customX509TrustManager = createTrustManager(truststore);

        // Copies each stored certificate by re-encoding and re-parsing it as X.509. A null store
        // from createKeyStore throws here and is only logged, leaving x509caList empty.
        try {
            // get the alias names
            Enumeration<String> en = truststore.aliases();
            if (en != null) {
                while (en.hasMoreElements()) {
                    Certificate cert = truststore.getCertificate(en.nextElement());
                    InputStream bais = new ByteArrayInputStream(cert.getEncoded());
                    // add certificate to the custom ca list
                    x509caList.add(
                            (X509Certificate) CertificateFactory.getInstance("X.509")
                                    .generateCertificate(bais));
                    closeIS(bais);
                }
            }
        } catch (Exception e) {
            Logu.e(TAG, "@@@Couldn't initialize https ca custom|" + e.getMessage(), e);
        }
    }

    /**
     * Lazy synchronized singleton: only the first call's certificates are used, and on later calls
     * the argument is ignored and its streams are left unread.
     */
    public static synchronized MyX509TrustManager newInstance(List<InputStream> certificates) {
        if (instance == null) {
            instance = new MyX509TrustManager(certificates);
        }

        return instance;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
    }

    /**
     * If the system manager accepts the chain, return. If it throws CertificateException, or if it
     * is null, fall through to the custom manager. A null custom manager, or any exception from
     * it, ends in the CertificateException at the bottom.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws
            CertificateException {
        // try with sun jsse first
        try {
            if (sunJSSEX509TrustManager != null) {
                sunJSSEX509TrustManager.checkServerTrusted(chain, authType);
                return;
            }
        } catch (CertificateException ce) {
            // pass down to our custom impl on exception now
        }


        // check if certificate chain can be verified against the custom ca list.
        try {
            if (customX509TrustManager != null) {
                customX509TrustManager.checkServerTrusted(chain, authType);
                return;
            }
        } catch (Exception e) {
            Logu.e(e.getMessage());
        }

        Logu.i(TAG, "@@@@@@@@@@@@@@@@@ checkServerTrusted fails");
        throw new CertificateException("https cert verify fails");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports only the system manager's issuers; certificates from the custom store are not
        // included.
        return this.sunJSSEX509TrustManager.getAcceptedIssuers();
    }

    /**
     * Returns the first X509 manager made for the given store, or null when the store is null, the
     * factory fails, or no X509 manager is produced.
     */
    private static X509TrustManager createTrustManager(KeyStore ks) {
        if (ks == null) {
            return null;
        }
        try {
            TrustManagerFactory tmf
                    = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (Exception e) {
            Logu.e(TAG, "@@@Couldn't initialize https ca custom|" + e.getMessage(), e);
        }
        return null;
    }

    private static void closeIS(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                Logu.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Adds each parsable stream as a trusted certificate under aliases 0, 1, 2 and so on. The
     * index advances only after a successful parse, so three streams with a malformed second one
     * give aliases 0 and 1. Every stream is closed whether or not it parsed. A null or empty list
     * gives an empty store; a failure creating or loading the store gives null.
     */
    private KeyStore createKeyStore() {
        try {
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null, null);
            int index = 0;
            if (certificates != null && !certificates.isEmpty()) {
                for (InputStream certificate : certificates) {
                    try {
                        Certificate cert = CertificateFactory.getInstance("X509").generateCertificate(certificate);
                        ks.setCertificateEntry(Integer.toString(index++), cert);
                    } catch (Exception e) {
                        Logu.e(TAG, e.getMessage(), e);
                    } finally {
                        closeIS(certificate);
                    }
                }
            }

            return ks;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
