/*
 * Fetches a profile with a GET request and passes the result, or null, to
 * VTrackResponseHandler.onProfileResponse. When params are present they are URL-encoded and
 * appended to a decoded path; without them a fixed decoded address is used. A body is kept only
 * when the status code matches a decoded prefix and VTrackWebService.isChecksumValid accepts it,
 * and a checksum failure is logged and clears the profile. A VGException is logged to
 * SdkState.database and VosLogger and produces null.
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

public final class ProfileRequestTask implements Runnable {

    /**
     * Read by decodeString from index 77 - offset upward, and also indexed directly in run to
     * build decodeString arguments.
     */
    public static final byte[] STRING_DATA = new byte[]{124, -80, 107, -34, 23, 15, 3, -8, 3, -7, 2, -3, -9, 3, 3, -7, -2, 15, -36, 34, -3, -9, 3, 3, -7, 1, -3, 19, -14, 0, 2, 5, -7, -71, 71, -2, 15, -36, 34, -3, -9, 3, 3, -7, -69, 84, -12, 10, -13, -4, 3, -1, -14, -57, 11, -2, 30, -17, 2, 8, -20, 14, -3, -15, 18, 13, 4, -13, -6, 2, 2, -3, -9, 3, 3, -7, -38, 2, -3, -9, 3, 3, -7, -69, 68, 11, 8, -9, -2, 3, -14, 3, 1, -1, -68, 67, 12, -1, 6, -15, 9, 6, -84, 73, 10, -83, 78, 1, 5, -84, 66, -1, 18, -14, -47, -2, -20, 70, 9, 3, -5, -12, 19};

    public VTrackWebService service;
    /**
     * May be null, which selects the request without a query string.
     */
    public List params;
    public Context context;
    public VTrackResponseHandler handler;

    public ProfileRequestTask(VTrackWebService vTrackWebService, List list, Context context,
            VTrackResponseHandler vTrackResponseHandler) {
        service = vTrackWebService;
        params = list;
        this.context = context;
        handler = vTrackResponseHandler;
    }

    @Override
    public final void run() {

        // Starts null so that any failed check ends in a null report.
        String profile = null;
        try {
            // decoded values are not used
            int offset = STRING_DATA[4] - 1;
            decodeString(-STRING_DATA[18], offset, offset | 9);
            decodeString(50, 52, -STRING_DATA[60]);
            Response response;
            String code;
            if (params != null) {
                // URLEncodedUtils takes the second argument as the character encoding for the
                // name/value pairs.
                String format = URLEncodedUtils.format(params, decodeString(STRING_DATA[95], 26, 42));
                int pathOffset = -STRING_DATA[9];
                response = SecureHttpUrlConnection.get_urlconnection(SdkState.cacheKey,
                        decodeString(62, pathOffset, pathOffset | 0x20) + format, context, null);
                code = response.responseCode + "";
                if (code.startsWith(decodeString(STRING_DATA[29], STRING_DATA[29] + 26, 46))) {
                    profile = new String(response.response, StandardCharsets.UTF_8);
                }

                // Also runs when the status check left profile null, so the checksum result alone
                // decides whether this event is logged.
                if (!VTrackWebService.isChecksumValid(profile)) {
                    // Logged with true as the error flag, and profile is then cleared so the
                    // handler never receives a body that failed the check.
                    SdkState.database.addLog(SdkState.lastScanId, decodeString(62, STRING_DATA[29], STRING_DATA[29]), true);
                    profile = null;
                }
            } else {
                response = SecureHttpUrlConnection.get_urlconnection(SdkState.cacheKey,
                        decodeString(62, STRING_DATA[95], 40), context, null);
                code = response.responseCode + "";
                if (code.startsWith(decodeString(STRING_DATA[29], STRING_DATA[29] + 26, 46))) {
                    profile = new String(response.response, StandardCharsets.UTF_8);
                }

                if (!VTrackWebService.isChecksumValid(profile)) {
                    SdkState.database.addLog(SdkState.lastScanId, decodeString(62, STRING_DATA[29], STRING_DATA[29]), true);
                    profile = null;
                }
            }
            // Reached only without a VGException; the catch block hands the handler null. Other
            // exceptions leave run uncaught.
            handler.onProfileResponse(profile);
        } catch (VGException e) {
            int offset = STRING_DATA[4] - 1;
            decodeString(-STRING_DATA[18], offset, offset | 9);
            decodeString(53, 61, 37);
            SdkState.database.addLog(SdkState.lastScanId, e.getMessage(), true);
            // The same failure goes to both the scan log and VosLogger; the second argument
            // repeats the first decodeString call of this catch block.
            VosLogger.logError(decodeString(28, STRING_DATA[103], 40), decodeString(-STRING_DATA[18], offset, offset | 9), e.getMessage(), true);
            handler.onProfileResponse(null);
        }
    }

    // Decodes an obfuscated string from STRING_DATA.
    public static String decodeString(int start, int offset, int lengthBase) {
        // Produces 47 - lengthBase bytes: the first is start + 50, and each later one adds
        // data[index], with index starting at 77 - offset and rising. lengthBase 46 yields a
        // single byte and reads no table entry; 47 or more fails on the array.
        int length = 47 - lengthBase;
        byte[] data = STRING_DATA;
        int value = start + 50;
        int index = 77 - offset;
        byte[] out = new byte[length];
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            pos++;
            if (pos == length) {
                return new String(out, 0).intern();
            }
            value += data[index];
            index++;
        }
    }
}
