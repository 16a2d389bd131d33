package com.caldefen.android;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Implementation of {@code LocationListener} to receive location updates.
 */
public final class LocationTracker implements LocationListener {

    public static final byte[] table = {};

    /**
     * The {@link com.caldefen.android.LocationFence} using this receiver.
     */
    public LocationFence owner;

    /**
     * The callback passed on with location updates.
     */
    public LocationCallback callback;

    /**
     * Instantiates a new {@code LocationTracker}.
     *
     * @param owner the {@link com.caldefen.android.LocationFence} that uses this tracker to track changes in location
     */
    public LocationTracker(LocationFence owner, LocationCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    // Decodes a string from the table.
    public static String buildString(int size, int offset, int seed) {
        int index = offset + 4;
        int length = size * 53 + 8;
        int value = 109 - seed * 38;
        byte[] out = new byte[length];
        int pos = -1;
        int last = length - 1;
        while (true) {
            pos++;
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            index++;
            value = value + table[index] + 2;
        }
    }

    /* (non-Javadoc)
     * @see android.location.LocationListener#onLocationChanged(android.location.Location)
     */
    @Override
    public void onLocationChanged(Location location) {
        LocationFence.checkMockLocation(this.owner, location, this.callback);
        LocationFence.setInRange(this.owner, LocationFence.isWithinRadius(this.owner, location));
        // The decoded texts are built but not used further.
        buildString(table[61], -table[1], table[7]).intern();
        new StringBuilder().append(buildString(table[7], table[22], table[61]).intern()).append(LocationFence.isInRange(this.owner));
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
}
