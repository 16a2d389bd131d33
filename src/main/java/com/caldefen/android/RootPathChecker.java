/*
 * Reports a single threat when any of a set of file paths exists or when
 * Utility.isAnyPackageInstalled matches a second list of names. Both lists start from strings
 * decoded out of cipherBytes during class initialization and, when a DetectionConfig is given, are
 * merged with its paths and extraPaths. scan logs through SdkState, runs both checks and returns a
 * list with zero or one ThreatInfo.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.internal.vguard.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class RootPathChecker implements ThreatCheck {

    public final static byte[] cipherBytes = {
            35, 63, 121, 117, 71, 9, -3, 4, -12, 11, -59, 53, 18, 
            3, -62, 39, 37, -2, -8, 16, 6, 1, -11, 16, -65, 54, 
            18, -2, 4, -52, 71, 0, -10, 23, -69, 54, 16, -7, 17, 
            0, -3, -2, -51, 77, -5, 2, 7, -11, 2, -51, 62, 8, 8, 
            4, -16, 14, 3, -4, 16, 15, 1, -60, 57, 4, 20, -18, 6, 
            21, -18, 16, -8, 5, -52, 71, 0, 3, 8, -14, 12, 6, -11, 
            13, -24, -14, 54, 37, -2, -8, 16, -26, 33, -11, 16, 
            -79, 70, 8, 0, 1, 11, -72, 71, 20, 0, -14, 22, -8, 9, 
            2, -48, -24, -13, 1, 16, -75, 79, -4, 20, -14, 10, -73, 
            20, 12, -23, 54, 37, -2, -8, 16, -26, 33, -11, 16, -44, 
            40, 0, 1, 11, 15, 1, -60, 57, 4, 20, -18, 6, 21, -18, 16, 
            -8, 5, -52, 71, 0, 3, 8, -14, 12, 6, -11, 13, 8, -1, 12,
            1, 15, 1, -60, 79, -22, 5, 8, 14, 0, 2, 2, -4, -54, 73, 
            -12, 11, 6, 5, 0, 3, 8, 1, -10, 11, 5, 10, -14, 8, -5, 15,
            1, -60, 59, 12, 6, -2, 15, -14, 8, -60, 61, 4, -2, 4, 16, 0,
            3, 8, 15, 1, -60, 72, -15, 23, 0, -6, 5, -58, 72, 5, -16, 20, 
            4, 1, -14, 22, -12, 15, 1, -60, 54, 15, 6, -5, 10, 6, -14, 21, 
            -66, 61, 4, -2, 4, 11, 15, -4, 0, 3, 8, 37, -2, -8, 16, -26, 33,
            -11, 16, -44, 40, 0, 1, 11
    };

    /**
     * This is not final. Reassigning it after class init changes only the key used in scan,
     * not the paths already built.
     */
    public static int salt = 178; // 0xB2

    /**
     * Static fields initialize in source order, so cipherBytes and salt are ready before this
     * array and the static block below are built.
     */
    public static final String[] rootPaths = {
            decodeString(249, cipherBytes[46], 68)
    };

    public Context context;
    public DetectionConfig config;
    public String[] activePaths;
    public String[] activeExtraPaths;
    public static String[] suspiciousPaths;

    static {
        // salt >>> 1 here is 89, read when the class loads.
        suspiciousPaths = new String[]{
                decodeString(194, cipherBytes[51], cipherBytes[19]),
                decodeString(225, cipherBytes[31], cipherBytes[59]),
                decodeString(cipherBytes[133] + 1, cipherBytes[78], cipherBytes[19]),
                decodeString(cipherBytes[3] - 1, cipherBytes[7], cipherBytes[19]),
                decodeString(salt >>> 1, cipherBytes[45], cipherBytes[19]),
                decodeString(cipherBytes[104], cipherBytes[5], cipherBytes[19]),
                decodeString(-cipherBytes[61], cipherBytes[78], cipherBytes[19])
        };
    }

    /**
     * Without a config the static arrays themselves are shared by reference; with one, a null or
     * empty config array also falls back to the static array, otherwise a deduplicated union is
     * used.
     */
    public RootPathChecker(Context context, DetectionConfig config) {
        this.context = context;
        this.config = config;
        if (config != null) {
            this.activePaths = mergeArrays(config.paths, rootPaths);
            this.activeExtraPaths = mergeArrays(this.config.extraPaths, suspiciousPaths);
            return;
        }
        this.activePaths = rootPaths;
        this.activeExtraPaths = suspiciousPaths;
    }

    /**
     * Produces 32 - length bytes starting at 115 - key; byte k for k of 1 or more adds
     * cipherBytes[252 - offset + k] minus 3 to byte k - 1. Offset 249 and length 29 give 3 bytes
     * from entries 4 and 5.
     */
    public static String decodeString(int offset, int length, int key) {
        byte[] buffer = new byte[32 - length];

        int decodedChar = 115 - key;
        int cipherIndex = 252 - offset;

        for (int i = 0; ; i++) {
            cipherIndex++;
            buffer[i] = (byte) decodedChar;
            if (i == buffer.length - 1) {
                break;
            }
            decodedChar = (decodedChar + cipherBytes[cipherIndex]) - 3;
        }

        return new String(buffer, 0).intern();
    }

    private String[] mergeArrays(String[] array1, String[] array2) {
        String[] realResult = array2;
        if (array1 != null && array1.length > 0) {
            // Concatenate both arrays and use a set to avoid duplicates
            Set<String> set = unionOf(array1, array2);
            realResult = set.toArray(new String[set.size()]);
        }
        return realResult;
    }

    /**
     * array1 must not be null, since the loop reads it directly; mergeArrays checks this first.
     * Null elements are skipped, duplicates collapse, and the HashSet keeps no input order.
     */
    public static HashSet unionOf(String[] array1, String[] array2) {
        HashSet set = new HashSet();

        for (String element : array1) {
            if (element != null) {
                set.add(element);
            }
        }

        if (array2 != null && array2.length > 0) {
            for (String element : array2) {
                if (element != null) {
                    set.add(element);
                }
            }
        }

        return set;
    }

    /**
     * Stops at the first path for which File.exists is true; a null or empty list counts as no
     * path existing.
     */
    private boolean anyPathExists() {
        if (activePaths != null && activePaths.length > 0) {
            for (String path : activePaths) {
                if (path != null && new File(path).exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final List scan() {
        SdkState.database.addLog(SdkState.lastScanId, decodeString(143, cipherBytes[7], cipherBytes[31]), true);
        List threatList = new ArrayList();

        // Both checks are evaluated before the test, so the package lookup runs even when a path
        // was already found.
        boolean pathExists = anyPathExists();
        boolean utilityCheck = Utility.isAnyPackageInstalled(this.context, Arrays.asList(this.activeExtraPaths));

        if (pathExists || utilityCheck) {
            // salt & 0x68 is 32 with the default salt of 178.
            threatList.add(ThreatInfo.parse(decodeString(cipherBytes[31], cipherBytes[12], salt & 0x68)));
        }

        decodeString(171, cipherBytes[13], cipherBytes[15]);

        return threatList;
    }
}
