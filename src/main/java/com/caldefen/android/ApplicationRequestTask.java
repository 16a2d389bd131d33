/*
 * Runs one POST request on whatever thread executes it and reports the reply to a
 * VTrackResponseHandler. run sends the payload through SecureHttpUrlConnection.post_urlconnection
 * with the shared SdkState.cacheKey; every other string argument and the success prefix come from
 * decodeString reading STRING_DATA. A reply body reaches the handler only when the status code
 * matches that prefix. A VGException instead sends a fallback string to the handler and logs the
 * message to SdkState.database.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

import java.nio.charset.StandardCharsets;

public final class ApplicationRequestTask implements Runnable {

    /**
     * Shared by every decodeString call, so editing any byte changes each string whose range
     * covers it.
     */
    public static final byte[] STRING_DATA = new byte[] { 80, -122, -125, 123, -4, 1,
            -2, -54, 44, -3, -7, -6, -9, -5, 16, -14, 3, -4, -4, 1, -2, -55,
            62, 12, -3, -7, -6, -9, -5, 16, -14, 3, -4, -81, 66, 10, -3, -6, 0,
            12, -3, -7, -6, -9, -5, 16, -14, 3, -4, -66, 56, 6, -7, -4, -5, 27,
            -20, -1, 5, -23, 11, -6, -18, 15, 10, 1, -16, -9, -1, 12, -3, -7,
            -6, -9, -5, 16, -14, 3, -4, -50, 29, 18, 2, -12, -14, -43, 42, 6,
            -7, -4, -2, -6, 16, -17, -3, -1, 2, -10, -74, 77, -4, 1, -2, -54,
            44, -3, -7, -6, -9, -5, 16, -14, 3, -4, -81, 81, -15, 7, -16, -7,
            0 };

    /**
     * Public and mutable; run passes seed & 0x170 into decodeString, so changing it changes that
     * decoded argument.
     */
    public static int seed = 194;

    public VTrackWebService service;
    public String payload;
    public Context context;
    public VTrackResponseHandler handler;

    public ApplicationRequestTask(VTrackWebService vTrackWebService, String payload, Context context, VTrackResponseHandler vTrackResponseHandler) {
        service = vTrackWebService;
        this.payload = payload;
        this.context = context;
        handler = vTrackResponseHandler;
    }

    @Override
    public final void run() {
        try {
            // decoded values are not used
            decodeString(STRING_DATA[14], 36, 49);
            decodeString(STRING_DATA[38], -STRING_DATA[79], 85);
            Response response = SecureHttpUrlConnection.post_urlconnection(SdkState.cacheKey, decodeString(STRING_DATA[35], STRING_DATA[35] | 0x25, seed & 0x170), decodeString(STRING_DATA[14], 47, 34), payload.toString(), context, null);
            // The status code is compared as text by prefix, so every code sharing the decoded
            // prefix counts as success; any other code leaves the handler uncalled.
            String code = response.responseCode + "";
            if (code.startsWith(decodeString(31, STRING_DATA[38], STRING_DATA[38] | 0x31))) {
                String body = new String(response.response, StandardCharsets.UTF_8);
                handler.onApplicationResponse(body);
            }
        } catch (VGException e) {
            decodeString(STRING_DATA[14], 36, 49);
            decodeString(-STRING_DATA[93], STRING_DATA[22], STRING_DATA[57]);
            // On failure the handler gets a decoded fallback string rather than nothing;
            // exceptions other than VGException escape run.
            handler.onApplicationResponse(decodeString(STRING_DATA[35], STRING_DATA[35] | 0x14, STRING_DATA[23] + 1));
            SdkState.database.addLog(SdkState.lastScanId, e.getMessage(), true);
        }
    }

    // Decodes an obfuscated string from STRING_DATA.
    public static String decodeString(int lengthBase, int start, int offset) {
        // Emits 32 - lengthBase bytes: the first is start + 50, and each later one adds
        // data[index] + 3, with index starting at offset + 5. lengthBase 30 gives two bytes; 32 or
        // more fails on the array.
        int value = start + 50;
        int index = offset + 4;
        byte[] data = STRING_DATA;
        int length = 32 - lengthBase;
        byte[] out = new byte[length];
        int pos = 0;
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (++pos == length) {
                // The hibyte constructor with 0 maps each byte b to the char (b & 0xFF), and
                // intern returns the pooled copy.
                return new String(out, 0).intern();
            }
            value = value + data[index] + 3;
        }
    }
}
