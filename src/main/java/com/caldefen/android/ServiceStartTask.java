package com.caldefen.android;

import android.content.Intent;

/**
 * The task that, when the settings are enabled, records an entry and broadcasts an intent.
 */
public final class ServiceStartTask implements Runnable {

    public static final byte[] table = {};

    /**
     * The {@link VGuardImpl} instance.
     */
    public VGuardImpl manager;

    /**
     * The {@link com.caldefen.android.BackgroundExecutor} to invoke for signalling back completion of the task.
     */
    public BackgroundExecutor callback;

    public static int flags = 114;

    public ServiceStartTask(VGuardImpl manager, BackgroundExecutor callback) {
        this.manager = manager;
        this.callback = callback;
    }

    // Decodes a string from the table.
    public static String buildString(int seed, int offset, int size) {
        int index = 62 - offset;
        int length = 49 - size;
        int value = 118 - seed;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            byte step = table[index];
            pos++;
            index++;
            value = value - step + 3;
        }
    }

    @Override
    public void run() {
        if (VGuardImpl.getGuardConfig().checkEnvironment()) {
            SdkState.database.addLog(VGuardImpl.getCacheKey(), buildString(flags & 168, -table[5], table[9]), false);
            VosLogger.logInfo(buildString(45, 46, 45), buildString(flags & 168, 21, table[9] + 1), buildString(flags & 168, flags & 168 | 26, 36), false);

            final Intent intent = new Intent(buildString(table[21] -1, table[21] -1, table[21] -1));
            VGuardImpl.sendBroadcastIntent(manager, intent);
            this.callback.countDownAndStop();
        }
    }
}
