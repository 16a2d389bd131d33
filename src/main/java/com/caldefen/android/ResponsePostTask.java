/*
 * Posts a body to the target decoded into tag through SecureHttpUrlConnection.post_urlconnection,
 * signed with SdkState.hashSeed, and reports the outcome to the ResponseCallback. A 200 response
 * goes to onPostResponse, while any other status or a VGException goes to onError. Each status,
 * null response and exception message is logged in SdkState.database under SdkState.lastScanId. An
 * empty body sends nothing and triggers no callback.
 */
package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

public final class ResponsePostTask implements Runnable {

    /**
     * Packed string data read by decodeString.
     */
    public static final byte[] encodedData = {76, 81, -121, -81, 84, -12, 10, -13, -4, 3, -12, 10, -13, -4, 19, -71, 60, 5, 6,
            -15, 7, -61, 53, 11, 8, -9, -2, 3, -14, 3, -55, 56, 19, -21, 2, 11, 4, -11, 6, -1, -65, 63, -3, 10, 1, -58,
            82, -13, 14, -3, -1, -1, 5, -14, -34, 44, -11, 1, -43, -26, 15, 0, -4, -3, -6, -2, 19, -11, 6, -1, -63, 59,
            9, -4, -1, 82, -13, 14, -3, -1, -1, 5, -14, -69, 73, 10, -83, 78, 7, -9, 0, -2, 30, -17, 2, 8, -20, 14, -3,
            -15, 18, 13, 4, -13, -6, 2, -12, 10, -13, -4, 19, -71, 60, 5, 6, -15, 7, -61, 53, 11, 8, -9, -2, 3, -14, 3,
            -55, 56, 19, -21, 2, 11, 4, -11, 6, -1, -65, 63, -3, 10, 1};
    /**
     * seed & 0x177 = 86 here; it supplies only the offset of one decodeString call.
     */
    public static int seed = 0xde;

    /**
     * Instance of VTrackWebService
     */
    public VTrackWebService	service;
    /**
     * String parameter, which holds body string.
     */
    public String 				body;
    /**
     * Context instance.
     */
    public Context				context;
    /**
     * Callback that receives the result of the request.
     */
    public ResponseCallback callback;
    /**
     * Decoded target of the request, also prefixed to log entries.
     */
    public String tag;

    public ResponsePostTask(VTrackWebService service, String body, Context context, ResponseCallback callback) {

        this.service		=		service;
        this.body			=		body;
        this.context		=		context;
        this.callback       =       callback;
        // Decoded once per task: encodedData[92] - 1 = 29 gives a 36-character string, used both
        // as the request target and as the log prefix.
        this.tag			=		decodeString ( encodedData[92] - 1, encodedData[4], 101);
    }

    /**
     * Decodes one of the strings packed into encodedData.
     */
    public static String decodeString(int lengthKey, int firstChar, int offset) {
        // Yields lengthKey + 7 characters starting from firstChar + 32. index is incremented
        // before each read, so the first delta is encodedData[offset + 5], not offset + 4.
        // lengthKey must be at least -6, and every read must stay inside encodedData.
        int length = lengthKey + 7;
        int index = offset + 4;
        int value = firstChar + 32;
        byte[] out = new byte[length];
        int pos = 0;
        while (true) {
            index++;
            int next = pos + 1;
            out[pos] = (byte) value;
            if (next == length) {
                return new String(out, 0).intern();
            }
            value += encodedData[index];
            pos = next;
        }
    }

    @Override
    public final void run() {

        decodeString(encodedData[72], encodedData[22] + 1, seed & 0x177);
        new StringBuilder().append(tag).append(decodeString(encodedData[61], encodedData[61], encodedData[39]));

        try {

            // A null or empty body skips the request entirely: no log entry and no callback.
            if (!TextUtils.isEmpty(body)) {

                // Signed with SdkState.hashSeed. StacktraceUploadTask uses SdkState.cacheKey for
                // the same call.
                Response response			=	SecureHttpUrlConnection.post_urlconnection (SdkState.hashSeed, tag, decodeString(encodedData[72], -encodedData[40], -encodedData[30]), body, context, null);

                // A null response is only logged; the callback is not invoked in that case.
                if (response != null) {

                    int statusCode  = response.responseCode;

                    decodeString(encodedData[72], encodedData[22] + 1, seed & 0x177);
                    new StringBuilder().append(tag).append(decodeString(encodedData[24], encodedData[61], encodedData[61] | 0x29)).append(statusCode);

                    SdkState.database.addLog(SdkState.lastScanId, tag + decodeString(encodedData[24], encodedData[61], encodedData[61] | 0x29) + statusCode, true);

                    // Only exactly 200 counts as success, so 201 or 204 reach onError with the
                    // code appended.
                    if (statusCode == 200) {

                        // The body bytes are decoded with the platform default charset.
                        callback.onPostResponse(new String(response.response));

                    } else {
                        callback.onError(decodeString(encodedData[92], encodedData[4], encodedData[17]) + statusCode);
                    }

                }else{

                    decodeString(encodedData[72], encodedData[22] + 1, seed & 0x177);
                    new StringBuilder().append(tag).append(decodeString(encodedData[6], encodedData[61], encodedData[61] | 0x46));

                    SdkState.database.addLog(SdkState.lastScanId, tag + decodeString(encodedData[6], encodedData[61], encodedData[61] | 0x46), true);

                }
            }

        } catch (VGException e) {

            // Only VGException is caught, so other exceptions leave run without a callback.
            // onError runs before the raw message is logged.
            callback.onError(decodeString(encodedData[92], encodedData[4], encodedData[17]) + e.getMessage());

            decodeString(encodedData[72], encodedData[22] + 1, seed & 0x177);

            SdkState.database.addLog(SdkState.lastScanId, e.getMessage(), true);
        }
    }

}
