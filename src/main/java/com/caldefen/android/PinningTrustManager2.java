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

public final class PinningTrustManager2 implements X509TrustManager {
    public static final byte[] encodedStrings = {};
    public static int seed = 51;
    public Hashtable remote_cache;
    public static boolean reportOnly = false;
    public String host;
    public X509TrustManager sunTrustManager;

    // Decodes an obfuscated string from the encoded table.
    public static String decodeString(int i, int i2, int i3) {
        int i4 = 480 - i2;
        int i5 = i3 + 32;
        int i6 = 59 - i;
        byte[] bArr = encodedStrings;
        byte[] bArr2 = new byte[i6];
        int i7 = -1;
        int i8 = i6 - 1;
        while (true) {
            i7++;
            bArr2[i7] = (byte) i5;
            if (i7 == i8) {
                return new String(bArr2, 0).intern();
            }
            byte b = bArr[i4];
            i4++;
            i5 = i5 + b - 2;
        }
    }

    public PinningTrustManager2(String targetHost) {
        this();
        this.host = targetHost;
    }

    private void verifyPins(X509Certificate[] x509CertificateArr) throws CertificateException {
        if (this.remote_cache == null) {
            byte[] bArr = encodedStrings;
            byte b = bArr[16];
            decodeString(b, b | 357, bArr[429]);
            decodeString(encodedStrings[280], encodedStrings[443], encodedStrings[111]);
            return;
        }
        String lowerCase = this.host.toLowerCase(Locale.ENGLISH);
        this.host = lowerCase;
        if (this.remote_cache.containsKey(lowerCase)) {
            List list = (List) this.remote_cache.get(this.host);
            boolean z = false;
            if (list != null && !list.isEmpty()) {
                for (X509Certificate x509Certificate : x509CertificateArr) {
                    String hashBytes = hashBytes(x509Certificate.getEncoded());
                    byte[] bArr2 = encodedStrings;
                    byte b2 = bArr2[16];
                    decodeString(b2, b2 | 357, bArr2[429]);
                    new StringBuilder().append(decodeString(encodedStrings[433], 235, encodedStrings[76])).append(hashBytes).append(decodeString(encodedStrings[131], -encodedStrings[102], encodedStrings[106])).append(this.host);
                    if (list.contains(hashBytes)) {
                        byte[] bArr3 = encodedStrings;
                        byte b3 = bArr3[16];
                        decodeString(b3, b3 | 357, bArr3[429]);
                        new StringBuilder().append(hashBytes).append(decodeString(encodedStrings[131], 476, encodedStrings[16]));
                        z = true;
                        break;
                    }
                }
            }
            if (z) {
                byte[] bArr4 = encodedStrings;
                byte b4 = bArr4[16];
                decodeString(b4, b4 | 357, bArr4[429]);
                decodeString(-encodedStrings[2], 145, encodedStrings[76]);
            } else {
                byte[] bArr5 = encodedStrings;
                byte b5 = bArr5[16];
                decodeString(b5, b5 | 357, bArr5[429]);
                decodeString(encodedStrings[163] - 1, 299, encodedStrings[76]);
                String decodeString = decodeString(encodedStrings[131], 380, seed + 3);
                String str = this.host + decodeString(encodedStrings[280], encodedStrings[34], encodedStrings[16]);
                if (VGuardFactory.debug && decodeString != null && str != null) {
                    Log.e(decodeString, str);
                }
                TrustManagers.reportCertificateFailure(new CertificateException(decodeString(encodedStrings[202], 471, encodedStrings[76])));
            }
        } else {
            byte[] bArr6 = encodedStrings;
            byte b6 = bArr6[16];
            decodeString(b6, b6 | 357, bArr6[429]);
            StringBuilder sb = new StringBuilder();
            sb.append(this.host).append(decodeString(-encodedStrings[110], 422, encodedStrings[16]));
        }
    }

    public static boolean setSkipCustomCheck(boolean z) {
        reportOnly = z;
        return z;
    }

    public static String hashBytes(byte[] bArr) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(decodeString(-encodedStrings[138], -encodedStrings[369], seed));
            messageDigest.reset();
            return new String(Utility.toHex(messageDigest.digest(bArr)));
        } catch (Exception unused) {
            byte[] bArr2 = encodedStrings;
            byte b = bArr2[16];
            decodeString(b, b | 357, bArr2[429]);
            byte[] bArr3 = encodedStrings;
            byte b2 = bArr3[16];
            decodeString(b2, b2 | 357, bArr3[429]);
            return null;
        }
    }

    public static void postFlagUpdate(boolean z) {
        Context context = SdkState.getContext();
        if (context != null) {
            VosWrapper.getInstance(context).execute(new SkipCustomCheckTask(z));
            return;
        }
        byte[] bArr = encodedStrings;
        byte b = bArr[16];
        decodeString(b, b | 357, bArr[429]);
        byte[] bArr2 = encodedStrings;
        byte b2 = bArr2[16];
        decodeString(b2, b2 | 203, 83);
    }

    public PinningTrustManager2() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length > 0) {
                this.sunTrustManager = (X509TrustManager) trustManagers[0];
            }
        } catch (KeyStoreException e) {
            byte[] bArr = encodedStrings;
            byte b = bArr[16];
            decodeString(b, b | 357, bArr[429]);
            new StringBuilder().append(decodeString(encodedStrings[163], 404, seed)).append(e.getMessage());
        } catch (NoSuchAlgorithmException e2) {
            byte[] bArr2 = encodedStrings;
            byte b2 = bArr2[16];
            decodeString(b2, b2 | 357, bArr2[429]);
            new StringBuilder().append(decodeString(encodedStrings[163], 404, seed)).append(e2.getMessage());
        }
        this.remote_cache = SdkState.cache;
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkClientTrusted(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
        this.sunTrustManager.checkClientTrusted(x509CertificateArr, str);
    }

    @Override // javax.net.ssl.X509TrustManager
    public final void checkServerTrusted(X509Certificate[] x509CertificateArr, String str) throws CertificateException {
        if (x509CertificateArr == null) {
            byte[] bArr = encodedStrings;
            throw new IllegalArgumentException(decodeString(bArr[109], bArr[221], bArr[429]));
        } else if (x509CertificateArr.length <= 0) {
            byte[] bArr2 = encodedStrings;
            throw new IllegalArgumentException(decodeString(bArr2[10], 129, bArr2[429]));
        } else {
            String decodeString = decodeString(encodedStrings[370] - 1, encodedStrings[163] - 1, encodedStrings[221]);
            int i = -encodedStrings[110];
            int i1 = seed | 324;
            String decodeString2 = decodeString(i, i1, i1 & 219) + SdkState.networkAvailable;
            if (VGuardFactory.debug && decodeString != null && decodeString2 != null) {
                Log.i(decodeString, decodeString2);
            }
            String decodeString3 = decodeString(encodedStrings[370] - 1, encodedStrings[163] - 1, encodedStrings[221]);
            String str2 = decodeString(encodedStrings[131], 385, encodedStrings[65] - 1) + this.host;
            if (VGuardFactory.debug && decodeString3 != null && str2 != null) {
                Log.i(decodeString3, str2);
            }
            if (SdkState.networkAvailable) {
                throw new CertificateException(decodeString(encodedStrings[123], 279, seed + 3));
            }
            X509TrustManager x509TrustManager = this.sunTrustManager;
            if (x509TrustManager != null) {
                try {
                    x509TrustManager.checkServerTrusted(x509CertificateArr, str);
                } catch (CertificateException e) {
                    if (!reportOnly) {
                        TrustManagers.reportCertificateFailure(e);
                    }
                    throw e;
                }
            }
            if (reportOnly) {
                byte[] bArr3 = encodedStrings;
                byte b = bArr3[16];
                decodeString(b, b | 357, bArr3[429]);
                decodeString(encodedStrings[163], 441, seed);
            } else {
                byte[] bArr4 = encodedStrings;
                byte b2 = bArr4[16];
                decodeString(b2, b2 | 357, bArr4[429]);
                decodeString(-encodedStrings[110], encodedStrings[16], seed);
                verifyPins(x509CertificateArr);
            }
        }
    }

    @Override // javax.net.ssl.X509TrustManager
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[1];
    }
}
