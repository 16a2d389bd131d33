/*
 * Compares a file that the native checker writes for the installed APK against a matching file
 * already on the device, and reports one threat when their hashes differ. scan() finds the APK and
 * a work path under the app's data directory, deletes any leftover work file, and asks
 * nativeChecker.dexOptFunction to write to that path. It then hashes the existing file, taken from
 * beside the APK or else from a cache path, and hashes the new work file. hashFile turns hashing
 * failures into null, and deleteFile removes the work file before and after the check.
 */
package com.caldefen.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;
import com.caldefen.android.vguard.VGuardFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * scan() returns either an empty list or a list holding exactly one ThreatInfo.
 */
public final class AppIntegrityChecker implements ThreatCheck {
public final Context context;
public static final byte[] encodedBytes = {};
/**
 * Produces the work file that scan() hashes against the on-device reference.
 */
public final NativeThreatsChecker nativeChecker;
/**
 * Passed as the offset argument in hashFile's decodeString call.
 */
public static int seed = 234;

public AppIntegrityChecker(Context context, NativeThreatsChecker nativeThreatsChecker) {
    this.context = context;
    this.nativeChecker = nativeThreatsChecker;
}

// Rebuilds an obfuscated string from encodedBytes
public static String decodeString(int value, int offset, int length) {
    int current = value + 46;
    int size = 35 - length;
    int index = offset + 4;
    byte[] data = encodedBytes;
    byte[] out = new byte[size];
    int last = size - 1;
    int position = 0;
    while (true) {
        out[position] = (byte) current;
        ++index;
        if (position == last) {
            return new String(out, 0).intern();
        }
        ++position;
        current = current - data[index] - 2;
    }
}

/**
 * Returns Utility.getFileHash for the path, or null when that throws VGException, so callers must
 * check for null before comparing.
 */
public static String hashFile(String path) {
    decodeString(encodedBytes[71], 103, encodedBytes[168]);
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append(decodeString(encodedBytes[156], seed, encodedBytes[81])).append(path);
    File file = new File(path);
    String hash;
    try {
        hash = Utility.getFileHash(file);
    }
    catch (VGException vGException) {
        decodeString(encodedBytes[71], 103, encodedBytes[168]);
        decodeString(encodedBytes[71], 103, encodedBytes[168]);
        hash = null;
    }
    return hash;
}

public static void deleteFile(File file) {
    if (file.exists()) {
        decodeString(encodedBytes[71], 103, encodedBytes[168]);
        decodeString(encodedBytes[168] - 1, encodedBytes[292], encodedBytes[6]);
        file.delete();
    }
}

@Override
public final List scan() {
    // Logs the start of this check under the current scan id.
    SdkState.database.addLog(SdkState.lastScanId, decodeString(encodedBytes[22], encodedBytes[35], encodedBytes[6]), true);
    List arrayList = new ArrayList<>();
    // In a debuggable build with VGuardFactory.debug on, the check is skipped and the list stays
    // empty.
    if (Utility.isDebuggable(this.context) && VGuardFactory.debug) {
        decodeString(encodedBytes[71], 103, encodedBytes[168]);
        decodeString(encodedBytes[71], encodedBytes[75], encodedBytes[78]);
    } else {
        try {
            PackageManager packageManager = this.context.getPackageManager();
            String packageName = this.context.getPackageName();
            // Stays false unless the hashes match, there is no reference file, or the native call
            // returns nonzero; a false value reports a threat.
            boolean intact = false;
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            String apkPath = packageInfo.applicationInfo.sourceDir;
            String dataPath = packageInfo.applicationInfo.dataDir + decodeString(encodedBytes[3], 146, -encodedBytes[14]);
            File file = new File(dataPath);
            // Removes a file left by an earlier run so that only fresh native output is hashed.
            deleteFile(file);
            hashCheck: {
                // Only a zero result leads to a hash comparison; any other value is counted as
                // intact in the else branch.
                if (this.nativeChecker.dexOptFunction(apkPath, dataPath) == 0) {
                    // Takes the fourth segment of the APK path; a path with fewer segments throws,
                    // and the catch below then returns an empty list.
                    String apkName = apkPath.split(decodeString(encodedBytes[3], encodedBytes[75], encodedBytes[75] - 1))[3];
                    // Drops the last four characters, so "/data/app/x/base.apk" becomes
                    // "/data/app/x/base".
                    String basePath = apkPath.substring(0, apkPath.length() - 4);
                    byte b3 = encodedBytes[49];
                    int mask = b3 | 159;
                    String optimizedPath = basePath + decodeString(b3, mask, mask & 126);
                    String cachePath = decodeString(encodedBytes[3], encodedBytes[3] | 206, encodedBytes[65]) + apkName + decodeString(encodedBytes[241], encodedBytes[70], encodedBytes[168]);
                    File optimizedFile = new File(optimizedPath);
                    File cacheFile = new File(cachePath);
                    String expectedHash;
                    // The file beside the APK takes priority over the cache path.
                    if (optimizedFile.exists()) {
                        expectedHash = hashFile(optimizedPath);
                    } else {
                        if (!cacheFile.exists()) {
                            // Nothing to compare against
                            deleteFile(file);
                            intact = true;
                            // Leaving the block here skips the deleteFile call at its end, because
                            // the work file was removed just above.
                            break hashCheck;
                        }
                        expectedHash = hashFile(cachePath);
                    }
                    String actualHash = hashFile(dataPath);
                    // If either hash is null, intact stays false and a threat is reported.
                    if (expectedHash != null && actualHash != null) {
                        decodeString(encodedBytes[71], 103, encodedBytes[168]);
                        new StringBuilder().append(decodeString(encodedBytes[223] - 1, 189, -encodedBytes[10])).append(expectedHash);
                        decodeString(encodedBytes[71], 103, encodedBytes[168]);
                        new StringBuilder().append(decodeString(-encodedBytes[36], -encodedBytes[212], encodedBytes[221])).append(actualHash);
                        if (expectedHash.equals(actualHash)) {
                            intact = true;
                        }
                    }
                } else {
                    decodeString(encodedBytes[71], 103, encodedBytes[168]);
                    decodeString(encodedBytes[247], 278, encodedBytes[78]);
                    intact = true;
                }
                // Cleans up the work file after a comparison or a nonzero native result.
                deleteFile(file);
            }
            if (intact) {
                decodeString(encodedBytes[71], 103, encodedBytes[168]);
                decodeString(encodedBytes[46], 114, encodedBytes[121]);
            } else {
                decodeString(encodedBytes[71], 103, encodedBytes[168]);
                decodeString(encodedBytes[46], 244, encodedBytes[49]);
                arrayList.add(ThreatInfo.parse(decodeString(encodedBytes[71], 103, encodedBytes[168])));
            }
        }
        catch (Exception exception) {
            decodeString(encodedBytes[71], 103, encodedBytes[168]);
            decodeString(encodedBytes[71], 103, encodedBytes[168]);
        }
    }
    decodeString(encodedBytes[42] - 1, 163, -encodedBytes[127]);
    return arrayList;
}
}
