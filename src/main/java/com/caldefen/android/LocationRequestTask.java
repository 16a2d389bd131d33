/*
 * Registers a LocationFence's two listeners for location updates: it gets the location system
 * service from the fence's context only when none is stored yet and saves it on the fence, then
 * requests updates from two providers whose names are decoded from table.
 */
package com.caldefen.android;

import android.location.LocationManager;

/**
 * The task for adding location fence listeners.
 */
public final class LocationRequestTask implements Runnable {

    public static final byte[] table = {};

    /**
     * Mutable static; with 187, flags & 5 is 1, so changing it moves where the first provider name
     * is read.
     */
    public static int flags = 187;
    /**
     * The {@link com.caldefen.android.LocationFence} to add to.
     */
    public LocationFence owner;

    /**
     * Instantiates a new {@code LocationRequestTask}.
     *
     * @param owner the {@link com.caldefen.android.LocationFence} to add to.
     */
    public LocationRequestTask(LocationFence owner) {
        this.owner = owner;
    }

    // Decodes a string from the table.
    public static String buildString(int offset, int size, int seed) {
        // Each later byte adds the next table entry plus 3; with offset 1 and size 0 the text has
        // 3 bytes, using table[6] and table[7].
        int value = seed + 103;
        int length = size + 3;
        int index = offset * 2 + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            value = value + table[index] + 3;
            index++;
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        if (null == LocationFence.getLocationManager(this.owner)) {
            LocationFence.setLocationManager(
                    this.owner,
                    (LocationManager) LocationFence.getContext(this.owner).getSystemService(
                            buildString(-table[18],-table[14],-table[14]).intern()));
        }

        // 30000 is the minimum time between updates in milliseconds and 100 the minimum distance
        // in metres.
        LocationFence.getLocationManager(this.owner).requestLocationUpdates(
                buildString(flags & 5,-table[18],-table[18] + 3).intern(),
                30000, 100, LocationFence.getGpsListener(this.owner));

        LocationFence.getLocationManager(this.owner).requestLocationUpdates(
                buildString(table[5], table[5], table[5]).intern(),
                30000, 100, LocationFence.getNetworkListener(this.owner));
    }
}
