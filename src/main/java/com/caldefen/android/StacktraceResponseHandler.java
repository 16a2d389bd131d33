/*
 * Handles the replies to one cached HTTP request, keeping the service, database handler and
 * request passed in. Each callback makes the same first decode call and then one of its own. Only
 * the stacktrace callback deletes the request through DatabaseHandler, so it is the only reply
 * type that clears the cached entry.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;

/**
 * This class has the same callbacks as ThreatReportResponseHandler, but here only onStacktraceResponse
 * removes the stored request.
 */
public final class StacktraceResponseHandler implements VTrackResponseHandler {
    /**
     * The request deleted from the database when the stacktrace reply arrives.
     */
    public HttpRequest httpRequest;
    public DatabaseHandler databaseHandler;
    public ProcessHttpRequestIntentService service;

    /**
     * Keeps references only. A null dbHandler goes unnoticed until onStacktraceResponse calls
     * removeHttpRequest.
     */
    public StacktraceResponseHandler(ProcessHttpRequestIntentService service, DatabaseHandler dbHandler, HttpRequest httpRequest) {
        this.service = service;
        this.databaseHandler = dbHandler;
        this.httpRequest = httpRequest;
    }

    @Override
    public void onFirmwareResponse(String result) {
        // The seed comes from index 11. seed | 0x25 sets bits 0x25 on it to form the offset, so
        // the walk starts after (seed | 0x25) + 4.
        byte seed = encodedTable[11];
        decode(seed, seed | 0x25, encodedTable[11]);
        decode(encodedTable[44], 83, encodedTable[25]);
    }

    @Override
    public void onProfileResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed | 0x25, encodedTable[11]);
        decode(encodedTable[9], 67, encodedTable[25]);
    }

    @Override
    public void onApplicationResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed | 0x25, encodedTable[11]);

        decode(encodedTable[76], encodedTable[56], encodedTable[25]);
    }

    @Override
    public void onSignatureResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed | 0x25, encodedTable[11]);
        decode(encodedTable[31], encodedTable[45], encodedTable[25]);
    }

    @Override
    public void onStacktraceResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed | 0x25, encodedTable[11]);
        // lengthOffset is the negated entry 54, so the result length is 31 plus that entry's
        // value.
        decode(-encodedTable[54], 100, encodedTable[25]);
        // Removal follows both decode calls; an exception in either one leaves the request stored.
        databaseHandler.removeHttpRequest(httpRequest);

    }

    @Override
    public void onThreatReportResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed | 0x25, encodedTable[11]);
        // key | 0x47 is 48 | 71 = 119, so decode's walk starts after index 119 + 4 = 123.
        decode(-encodedTable[93], key | 0x47, encodedTable[25]);
    }

    // Decodes an obfuscated string from encodedTable
    public static String decode(int lengthOffset, int offset, int start) {
        // The same byte walk as in the other handlers, but the index begins at offset + 4 and the
        // first byte is start * 31 + 80. Each later byte is the previous one minus the next table
        // entry plus 1, truncated to a byte.
        int index = offset + 4;
        int length = 31 - lengthOffset;
        int current = start * 31 + 80;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position = 0;
        while (true) {
            bytes[position] = (byte) current;
            ++index;
            // Returns after writing the byte at length - 1. A length of 0 would already fail on
            // the first store, so lengthOffset must stay below 31.
            if (position == last) {
                return (new String(bytes, 0)).intern();
            }
            ++position;
            current = current - encodedTable[index] + 1;
        }
    }

    /**
     * Static, so it is set when the class initialises, before any instance's callback can read it,
     * even though it is declared below the methods.
     */
    public static int key = 15 + 33;

    public static final byte[] encodedTable = {108, 59, 105, -43, 2, 28, -21, 3, -6, 14, -18, 0, 4, 14, 20, -18, -13, 4, 2, 2, -4,
            15, 2, 46, -46, 1, 5, 4, 7, 3, -18, 12, -5, 2, 29, -18, -13, 4, 2, 2, -4, 15, -33, 4, 13, -1, -13, 1, 44,
            -43, 1, 5, 31, -18, -11, -3, 17, -13, 0, 44, -36, -5, 16, -8, -5, 34, -17, -12, -3, 14, 7, -1, 2, 31, -33,
            4, 10, -2, -2, 8, 20, -18, -13, 4, 2, 2, -4, 15, 2, 41, -34, -8, 6, -9, 23, -16, 14, 20, -18, -13, 4, 2, 2,
            -4, 15, 2, 28, -32, 20, -1, -7, -8, 3, 18, -1, -1, 20, -18, -13, 4, 2, 2, -4, 15, 2, 27, -19, -9, 14, 5,
            -18, 35, -18, -10, 2, -2, -1, 35, -18, -13, 4, 2, 2, -4, 15};
}
