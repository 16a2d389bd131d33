/*
 * Accepts a TLS hostname only if the platform default verifier accepts it and, once SdkState.cache
 * is set, the host is also a key of that table; with no table, only the platform check applies.
 */
package com.caldefen.android;

import java.util.Hashtable;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PinnedHostnameVerifier implements HostnameVerifier {
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        // Reading the field once means the null check and the lookup use the same table.
        Hashtable cache = SdkState.cache;
        return cache != null ? cache.containsKey(hostname) && PLATFORM_VERIFIER.verify(hostname, session) : PLATFORM_VERIFIER.verify(hostname, session);
    }
}
