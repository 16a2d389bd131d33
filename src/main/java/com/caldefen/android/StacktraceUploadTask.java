package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.VGException;

import java.nio.charset.StandardCharsets;

public final class StacktraceUploadTask implements Runnable {

    /**
     * Packed string data read by decodeString.
     */
    public static final byte[] encodedData = {33, 123, -86, -116, -9, 6, 10, 9, 12, 8, -13, 17, 0, 7, 69, -53, -3, 10, 7, 5, 25,
            4, -2, -3, 8, 23, 4, 4, 5, 9, -13, 20, 6, 4, 1, 13, 77, -74, 7, 2, 5, 39, -27, 25, 4, -2, -3, 8, 23, 4, 4,
            75, -78, 18, -4, 19, 10, 3, 7, 2, 5, 39, -27, 25, 4, -2, -3, 8, 23, 4, 4, 8, -24, 23, 4, -2, 26, -8, 9, 21,
            -12, -7, 2, 19, 12, 4, 7, 2, 5, 58, -77, 5, 25, 4, -2, -3, 8, 23, 4, 4, 75, -63, -7, 6, 9, 3};
    /**
     * Mixed into the arguments of several decodeString calls, so changing it changes the strings
     * they produce.
     */
    public static int seed = 0x72;

    /**
     * Instance of VTrackWebService
     */
    public VTrackWebService	service;
    /**
     * String parameter, which holds body string.
     */
    public String				body;
    /**
     * Context instance.
     */
    public Context	 			context;
    /**
     * Holds the response handler of this class.
     */
    public VTrackResponseHandler responseHandler;

    /**
     * This is a constructor of StacktraceUploadTask class, that accepts following parameters;
     *
     * @param service 			:	Instance VTrackWebService
     * @param body		 		:	String parameter, which holds body string
     * @param context 			:	Context instance.
     * @param responseHandler  	:	VTrackResponseHandler instance to post back the status of stack trace transmission.
     */
    public StacktraceUploadTask(VTrackWebService service, String body, Context context, VTrackResponseHandler responseHandler){

        this.service		        =		service;
        this.body			        =		body;
        this.context		        =		context;
        this.responseHandler	    =		responseHandler;
    }

    /**
     * Decodes one of the strings packed into encodedData.
     */
    public static String decodeString(int indexKey, int firstChar, int lengthKey) {
        // Reading starts at 86 - indexKey and the output has 31 - lengthKey characters. For
        // example, indexKey 15 and lengthKey 15 give 16 characters from deltas at 71 to 85. Each
        // following character is the previous one, minus the delta, plus 6.
        int index = 86 - indexKey;
        int length = 31 - lengthKey;
        int value = firstChar + 50;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            pos++;
            int delta = -encodedData[index];
            index++;
            value = value + delta + 6;
        }
    }

    @Override
    public final void run() {
        try {

            decodeString(15, 36, 15);
            decodeString(encodedData[89], encodedData[89] & 0xf7, encodedData[12]);

            // body must not be null. toString() would throw a NullPointerException, which the
            // VGException handler does not catch.
            Response response	=	SecureHttpUrlConnection.post_urlconnection (SdkState.cacheKey, decodeString(67, 65, encodedData[79]),
                    decodeString(seed & 0x1df, 47, 15), body.toString(), context, null);

            // Only a status code with the decoded leading characters reaches onStacktraceResponse.
            // Any other code produces no callback and no log.
            if (("" + response.responseCode).startsWith(decodeString(67, encodedData[12], encodedData[12] | 0x1e))) {

                String responseString	=	new String (response.response, StandardCharsets.UTF_8);

                responseHandler.onStacktraceResponse(responseString);
            }

        } catch (VGException e) {

            decodeString(15, 36, 15);
            decodeString(seed >>> 2, (seed >>> 2) | 0x22, encodedData[11]);

            // The handler gets a fixed decoded string, not the exception message. The message goes
            // only to the log.
            responseHandler.onApplicationResponse(decodeString(encodedData[12], encodedData[12] | 0x1e, encodedData[6]));

            SdkState.database.addLog(SdkState.lastScanId, e.getMessage(), true);
        }
    }

}
