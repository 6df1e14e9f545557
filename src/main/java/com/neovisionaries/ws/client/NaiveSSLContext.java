/*
 * Builds an SSLContext for the requested protocol with one trust manager, which passes server
 * certificate chains to the platform's default X509 trust manager. That default is looked up again
 * on each getInstance call. Key managers and the random source are passed as null, so the
 * provider's defaults are used.
 */
package com.neovisionaries.ws.client;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * An SSLContext that checks server certificates against the platform trust store, for the IM websocket.
 */
public class NaiveSSLContext {

    public static SSLContext getInstance(String protocol) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance(protocol);
        // The lookup happens before init, so a missing default trust manager makes getInstance
        // fail with KeyManagementException.
        final X509TrustManager defaultTrustManager = defaultTrustManager();
        context.init(null, new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Throws CertificateException for a chain the platform store rejects, which fails
                // the handshake.
                defaultTrustManager.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        return context;
    }

    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyManagementException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // A null KeyStore makes the factory use the system's default trust store.
            factory.init((KeyStore) null);
        } catch (KeyStoreException e) {
            // Wrapped so that callers deal only with the two declared exception types.
            throw new KeyManagementException(e);
        }
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyManagementException("No X509TrustManager available");
    }
}
