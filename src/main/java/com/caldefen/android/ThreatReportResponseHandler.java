/*
 * Handles the replies to one cached HTTP request, using the service, database handler and request
 * given at construction. Each callback first makes a decode call shared by all of them, then one
 * with its own arguments. Only the threat report callback removes the request from the database,
 * so every other reply type leaves it cached.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.cache.HttpRequest;
import com.caldefen.android.internal.vguard.cache.ProcessHttpRequestIntentService;
import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;

public final class ThreatReportResponseHandler implements VTrackResponseHandler {
    /**
     * The request that onThreatReportResponse deletes; no other callback touches it.
     */
    public HttpRequest httpRequest;
    public DatabaseHandler databaseHandler;
    public ProcessHttpRequestIntentService service;

    /**
     * Only stores the references. A null dbHandler only fails when removeHttpRequest is called.
     */
    public ThreatReportResponseHandler(ProcessHttpRequestIntentService service, DatabaseHandler dbHandler, HttpRequest httpRequest) {
        this.service = service;
        this.databaseHandler = dbHandler;
        this.httpRequest = httpRequest;
    }

    @Override
    public void onFirmwareResponse(String result) {
        byte seed = encodedTable[11];
        // decode here takes (lengthOffset, start, offset), a different order from the other
        // handlers, so seed | 0x26 is the offset and the walk begins at (seed | 0x26) + 4.
        decode(seed, seed, seed | 0x26);
        decode(encodedTable[44], encodedTable[25], 84);
    }

    @Override
    public void onProfileResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed, seed | 0x26);
        decode(encodedTable[9], encodedTable[25], 68);
    }

    @Override
    public void onApplicationResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed, seed | 0x26);

        decode(encodedTable[76], encodedTable[25], encodedTable[113]);
    }

    @Override
    public void onSignatureResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed, seed | 0x26);
        decode(encodedTable[31], encodedTable[25], encodedTable[11]);
    }

    @Override
    public void onStacktraceResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed, seed | 0x26);
        // The offset is entry 25 with bits 0x64 set, so the walk begins at that value + 4.
        decode(-encodedTable[54], encodedTable[25], encodedTable[25] | 0x64);
    }

    @Override
    public void onThreatReportResponse(String result) {
        byte seed = encodedTable[11];
        decode(seed, seed, seed | 0x26);
        decode(-encodedTable[93], encodedTable[25], 120);
        // Removal comes after both decode calls; if either throws, the request stays in the
        // database.
        databaseHandler.removeHttpRequest(httpRequest);
    }

    public static final byte[] encodedTable = {125, -36, -20, 27, 2, 28, -21, 3, -6, 14, -18, 0, 4, 14, 20, -18, -13, 4, 2, 2, -4,
            15, 2, 46, -46, 1, 5, 4, 7, 3, -18, 12, -5, 2, 29, -18, -13, 4, 2, 2, -4, 15, -33, 4, 13, -1, -13, 1, 44,
            -43, 1, 5, 31, -18, -11, -3, 17, -13, 0, 44, -36, -5, 16, -8, -5, 34, -17, -12, -3, 14, 7, -1, 2, 31, -33,
            4, 10, -2, -2, 8, 20, -18, -13, 4, 2, 2, -4, 15, 2, 41, -34, -8, 6, -9, 23, -16, 14, 20, -18, -13, 4, 2, 2,
            -4, 15, 2, 28, -32, 20, -1, -7, -8, 3, 18, -1, -1, 20, -18, -13, 4, 2, 2, -4, 15, 2, 27, -19, -9, 14, 5,
            -18, 35, -18, -10, 2, -2, -1, 35, -18, -13, 4, 2, 2, -4, 15};

    // Decodes an obfuscated string from encodedTable
    public static String decode(int lengthOffset, int start, int offset) {
        // The first byte is start * 31 + 80 and the length is 31 - lengthOffset, which must be
        // positive.
        int length = 31 - lengthOffset;
        int current = start * 31 + 80;
        int index = offset + 4;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int position = 0;
        while (true) {
            bytes[position] = (byte) current;
            if (position == last) {
                return (new String(bytes, 0)).intern();
            }
            ++position;
            // This reads encodedTable[index] before incrementing, so the first step uses entry
            // offset + 4. The other handlers increment first, so the same offset starts one entry
            // later there.
            current = current - encodedTable[index] + 1;
            ++index;
        }
    }
}
