package com.caldefen.android;

import android.content.Intent;

/**
 * Callback for a file task result: a failure is broadcast as an Intent with one string extra built
 * from the byte table, while a success only reads the first file's name and sends nothing.
 */
public final class ShareIntentListener implements FileTaskCallback {

    public static final byte[] DATA = {};

    public static int seed = 251;

    public VGuardImpl sdk;

    public ShareIntentListener(VGuardImpl vguard) {
        sdk = vguard;
    }

    // Decodes an obfuscated string from the data table.
    public static String decode(int start, int offset, int lengthBase) {
        // Index begins reading at offset + 5 and length is lengthBase + 7; the first char is start
        // * 2 + 32 and each next char is the previous value minus data[index].
        int index = offset + 4;
        int length = lengthBase + 7;
        byte[] data = DATA;
        int value = start * 2 + 32;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            index++;
            chars[pos] = (byte) value;
            if (pos == last) {
                return new String(chars, 0).intern();
            }
            byte step = data[index];
            pos++;
            value -= step;
        }
    }

    @Override
    public final void onResult(FileTaskResult loadResult) {
        if (loadResult.error != null) {
            // With seed 251 the masks give fixed start values: seed & 0x1f is 27, seed & 0x2f is
            // 43 and seed & 0x27 is 35.
            decode(seed & 0x1f, 39, DATA[19]);
            decode(seed & 0x1f, 39, DATA[19]);
            Intent intent = new Intent(decode(seed & 0x2f, -DATA[22], DATA[77]));
            intent.putExtra(decode(seed & 0x2f, DATA[10], DATA[33]), decode(seed & 0x27, DATA[16], DATA[38]));
            VGuardImpl.sendBroadcastIntent(sdk, intent);
        } else {
            decode(seed & 0x1f, 39, DATA[19]);
            // Requires at least one entry in files, otherwise get(0) throws.
            StringBuilder builder = new StringBuilder().append(((FileEntry) loadResult.files.get(0)).name);
            builder.append(decode(DATA[40], -DATA[12], DATA[40]));
        }
    }
}
