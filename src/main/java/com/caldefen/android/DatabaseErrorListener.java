/*
 * Callback for a file task result that logs the outcome to SdkState.database with the flag set to
 * true. A failure logs the error message and clears the SDK's scan task; a success reads the first
 * file's name and marks permissions as granted on the held VGuardImpl.
 */
package com.caldefen.android;

public final class DatabaseErrorListener implements FileTaskCallback {

    public static final byte[] DATA = {};

    public static int seed = 63;

    public VGuardImpl sdk;

    public DatabaseErrorListener(VGuardImpl vguard) {
        sdk = vguard;
    }

    // Decodes an obfuscated string from the data table.
    public static String decode(int offset, int start, int lengthBase) {
        // Length is lengthBase + 7; the first char is 86 - 6 * start and each next char is the
        // previous value minus data[index] plus 1, index beginning at offset + 5.
        int length = lengthBase + 7;
        int index = offset + 4;
        int value = 86 - start * 6;
        byte[] data = DATA;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            index++;
            chars[pos] = (byte) value;
            if (pos == last) {
                return new String(chars, 0);
            }
            pos++;
            value = value - data[index] + 1;
        }
    }

    @Override
    public final void onResult(FileTaskResult loadResult) {
        if (loadResult.error != null) {
            byte errorKey = DATA[28];
            // With seed 63 the length argument seed & 0xf4 is 52, giving a 59-char prefix ahead of
            // the exception message.
            SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(errorKey, -errorKey, seed & 0xf4).intern() + loadResult.error.getMessage(), true);
            VGuardImpl.clearScanTask(sdk, null);
        } else {
            decode(seed & 0xf9, DATA[6], DATA[20]).intern();
            // The success branch expects a non-empty files list; an empty one makes get(0) throw.
            StringBuilder builder = new StringBuilder().append(loadResult.files.get(0).name);
            builder.append(decode(DATA[26], seed & 9, DATA[6]).intern());
            SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(-DATA[74], -DATA[28], -DATA[63]).intern(), true);
            VGuardImpl.setPermissionsGranted(sdk, true);
        }
    }
}
