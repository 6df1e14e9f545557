package com.lorletor.doctor.synergy.glide;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Protocol;

import java.security.KeyManagementException;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Instantiates a custom OkHttpClient instance that uses HTTP/1.1 with the platform's default SSL validation.
 */
public class UnsafeOkHttpClient {
    /**
     * Builds a new client on every call. Any failure during setup reaches the caller as an
     * unchecked RuntimeException.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Create an SSLContext that uses the default TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            init(sslContext);
            // Create an ssl socket factory with the default trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient okHttpClient = new OkHttpClient();
            okHttpClient.setSslSocketFactory(sslSocketFactory);
            // Limiting the list to HTTP/1.1 stops the client from negotiating HTTP/2 or SPDY.
            okHttpClient.setProtocols(Arrays.asList(Protocol.HTTP_1_1));

            return okHttpClient;
        } catch (Exception e) {
            // A failure inside init arrives here already wrapped in a RuntimeException, so it ends
            // up wrapped twice.
            throw new RuntimeException(e);
        }
    }

    private static SSLContext init(SSLContext context) {
        try {
            // Null key managers, trust managers and random source make the context use the
            // platform defaults for each.
            context.init(null , null,
                    null);
        } catch(KeyManagementException e){
            throw new RuntimeException("Failed to initialize an SSLContext.", e);
        }
        return context;
    }
}
