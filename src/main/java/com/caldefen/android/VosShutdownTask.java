/*
 * Stops the V-OS instance held by the manager's client, if both exist, and then records the device
 * fingerprint in the SDK database and through VosLogger, each with a decoded prefix.
 */
package com.caldefen.android;

import vkey.android.vos.VosWrapper;

/**
 * The task for stopping {@link VosWrapper} and recording the device fingerprint.
 */
public final class VosShutdownTask implements Runnable {

    public static final byte[] table = {};

    /**
     * The {@link VGuardImpl} instance.
     */
    public VGuardImpl manager;

    public VosShutdownTask(VGuardImpl manager) {
        this.manager = manager;
    }

    // Decodes a string from the table.
    public static String buildString(int seed, int offset, int size) {
        // Each later byte adds the next table entry plus 1, starting at table[74 - offset*2]; size
        // 0 yields 4 bytes beginning with seed+73.
        int value = seed + 73;
        int length = size + 4;
        int index = 74 - offset * 2;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            value = value + table[index] + 1;
            index++;
            pos++;
        }
    }

    @Override
    public void run() {
        if (null != VGuardImpl.getCelClient(this.manager)) {
            final VosWrapper vos = VGuardImpl.getCelClient(this.manager).vos;
            if (null != vos) {
                // Stopping comes first, so the fingerprint is read after V-OS has stopped; it is
                // fetched separately for each of the two records.
                vos.stopVOS();
                SdkState.database.addLog(VGuardImpl.getCacheKey(), buildString(table[58], table[16] - 1, -table[73]).intern()
                        + vos.getDeviceFingerprint(), true);
                VosLogger.logInfo(buildString(table[18], table[18], table[18]).intern(), buildString(table[48], table[74] - 1, table[72]).intern(), buildString(table[58], table[16] - 1, -table[73]).intern()
                        + vos.getDeviceFingerprint(), true);
            }
        }
    }
}
