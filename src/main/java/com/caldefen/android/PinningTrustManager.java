/*
 * An X509TrustManager that wraps the platform's default trust manager and adds per-host pinning.
 * checkServerTrusted rejects a null or empty chain and throws while SdkState.networkAvailable is
 * true. Otherwise it runs the default check and then, unless reportOnly is set, verifyPins.
 * verifyPins hashes each certificate and looks the hash up in a host-to-pins table taken from
 * SdkState.cache. A mismatch goes to TrustManagers.reportCertificateFailure, and verifyPins
 * returns without throwing. reportOnly is one static switch for all instances, set by
 * setSkipCustomCheck. Log and exception texts are decoded from encodedStrings.
 */
package com.caldefen.android;

import android.content.Context;
import android.util.Log;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGuardFactory;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import vkey.android.vos.VosWrapper;

public final class PinningTrustManager implements X509TrustManager {
    public static final byte[] encodedStrings = {};
    public static int seed = 51;
    /**
     * Maps a host name to its list of pin hashes. verifyPins looks hosts up in lower case, so keys
     * need to be stored in lower case to match. When null, no pin check runs.
     */
    public Hashtable remote_cache;
    /**
     * Static, so one setSkipCustomCheck call changes every instance. While true, a default-check
     * failure is not reported and pinning is skipped.
     */
    public static boolean reportOnly = false;
    /**
     * Set only by the one-argument constructor. verifyPins lower-cases it in place, so it must be
     * non-null whenever a pin table exists.
     */
    public String host;
    /**
     * The first manager returned by the default factory. It stays null if the factory throws or
     * returns none.
     */
    public X509TrustManager sunTrustManager;

    // Decodes an obfuscated string from the encoded table.
    public static String decodeString(int lengthKey, int indexKey, int valueKey) {
        int index = 480 - indexKey;
        int value = valueKey + 32;
        int length = 59 - lengthKey;
        byte[] bytes = new byte[length];
        int position = -1;
        int last = length - 1;
        while (true) {
            position++;
            bytes[position] = (byte) value;
            if (position == last) {
                return new String(bytes, 0).intern();
            }
            byte step = encodedStrings[index];
            index++;
            value = value + step - 2;
        }
    }

    /**
     * The no-argument constructor runs first to set up the default manager and the pin table; only
     * then is the host recorded.
     */
    public PinningTrustManager(String targetHost) {
        this();
        this.host = targetHost;
    }

    /**
     * With no pin table, nothing is checked. A host absent from the table passes unchecked. For a
     * listed host, the certificates are hashed in chain order, and the first hash found in its pin
     * list counts as a match. A null or empty pin list never matches.
     */
    private void verifyPins(X509Certificate[] chain) throws CertificateException {
        if (this.remote_cache == null) {
            byte b = encodedStrings[16];
            decodeString(b, b | 357, encodedStrings[429]);
            decodeString(encodedStrings[280], encodedStrings[443], encodedStrings[111]);
            return;
        }
        // A fixed locale keeps the lookup key independent of the device language; the Turkish
        // dotless i, for example, would otherwise change the lowered host.
        this.host = this.host.toLowerCase(Locale.ENGLISH);
        if (this.remote_cache.containsKey(this.host)) {
            List pins = (List) this.remote_cache.get(this.host);
            boolean matched = false;
            if (pins != null && !pins.isEmpty()) {
                for (X509Certificate certificate : chain) {
                    // Each certificate's whole encoding is hashed, so one pin matches one exact
                    // certificate, whether leaf or issuer.
                    String hash = hashBytes(certificate.getEncoded());
                    byte b2 = encodedStrings[16];
                    decodeString(b2, b2 | 357, encodedStrings[429]);
                    new StringBuilder().append(decodeString(encodedStrings[433], 235, encodedStrings[76])).append(hash).append(decodeString(encodedStrings[131], -encodedStrings[102], encodedStrings[106])).append(this.host);
                    if (pins.contains(hash)) {
                        byte b3 = encodedStrings[16];
                        decodeString(b3, b3 | 357, encodedStrings[429]);
                        new StringBuilder().append(hash).append(decodeString(encodedStrings[131], 476, encodedStrings[16]));
                        matched = true;
                        break;
                    }
                }
            }
            if (matched) {
                byte b = encodedStrings[16];
                decodeString(b, b | 357, encodedStrings[429]);
                decodeString(-encodedStrings[2], 145, encodedStrings[76]);
            } else {
                byte b = encodedStrings[16];
                decodeString(b, b | 357, encodedStrings[429]);
                decodeString(encodedStrings[163] - 1, 299, encodedStrings[76]);
                String tag = decodeString(encodedStrings[131], 380, seed + 3);
                String message = this.host + decodeString(encodedStrings[280], encodedStrings[34], encodedStrings[16]);
                if (VGuardFactory.debug && tag != null && message != null) {
                    Log.e(tag, message);
                }
                // The mismatch is reported through a new CertificateException that is not thrown,
                // so checkServerTrusted returns normally afterwards.
                TrustManagers.reportCertificateFailure(new CertificateException(decodeString(encodedStrings[202], 471, encodedStrings[76])));
            }
        } else {
            byte b = encodedStrings[16];
            decodeString(b, b | 357, encodedStrings[429]);
            StringBuilder sb = new StringBuilder();
            sb.append(this.host).append(decodeString(-encodedStrings[110], 422, encodedStrings[16]));
        }
    }

    /**
     * Returns its argument, so a caller can use the new value inline.
     */
    public static boolean setSkipCustomCheck(boolean skip) {
        reportOnly = skip;
        return skip;
    }

    /**
     * Digests the bytes with the algorithm named by a decoded string and returns the digest as hex
     * via Utility.toHex. Any exception, such as an unknown algorithm name, returns null.
     */
    public static String hashBytes(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(decodeString(-encodedStrings[138], -encodedStrings[369], seed));
            messageDigest.reset();
            return new String(Utility.toHex(messageDigest.digest(data)));
        } catch (Exception unused) {
            byte b = encodedStrings[16];
            decodeString(b, b | 357, encodedStrings[429]);
            byte b2 = encodedStrings[16];
            decodeString(b2, b2 | 357, encodedStrings[429]);
            return null;
        }
    }

    /**
     * With an SDK context, a SkipCustomCheckTask carrying the flag goes to VosWrapper's executor.
     * Without one, the flag is not passed on anywhere.
     */
    public static void postFlagUpdate(boolean flag) {
        Context context = SdkState.getContext();
        if (context != null) {
            VosWrapper.getInstance(context).execute(new SkipCustomCheckTask(flag));
            return;
        }
        byte b = encodedStrings[16];
        decodeString(b, b | 357, encodedStrings[429]);
        byte b2 = encodedStrings[16];
        decodeString(b2, b2 | 203, 83);
    }

    public PinningTrustManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Only the first manager is kept; an empty array leaves sunTrustManager null.
            if (trustManagers.length > 0) {
                this.sunTrustManager = (X509TrustManager) trustManagers[0];
            }
        } catch (KeyStoreException e) {
            byte b = encodedStrings[16];
            decodeString(b, b | 357, encodedStrings[429]);
            new StringBuilder().append(decodeString(encodedStrings[163], 404, seed)).append(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            byte b = encodedStrings[16];
            decodeString(b, b | 357, encodedStrings[429]);
            new StringBuilder().append(decodeString(encodedStrings[163], 404, seed)).append(e.getMessage());
        }
        // Captured once, so a later replacement of SdkState.cache is not seen here, though changes
        // made inside the same Hashtable are.
        this.remote_cache = SdkState.cache;
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client chains go straight to the default manager, with no pinning.
        this.sunTrustManager.checkClientTrusted(chain, authType);
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A null or empty chain throws IllegalArgumentException, not CertificateException.
        if (chain == null) {
            throw new IllegalArgumentException(decodeString(encodedStrings[109], encodedStrings[221], encodedStrings[429]));
        } else if (chain.length <= 0) {
            throw new IllegalArgumentException(decodeString(encodedStrings[10], 129, encodedStrings[429]));
        } else {
            String tag = decodeString(encodedStrings[370] - 1, encodedStrings[163] - 1, encodedStrings[221]);
            int indexKey = seed | 324;
            String networkMessage = decodeString(-encodedStrings[110], indexKey, indexKey & 219) + SdkState.networkAvailable;
            // Logs only when VGuardFactory.debug is set and both strings decoded.
            if (VGuardFactory.debug && tag != null && networkMessage != null) {
                Log.i(tag, networkMessage);
            }
            String hostTag = decodeString(encodedStrings[370] - 1, encodedStrings[163] - 1, encodedStrings[221]);
            String hostMessage = decodeString(encodedStrings[131], 385, encodedStrings[65] - 1) + this.host;
            if (VGuardFactory.debug && hostTag != null && hostMessage != null) {
                Log.i(hostTag, hostMessage);
            }
            // While SdkState.networkAvailable is true, the chain is rejected before any other
            // check runs.
            if (SdkState.networkAvailable) {
                throw new CertificateException(decodeString(encodedStrings[123], 279, seed + 3));
            }
            // With no default manager, the platform check is skipped and only the pin step can
            // run.
            if (this.sunTrustManager != null) {
                try {
                    this.sunTrustManager.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    // A platform failure is reported unless reportOnly is set, and it is rethrown
                    // in both cases.
                    if (!reportOnly) {
                        TrustManagers.reportCertificateFailure(e);
                    }
                    throw e;
                }
            }
            // reportOnly set skips verifyPins entirely, so only the platform check applies.
            if (reportOnly) {
                byte b = encodedStrings[16];
                decodeString(b, b | 357, encodedStrings[429]);
                decodeString(encodedStrings[163], 441, seed);
            } else {
                byte b = encodedStrings[16];
                decodeString(b, b | 357, encodedStrings[429]);
                decodeString(-encodedStrings[110], encodedStrings[16], seed);
                verifyPins(chain);
            }
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[1];
    }
}
