package com.caldefen.android;

import android.content.Context;
import android.os.Build;

import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;
import com.caldefen.android.internal.vguard.engine.checks.FuncPtrCheck;
import com.caldefen.android.internal.vguard.util.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the SDK's threat checkers one after another, records the progress in SdkState.database and
 * returns their findings as one list.
 */
public final class ThreatCheckAggregator implements ThreatCheck {

    public ListeningPortChecker listeningPortChecker;
    public FuncPtrCheck funcPtrCheck;
    public SuidBinaryChecker suidBinaryChecker;
    public DeviceAdminScanner deviceAdminScanner;
    public ApkDuplicateScanner apkDuplicateScanner;
    public AppIntegrityChecker appIntegrityChecker;

    public static int mask = 10;
    public static final byte[] ENCODED = {
        108, 59, 105, -43, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -38, -31,
        7, 2, 1, -7, 44, -31, -15, 15, 8, 0, 38, -33, -7, 6, -3, 45, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11,
        54, 28, -81, 1, 21, -15, 0, 17, 3, 70, -74, 9, -15, 19, -5, 78, -17, 21, -65, -3, 5, 4, -6, 18, 4, -11, 80,
        -74, 9, -15, 19, -5, 78, -17, -5, 28, -49, 0, 20, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11, 80, -74, 9,
        -15, 19, -5, 78, -17, -5, 28, -32, -40, -7, 18, 5, -11, -7, 45, -18, -16, 1, 17, -11, 41, -24, -18, 54, -49,
        10, 6, -1, 8, -9, 51, -35, 5, 4, -6, 77, -66, -9, 3, 11, -23, -15, 19, -5, 78, -17, 21, -66, -15, 5, 19,
        -17, 13, -4, 3, 53, 29, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -36, -45, 9, 13, 21, -34, 4,
        49, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5, 28, -31, -45, 2,
        35, -19, 1, -17, 55, -35, 5, 4, -6, 77, -66, -9, 3, 11, 18, 4, -11, 80, -74, 9, -15, 19, -5, 78, -17, -5,
        28, -46, -29, -1, 0, 3, 50, -35, 5, 4, -6, 77, -66, -9, 3, 11
    };

    /**
     * @param context Android Context
     * @param checker NativeThreatsChecker, the link to the native checks
     */
    public ThreatCheckAggregator(Context context, NativeThreatsChecker checker) {
        // One instance of each checker
        this.suidBinaryChecker = new SuidBinaryChecker(checker);
        this.funcPtrCheck = new FuncPtrCheck();
        this.listeningPortChecker = new ListeningPortChecker(context, checker);
        this.deviceAdminScanner = new DeviceAdminScanner(context);
        this.apkDuplicateScanner = new ApkDuplicateScanner(context);
        this.appIntegrityChecker = new AppIntegrityChecker(context, checker);
    }

    public static String decodeString(int indexOffset, int lengthOffset, int valueOffset) {
        int length = lengthOffset + 18;
        byte[] table = ThreatCheckAggregator.ENCODED;
        // The first byte is 115 - valueOffset * 39, and the string has lengthOffset + 18 bytes.
        // Each step subtracts table[index] and adds 2, with reading starting at 218 - indexOffset.
        // So valueOffset 0 starts at 115.
        int value = 115 - valueOffset * 39;
        int index = 218 - indexOffset;
        byte[] bytes = new byte[length];
        int pos = 0;

        while(true) {
            bytes[pos] = (byte)value;
            // The loop returns right after writing the last byte, so it reads exactly length - 1
            // entries. A length of 0 or less throws.
            if (pos == length - 1) {
                return (new String(bytes, 0)).intern();
            }

            ++pos;
            value = value + (-table[index]) + 2;
            ++index;
        }
    }

    /**
     * Runs the checkers in turn, recording the progress in SdkState.database between them, and
     * returns all their findings in one list.
     *
     * @return the combined threats
     */
    @Override
    public final List scan() {
        // Progress record
        SdkState.database.addLog(
            SdkState.lastScanId,
            decodeString(
                mask | 164,     // gives the start index
                ENCODED[9],     // gives the length
                ENCODED[28]     // gives the first value
            ),
            true
        );

        List list = new ArrayList();
        // SUID check, its results added
        list.addAll(suidBinaryChecker.scan());

        // Progress record, then the function-pointer check
        SdkState.database.addLog(
            SdkState.lastScanId,
            decodeString(148, ENCODED[27], ENCODED[28]),
            true
        );
        // The first two flags are written before their scans. From the device-admin stage on, each
        // flag comes after its scan.
        list.addAll(funcPtrCheck.scan());

        // Listening-port check (below SDK level 22 only)
        SdkState.database.addLog(
            SdkState.lastScanId,
            decodeString(ENCODED[1] + 1, ENCODED[153], ENCODED[28]),
            true
        );
        // The listening-port scan and its flag run only below API 22. On newer devices that flag
        // is never written.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            list.addAll(listeningPortChecker.scan());
            SdkState.database.addLog(
                SdkState.lastScanId,
                decodeString(ENCODED[28], ENCODED[43], ENCODED[28]),
                true
            );
        }

        // Device-admin check
        list.addAll(deviceAdminScanner.scan());
        SdkState.database.addLog(
            SdkState.lastScanId,
            decodeString(214, -ENCODED[141], ENCODED[28]),
            true
        );

        // Duplicate-APK scan, then its progress record
        list.addAll(apkDuplicateScanner.scan());
        // mask is mutable. At 10, mask | 113 is 123, mask | 164 is 174 and mask | 20 is 30, so
        // reassigning mask shifts every start index built from it.
        SdkState.database.addLog(
            SdkState.lastScanId,
            decodeString(mask | 113, ENCODED[157], ENCODED[28]),
            true
        );

        // A system property decides whether the app-integrity check runs
        byte[] utilityTable = Utility.encodedTable;
        // The property must exist and be non-empty. The integrity scan runs when the first
        // character's numeric value is below 2, which includes -1 for characters with no numeric
        // value. A letter maps to 10 or more, so it skips the scan.
        if (!(Character.getNumericValue(System.getProperty(Utility.decodeString(utilityTable[6], -utilityTable[10], utilityTable[70])).charAt(0)) >= 2)) {
            list.addAll(appIntegrityChecker.scan());
            SdkState.database.addLog(
                SdkState.lastScanId,
                decodeString(mask | 20, ENCODED[153], ENCODED[28]),
                true
            );
        }

        // A decode whose result is not used
        decodeString(ENCODED[39], ENCODED[28], ENCODED[21]);
        return list;
    }
}
