/*
 * Gathers a snapshot of device identity into a Gson-serializable object: build properties, the
 * Android ID, screen density and resolution, API level and a serial number. collect is the entry
 * point; it reads Build and the Context, then calls getSerialNumber. getSerialNumber tries
 * reflective property lookups in turn before falling back to Build.SERIAL or Build.getSerial.
 * Every string constant these methods need is produced at run time by decodeString from the static
 * byte table. serialAllowed is a process-wide switch, false by default, that collect passes on to
 * decide whether the permission-gated serial API is tried.
 */
package com.caldefen.android;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;
import com.caldefen.android.internal.vguard.util.Utility;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;

public final class DeviceFingerprint {
    public static final byte[] EMPTY_BYTES;
    /**
     * collect passes this as useSerialApi; while it is false, getSerialNumber returns Build.SERIAL
     * rather than calling Build.getSerial, even on API 26 or later.
     */
    public static boolean serialAllowed;
    /**
     * Gson writes each field under its annotated snake_case key; every value is a String,
     * including numeric ones such as api_level and screen_density.
     */
    @SerializedName("finger_print")
    public String fingerPrint;
    @SerializedName("build_time")
    public String buildTime;
    @SerializedName("build_id")
    public String buildId;
    @SerializedName("api_level")
    public String apiLevel;
    @SerializedName("host")
    public String host;
    @SerializedName("user")
    public String user;
    @SerializedName("boot_loader")
    public String bootLoader;
    @SerializedName("screen_density")
    public String screenDensity;
    @SerializedName("screen_resolution")
    public String screenResolution;
    @SerializedName("android_id")
    public String androidId;
    @SerializedName("serial_no")
    public String serialNo;
    @SerializedName("hardware")
    public String hardware;
    @SerializedName("board")
    public String board;
    @SerializedName("model")
    public String model;
    @SerializedName("brand")
    public String brand;
    @SerializedName("manufacturer_of_device")
    public String manufacturer;

    static {
        EMPTY_BYTES = new byte[0];
        DeviceFingerprint.serialAllowed = false;
    }

    // Decodes a string from the key table.
    public static String decodeString(final int lengthSeed, final int offsetSeed, final int valueSeed) {
        // Output length is 35 - lengthSeed and the first byte is 32 + valueSeed. Each later byte
        // is the previous one minus an entry of EMPTY_BYTES: the first subtraction reads index 96
        // - offsetSeed and each further one the next index. For example, decodeString(33, 92, v)
        // gives two bytes: 32 + v, then that value minus entry 4. Each byte keeps only the low 8
        // bits of the running value.
        final byte[] byteArray = new byte[35 - lengthSeed];
        int offset = 95 - offsetSeed;
        int value = 32 + valueSeed;
        int next;
        for(int i = 0,last=byteArray.length - 1;;i=next,value-=DeviceFingerprint.EMPTY_BYTES[offset]) {
            byteArray[i] = Byte.valueOf((byte) value).byteValue();
            next = i+1;
            if(i == last) {
                break;
            }
            offset++;
        }
        String result = new String(byteArray,0).intern();
        return result;
    }

    public static DeviceFingerprint collect(final Context context) {
        // Settings.Secure.getString returns null when the setting is absent, so androidId can be
        // null in the result.
        final String androidId = Settings.Secure.getString(context.getContentResolver(), decodeString(25, DeviceFingerprint.EMPTY_BYTES[10], DeviceFingerprint.EMPTY_BYTES[6]));
        final DeviceFingerprint deviceFingerPrint = new DeviceFingerprint();
        deviceFingerPrint.model = Build.MODEL;
        deviceFingerPrint.board = Build.BOARD;
        deviceFingerPrint.bootLoader = Build.BOOTLOADER;
        deviceFingerPrint.brand = Build.BRAND;
        deviceFingerPrint.androidId = androidId;
        deviceFingerPrint.hardware = Build.HARDWARE;
        deviceFingerPrint.fingerPrint = Build.FINGERPRINT;
        deviceFingerPrint.manufacturer = Build.MANUFACTURER;
        deviceFingerPrint.host = Build.HOST;
        deviceFingerPrint.user = Build.USER;
        deviceFingerPrint.buildId = Build.ID;
        // Build.TIME is milliseconds since the epoch; Utility.formatTimestamp turns it into the
        // build_time string.
        deviceFingerPrint.buildTime = Utility.formatTimestamp(Build.TIME);
        deviceFingerPrint.screenDensity = String.valueOf(context.getResources().getDisplayMetrics().density);
        final Display defaultDisplay = ((WindowManager)context.getSystemService(decodeString(DeviceFingerprint.EMPTY_BYTES[40], DeviceFingerprint.EMPTY_BYTES[8], 87))).getDefaultDisplay();
        final Point point = new Point();
        // getRealSize reports the full display, system bars included; older devices use getSize,
        // which can leave decor areas out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            defaultDisplay.getRealSize(point);
        }
        else {
            defaultDisplay.getSize(point);
        }
        final int y = point.y;
        final int x = point.x;
        // The shorter side comes first in the resolution string.
        int shorterSide = x;
        int longerSide = y;
        // Trace for a landscape 2340x1080 point: longerSide starts at 1080, which is <= 2340, so
        // shorterSide becomes 1080; then 1080 <= 2340 makes longerSide 2340. A portrait 1080x2340
        // point yields the same pair through the other branches.
        if (longerSide <= shorterSide) {
            shorterSide = longerSide;
        }
        else {
            shorterSide = x;
        }
        if (longerSide <= x) {
            longerSide = x;
        }
        // The sides are joined with three decoded pieces: one before the shorter side, one between
        // the sides and one after the longer side.
        deviceFingerPrint.screenResolution = (decodeString(33, 92, DeviceFingerprint.EMPTY_BYTES[4]) + shorterSide + decodeString(32, 46, DeviceFingerprint.EMPTY_BYTES[109]) + longerSide + decodeString(33, 75, DeviceFingerprint.EMPTY_BYTES[109]));
        deviceFingerPrint.apiLevel = String.valueOf(Build.VERSION.SDK_INT);
        deviceFingerPrint.serialNo = DeviceFingerprint.getSerialNumber(context, Boolean.valueOf(DeviceFingerprint.serialAllowed));
        return deviceFingerPrint;
    }

    /**
     * Returns the empty string when the reflective class or method cannot be obtained, or when a
     * later call fails. If the first invocation yields null, the equals call in the second try
     * throws, and that catch returns the null.
     */
    public static String getSerialNumber(final Context context, final Boolean useSerialApi) {
        String fallback = "";
        Class<?> clazz;
        Method method;
        String serial;
        Exception error;
        try {
            int keyByte = DeviceFingerprint.EMPTY_BYTES[11];
            // Java evaluates arguments left to right, so the first argument is the original
            // keyByte and the second has bit 6 set; a keyByte of 5 would pass 5 and 69.
            clazz = Class.forName(decodeString(keyByte, keyByte|=64, DeviceFingerprint.EMPTY_BYTES[6]));
            method = clazz.getMethod(decodeString(32, 74, 71), String.class);
            serial = (String)method.invoke(clazz, decodeString(DeviceFingerprint.EMPTY_BYTES[40] - 1, 81, 71));
        }
        catch (Exception ex) {
            error = ex;
            error.printStackTrace();
            serial = fallback;
            return serial;
        }
        try {
            // Up to three further property keys are tried, each only while the result is still
            // empty; the first non-empty value is returned.
            if (serial.equals(fallback)) {
                serial = (String)method.invoke(clazz, decodeString(DeviceFingerprint.EMPTY_BYTES[127], DeviceFingerprint.EMPTY_BYTES[40], 82));
            }
            if (serial.equals(fallback)) {
                serial = (String)method.invoke(clazz, decodeString(24, 91, 82));
            }
            if (serial.equals(fallback)) {
                serial = (String)method.invoke(clazz, decodeString(DeviceFingerprint.EMPTY_BYTES[127], 44, 83));
            }
            if (!serial.equals(fallback)) {
                return serial;
            }
            // Build.getSerial exists only from API 26, so earlier devices, or callers that
            // disallow it, get Build.SERIAL directly.
            if (Build.VERSION.SDK_INT < 26 || !useSerialApi) {
                serial = Build.SERIAL;
                return serial;
            }
            final int permissionByte = DeviceFingerprint.EMPTY_BYTES[109];
            // checkSelfPermission returns 0, PERMISSION_GRANTED, when the permission is held.
            // serial is still empty at this point, and execution reaches Build.getSerial whatever
            // the outcome.
            if (ContextCompat.checkSelfPermission(context, decodeString(permissionByte, permissionByte, DeviceFingerprint.EMPTY_BYTES[6])) == 0) {
                fallback = serial;
            }
        }
        catch (Exception ex) {
            fallback = serial;
            error = ex;
            error.printStackTrace();
            serial = fallback;
            return serial;
        }
        try {
            // Build.getSerial throws SecurityException without phone-state access; that or any
            // other exception is printed and the empty fallback is returned.
            return Build.getSerial();
        }
        catch (Exception ex) {
            error = ex;
        }
        error.printStackTrace();
        serial = fallback;
        return serial;
    }
}
