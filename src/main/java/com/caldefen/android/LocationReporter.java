/*
 * Receives location updates for a LocationFence: each new fix is first checked for mocking, with
 * the callback passed on, and then the fence's in-range flag is set from a radius test on the same
 * fix.
 */
package com.caldefen.android;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * The listener for updates in device location.
 */
public final class LocationReporter implements LocationListener {

    public static final byte[] table = {};

    public LocationFence owner;
    public LocationCallback callback;

    public LocationReporter(LocationFence owner, LocationCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onLocationChanged(final Location location) {
        LocationFence.checkMockLocation(this.owner, location, this.callback);
        // The flag is overwritten on every fix, so it reflects only the latest location.
        LocationFence.setInRange(this.owner, LocationFence.isWithinRadius(this.owner, location));
        // The decoded texts are built but not used further.
        buildString(table[57], table[57] | 0x37, table[57]).intern();
        new StringBuilder().append(buildString(table[18], table[6], table[18]).intern()).append(LocationFence.isInRange(this.owner));
    }

    /* (non-Javadoc)
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public void onProviderDisabled(String provider) {
        // not implemented
    }

    /* (non-Javadoc)
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public void onProviderEnabled(String provider) {
        // not implemented
    }

    /* (non-Javadoc)
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // not implemented
    }

    // Decodes a string from the table.
    public static String buildString(int seed, int offset, int size) {
        // Each later byte subtracts the next table entry and adds 2; for size 0 the text has 8
        // bytes, starting at seed*38+71 and reading table[offset+5] through table[offset+11],
        // because index grows before each read.
        int value = seed * 38 + 71;
        int index = offset + 4;
        int length = size * 49 + 8;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            // The cast keeps only the low eight bits of the running value.
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            index++;
            pos++;
            value = value - table[index] + 2;
        }
    }


}
