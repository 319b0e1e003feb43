/*
 * Singleton X509TrustManager that passes every check to the platform's default trust manager,
 * built from the system key store on first use. getInstance creates it lazily under a lock. Any
 * failure to build it surfaces as an unchecked IllegalStateException.
 */
package com.belvelia.thirdparties.wingitlib.network.security;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Checks the WINGiT server certificates against the system trust store.
 */
public class WINGiTTrustManager implements X509TrustManager {

    /**
     * Stays null until the first getInstance call succeeds.
     */
    private static WINGiTTrustManager instance = null;

    private final X509TrustManager defaultTrustManager;

    private WINGiTTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            factory.init((KeyStore) null);
            X509TrustManager found = null;
            // The factory may return several managers; the first X509 one is kept.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    found = (X509TrustManager) trustManager;
                    break;
                }
            }
            if (found == null) {
                throw new IllegalStateException("No X509TrustManager in the system trust store");
            }
            defaultTrustManager = found;
        } catch (java.security.GeneralSecurityException e) {
            // Checked security exceptions are wrapped, so the constructor and getInstance throw
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * synchronized stops two threads from each building an instance. A failed build leaves
     * instance null, so the next call tries again.
     */
    public static synchronized WINGiTTrustManager getInstance() {
        if (instance == null) {
            instance = new WINGiTTrustManager();
        }
        return instance;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        defaultTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // This throws CertificateException when the chain does not lead to a root the system
        // trusts.
        defaultTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return defaultTrustManager.getAcceptedIssuers();
    }
}
