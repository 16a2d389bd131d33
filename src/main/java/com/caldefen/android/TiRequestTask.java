/*
 * Sends the body to the target decoded into tag through
 * SecureHttpUrlConnection.postUrlConnectionForTI, signed with SdkState.hashSeed. A 200 response
 * goes to ResponseCallback.onTiResponse, while other statuses or a VGException go to onError.
 * Status codes, null responses and exception messages are logged to SdkState.database under
 * SdkState.lastScanId. An empty body sends nothing and triggers no callback.
 */
package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

/**
 * Posts the request body through the TI connection and reports the result to the callback.
 */
public final class TiRequestTask implements Runnable {

    /**
     * Packed string data read by decodeString.
     */
    public static final byte[] encodedData = {0, -52, -71, -38, 84, -12, 10, -13, -4, 3, -12, 10, -13, -4, 19, -71, 60, 5, 6, -15,
            7, -61, 53, 11, 8, -9, -2, 3, -14, 3, -55, 54, 3, 13, -57, 82, -13, 14, -3, -1, -1, 5, -14, -34, 44, -11, 1,
            -43, -26, -12, 10, -13, -4, 19, -71, 60, 5, 6, -15, 7, -61, 53, 11, 8, -9, -2, 3, -14, 3, -55, 54, 3, 13,
            15, 0, -4, -3, -6, -2, 19, -11, 6, -1, -63, 59, 9, -4, -1, 82, -13, 14, -3, -1, -1, 5, -14, -69, 73, 10,
            -83, 78, 7, -9, 0, -2, 30, -17, 2, 8, -20, 14, -3, -15, 18, 13, 4, -13, -6, 2};
    /**
     * seed is 13, so seed | 0x20 = 45 sets the tag's offset and seed | 0x12 = 31 the offset of the
     * status log text.
     */
    public static int seed = 0xd;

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
    public ResponseCallback    callback;
    /**
     * Decoded target of the request, also prefixed to log entries.
     */
    public String tag;

    /**
     * Constructor to initialize TiRequestTask instance.
     */
    public TiRequestTask (VTrackWebService service, String body, Context context, ResponseCallback callback) {
        this.service		=		service;
        this.body			=		body;
        this.context		=		context;
        this.callback 		= 		callback;
        // Offset 45 makes the tag's deltas start at encodedData[49]; its length is
        // encodedData[113] + 7. The tag serves as both the request target and the log prefix.
        this.tag			=		decodeString( seed | 0x20, encodedData[113], encodedData[0]);
    }

    /**
     * Decodes one of the strings packed into encodedData.
     */
    public static String decodeString(int offset, int lengthKey, int firstChar) {
        // Yields lengthKey + 7 characters. The first is 116 - firstChar, so a larger firstChar
        // lowers the start, and each next one adds encodedData[offset + 4 + i]. lengthKey must be
        // at least -6 and every read must stay inside encodedData.
        int index = offset + 4;
        int length = lengthKey + 7;
        int value = 116 - firstChar;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            // The cast keeps only the low 8 bits, so running sums outside the byte range wrap.
            out[pos] = (byte) value;
            if (pos == last) {
                // The hibyte-0 String constructor maps each byte to a char from 0 to 255; intern
                // returns the pooled instance.
                return new String(out, 0).intern();
            }
            pos++;
            value += encodedData[index];
            index++;
        }
    }

    /**
     * Posts the request body and reports the response code.
     */
    @Override
    public final void run() {

        decodeString(100, encodedData[85], encodedData[105]);
        new StringBuilder().append(tag).append(decodeString(encodedData[0], encodedData[0], encodedData[4]));

        try {

            // A null or empty body means no request, no log and no callback.
            if (!TextUtils.isEmpty(body)) {

                // Signed with SdkState.hashSeed rather than SdkState.cacheKey.
                Response response			=	SecureHttpUrlConnection.postUrlConnectionForTI (SdkState.hashSeed, tag, decodeString(-encodedData[96], encodedData[85], encodedData[14]), body, context, null);

                // A null response is logged under tag but reaches neither callback method.
                if (response != null) {

                    int statusCode  = response.responseCode;

                    decodeString(100, encodedData[85], encodedData[105]);
                    new StringBuilder().append(tag).append(decodeString(seed | 0x12, encodedData[24], encodedData[4])).append(statusCode);

                    SdkState.database.addLog(SdkState.lastScanId, tag + decodeString(seed | 0x12, encodedData[24], encodedData[4]) + statusCode, true);

                    // Only exactly 200 is success; 201 or 204 go to onError with the status
                    // appended.
                    if (statusCode == 200) {

                        // The body bytes are decoded with the platform default charset.
                        callback.onTiResponse(new String(response.response));

                    } else {

                        callback.onError(decodeString(encodedData[18], encodedData[14], encodedData[0]) + statusCode);
                    }
                }else{
                    decodeString(100, encodedData[85], encodedData[105]);
                    new StringBuilder().append(tag).append(decodeString(encodedData[4], encodedData[6], encodedData[4]));
                    SdkState.database.addLog(SdkState.lastScanId, tag + decodeString(encodedData[4], encodedData[6], encodedData[4]), true);
                }
            }

        } catch (VGException e) {

            decodeString(100, encodedData[85], encodedData[105]);

            // The callback runs before the raw message is logged. Only VGException is caught here,
            // so other exceptions escape run with no callback.
            callback.onError(decodeString(encodedData[18], encodedData[14], encodedData[0]) + e.getMessage());

            SdkState.database.addLog(SdkState.lastScanId, e.getMessage(), true);
        }
    }

}
