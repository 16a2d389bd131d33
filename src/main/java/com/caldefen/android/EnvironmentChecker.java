/*
 * Decides whether the app's runtime environment is valid by combining four observations: whether
 * the UID string from Utility starts with a decoded prefix, whether the app files directory path
 * starts with two decoded prefixes, whether the package UID equals the process UID and appears in
 * the current process description, and whether the data directory matches a decoded pattern.
 * checkEnvironment gathers these in that order, calling describeCurrentProcess and matchesDataDir
 * along the way. The prefixes and pattern it compares against are decoded from encodedTable by
 * decodeString.
 */
package com.caldefen.android;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.caldefen.android.internal.vguard.util.Utility;

import java.io.File;

public class EnvironmentChecker {

    public final static byte[] encodedTable = {
            75, 18, -44, -82, -11, 34, -18, -18, 16, -12, 6, -8, -1, 24, -30, 14, -3, -3,
            42, -11, 28, -20, -10, -3, -2, 19, -12, 24, -30, 14, -3, -3, 42, 26, -86, 11,
            4, 41, -69, -2, 4, -4, 16, -7, 1, 53, -55, -9, -9, 8, 10, -20, 14, 0, 52, -2,
            0, -9, -73, 6, 4, 41, 25, -2, -18, 3, 2, -10, 0, 14, 68, -71, -4, -4, 6, 68, -81,
            14, -20, 11, 71, -74, -11, 82, -11, 30, -21, 2, 17, -15, -13, 7, 20, -35, 2,
            11, -3, -15, -1, 41, 4, 9, -46, -1, 2, -4, 81, -49, -18, -3, -9, 9, -7, 1, 68,
            -79, 12, -13, 7, 68, -79, -2, -6, 83, -71, -10, -7, 6, 9, 67, -54, 2, -20, 18,
            50, 3, -6, 0, 3, -51, 45, -1, 3, -6, 0, 2, 26, -86, 11, 4, 41, 25, 11, 4, 67, -71,
            -13, 2, 1, 76, -49, -18, -3, -9, 9, -7, 1, 68, -46, -21, -14, 12, -7, 1, -14, 55,
            11, 4, 35, -68, -6, 2, 1, -9, 5, -14, -3, -18, 10, -14, 12, -12, -6, -69, -2, 4,
            -4, 16, -7, 1, 53, -55, -9, -9, 8, 10, -20, 14, 0, 52, 14, 0, 1, -18, 13, 67, -88,
            4, 8, -12, 14, 3, -2, -11, 6, 42, 25, 14, 0, 1, -18, 13, 67, -83, 12, 3, -4, 2, -2,
            -11, 6, 68, -11, 37, -21, -9, -6, 26, -30, 14, -3, -3, 20, -18, -20, 11, 45, -73,
            6, 4, 41, 68, -48, -3, 2, 11, 40, 25, -16, -1, 3, 2, 5, 1, -20, 10, -7, 0, 29,
            -18, -20, 11, 45, -3, 2, 11, -3, -15, -1, 82, -71, -13, 2, 1, 76, -34, -35, -18,
            10, -14, 12, -12, -6, 88, -46, -21, -14, 12, -7, 1, -14, 55, -16, -1, 3, 2, 5, 1,
            -20, 10, -7, 0, 24, 11, 4, 9, 11, 4, 67, -71, -13, 2, 1, 76, -34, -46, 9, -15, 2, 5,
            4, 67, -48, -5, 50, -49, -35, 2, 11, -3, -15, -1, 56, 2, -20, 18, 64, -69, -6, -10, 81, -74,
            -11, 82, -11, 37, -21, -9, -6, 29, -18, -20, 11, 38, -48, -1, 3, 2, 5, 1, -20,
            10, -7, 0, 36, 4, 9
    };

    /**
     * Public and not final, so assigning it changes every decodeString offset, length or key built
     * as flagBase | constant; with 9, flagBase | 0xc4 is 205 and flagBase | 0x12 is 27.
     */
    public static int flagBase = 9;
    /**
     * These three prefixes are decoded once per instance, when the object is constructed, not on
     * each check.
     */
    public final String dataPathPrefix = decodeString(188, encodedTable[88], -encodedTable[89]);
    public final String systemPathPrefix = decodeString(encodedTable[5] - 1, encodedTable[25], -encodedTable[89]);
    public final String rootUidPrefix = decodeString(256, encodedTable[66], 85);
    public Context appContext;

    public EnvironmentChecker(Context context) {
		this.appContext = context.getApplicationContext();
    }

    /**
     * Produces length + 1 bytes: the first is 32 + key, and byte k for k of 1 or more is byte k -
     * 1 minus encodedTable[offset + 4 + k] minus 1, because index is advanced before each write.
     * For example offset 10 and length 2 give 3 bytes using entries 15 and 16. The result is
     * interned, so equal decodes share one String instance.
     */
    public static String decodeString(int offset, int length, int key) {
        byte[] buffer = new byte[length + 1];

        int index = offset + 4;
        int decoded = 32 + key;

        for (int i = 0; ; i++) {
            index++;
            buffer[i] = (byte) decoded;
            if (i == buffer.length - 1) {
                break;
            }
            decoded = (decoded - encodedTable[index]) - 1;
        }

        return new String(buffer, 0).intern();
    }

    public final boolean checkEnvironment() {
        String uidString = Utility.getUID();
        new StringBuilder().append(decodeString(307, encodedTable[15], encodedTable[356] + 1)).append(uidString);

        // Check if the UID starts with the root UID prefix
        boolean startsWithRootUID = uidString.startsWith(this.rootUidPrefix);
		new StringBuilder().append(decodeString(359, encodedTable[13] - 1, -encodedTable[58])).append(startsWithRootUID);

        // Obtain the external files directory
        File externalFilesDir = this.appContext.getExternalFilesDir(null);
        // With no external files directory the internal files directory is used instead, so the
        // path checks below then run on internal storage.
        if (externalFilesDir == null) {
            // Fallback to internal files directory if external is unavailable
            externalFilesDir = this.appContext.getFilesDir();
			new StringBuilder().append(decodeString(flagBase | 0xc4, encodedTable[88], encodedTable[123])).append(Utility.getStorageInfo());
            String externalStorageState = Environment.getExternalStorageState();
            boolean isMediaMounted = Utility.decodeString(Utility.encodedTable[16], Utility.seed | 0xD0, Utility.encodedTable[99]).equals(externalStorageState) || Utility.decodeString(Utility.encodedTable[13], 1222, Utility.encodedTable[99]).equals(externalStorageState);
			new StringBuilder().append(decodeString(222, -encodedTable[89], encodedTable[123])).append(isMediaMounted);
        }

        // Null here means both directories were unavailable, and the environment is then reported
        // invalid.
        if (externalFilesDir == null) return false;

        // Check if the directory path starts with both prefixes
        String externalFilesPath = externalFilesDir.getAbsolutePath();
		new StringBuilder().append(decodeString(263, -encodedTable[89], encodedTable[356] + 1)).append(externalFilesPath);

        // Both prefixes must hold at once, so a path failing either one makes isValidPath false
        // and keeps the environment valid.
        boolean isValidPath = externalFilesPath.startsWith(this.dataPathPrefix) && externalFilesPath.startsWith(this.systemPathPrefix);
		new StringBuilder().append(decodeString(flagBase | 0xe4, -encodedTable[89], -encodedTable[58])).append(isValidPath);

        // Get process information of the current app
        String processInfo = describeCurrentProcess(this.appContext);
		new StringBuilder().append(decodeString(278, encodedTable[278], encodedTable[106] - 1)).append(processInfo);

        // Retrieve the application info for the current package
        int appUid = -1;
        // If the package is not found the exception is ignored and appUid stays -1, so the
        // comparison below uses -1; any other RuntimeException from the package manager ends the
        // check as invalid.
        try {
            ApplicationInfo appInfo = this.appContext.getPackageManager().getApplicationInfo(this.appContext.getPackageName(), 0);
            appUid = appInfo.uid;
		} catch (PackageManager.NameNotFoundException e) {
        } catch (RuntimeException runtimeException) {
            return false;
		}

        // Verify if the app's UID matches the process UID
        new StringBuilder().append(decodeString(147, encodedTable[13], 85)).append(appUid);
        int currentUid = android.os.Process.myUid();
        new StringBuilder().append(decodeString(321, flagBase | 0x12, 85)).append(currentUid);
        // contains is a substring test, so a UID of 1012 is also found inside a pid such as 31012;
        // an empty process description from describeCurrentProcess makes this false.
        boolean uidMatches = ((appUid == currentUid) && processInfo.contains(String.valueOf(currentUid)));
		new StringBuilder().append(decodeString(-encodedTable[115], encodedTable[1], -encodedTable[58])).append(uidMatches);

        // Check the package's data directory against the expected pattern
        boolean isDataDirMatching = matchesDataDir(this.appContext);
		new StringBuilder().append(decodeString(encodedTable[12], -encodedTable[89], -encodedTable[58])).append(isDataDirMatching);

        // Determine if the environment is considered valid
        boolean isEnvironmentValid = true;
        // The environment is invalid only when all three positive checks hold and the data
        // directory fails the pattern; any other combination returns true.
        if (startsWithRootUID && isValidPath && uidMatches && !isDataDirMatching) {
            isEnvironmentValid = false;
        }
		new StringBuilder().append(decodeString(encodedTable[15], encodedTable[15], -encodedTable[58])).append(isEnvironmentValid);

        return isEnvironmentValid;
    }

    /**
     * Returns processName, pid and uid of the running process whose pid equals this process's pid,
     * joined with decoded separators, or an empty string when none matches; if several entries
     * matched, the last would win. Any exception while listing, such as getRunningAppProcesses
     * returning null, is caught and leaves output as it was.
     */
    public static String describeCurrentProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(decodeString(181, encodedTable[91], encodedTable[356] + 1));
        String output = "";
        try {
            for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
				decodeString(flagBase | 0xa2, encodedTable[50], encodedTable[45]);
                new StringBuilder().append(decodeString(258, encodedTable[184], encodedTable[106] - 1)).append(processInfo.processName).append(decodeString(encodedTable[54], encodedTable[10], encodedTable[53])).append(processInfo.pid).append(decodeString(flagBase | 0x84, encodedTable[10], flagBase | 0x12)).append(processInfo.uid).append(decodeString(147, encodedTable[53], flagBase));
                if (processInfo.pid == android.os.Process.myPid()) {
                    output = processInfo.processName + decodeString(252, encodedTable[36], encodedTable[49]) + processInfo.pid + decodeString(encodedTable[20], encodedTable[184], flagBase | 0x12) +
                             processInfo.uid + decodeString(147, encodedTable[53], flagBase);
                }
            }
        } catch (Exception exception) {
            exception.getMessage();
        }
        return output;
    }

    /**
     * Reads the package data directory from PackageManager, falls back to the package name when
     * the package is not found, and tests it against a decoded regular expression; String.matches
     * needs the whole string to match, not a part. The boxed Boolean is unboxed by the caller.
     */
    public static Boolean matchesDataDir(Context context) {
        String packageName = context.getPackageName();
        String dataDir;
        try {
            dataDir = context.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.dataDir;
			new StringBuilder().append(decodeString(348, encodedTable[35], encodedTable[70])).append(dataDir);

            File filesDir = context.getFilesDir();
			new StringBuilder().append(decodeString(58, -encodedTable[86], encodedTable[356] + 1)).append(filesDir.toString());
        } catch (PackageManager.NameNotFoundException e) {
            decodeString(97, encodedTable[20], encodedTable[243]);
            dataDir = packageName;
        }
        // flagBase | 0x74 is 125 with the default flagBase of 9.
        return dataDir.matches(decodeString(flagBase | 0x74, encodedTable[8], -encodedTable[89]));
    }
}
