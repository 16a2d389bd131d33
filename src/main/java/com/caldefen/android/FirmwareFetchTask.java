/*
 * Runs one GET through SecureHttpUrlConnection with SdkState.cacheKey and the stored context, and
 * hands the result to responseHandler.onFirmwareResponse. Non-null params are URL-encoded onto one
 * decoded address; null params request a different one. The body is passed on only when the status
 * code's text starts with a decoded prefix and VTrackWebService.isChecksumValid accepts it.
 * Otherwise, or after a VGException that has been logged, the handler gets null.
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

public final class FirmwareFetchTask implements Runnable {

    /**
     * Signed deltas for decodeString, read from index key + 4 of the call's key argument onward.
     */
    public static final byte[] lookupTable = new byte[] { 39, 22, -13, 68, 17, 9, -3, -14, -3, -13, -5, -9, 13, -20, -6, -4, -1, -13, -77, 65,
            -8, 9, -52, 29, 3, -11, 4, -28, 11, -19, -75, 78, -18, 4, -19, -10, -3, -3, 3, -11, 4, -28, 11, -19, -60,
            55, -17, 13, -21, 8, -5, -7, -20, -63, 5, -8, 24, -23, -4, 2, -26, 8, -9, -21, 12, 7, -2, -19, -12, -4, -3,
            3, -11, 4, -28, 11, -19, -60, 55, -17, 13, -21, 8, -5, -59, -8, 9, -52, 29, 3, -11, 4, -28, 11, -19 };
    /**
     * run masks this value: with 75, key & 0x1f6 is 66 and key & 0x1f7 is 67, so changing key
     * changes those decoded arguments.
     */
    public static int key = 75;

    public VTrackWebService webService;
    public List params;
    public Context context;
    public VTrackResponseHandler responseHandler;

    /** Decodes a string from the lookup table. */
    public static String decodeString(int offset, int key, int h) {
        // The result has h + 1 chars, and h entries of lookupTable are read.
        byte[] b = new byte[h + 1];

        byte k = (byte)(117 - offset);
        int idx = -1;
        byte predecessor;
        int position = key + 4;
        while (true) {
            // The byte is stored before the test, so h = 0 gives a one-char string and reads
            // nothing from the table.
            b[++idx] = k;
            if (idx == h) {
                break;
            } else {
                // The next byte is the previous one plus lookupTable[position] plus 6, wrapping as
                // a byte.
                predecessor = lookupTable[position];
                k += predecessor;
                position++;
                k += 6;
            }
        }

        return new String(b, 0).intern();
    }

    public FirmwareFetchTask(VTrackWebService currentWebService, List params,
            Context context, VTrackResponseHandler responseHandler) {
        this.webService = currentWebService;
        this.params = params;
        this.context = context;
        this.responseHandler = responseHandler;
    }

    @Override
    public final void run() {
        try {
            String firmwareUpdate = null;
            decodeString(31, 51, 15);
            decodeString(lookupTable[4], -lookupTable[14], 27);
            if (params != null) {
                // The second argument of URLEncodedUtils.format is the charset name, and each
                // element of params must be a NameValuePair.
                String args = URLEncodedUtils.format(params, decodeString(lookupTable[16] + 1, lookupTable[16] + 1 | 47, lookupTable[26]));
                Response response = SecureHttpUrlConnection.get_urlconnection(SdkState.cacheKey, decodeString(15, key & 0x1f6, 15) + args, context, null);
                String respString = null;
                // The status code's decimal text is matched by prefix against a decoded string. On
                // a mismatch respString stays null, so firmwareUpdate also stays null.
                if( ( ""+response.responseCode).startsWith(decodeString(key & 0x1f7, 47, lookupTable[16] + 1))){
                    // UTF-8 decoding replaces malformed bytes instead of throwing.
                    respString = new String(response.response, StandardCharsets.UTF_8);
                }

                if (VTrackWebService.isChecksumValid(respString)) {
                    firmwareUpdate = respString;
                }
            } else {
                Response response = SecureHttpUrlConnection.get_urlconnection(SdkState.cacheKey, decodeString(15, 33, -lookupTable[7]), context, null);
                String respString = null;
                if( ( ""+response.responseCode).startsWith(decodeString(key & 0x1f7, 47, lookupTable[16] + 1))){
                    respString = new String(response.response, StandardCharsets.UTF_8);
                }

                if (VTrackWebService.isChecksumValid(respString)) {
                    firmwareUpdate = respString;
                }
            }
            // Reached on every path except VGException; in that case the error is logged and the
            // handler gets null.
            responseHandler.onFirmwareResponse(firmwareUpdate);
        } catch (VGException e) {
            decodeString(31, 51, 15);
            decodeString(-lookupTable[7], 81, -lookupTable[35]);
            // The log entry is written before the handler is told. The handler then gets null, the
            // same value it gets for a rejected response.
            SdkState.database.addLog(SdkState.lastScanId, e.getMessage(), true);
            VosLogger.logError(decodeString(lookupTable[0], lookupTable[16] + 1, -lookupTable[14]), decodeString(31, 51, 15), e.getMessage(), true);
            responseHandler.onFirmwareResponse(null);
        }
    }

}
