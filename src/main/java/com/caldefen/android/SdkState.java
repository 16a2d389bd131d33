/*
 * Holds process-wide SDK state as public static fields that classes in the package read and write
 * directly. The static initializer fills default manufacturer, brand, product, tokenPrefix,
 * serverUrl and serverPath strings through decodeString. The Context is held only weakly through
 * setContext and getContext. reset clears session, device, cache and listener state and rebuilds
 * tokenPrefix.
 */
package com.caldefen.android;

import android.content.Context;
import android.os.Build;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Shared SDK runtime state.
 */
public final class SdkState {
    public static String appId;
    public static String apiKey;
    public static String userId;
    public static String sessionToken;
    public static String authToken;
    public static String refreshToken;
    public static String tokenPrefix;
    public static String serverHost;
    public static String serverPath;
    public static String userAgent;
    public static String cacheKey;
    public static String osName;
    public static String deviceModel;
    /**
     * Read once when the class loads, and reset leaves it unchanged.
     */
    public static String osRelease = Build.VERSION.RELEASE;
    public static String fingerprint = "";
    public static String product;
    public static String manufacturer;
    public static String brand;
    public static String deviceHash;
    public static String locale;
    public static String hostName;
    public static String carrier;
    public static String countryCode;
    public static String region;
    public static String sdkVersion;
    public static String packageName;
    public static String signature;
    public static String hashSeed = "";
    public static String serverUrl;
    public static String lastError = "";
    public static String proxyHost;
    public static String proxyUser;
    public static String lastScanId;
    public static DatabaseHandler database;
    public static WeakReference listenerRef;
    /**
     * A WeakReference does not stop the Context from being garbage collected, so readers must go
     * through getContext and handle null.
     */
    public static WeakReference contextRef;
    public static boolean paused = false;
    public static boolean networkAvailable = false;
    public static boolean initialized;
    public static boolean scanRunning = false;
    public static JSONObject configJson;
    public static JSONObject responseJson;
    public static byte[] sessionKey;
    public static byte[] sessionIv;
    public static int maxRetries;
    public static int errorCode;
    public static int pollCount;
    public static int instanceId;
    public static String dataSyncIntervalMinutes;
    public static boolean stacktraceEnabled = true;
    public static boolean sslEnabled = true;
    public static boolean cacheEnabled = true;
    public static int defaultTimeout = 5000;
    public static Hashtable cache;
    /**
     * The step table decodeString walks; some of its entries are also passed as arguments at call
     * sites.
     */
    public static final byte[] encodedStrings = { 125, -36, -20, 27, 45, 0, -3, 3, -82, 69, 9, -11, 12, 6, -7, 6, -15, 13, -13, -1, -56, -12, 84, -12, 1, 10, -83, 65, 15, 0, -4, -3, -6, -2, 19, -11, 6, -1, -78, 87, -14, 3, 0, -76, 78, 1, 8, -87, 81, 4, -12, 11, -70, 1, 6, 23, 19, -4, -6, 36, -12, 11, -4, -5, 11, 7, -14, -1, 0, 2 };
    public static int encodeKey = 45;

    // Decodes the default string values.
    static {
        decodeString(encodedStrings[69], -encodedStrings[40], encodedStrings[24]);
        // These run once, when the class is first loaded. reset later sets manufacturer, brand and
        // product to null without rebuilding them.
        manufacturer = decodeString(encodedStrings[7], encodedStrings[12], encodedStrings[12] | 0x12);
        brand = decodeString(encodedStrings[24], -encodedStrings[63], (-encodedStrings[63]) | 0x1a);
        product = decodeString(encodedStrings[7], encodedStrings[46], encodeKey & 0xf3);
        // With encodeKey at 45, lengthKey is 49, offsetKey is 49 | 0xe = 63, and 63 & 0x55 = 21.
        int lengthKey = encodeKey + 4;
        int offsetKey = lengthKey | 0xe;
        decodeString(lengthKey, offsetKey, offsetKey & 0x55);
        decodeString(encodedStrings[7], encodedStrings[5], encodedStrings[24]);
        tokenPrefix = decodeString(encodedStrings[49], encodedStrings[49], encodedStrings[49] | 0x32);
        // serverUrl and serverPath get identical arguments, so both start as the same interned
        // string.
        serverUrl = decodeString(encodedStrings[24], encodedStrings[10], encodedStrings[13]);
        serverPath = decodeString(encodedStrings[24], encodedStrings[10], encodedStrings[13]);
    }

    /**
     * Returns null if setContext was never called, after reset, or once the Context has been
     * collected.
     */
    public static Context getContext() {
        return contextRef == null ? null : (Context) contextRef.get();
    }

    /**
     * The result has lengthKey + 1 bytes. The first is valueKey + 48, and each later byte adds the
     * next step. index is incremented before each read, so reads start at encodedStrings[67 -
     * offsetKey]; offsetKey 10, for example, starts at index 57. offsetKey and lengthKey must keep
     * the last index at 69 or below.
     */
    public static String decodeString(int lengthKey, int offsetKey, int valueKey) {
        byte[] key = encodedStrings;
        int current = valueKey + 48;
        int length = lengthKey + 1;
        int index = 66 - offsetKey;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            index++;
            result[pos] = (byte) current;
            if (pos == last) {
                return new String(result, 0).intern();
            }
            byte step = key[index];
            pos++;
            current += step;
        }
    }

    public static void setContext(Context context) {
        contextRef = new WeakReference(context);
    }

    /**
     * Fields not listed here, such as appId, authToken, serverUrl, configJson and initialized,
     * keep their values across a reset.
     */
    public static final void reset() {
        lastScanId = null;
        contextRef = null;
        manufacturer = null;
        brand = null;
        product = null;
        // fingerprint becomes null, not the empty string it starts with, so readers must handle
        // null.
        fingerprint = null;
        if (cache != null) {
            // The table is emptied before the reference is dropped, so any other holder of the
            // same Hashtable also sees it empty.
            cache.clear();
        }
        cache = null;
        cacheKey = null;
        sessionKey = null;
        sessionIv = null;
        userAgent = null;
        hostName = null;
        proxyUser = null;
        refreshToken = null;
        deviceHash = null;
        responseJson = null;
        sessionToken = null;
        userId = null;
        deviceModel = null;
        osName = null;
        apiKey = null;
        region = null;
        countryCode = null;
        carrier = null;
        // Rebuilt with arguments different from the static initializer's, while serverPath right
        // below is left as null.
        tokenPrefix = decodeString(encodedStrings[5], encodedStrings[5] | 0x3f, encodedStrings[5]);
        serverPath = null;
        hashSeed = "";
        scanRunning = false;
        if (listenerRef != null) {
            // clear drops the referent before the reference itself is discarded.
            listenerRef.clear();
            listenerRef = null;
        }
    }
}
