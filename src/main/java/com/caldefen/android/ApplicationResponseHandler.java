/*
 * Handles the replies to one cached HTTP request, using the service, database handler and request
 * given at construction. Each callback first calls decode with arguments that are the same in
 * every callback, then calls it again with arguments of its own. Only the application callback
 * then deletes its HttpRequest through DatabaseHandler, so after any other reply type the stored
 * request stays in the database.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;

/**
 * This class has the same callbacks as ThreatReportResponseHandler, but here only onApplicationResponse
 * removes the stored request.
 */
public final class ApplicationResponseHandler implements VTrackResponseHandler {
    /**
     * Static and mutable. onApplicationResponse passes 1 + key = 102 as decode's offset, which
     * starts the table walk at index 123 - 102 = 21.
     */
    public static int key = 8 + 93;

    /**
     * The one request this handler owns, and the argument to removeHttpRequest when the
     * application reply arrives.
     */
    public HttpRequest httpRequest;
    public DatabaseHandler databaseHandler;
    public ProcessHttpRequestIntentService service;

    /**
     * Stores its three arguments as given, without null checks; a null dbHandler only fails later,
     * when onApplicationResponse calls removeHttpRequest on it.
     */
    public ApplicationResponseHandler(ProcessHttpRequestIntentService service, DatabaseHandler dbHandler, HttpRequest httpRequest) {
        this.service = service;
        this.databaseHandler = dbHandler;
        this.httpRequest = httpRequest;

    }

    @Override
    public void onFirmwareResponse(String result) {
        // The seed is read from index 11, and the seed | 0x52 below sets those bits on whatever
        // that entry holds; every callback repeats this pair.
        byte seed = encodedTable[11];
        decode(seed, seed | 0x52, encodedTable[25]);
        decode(encodedTable[44], -encodedTable[60], encodedTable[11]);
    }

    @Override
    public void onProfileResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed | 0x52, encodedTable[25]);
        decode(encodedTable[9], 52, encodedTable[11]);
    }

    @Override
    public void onApplicationResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed | 0x52, encodedTable[25]);

        decode(encodedTable[76], (int) (1 + key), encodedTable[11]);
        // This runs after both decode calls, so if either decode throws, the request is not
        // removed.
        databaseHandler.removeHttpRequest(httpRequest);
    }

    @Override
    public void onSignatureResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed | 0x52, encodedTable[25]);
        decode(encodedTable[31], 120, encodedTable[11]);
    }

    @Override
    public void onStacktraceResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed | 0x52, encodedTable[25]);
        decode(-encodedTable[54], -encodedTable[126], encodedTable[11]);

    }

    @Override
    public void onThreatReportResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed | 0x52, encodedTable[25]);
        decode(-encodedTable[93], encodedTable[11], encodedTable[11]);
    }

    // Decodes an obfuscated string from encodedTable
    public static String decode(int lengthOffset, int offset, int start) {
        // Builds 31 - lengthOffset bytes. The first is 111 - start * 31; each later one is the
        // previous minus the next table entry plus 1, with the walk starting after 123 - offset.
        // For example, offset 102 reads entries 22, 23 and so on. lengthOffset must stay below 31,
        // or array creation or the first store throws, and the walk must stay inside the table.
        int current = 111 - start * 31;
        int index = 123 - offset;
        int length = 31 - lengthOffset;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position = 0;
        while (true) {
            bytes[position] = (byte) current;
            ++index;
            if (position == last) {
                // new String(bytes, 0) uses 0 as the high byte, so each byte maps to a char from 0
                // to 255. intern makes repeated calls return one shared String.
                return (new String(bytes, 0)).intern();
            }
            ++position;
            // Only the low eight bits of current survive the byte cast on the next store, so
            // values past the byte range wrap rather than fail.
            current = current - encodedTable[index] + 1;
        }
    }

    /**
     * decode only reads it. final fixes the array reference, not its elements.
     */
    public static final byte[] encodedTable = {37, -35, 91, -115, 2, 28, -21, 3, -6, 14, -18, 0, 4, 14, 20, -18, -13, 4, 2, 2, -4,
            15, 2, 46, -46, 1, 5, 4, 7, 3, -18, 12, -5, 2, 29, -18, -13, 4, 2, 2, -4, 15, -33, 4, 13, -1, -13, 1, 44,
            -43, 1, 5, 31, -18, -11, -3, 17, -13, 0, 44, -36, -5, 16, -8, -5, 34, -17, -12, -3, 14, 7, -1, 2, 31, -33,
            4, 10, -2, -2, 8, 20, -18, -13, 4, 2, 2, -4, 15, 2, 41, -34, -8, 6, -9, 23, -16, 14, 20, -18, -13, 4, 2, 2,
            -4, 15, 2, 28, -32, 20, -1, -7, -8, 3, 18, -1, -1, 20, -18, -13, 4, 2, 2, -4, 15, 2, 27, -19, -9, 14, 5,
            -18, 35, -18, -10, 2, -2, -1, 35, -18, -13, 4, 2, 2, -4, 15};
}
