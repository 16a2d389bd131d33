/*
 * Fetches an OTA payload for one OTAUpdateCheck type. It builds a url from the type and
 * URL-encoded params, then requests it through SecureHttpUrlConnection, with up to
 * VTrackWebService.maxRetriesTime + 1 attempts. A body is kept only when its status matches a
 * decoded prefix and VTrackWebService.isChecksumValid accepts it. Failures are logged to
 * SdkState.database under SdkState.lastScanId, and the body or null ends at
 * VTrackWebService.dispatchResponse on both the normal path and the outer catch. The url, encoding
 * name, status prefix and log texts are built at run time by decodeString from encodedData.
 */
package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;
import com.caldefen.android.vguard.OTAUpdateCheck;
import com.caldefen.android.vguard.VGException;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;

/**
 * This task use to initiate OTA update for the SDK.
 */
public final class OtaUpdateTask implements Runnable {

    /**
     * Packed string data read by decodeString.
     */
    public static final byte[] encodedData = {38, -33, -31, -94, 84, -12, 10, -13, -4, 3, -13, 15, -11, 9, -13, -1, -68, -26, 2,
            -3, -9, 3, 3, -7, 73, 10, -37, 23, 15, 3, -8, 3, -7, -42, 53, -21, 8, 3, -11, 1, 10, -7, -69, 3, 9, -5, 10,
            -22, 17, -13, -54, 61, -11, 19, -15, 14, 1, -1, -14, -57, 11, -2, 15, -84, -10, -2, 7, -13, 19, 1, -3, -13,
            -54, 61, -11, 19, -15, 14, 1, 68, 11, 8, -9, -2, 3, -14, 3, 1, -1, -68, 67, 12, -1, 6, -15, 9, 6, -84, 73,
            10, -83, 78, 1, 5, -84, 66, -1, 18, -14, -47, -2, -20, 70, 9, 3, -5, -12, 19, 1, -3, 19, -14, 0, 2, 5, -7,
            -71, -2, 15, -2, 30, -17, 2, 8, -20, 14, -3, -15, 18, 13, 4, -13, -6, 2, 33, -79, 78, -9, 15, 3, -8, 3, -7,
            -75, 65, 21, -21, 8, 3, -11, 1, 10, -7, -68, 11, -79, 82, -13, 15, -2, -9, -4, -1, -68};
    /**
     * Feeds several decodeString arguments, e.g. seed >>> 2 = 29, seed & 0x1df = 85 and seed &
     * 0x1d8 = 80, so changing it changes what those calls produce.
     */
    public static int seed = 0x75;

    /**
     * Instance of VTrackWebService
     */
    public VTrackWebService	service;
    /**
     * OTA update type.
     */
    public OTAUpdateCheck otaCheck;
    /**
     * OTA update request parameters
     */
    public List params;
    /**
     * Context instance.
     */
    public Context	 context;
    /**
     * Holds the response handler of this class.
     */
    public VTrackResponseHandler responseHandler;

    /**
     * This is a constructor of OtaUpdateTask class, that accepts following parameters;
     *
     * @param service 			:	Instance VTrackWebService
     * @param otaCheck			:	OTA update type.
     * @param params			:	OTA update request parameters.
     * @param context 			:	Context instance.
     * @param responseHandler   :	VTrackResponseHandler handler instance.
     */
    public OtaUpdateTask (VTrackWebService service, OTAUpdateCheck otaCheck, List params, Context context, VTrackResponseHandler responseHandler){

        this.service				=	service;
        this.otaCheck				=	otaCheck;
        this.params					= 	params;
        this.context				=	context;
        this.responseHandler		=	responseHandler;
    }

    /**
     * Decodes one of the strings packed into encodedData.
     */
    public static String decodeString(int lengthKey, int offset, int firstChar) {
        // Yields 40 - lengthKey characters. The first is firstChar + 32, and each next one adds
        // encodedData[offset + 4 + i] to the previous value, so lengthKey 25 gives 15 characters
        // from 14 deltas. lengthKey must stay below 40 and the reads inside encodedData, or an
        // array exception is thrown.
        int index = offset + 4;
        int value = firstChar + 32;
        int length = 40 - lengthKey;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // The hibyte-0 String constructor maps each byte to a char from 0 to 255 without a
                // charset, and intern returns the pooled instance.
                return new String(out, 0).intern();
            }
            pos++;
            value += encodedData[index];
            index++;
        }
    }

    /**
     * Fetches the update for the given OTA type with the encoded query parameters,
     * retrying while the attempt count stays within VTrackWebService.maxRetriesTime,
     * and hands the result (or null) back to VTrackWebService.
     */

    @Override
    public final void run() {
        try {
            String url, queryString;
            int retryDownloadCount		=	0;
            boolean downloadComplete	=	false;
            boolean retry				=	true;

            String responseData			=	null;

            switch (otaCheck) {

                // encodedData[27] + 1 = 24 gives a 16-character url read from offset 24 | 0x24 =
                // 60. A type not listed leaves url empty, so only the query string is requested.
                case SIGNATURE: url = decodeString(encodedData[27] + 1, (encodedData[27] + 1) | 0x24, -encodedData[100]); break;
                case FIRMWARE: url = decodeString(25, encodedData[0] + 1, encodedData[112]); break;
                case PROFILE: url = decodeString(encodedData[144], encodedData[55], seed & 0x1d8); break;
                default: url = "";
            }

            decodeString(encodedData[27] + 1, (encodedData[27] + 1) | 0x65, -encodedData[50]);
            new StringBuilder().append(decodeString(encodedData[130], seed - 3, encodedData[79])).append(otaCheck)
                    .append(decodeString(encodedData[144], encodedData[122], encodedData[122]));

            // Null params gives an empty query. Otherwise URLEncodedUtils.format joins the
            // name-value pairs, escaping them with the decoded encoding name.
            queryString	=	(params != null) ? URLEncodedUtils.format ( params, decodeString(35, encodedData[34], seed & 0x1df)): "";

            if (!TextUtils.isEmpty ( queryString )) {

                // The decoded prefix is added only to a non-empty query, so without parameters the
                // bare url is requested.
                queryString	=	decodeString(encodedData[0] + 1, encodedData[51] - 1, -encodedData[2]) + queryString ;
            }

            // The counter starts at 0 and the test is <=, so maxRetriesTime 2 allows three
            // attempts.
            while (retryDownloadCount <= VTrackWebService.maxRetriesTime) {

                if (downloadComplete || !retry) {

                    break;
                }

                decodeString(encodedData[27] + 1, (encodedData[27] + 1) | 0x65, -encodedData[50]);
                new StringBuilder().append(decodeString(seed >>> 2, 160, encodedData[79])).append(retryDownloadCount);

                try {

                    // Signed with SdkState.cacheKey. A VGException here skips the status and
                    // checksum steps for this attempt.
                    Response response		=	SecureHttpUrlConnection.get_urlconnection (SdkState.cacheKey, url + queryString, context, null);

                    // Compares the code's decimal text by prefix, so any status starting with the
                    // decoded digits counts as success.
                    if (String.valueOf(response.responseCode).startsWith(decodeString(encodedData[0] + 1, encodedData[34], encodedData[107]))) {

                        responseData			=	new String (response.response, StandardCharsets.UTF_8);

                        // Set before the checksum test, so the loop ends after this attempt even
                        // when the checksum then clears responseData.
                        downloadComplete =  true;
                    }

                    // Also runs when the status test failed, and responseData is then still null.
                    if (!VTrackWebService.isChecksumValid(responseData)) {

                        // A rejected body is logged with the OTA type and dropped, so
                        // dispatchResponse receives null.
                        SdkState.database.addLog( SdkState.lastScanId, otaCheck + decodeString(encodedData[122], -encodedData[153], encodedData[122]), true);

                        responseData	=	null;
                    }

                } catch (VGException vge) {

                    //log error into db.
                    if (vge.getMessage().equals(decodeString ( encodedData[53], 140, 46 ))) {

                        // Only this message stops retrying; other VGExceptions are logged and the
                        // next attempt follows. A null message makes equals throw into the outer
                        // catch.
                        retry	=	false;
                    }

                    decodeString(encodedData[27] + 1, (encodedData[27] + 1) | 0x65, -encodedData[50]);
                    new StringBuilder().append(decodeString(-encodedData[26], 123, -encodedData[126])).append(otaCheck);

                    SdkState.database.addLog(SdkState.lastScanId, decodeString(seed & 0xae, -encodedData[59], -encodedData[126]) + otaCheck + decodeString(encodedData[0], encodedData[139], -encodedData[17]) + vge.getMessage(), true);
                }

                retryDownloadCount++;
            }

            // Passes the accepted body, or null when every attempt failed or the checksum rejected
            // it.
            VTrackWebService.dispatchResponse(service, otaCheck, responseHandler, responseData);

            decodeString(encodedData[27] + 1, (encodedData[27] + 1) | 0x65, -encodedData[50]);
            new StringBuilder().append(decodeString(seed & 0xa8, encodedData[93], encodedData[166])).append(retryDownloadCount)
                    .append(decodeString(-encodedData[111], -encodedData[111], encodedData[122])).append(retry);

        } catch (Exception e){

            decodeString(encodedData[27] + 1, (encodedData[27] + 1) | 0x65, -encodedData[50]);
            new StringBuilder().append(decodeString(-encodedData[26], 123, -encodedData[126])).append(otaCheck);
            SdkState.database.addLog(SdkState.lastScanId, decodeString(-encodedData[26], 123, -encodedData[126]) + otaCheck + decodeString(encodedData[0], encodedData[139], -encodedData[17]) + e.getMessage(), true);

            // Reports null so the handler still gets a result after any exception in run.
            VTrackWebService.dispatchResponse(service, otaCheck, responseHandler, null);
        }
    }
}
