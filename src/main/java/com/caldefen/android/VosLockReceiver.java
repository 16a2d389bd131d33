/*
 * Handles a broadcast by first logging the manager's active state to the SDK database and
 * VosLogger, then, only if the manager is not active and the intent action matches a decoded name,
 * locking V-OS through the manager's client, marking the manager initialized, logging the lock
 * result and rebroadcasting the same intent with that result added as an extra.
 */
package com.caldefen.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The {@link android.content.BroadcastReceiver} invoked contextually to lock V-OS operations.
 */
public final class VosLockReceiver extends BroadcastReceiver {

    public static final byte[] table = {};

    public static int flags = 239;
    /**
     * The {@link VGuardImpl} instance.
     */
    public VGuardImpl manager;

    public VosLockReceiver(VGuardImpl manager) {
        super();

        this.manager = manager;
    }

    // Decodes a string from the table.
    public static String buildString(int offset, int seed, int size) {
        // Each later byte adds the next table entry plus 1, walking upward from table[169 -
        // offset]; size 0 yields 40 bytes.
        int value = 118 - seed;
        int index = 169 - offset;
        int length = 40 - size;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            value = value + table[index] + 1;
            index++;
            pos++;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The decoded texts are built but not used further.
        buildString(91, flags & 48, -table[13]);
        new StringBuilder().append(buildString(flags & 372, table[21], table[4])).append(intent.toString());
        SdkState.database.addLog(VGuardImpl.getCacheKey(), buildString(flags & 949, table[3], table[84] + 1) + VGuardImpl.isActive(this.manager), true);
        VosLogger.logInfo(buildString(flags & 351, table[79], table[90]), buildString(146, table[3], table[84]) +  VGuardImpl.isActive(this.manager), buildString(91, flags & 48, -table[13]), false);
        // Returning here means an active manager is never locked by this receiver.
        if (VGuardImpl.isActive(this.manager)) {
            return;
        }
        // Calling equals on the decoded name means a null action simply fails the test.
        if (buildString(-table[13], table[6], table[75]).equals(intent.getAction())) {
            // With no client, nothing is locked and no intent is sent.
            if (null != VGuardImpl.getCelClient(this.manager)) {
                int result = VGuardImpl.getCelClient(this.manager).vos.lockVOS();
                // Set to true whatever value lockVOS returned.
                VGuardImpl.markInitialized(this.manager, true);
                buildString(91, flags & 48, -table[13]);
                new StringBuilder().append(buildString(table[146] + 1, table[92], -table[83])).append(result);
                SdkState.database.addLog(VGuardImpl.getCacheKey(), buildString(126, table[3], table[149]) +  result + buildString(146, flags & 349, flags & 55), false);
                VosLogger.logInfo(buildString(flags & 351, table[79], table[90]), buildString(-table[145], table[3], table[59]) +  result, buildString(91, flags & 48, -table[13]), false);
                intent.setAction(intent.getAction());
                // The extra's value is a decoded prefix followed by the lock result in decimal.
                intent.putExtra(buildString(table[6], table[6], table[6]), buildString(table[90], table[3], table[4]) + result);
                VGuardImpl.sendBroadcastIntent(manager, intent);
            }
        }
    }
}
