/*
 * Fetches a signature with a GET request and reports it through
 * VTrackResponseHandler.onSignatureResponse from a finally block. When params are present they are
 * URL-encoded onto a decoded path; otherwise a fixed decoded address is used. The body is kept
 * only when the status code matches a decoded prefix and VTrackWebService.isChecksumValid accepts
 * it; otherwise signature stays or becomes null. A VGException from the request, or one thrown by
 * the handler itself, is logged to SdkState.database and VosLogger.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;

public final class SignatureRequestTask implements Runnable {

    /**
     * Read by decodeString from index 124 - offset upward, and indexed in run to form decodeString
     * arguments.
     */
    public static final byte[] STRING_DATA = new byte[]{75, 18, -44, -82, 22, 14,
            2, -9, 2, -8, 30, 3, 0, -85, 85, -74, 65, 3, -58, -27, 78, -2,
            -28, 21, -3, 6, -14, 18, 0, -4, -14, -20, 18, 13, -4, -2, -2, 4,
            -15, -70, 68, 12, -1, -4, 2, -83, -2, -15, -58, 10, 0, -4, 18,
            -15, -1, 1, 4, -8, -72, 70, -3, 14, -34, 21, -3, 6, -14, 18, 0,
            -4, -14, -70, 83, -13, 9, -14, -5, 2, -11, -3, 6, -14, 18, 0, -4,
            -14, -55, 60, -12, 18, -16, 13, 0, -3, 29, -18, 1, 7, -21, 13, -4,
            -16, 17, 12, 3, -14, -7, 1, -11, -3, 6, -14, 18, 0, -4, -14, -55,
            60, -12, 18, -16, 13, 0, -54, -3, 14, -34, 21, -3, 6, -14, 18, 0,
            -4, -14};

    /**
     * Used here only as seed >>> 2: 131 >>> 2 = 32, so the encoding-name call builds 37 - 32 = 5
     * bytes.
     */
    public static int seed = 131;

    public VTrackWebService service;
    public List              params;
    public Context           context;
    public VTrackResponseHandler handler;

    public SignatureRequestTask(VTrackWebService vTrackWebService, List list, Context context,
            VTrackResponseHandler vTrackResponseHandler) {
        service = vTrackWebService;
        params = list;
        this.context = context;
        handler = vTrackResponseHandler;
    }

    @Override
    public final void run() {

        // Stays null after any failed step, so the finally block then reports null.
        String signature = null;
        try {
            // decoded values are not used
            int offset = STRING_DATA[10] + 1;
            decodeString(offset, offset, STRING_DATA[23]);
            decodeString(STRING_DATA[102], -STRING_DATA[15], -STRING_DATA[9]);
            Response response = null;
            String code;
            if (params != null) {
                String format = URLEncodedUtils.format(params, decodeString(
                        STRING_DATA[12], STRING_DATA[20], seed >>> 2));
                response = SecureHttpUrlConnection.get_urlconnection(
                        SdkState.cacheKey,
                        decodeString(STRING_DATA[6],
                                -STRING_DATA[90], -STRING_DATA[31]) + format,
                        context, null);
                code = response.responseCode + "";
                if (code.startsWith(decodeString(STRING_DATA[40] - 1, STRING_DATA[20], 36))) {
                    signature = new String(response.response,
                            StandardCharsets.UTF_8);
                }

                // A checksum failure here is not logged; the value is only cleared.
                if (!VTrackWebService.isChecksumValid(signature)) {
                    signature = null;
                }
            } else {
                response = SecureHttpUrlConnection.get_urlconnection(
                        SdkState.cacheKey,
                        decodeString(STRING_DATA[6], STRING_DATA[6] | 0x2C, STRING_DATA[23]), context, null);
                code = response.responseCode + "";
                if (code.startsWith(decodeString(STRING_DATA[40] - 1, STRING_DATA[20], 36))) {
                    signature = new String(response.response,
                            StandardCharsets.UTF_8);
                }

                if (!VTrackWebService.isChecksumValid(signature)) {
                    signature = null;
                }
            }
        } catch (VGException e) {
            int offset = STRING_DATA[10] + 1;
            decodeString(offset, offset, STRING_DATA[23]);
            decodeString(STRING_DATA[5], STRING_DATA[12], STRING_DATA[12] | 0x19);
            SdkState.database.addLog(
                    SdkState.lastScanId,
                    e.getMessage(),
                    true);
            VosLogger.logError(decodeString(39, 120, STRING_DATA[10]), decodeString(offset, offset, STRING_DATA[23]),
                    e.getMessage(),
                    true);
        } finally {
            try {
                handler.onSignatureResponse(signature);
            } catch (VGException e) {
                int offset = STRING_DATA[10] + 1;
                decodeString(offset, offset, STRING_DATA[23]);
                decodeString(STRING_DATA[5], STRING_DATA[12], STRING_DATA[12] | 0x19);
                SdkState.database.addLog(
                        SdkState.lastScanId,
                        decodeString(37, 114, STRING_DATA[12])
                                + e.getMessage(),
                        true);
                VosLogger.logError(decodeString(39, 120, STRING_DATA[10]), decodeString(offset, offset, STRING_DATA[23]),
                        decodeString(37, 114, STRING_DATA[12]) + e.getMessage(),
                        true);
            }
        }
    }

    // Decodes an obfuscated string from STRING_DATA.
    public static String decodeString(int start, int offset, int lengthBase) {
        // Builds 37 - lengthBase bytes: the first is 117 - start, and each later one adds
        // data[index] + 1, with index starting at 124 - offset. A larger offset therefore reads
        // earlier in the table, and lengthBase must stay below 37.
        int value = 117 - start;
        int index = 124 - offset;
        int length = 37 - lengthBase;
        byte[] data = STRING_DATA;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            pos++;
            value = value + data[index] + 1;
            index++;
        }
    }
}
