/*
 * Factory and failure helpers for PinningTrustManager. Both factories return a
 * PinningTrustManager, with or without a host, on every API level; the SDK check only changes
 * which strings are built before it. reportCertificateFailure queues a dialog request when no scan
 * is running. It then sends a local broadcast carrying the country code and refresh token as JSON,
 * logs the outcome against the last scan id, and rethrows the exception it was given.
 */
package com.caldefen.android;

import android.content.Intent;
import android.os.Build;

import com.caldefen.android.vguard.LocalBroadcastManager;

import java.security.cert.CertificateException;

import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public final class TrustManagers {
    public static final byte[] encodedStrings = {};
    public static int seed = 205;

    // Decodes an obfuscated string from the encoded table.
    public static String decodeString(int indexKey, int lengthKey, int valueKey) {
        // Produces lengthKey + 9 bytes, so lengthKey 0 gives 9. The first byte is 118 - valueKey,
        // and each later byte subtracts the table byte at the next index (starting at indexKey +
        // 4) and then 5. Unlike the other decoders, this one interns its result itself.
        int value = 118 - valueKey;
        int index = indexKey + 4;
        int length = lengthKey + 9;
        byte[] bytes = new byte[length];
        int position = 0;
        while (true) {
            bytes[position] = (byte) value;
            int next = position + 1;
            if (next == length) {
                return new String(bytes, 0).intern();
            }
            value = (value + (-encodedStrings[index])) - 5;
            index++;
            position = next;
        }
    }

    public static X509TrustManager createTrustManagerForHost(String host) {
        // VERSION_CODES.N is API level 24.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            decodeString(encodedStrings[18], encodedStrings[6], -encodedStrings[15]);
            decodeString(-encodedStrings[31], -encodedStrings[240], -encodedStrings[246]);
            return new PinningTrustManager(host);
        }
        decodeString(encodedStrings[18], encodedStrings[6], -encodedStrings[15]);
        decodeString(seed & 928, -encodedStrings[51], -encodedStrings[246]);
        return new PinningTrustManager(host);
    }

    public static X509TrustManager createTrustManager() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            decodeString(encodedStrings[18], encodedStrings[6], -encodedStrings[15]);
            decodeString(-encodedStrings[31], -encodedStrings[240], -encodedStrings[246]);
            return new PinningTrustManager();
        }
        decodeString(encodedStrings[18], encodedStrings[6], -encodedStrings[15]);
        decodeString(seed & 928, -encodedStrings[51], -encodedStrings[246]);
        return new PinningTrustManager();
    }

    public static void reportCertificateFailure(CertificateException certificateException) throws CertificateException {
        // A dialog is queued only when no scan is in progress; the broadcast and the log below run
        // either way.
        if (!SdkState.scanRunning) {
            // Built from the stored context, country code, refresh token and brand, with 1 as the
            // second argument.
            ServerRequest dialogInfo = new ServerRequest(SdkState.getContext(), 1, SdkState.countryCode, SdkState.refreshToken, SdkState.brand);
            DialogQueue.getInstance();
            DialogQueue.enqueue(dialogInfo);
            DialogQueue.getInstance().handleEvent(SdkState.getContext(), decodeString(261, encodedStrings[18], encodedStrings[183]), true);
        }
        // Any exception while building or sending the broadcast is logged with a false flag rather
        // than propagated, so the rethrow below is always reached.
        try {
            JSONObject tokens = new JSONObject();
            Intent intent = new Intent(decodeString(269, -encodedStrings[4], encodedStrings[18]));
            intent.putExtra(decodeString(217, 36, encodedStrings[18]), true);
            tokens.put(decodeString(182, encodedStrings[9], encodedStrings[251]), SdkState.countryCode);
            tokens.put(decodeString(171, encodedStrings[193], encodedStrings[251]), SdkState.refreshToken);
            intent.putExtra(decodeString(191, -encodedStrings[13], encodedStrings[18]), tokens.toString());
            LocalBroadcastManager.getInstance(SdkState.getContext()).sendBroadcast(intent);
            // The success log entry has the intent's action appended.
            SdkState.database.addLog(SdkState.lastScanId, decodeString(encodedStrings[104], encodedStrings[9], 52) + intent.getAction(), true);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(decodeString(294, encodedStrings[9], encodedStrings[193])).append(e.getMessage());
            SdkState.database.addLog(SdkState.lastScanId, sb.toString(), false);
        }
        // The original exception is rethrown after reporting, so this method never returns
        // normally.
        throw certificateException;
    }
}
