package com.caldefen.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * A class that is used to set fencing location and radius to determine whether an user is in range of the target location.
 * <p>
 * Developers can use {@link com.caldefen.android.LocationFence.LocationFenceBuilder} to build a {@link LocationFence} by setting parameter such as latitude, longitude and radius.
 * </p>
 */
public final class LocationFence {

    /** Encoded string table used by {@link #decodeString(int, int, int)}. */
    public static final byte[] lookupTable = new byte[] { 10, -57, 17, 79, -17, 4, 1, 14, -8, -5, 85, -75, -2, 13, 3, -18, 12, -5, 2, 53, 27,
            42, -25, -45, 21, -16, 15, 69, -66, -11, -5, 10, 9, 69, -77, 0, -4, 85, -81, 14, 3, -1, -3, -12, 18, 70,
            -81, 14, -11, -3, 17, -13, 0, 16, 2, 69, -79, 12, -12, 6, 5, -9, 1, 11, -5, 2, 67, 13, -32, -1, 1, -1, -13,
            1, -11, 29, -11, 15, -16, 0, 15, -25, 20, -2, 13, 3, -18, 12, -5, 2, 3, -10, 1, 4, -4, 8, 72, -81, 14, -7,
            -1, -6, 18, 17, -26, 13, 4, -18, 16, -13, 84, -69, -8, -2, 83, -70, -8, -2, 2, 18, 0, 6, 0, 37, -34, 13, 3,
            -18, 12, -5, 2, 35, -28, -9, 0, 16, -8, 10, -12, 0, 76, 0, 3, -1, -4, 4, 70, -75, -2, 13, 3, -18, 12, -5, 2,
            79, -72, -9, 84, -69, -11, 14, -13, 12, 73, -68, -8, 0, -5, 15, 0, 61, 13, -64, -14, 1, 81, -72, -9, 84,
            -84, 3, 11, -4, 8, 72, -66, 3, -1, -4, 4, 70, -75, -2, 13, 3, -18, 12, -5, 2, 78, -14, 1, 81, -71, 8, -17,
            84, -77, 0, 80, -75, -2, 13, 3, -18, 12, -5, 2, -29, -9, 10, 2, -8, 12, -1, 70, -68, -8, 14, 0, -9, 8, 2,
            68, -8, -2, 3, -10, 1, 4, -4, 8, 72, -81, 14, -7, -1, -6, 18, 17, -26, 13, 4, -18, 16, -13, 84, -69, -8, -2,
            83, -77, 10, -14, -2, 9, -2, 8, 10, -14, -2, 9, -2, 8, 13, -12, 11, -13, 4, 7, 6, 55, -65, 12, -12, 6, 5,
            -9, 1, 11, -5, 2, 65, -18, -1, 1, -1, -13, 1, -11, 29, -11, 15, -16, 0, 15, -25, 20, -2, 13, 3, -18, 12, -5,
            2, -8, -2, 7, -33, 13, -7, 32, -34, 13, 3, -18, 12, -5, 2, 44, -36, 4, 3, -7, 32, -22, -14, -2, 9, -2, 8,
            32, -34, 13, 3, -18, 12, -5, 2, 35, -28, -9, 0, 16, -8, 10, -12, 83, -72, -9, 84, -77, -6, 10, 1, -32, 80,
            -64, -20, 22, -7, -2, 12, 0, -9, 8, 70, -70, -8, -2, 84, -79, -1, 4, -6, 14, 6, 0, -12, 0, 83, -2, 13, 3,
            -18, 12, -5, 2, -14, 1, 81, -72, -9, 84, -77, 0, -4, 85, -86, 15, -10, 13, 0, -4, 79, -81, 18, -2, -4, -11,
            3, -29, -9, 42, -30, -8, 12, -1, 39, -40, -2, 40, -34, 13, 3, -18, 12, -5, 2, 35, -28, -9, 0, 16, -8, 10,
            -12, 83, -72, -9, 84, -77, -6, 10, 1, -14, 1, 81, -72, -9, 84, -86, 15, -10, 13, 0, -4, 79, -81, 18, -2, -4,
            -11, 3, 3, -9, 17, -6, 2, -8, 12, -1 };

    /**
     * Passed to decodeString as the key argument, combined with a mask in checkMockLocation.
     */
    public static int key = 146;

    public final boolean enabled;
    public final double targetLatitude;
    public final double targetLongitude;
    public final double radiusMeters;
    public LocationManager locationManager;
    public final Context context;
    /**
     * Written by requestLocation, stopLocating and setInRange. It stays false, the Java default,
     * until a fix is found inside the radius.
     */
    public boolean inRange;
    /**
     * Null until startLocationUpdates runs; isWithinRadius checks for null before calling
     * removeUpdates.
     */
    public LocationTracker networkListener;
    public LocationReporter gpsListener;

    /** Decodes a string from the lookup table. */
    public static String decodeString(int key, int offset, int len) {
        // The result has 70 - len bytes, so len must be below 70; len of 70 or more throws an
        // array exception. The first byte is 115 - key, and each following byte is the previous
        // one minus a table entry plus 1. For example, len 60 gives 10 bytes and reads 9 entries
        // starting at index 475 - offset.
        byte[] b = new byte[70 - len];

        // Byte arithmetic wraps modulo 256, so the running value never leaves the byte range.
        byte k = (byte) (115 - key);
        int idx = -1;
        byte predecessor;
        int position = 474 - offset;
        while (true) {
            // The position is incremented before the first read, so the first entry used is 475 -
            // offset, not 474 - offset.
            position++;
            b[++idx] = k;
            if (idx == b.length - 1) {
                break;
            }

            predecessor = lookupTable[position];
            k -= predecessor;
            k += 1;
        }

        // A high byte of 0 maps each byte to the char 0..255 of the same value. Interning makes
        // repeated decodes share one instance.
        return new String(b, 0).intern();
    }

    /**
     * The builder values are copied without range checks. Context must be non-null, because
     * getSystemService is called on it right away.
     */
    public LocationFence(LocationFenceBuilder builder) {
        this.enabled = builder.enabled;
        this.targetLatitude = builder.latitude;
        this.targetLongitude = builder.longitude;
        this.radiusMeters = builder.radius;
        this.context = builder.context;
        this.locationManager = (LocationManager) context.getSystemService(decodeString(lookupTable[280], lookupTable[114], lookupTable[171] + 1));
    }

    /**
     * The byte argument is ignored; this behaves exactly like the one-argument constructor.
     */
    public LocationFence(LocationFenceBuilder builder, byte unused) {
        this(builder);
    }

    /**
     * The Builder class for the {@link LocationFence}. This class facilitates the instantiation of a custom {@link LocationFence} instance.
     * A fully functional {@link LocationFence} must contain latitude, longitude, and radius parameters.
     */
    public static final class LocationFenceBuilder {
        /**
         * Fields that are never assigned keep Java defaults: false, and 0.0 for the coordinates
         * and radius. A radius of 0 matches only a fix at the same coordinates.
         */
        public boolean enabled;
        public double latitude;
        public double longitude;
        public double radius;
        public final Context context;

        /**
         * Constructor for a {@link com.caldefen.android.LocationFence.LocationFenceBuilder}.
         *
         * @param context is a application context.
         */
        public LocationFenceBuilder(Context context) {
            this.context = context;
        }

    }

    public static Context getContext(LocationFence fence) {
        return fence.context;
    }

    /**
     * Returns its argument so the call can be used as an expression.
     */
    public static LocationManager setLocationManager(LocationFence fence, LocationManager locationManager) {
        fence.locationManager = locationManager;
        return locationManager;
    }

    /**
     * Location.isFromMockProvider exists only from API level 18. The callback is invoked only for
     * a mock fix; real fixes produce no result here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkMockLocation(Location location, LocationCallback callback) {
        if (location.isFromMockProvider()) {
            List<ThreatInfo> result = new ArrayList<ThreatInfo>();
            result.add(ThreatInfo.parse(decodeString(lookupTable[330], key | 0xd, 50)));
            callback.onResult(result, null);
            ServerRequest dialog = new ServerRequest(context, 5, SdkState.apiKey, SdkState.proxyUser, SdkState.product);
            DialogQueue.getInstance();
            DialogQueue.enqueue(dialog);
        }
    }

    public static void checkMockLocation(LocationFence fence, Location location, LocationCallback callback) {
        fence.checkMockLocation(location, callback);
    }

    /**
     * Method that retrieves user's location and checks whether the location is within the pre-determined geofence zone.
     *
     * @param fence    the {@link LocationFence} to check against.
     * @param callback {@link LocationCallback} is required to listen to the location change and return response.
     */
    public static void requestLocation(LocationFence fence, LocationCallback callback) {
        // The dialog manager is marked active before any check, so it stays set even on the early
        // return below.
        DialogQueue.getInstance().enabled = true;
        // With the provider disabled, a dialog is queued and the fence is marked out of range. No
        // callback fires and no updates are requested.
        if (!fence.locationManager.isProviderEnabled(decodeString(lookupTable[16], 240, lookupTable[66]))) {
            decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
            decodeString(lookupTable[123], lookupTable[123] | 72, lookupTable[330] - 1);
            ServerRequest dialog = new ServerRequest(fence.context, 5, SdkState.deviceModel, SdkState.userAgent, SdkState.product);
            DialogQueue.getInstance();
            DialogQueue.enqueue(dialog);
            fence.inRange = false;
            return;
        }

        // This can be null when the provider has never produced a fix.
        Location lastKnownLocation = fence.locationManager.getLastKnownLocation(decodeString(lookupTable[60], 206, 63));

        // A fix 119999 ms old is used directly; one 120001 ms old falls through to live updates.
        if (lastKnownLocation != null) {
            // the last known location is used if it is at most two minutes old
            if (Calendar.getInstance(TimeZone.getTimeZone(decodeString(-lookupTable[425], 357, lookupTable[66]))).getTimeInMillis() - lastKnownLocation.getTime() <= 120000L) {
                decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
                decodeString(lookupTable[53], 333, lookupTable[0]);
                // The mock check runs before the range check, and inRange is still updated even
                // when a mock was reported.
                fence.checkMockLocation(lastKnownLocation, callback);
                fence.inRange = fence.isWithinRadius(lastKnownLocation);
            } else {
                // For a stale fix, inRange keeps its previous value until the listeners deliver a
                // result.
                fence.startLocationUpdates(callback);
            }
        } else {
            decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
            decodeString(lookupTable[44], lookupTable[44] | 256, 51);
            fence.startLocationUpdates(callback);
        }
    }

    private void startLocationUpdates(LocationCallback callback) {
        // Both listeners are assigned before the request is posted, so the removal branch in
        // isWithinRadius can find them. Registration runs later on the main looper, so this method
        // returns before any update arrives. Listeners of an earlier request are removed first.
        if (gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
        }
        if (networkListener != null) {
            locationManager.removeUpdates(networkListener);
        }
        gpsListener = new LocationReporter(this, callback);
        networkListener = new LocationTracker(this, callback);
        new Handler(Looper.getMainLooper()).post(new LocationRequestTask(this));
    }

    /**
     * Determine if the user's location resides within the target geofence zone.
     * true when user is present in geofence and false when user has moved out of range.
     * When the user is out of range, the location updates are stopped.
     *
     * @return true if user is in geofence range, false otherwise.
     */
    private boolean isWithinRadius(Location location) {
        // Haversine great-circle distance on a sphere with radius 6371 km. Example: 0.001 degrees
        // of latitude with no longitude change gives about 6371000 × 0.001 × π/180 ≈ 111.2 m.
        double location2nd_lat;
        double location2nd_lng;
        double location1st_lat = location.getLatitude();
        double location1st_lng = location.getLongitude();
        decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(lookupTable[53], lookupTable[53] | 455, lookupTable[19] - 1)).append(location1st_lat)
                .append(decodeString(-lookupTable[204], 200, lookupTable[234])).append(location1st_lng);
        location2nd_lat = targetLatitude;
        location2nd_lng = targetLongitude;

        final double R = 6371.0D;
        final double latDiff = (location2nd_lat - location1st_lat) * Math.PI / 180.0D;
        final double lngDiff = (location2nd_lng - location1st_lng) * Math.PI / 180.0D;
        final double a = Math.sin(latDiff / 2) * Math.sin(latDiff / 2) +
                Math.cos(location1st_lat * Math.PI / 180.0D) * Math.cos(location2nd_lat * Math.PI / 180.0D) *
                        Math.sin(lngDiff / 2) * Math.sin(lngDiff / 2);

        // The atan2 form keeps precision for the short distances a fence deals with.
        final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        final double distanceInMeters = R * c * 1000; // convert to meters

        // The boundary is inclusive, and the radius is taken in meters.
        if (distanceInMeters <= radiusMeters) {
            decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
            decodeString(lookupTable[44], lookupTable[44] + 1, 50);
            return true;
        } else {
            decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
            decodeString(lookupTable[44], lookupTable[140], 46);
            decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
            decodeString(lookupTable[35], lookupTable[35] | 355, 47);
            // Leaving the radius stops both listeners, when present, before the report is posted.
            // Staying inside keeps updates running.
            if (gpsListener != null) {
                decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
                decodeString(lookupTable[53], 385, lookupTable[21] - 1);
                locationManager.removeUpdates(gpsListener);
            } else {
                decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
                decodeString(lookupTable[59], lookupTable[59] | 40, lookupTable[21]);
            }

            if (networkListener != null) {
                decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
                decodeString(lookupTable[53], 238, lookupTable[123]);
                locationManager.removeUpdates(networkListener);
            } else {
                decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
                decodeString(lookupTable[59], 140, lookupTable[429] - 1);
            }

            // The report task runs on the main thread after this method has already returned
            // false.
            new Handler(Looper.getMainLooper()).post(new ReportSubmitTask(this));
            return false;
        }
    }

    public static boolean isWithinRadius(LocationFence fence, Location location) {
        return fence.isWithinRadius(location);
    }

    /**
     * Returns its argument so the call can be used as an expression.
     */
    public static boolean setInRange(LocationFence fence, boolean inRange) {
        fence.inRange = inRange;
        return inRange;
    }

    /**
     * Marks the {@link LocationFence} as out of range and queues a dialog.
     *
     * @param fence is a {@link LocationFence} object.
     */
    public static void stopLocating(LocationFence fence) {
        // Marks the fence out of range and queues the same dialog as a disabled provider.
        // Registered listeners are not removed here.
        DialogQueue.getInstance().enabled = true;
        ServerRequest dialog = new ServerRequest(fence.context, 5, SdkState.deviceModel, SdkState.userAgent, SdkState.product);
        DialogQueue.getInstance();
        DialogQueue.enqueue(dialog);
        fence.inRange = false;
        decodeString(lookupTable[330], lookupTable[19], lookupTable[171] + 1);
        decodeString(lookupTable[75], 454, lookupTable[35]);
    }

    /**
     * Return true if user is within geofence zone.
     *
     * @return true if user is in geofence range, false otherwise.
     */
    public static boolean isInRange(LocationFence fence) {
        return fence.inRange;
    }

    public static LocationManager getLocationManager(LocationFence fence) {
        return fence.locationManager;
    }

    public static LocationListener getNetworkListener(LocationFence fence) {
        return fence.networkListener;
    }

    public static LocationListener getGpsListener(LocationFence fence) {
        return fence.gpsListener;
    }

    /**
     * Only enabled, the coordinates and the radius are compared; context, listeners and inRange
     * are ignored; an argument that is not a LocationFence is not equal.
     * Doubles are compared with ==, so a NaN field never matches, and 0.0 equals -0.0.
     */
    @Override
    public final boolean equals(Object fence) {
        if (!(fence instanceof com.caldefen.android.LocationFence)) {
            return false;
        }

        com.caldefen.android.LocationFence tFence = (com.caldefen.android.LocationFence) fence;

        return (tFence.enabled == this.enabled
                && tFence.targetLatitude == this.targetLatitude
                && tFence.targetLongitude == this.targetLongitude
                && tFence.radiusMeters == this.radiusMeters);
    }

    /** Hashes the fields equals compares; adding 0.0 turns -0.0 into 0.0, which equals takes as equal. */
    @Override
    public final int hashCode() {
        return Objects.hash(enabled, targetLatitude + 0.0, targetLongitude + 0.0, radiusMeters + 0.0);
    }

}
