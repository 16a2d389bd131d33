/*
 * Sends the payload as a POST through SecureHttpUrlConnection, with SdkState.hashSeed and the
 * stored context, to the base address decoded in the constructor. A status of 200 passes the reply
 * body to callback.onResponse. Any other status passes a decoded prefix plus the code to onError.
 * Both outcomes are first logged to SdkState.database under lastScanId. A VGException reaches
 * onError with its message and is then logged.
 */
package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

/** asynchronous task for upload info */
public final class TrackUploadTask implements Runnable {

    /**
     * Signed deltas that decodeString subtracts, read from index 138 - start upward.
     */
    public static final byte[] lookupTable = new byte[] { 52, 21, 31, -103, -84, 12, -10, 13, 4, -3, -82, 13, -14, 3, 1, 1, -5, 14, 34, -44,
            11, -1, 43, 26, -15, 0, 4, 3, 6, 2, -19, 11, -6, 1, 63, -59, -9, 4, 1, -82, 13, -14, 3, 1, 1, -5, 14, 69,
            -73, -10, 83, -78, -7, 9, 0, 12, -10, 13, 4, -19, 71, -60, -5, -6, 15, -7, 61, -70, 5, 12, 3, -19, 15, 2,
            -5, 3, 2, -8, 62, -54, -3, -13, 70, -56, -19, 21, -2, -11, -4, 11, -6, 1, 2, 3, -10, -1, 12, -10, 13, 4,
            -19, 71, -60, -5, -6, 15, -7, 61, -70, 5, 12, 3, -19, 15, 2, -5, 3, 2, -8, 62, -54, -3, -13, 70, -56, -19,
            21, -2, -11, -4, 11, -6, 1, 2, 3, -10, -1, 58, 2, -30, 17, -2, -8, 20, -14, 3, 15, -18, -13, -4, 13, 6, -2 };

    /**
     * run masks this value: key & 0x3c0 is 128 and key & 0x5c is 16, and both are passed to
     * decodeString.
     */
    public static int key = 179;

    public VTrackWebService webService;
    public String baseUrl;
    public ResponseCallback callback;
    public Context context;
    public String payload;

    /** Decodes a string from the lookup table. */
    public static String decodeString(int len, int offset, int start) {
        // The result has len + 1 chars, and len table entries are read.
        byte[] b = new byte[len + 1];

        // The first byte is 116 - offset cut to a byte; each later byte subtracts
        // lookupTable[position], wrapping modulo 256.
        byte k = (byte)(116 - offset);
        int idx = 0;
        byte predecessor;
        // A start above 138 gives a negative index, which throws ArrayIndexOutOfBoundsException.
        int position = 138 - start;
        while (true) {
            b[idx++] = k;
            if (idx == b.length) {
                break;
            }
            predecessor = lookupTable[position];
            k -= predecessor;
            position++;
        }

        return new String(b, 0).intern();
    }

    /**
     * Constructs a new {@link TrackUploadTask}
     *
     * @param webservice {@link VTrackWebService} object
     * @param payload upload payload string
     * @param sdkContext sdk and application context
     * @param callback {@link ResponseCallback} object
     */
    public TrackUploadTask(VTrackWebService webservice, String payload, Context sdkContext, ResponseCallback callback) {
        webService = webservice;
        this.payload = payload;
        context = sdkContext;
        this.callback = callback;
        // Decoded once here; every request and log entry in run reuses it.
        baseUrl = decodeString(41, lookupTable[25], lookupTable[50]);
    }

    @Override
    public final void run() {
        decodeString(lookupTable[64], -lookupTable[139], lookupTable[25]);
        StringBuilder builder = new StringBuilder().append(baseUrl);
        builder.append(decodeString(lookupTable[28], -lookupTable[4], 134));

        try {
            // TextUtils.isEmpty is true for null or empty, so no request is sent and the callback
            // is never called.
            if (TextUtils.isEmpty(payload)) {
                return;
            }

            Response response = SecureHttpUrlConnection.post_urlconnection(SdkState.hashSeed, baseUrl,
                    decodeString(lookupTable[64], -lookupTable[30], 114), payload, context, null);

            // A null response is only logged; the callback gets neither onResponse nor onError.
            if (response != null) {
                int code = response.responseCode;
                decodeString(lookupTable[64], -lookupTable[139], lookupTable[25]);
                new StringBuilder().append(baseUrl).append(decodeString(lookupTable[17], -lookupTable[4], key & 0x3c0)).append(code);
                SdkState.database.addLog(SdkState.lastScanId, baseUrl + decodeString(lookupTable[17], -lookupTable[4], key & 0x3c0) + code, true);
                // Only exactly 200 counts as success, so codes such as 201 or 204 go to onError.
                if (code == 200) {
                    // new String(byte[]) uses the platform default charset, which is UTF-8 on
                    // Android.
                    callback.onResponse(new String(response.response));
                } else {
                    callback.onError(decodeString(lookupTable[22] - 1, lookupTable[25], lookupTable[25] | 42) + code);
                }
            } else {
                decodeString(lookupTable[64], -lookupTable[139], lookupTable[25]);
                new StringBuilder().append(baseUrl).append(decodeString(key & 0x5c, -lookupTable[4], 99));
                SdkState.database.addLog(SdkState.lastScanId, baseUrl + decodeString(key & 0x5c, -lookupTable[4], 99), true);
            }
        } catch (VGException e) {
            // Uses the same prefix as the non-200 message, so callers get one format for both
            // errors. Here onError runs before the log entry, unlike on the reply path.
            String s = decodeString(lookupTable[22] - 1, lookupTable[25], lookupTable[25] | 42) + e.getMessage();
            callback.onError(s);
            decodeString(lookupTable[64], -lookupTable[139], lookupTable[25]);
            SdkState.database.addLog(SdkState.lastScanId, baseUrl + decodeString(lookupTable[25], -lookupTable[4], 114) + e.getMessage(), true);
        }


    }
}
