package com.zalrinix.digx.mobile.android.plugins.fingerprintauth;

import com.zalrinix.digx.mobile.android.R;

/**
 * What FingerprintHandler reads of the fingerprint plugin: the package its drawables, colours and
 * strings are looked up in, and the failures allowed before it gives up.
 */
public class FingerprintAuth {

    public static String packageName = R.class.getPackage().getName();
    public static int maxAttempts = 3;
    public static boolean tooManyAttempts;

    /**
     * FingerprintHandler calls this on every failure from maxAttempts on.
     */
    public static void onTooManyAttempts() {
        tooManyAttempts = true;
    }
}
