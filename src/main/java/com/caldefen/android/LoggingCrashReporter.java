/*
 * Handles uncaught exceptions by recording the crash. It builds an error report from the
 * throwable, passes its text to VTrackWebService.saveStacktrace with the SDK context, and logs the
 * same text through VosLogger as an error. It neither rethrows nor calls any other handler.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

public final class LoggingCrashReporter implements Thread.UncaughtExceptionHandler {

    public static final byte[] DATA = {};

    public VGuardImpl sdk;

    public LoggingCrashReporter(VGuardImpl cryptoSdk) {
        sdk = cryptoSdk;
    }

    // Decodes an obfuscated string from the data table.
    public static String decode(int offsetBase, int lengthBase, int startBase) {
        int length = 35 - lengthBase;
        byte[] data = DATA;
        int value = startBase + 45;
        int index = 60 - offsetBase;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            chars[pos] = (byte) value;
            if (pos == last) {
                return new String(chars, 0).intern();
            }
            pos++;
            value = value + data[index] + 5;
            index++;
        }
    }

    @Override
    public final void uncaughtException(final Thread thread, final Throwable exception) {
        decode(56, 22, DATA[5]);
        int startKey = DATA[13] - 1;
        decode(startKey, startKey, DATA[5]);
        decode(56, 22, DATA[5]);
        new StringBuilder().append(decode(-DATA[14], 27, 39)).append(thread.getName());
        VTrackWebService vTrackWebService = new VTrackWebService();
        // The report is turned into a string once, so storage and the log get identical text.
        String buildErrorReport = ErrorReport.buildErrorReport(exception).toString();
        vTrackWebService.saveStacktrace(buildErrorReport, VGuardImpl.getContext());
        VosLogger.logError(
                decode(-DATA[51], -DATA[59], -DATA[9]),
                decode(56, 22, DATA[5]),
                buildErrorReport,
                false);
        decode(56, 22, DATA[5]);
        int endOffset = -DATA[61];
        int endKey = DATA[13] - 1;
        decode(endOffset, endKey, endKey);
    }
}
