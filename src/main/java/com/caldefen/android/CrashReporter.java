/*
 * Handles a thread's uncaught exception in two steps. First, a report built from the throwable by
 * ErrorReport is stored through the web service with the saved context. Then the throwable's
 * message is added to the SDK database log under SdkState.lastScanId. The constructor supplies the
 * web service and context that uncaughtException reads.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

/** Uncaught exception handler that saves the stack trace and records the error message. */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Signed deltas for decodeString, read from index key + 5 of the call's key argument onward;
     * an index outside the table throws ArrayIndexOutOfBoundsException.
     */
    public static final byte[] lookupTable = new byte[] { 9, 71, -84, 15, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5,
            -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -5, -20, -44, 77, -18, 6, -6, -2, -3, -76,
            -5, -5, -5, -5, -5, -5, -5, -5, 8, -31, 30, 25, 15, -7, -19, -74, 8, -5, -5, -5, -5, -5, -5, -5, -5, 15, 5,
            -18, -9, -2, -47, -31, -7, 25, -22, -3, 3, -25, 9, -8, -20, 13, 8, -1, -18, -11, -3 };

    public static int key = 17;

    public VTrackWebService webService;
    public Context context;

    /**
     * CrashReporter
     * 
     * @param webservice
     *            {@link VTrackWebService} instance
     * @param context
     *            {@link Context} object
     */
    public CrashReporter(VTrackWebService webservice, Context context) {
        this.webService = webservice;
        this.context = context;
    }

    /** Decodes a string from the lookup table. */
    public static String decodeString(int key, int length, int offset) {
        // The result always has length + 8 chars, so length + 7 table entries are read.
        byte[] b = new byte[length + 8];

        // The first byte is offset + 45 cut to a byte; later sums wrap modulo 256.
        byte k = (byte) (offset + 45);
        int idx = 0;
        int position = key + 4;
        while (true) {
            position++;
            b[idx] = k;
            idx++;
            if (idx == b.length) {
                break;
            }
            // Each next byte is the previous one plus lookupTable[position] plus 5.
            k += lookupTable[position];
            k += 5;
        }

        // The hi-byte constructor maps each byte to a char from 0 to 255 through byte & 0xFF,
        // without any charset.
        return new String(b, 0);
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        decodeString(-lookupTable[62], lookupTable[55], lookupTable[55] | 33).intern();
        decodeString(33, key | 10, 41).intern();
        decodeString(-lookupTable[62], lookupTable[55], lookupTable[55] | 33).intern();
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(67, lookupTable[90] + 1, lookupTable[90] + 1 | 39).intern()).append(thread.getName());
        // The report is saved before the log entry, so it is stored even if the database step
        // throws.
        webService.saveStacktrace(ErrorReport.buildErrorReport(ex).toString(), context);
        decodeString(-lookupTable[62], lookupTable[55], lookupTable[55] | 33).intern();
        decodeString(lookupTable[90], lookupTable[90] & 27, lookupTable[90] + 1).intern();
        SdkState.database.addLog(SdkState.lastScanId, ex.getMessage(), true);
    }

}
