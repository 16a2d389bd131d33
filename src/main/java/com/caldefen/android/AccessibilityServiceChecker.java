/*
 * Scans the device's installed accessibility services and collects those whose package lacks the
 * system flag and whose installer is neither a system-flagged known package nor in
 * trustedInstallers. scan() drives one pass: it resets installerPackages, tests each resolved
 * service with isSystemApp and then checkInstaller, and finally calls sendResults. sendResults
 * turns the map of package to installer into a JSON array and posts it as a string extra on a
 * local broadcast. Callers share one object through getInstance, and the scanning flag makes a
 * call made during a running scan return without work. Every string constant is produced by
 * decodeString from encodedData.
 */
package com.caldefen.android;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import com.caldefen.android.vguard.LocalBroadcastManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccessibilityServiceChecker {
    /**
     * Read by decodeString, which starts at index 580 - offset and reads count bytes, so each
     * call's arguments must keep that window inside the array. Many call sites also take their
     * arguments from entries of this table, so changing one byte can change several strings.
     */
    public static final byte[] encodedData = {80, 96, 43, 19, -21, 2, 68, -81, 14, -3, -9, 9, -7, 1, 68, -79, 12, -13, 7, 68, -74, -11, 82, -74, -6, 77, -85, 11, 2, 68, -88, 14, -2, -12, 14, 68, -77, 2, -11, -2, -3, -1, -3, -15, -1, 9, 6, -8, -4, 2, -12, -6, -13, 1, 62, -70, 17, -13, -7, -3, 6, 6, 56, -52, -14, 9, -15, 2, 5, 4, 53, -70, 15, -10, -4, -7, 16, -13, 1, 62, -66, 0, 8, -12, 3, -10, 1, 68, -53, 0, -3, -9, -11, 4, -3, 12, -15, -2, 4, -4, 12, -13, 1, 62, -73, 12, -14, 6, 64, -52, -16, -1, -4, -2, 4, -4, 12, -13, 1, 62, -75, 14, 7, -15, 1, 3, 58, -64, 3, -8, 6, 5, -9, -9, 10, 5, -21, 74, -52, -14, 9, -15, 2, 5, 4, 53, -73, 14, -15, 19, -18, 13, 53, -41, 14, -15, 19, -18, 13, -28, 11, 9, 4, -2, -8, -4, 13, -4, -2, 0, -28, 29, -16, -1, -16, 7, 13, -12, 11, -24, 29, -3, -1, -3, -15, -1, 9, 6, -8, -4, 2, -12, -6, -7, 14, 10, -14, 4, 3, -11, -1, 9, -7, 0, -18, 26, -2, -16, 14, 1, -18, 14, 0, -13, 1, 62, -59, -14, 19, -23, 17, -5, 58, -30, -37, 12, 0, -3, -9, -11, 4, -13, 1, 62, -70, 13, 1, 52, -52, -14, 9, -15, 2, 5, 4, 53, -56, 3, -19, -7, 43, -35, -8, 16, -14, -3, -1, -3, -15, -1, 9, 6, -8, -4, 2, -12, -6, 88, -84, 13, -14, -5, 12, 5, -3, 68, -60, -25, 13, -14, -5, 12, 5, -3, 7, 34, 25, -25, 1, -8, 79, -13, 1, 62, -52, -14, 9, -15, 2, 5, 4, 53, -73, 16, -10, 9, -6, -6, 6, -13, 1, 62, -54, -13, 2, -4, -4, 2, -5, 68, -53, 0, -3, -9, -11, 4, -3, 12, -15, -2, 4, -4, 12, 11, -42, -44, 76, -77, 82, -74, -11, 82, -84, -7, 5, -2, 14, -9, 76, -84, 13, -14, -5, 12, 5, -3, 68, -80, -4, 81, -74, -6, 77, -88, 14, -2, -12, 14, -8, 2, -11, -2, -42, -7, 6, 9, 67, -13, 1, 62, -59, 2, -21, 4, 18, -16, 65, -70, -2, 4, -4, 12, -13, 1, 62, -59, 2, -21, 4, 18, -16, 65, -64, 11, -12, -1, 30, -19, -13, 1, 62, -59, -14, 19, -23, 17, -5, 58, -52, -16, -1, 2, 11, -18, 6, 5, -16, 26, 8, -27, 25, -74, -6, -6, -2, 18, -12, -1, 6, 0, 67, -67, -24, 88, -13, 1, 62, -66, -2, -1, 0, 64, -64, 11, -18, 6, 5, -16, 3, -7, 2, 14, -3, -27, 21, -6, -6, -2, 18, -12, -1, 6, 0, -13, 1, 62, -73, 12, -14, 6, 64, -56, 3, -19, -7, 5, 10, 6, -18, 12, -13, 1, 62, -52, -13, 11, -26, 10, 0, 63, -73, 16, -10, 8, -22, 16, 7, -13, 1, 62, -70, 13, 1, 52, -52, -14, 9, -15, 2, 5, 4, 53, -52, -16, -1, 65, -70, 17, -13, -7, -3, 6, 6, 5, -16, -1, -4, 10, 5, -21, 74, -52, -14, 9, -15, 2, 5, 4, 53, -73, 14, -15, 19, -18, 13, 53, -41, 14, -15, 19, -18, 13, -28, 11, 9, 4, -2, -8, -4, 13, -4, -2, 0, -28, 12, 12, -15, -3, 8, -9, 14, -3, -9, 9, -7, 1, -27, 21, 4};
    public static AccessibilityServiceChecker instance;
    /**
     * Mixed into several decodeString arguments, such as seed & 160, so changing it changes which
     * bytes those calls read.
     */
    public static int seed = 126;
    /**
     * Set on entry to scan and cleared in its finally block; volatile so a value written by one
     * thread is seen by others.
     */
    public volatile boolean scanning = false;
    /**
     * Maps a service's package name to its installer name, which may be null or empty. scan
     * replaces it with a new map on each pass, and a package seen twice keeps the installer from
     * the last put.
     */
    public HashMap installerPackages = new HashMap();
    /**
     * Installer names that checkInstaller compares with equals; built once per instance from six
     * decoded strings.
     */
    public final List trustedInstallers = Arrays.asList(
            decodeString(encodedData[56], 107, encodedData[3]),
            decodeString(-encodedData[179], -encodedData[179] | 0x145, encodedData[3]),
            decodeString(-encodedData[179], 503, encodedData[3]),
            decodeString(encodedData[286], 528, encodedData[3]),
            decodeString(-encodedData[179], 271, encodedData[3]),
            decodeString(encodedData[384], 289 + 78, encodedData[3])
    );

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AccessibilityServiceChecker getInstance() {
        if (instance == null) {
            instance = new AccessibilityServiceChecker();
        }
        return instance;
    }

    /**
     * Any exception, for example from a null argument, is reported as not a system app.
     */
    public static boolean isSystemApp(ApplicationInfo applicationInfo) {
        try {
            return (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            Log.getStackTraceString(e);
            return false;
        }
    }

    /**
     * Returns true only when it has just put the service's package into installerPackages. From
     * API 30 the installer is the initiating package from getInstallSourceInfo; below that it
     * comes from getInstallerPackageName.
     */
    private boolean checkInstaller(PackageManager packageManager, ServiceInfo serviceInfo) {
        String installer = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                // getInitiatingPackageName may give null, which isKnownSystemPackage and
                // TextUtils.isEmpty both treat as empty, so such a package is recorded.
                installer = packageManager.getInstallSourceInfo(serviceInfo.packageName).getInitiatingPackageName();
            } catch (PackageManager.NameNotFoundException e) {
                Log.getStackTraceString(e);
                // When the package cannot be found, the installer becomes a decoded fallback
                // string whose offset is this byte OR 0xAC and whose shift is that offset AND
                // 0x78.
                byte fallbackLength = encodedData[5];
                int fallbackOffset = fallbackLength | 0xac;
                installer = decodeString(fallbackLength, fallbackOffset, fallbackOffset & 0x78);
            }
        } else {
            installer = packageManager.getInstallerPackageName(serviceInfo.packageName);
        }
        boolean recorded = false;
        new StringBuilder()
                .append(decodeString(seed & 160, 325, encodedData[464])).append(serviceInfo.name)
                .append(decodeString(encodedData[81], encodedData[81] | 0x121, seed & 463)).append(serviceInfo.processName)
                .append(decodeString(encodedData[13], encodedData[13] | 0x98, -encodedData[216])).append(serviceInfo.packageName)
                .append(decodeString(encodedData[76], encodedData[76] | 0x88, encodedData[25])).append(installer)
        ;
        // The package is recorded when the installer is not a system-flagged known package and is
        // either empty or absent from trustedInstallers. For example, an empty installer makes
        // isKnownSystemPackage return false and isEmpty return true, so it is recorded.
        if (!isKnownSystemPackage(installer, packageManager)
                && (TextUtils.isEmpty(installer) || !trustedInstallers.contains(installer))
        ) {
            this.installerPackages.put(serviceInfo.packageName, installer);
            recorded = true;
        } else {
            recorded = false;
            decodeString(seed & 165, 576, encodedData[285]);
        }
        return recorded;
    }

    /**
     * Returns true only when packageName equals one of nine decoded names and that package, as
     * installed here, carries FLAG_SYSTEM. The hashCode switch is a quick filter, and equals
     * confirms the match so that a hash collision cannot count. Every match index takes the same
     * path, so the number only tells found from not found.
     */
    private boolean isKnownSystemPackage(String packageName, PackageManager packageManager) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        int match = -1;
        switch (packageName.hashCode()) {
            case -1859733809:
                if (packageName.equals(decodeString(encodedData[56], seed & 0x1db, encodedData[3]))) {
                    match = 7;
                }
                break;
            case -1833292153:
                if (packageName.equals(decodeString(encodedData[72], 203, encodedData[3]))) {
                    match = 3;
                }
                break;
            case -1637701853:
                if (packageName.equals(decodeString(encodedData[3], 172, encodedData[3]))) {
                    match = 8;
                }
                break;
            case -1225090538:
                if (packageName.equals(decodeString(encodedData[406], -encodedData[104], encodedData[3]))) {
                    match = 6;
                }
                break;
            case -1046965711:
                if (packageName.equals(decodeString(encodedData[384], 289, encodedData[3]))) {
                    match = 0;
                }
                break;
            case 421787184:
                if (packageName.equals(decodeString(encodedData[56], 463, encodedData[3]))) {
                    match = 2;
                }
                break;
            case 931347805:
                if (packageName.equals(decodeString(encodedData[8], 136, encodedData[3]))) {
                    match = 5;
                }
                break;
            case 1757178037:
                if (packageName.equals(decodeString(encodedData[76], encodedData[76] | 0x1cf, encodedData[3]))) {
                    match = 1;
                }
                break;
            case 1880327086:
                if (packageName.equals(decodeString(encodedData[8], 188, encodedData[3]))) {
                    match = 4;
                }
                break;
            default:
                break;
        }

        boolean isSystemApp;
        switch (match) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                try {
                    // getPackageInfo throws when the package is not installed; the catch below
                    // then returns false.
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                    isSystemApp = isSystemApp(packageInfo.applicationInfo);
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    return false;
                }
                return isSystemApp;
            default:
                return false;
        }
    }

    /**
     * Does nothing when the map is null or empty. Otherwise each entry becomes an object with two
     * keys, the package and its installer, and a null or empty installer is written as an empty
     * string. An entry whose put throws is skipped.
     */
    private void sendResults(Context context) {
        if (this.installerPackages != null) {
            if (this.installerPackages.size() > 0) {
                JSONArray abuseApps = new JSONArray();

                Iterator iterator = this.installerPackages.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put(decodeString(encodedData[11], encodedData[81], encodedData[81] | 0x26), entry.getKey());
                        obj.put(decodeString(encodedData[72], seed - 4, -encodedData[251]), TextUtils.isEmpty((CharSequence) entry.getValue()) ? "" : entry.getValue());
                        abuseApps.put(obj);
                    } catch (Exception e) {
                        Log.getStackTraceString(e);
                    }
                }

                Intent logCollectorBroadcastIntent = new Intent(decodeString(encodedData[290], 446, encodedData[81]));
                // The whole array travels as one string extra produced by toString, so a receiver
                // must parse it back into JSON.
                logCollectorBroadcastIntent.putExtra(decodeString(encodedData[2], encodedData[2], encodedData[81]), abuseApps.toString());
                LocalBroadcastManager.getInstance(context).sendBroadcast(logCollectorBroadcastIntent);
            }
        }
    }

    // Decodes a string stored in encodedData
    public static String decodeString(int count, int offset, int shift) {
        // Builds count + 1 bytes. The first byte is 118 - shift, and each later byte is the
        // previous value minus data[index] minus 1, with index advancing from 580 - offset. For
        // example, count 0 reads no table bytes and returns the single character (byte)(118 -
        // shift).
        int index = 580 - offset;
        byte[] data = encodedData;
        byte[] chars = new byte[count + 1];
        int pos = -1;
        int last = chars.length - 1;
        int value = 118 - shift;

        while (true) {
            pos++;
            // The int value is cut to its low 8 bits here, so it can drift outside the byte range
            // between steps without error.
            chars[pos] = (byte) value;
            if (pos != last) {
                value = value - data[index] - 1;
                index++;
            } else {
                return new String(chars, 0).intern();
            }
        }
    }

    public final void scan(Context context) {
        if (!scanning) {
            scanning = true;
            try {
                // A null manager or list makes the loop throw; the finally block still clears
                // scanning.
                AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(decodeString(encodedData[16], encodedData[16] | 0x210, encodedData[464]));
                // Lists installed services, whether or not the user has enabled them.
                List<AccessibilityServiceInfo> installedAccessibilityServiceInfo = accessibilityManager.getInstalledAccessibilityServiceList();

                PackageManager packageManager = context.getPackageManager();

                // Replaced before the loop so that sendResults reports only packages found in this
                // pass.
                this.installerPackages = new HashMap();

                for (AccessibilityServiceInfo serviceInfo : installedAccessibilityServiceInfo) {
                    final ServiceInfo resolvedService = serviceInfo.getResolveInfo().serviceInfo;
                    // Services that resolve to no ServiceInfo are skipped entirely.
                    if (resolvedService != null) {
                        // Short-circuit order matters: a system-flagged app never reaches
                        // checkInstaller, so it is never recorded.
                        if (isSystemApp(resolvedService.applicationInfo) || !checkInstaller(packageManager, resolvedService)) {
                            new StringBuilder()
                                    .append(decodeString(encodedData[69], encodedData[69] | 0x121, -encodedData[251]))
                                    .append(resolvedService.packageName)
                                    .append(decodeString(39, 247, encodedData[137]))
                            ;
                        } else {
                            new StringBuilder()
                                    .append(decodeString(encodedData[68], 208, seed & 176))
                                    .append(resolvedService.packageName)
                            ;
                        }
                    }
                }

                // Called even when nothing was recorded; sendResults then sends no broadcast.
                sendResults(context);
            } finally {
                // Cleared even when an exception escapes, so later calls to scan can run again.
                scanning = false;
            }
        }
    }
}
