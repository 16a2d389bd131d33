/*
 * Flags the device when the native checker's findSuidSgidFiles returns a non-empty string array.
 * scan logs its start through SdkState.database under SdkState.lastScanId and then calls
 * hasSuidSgidFiles. On a hit it adds one ThreatInfo parsed from a decoded string, so at most one
 * threat is returned, however many entries come back.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.util.ArrayList;
import java.util.List;

public final class SuidBinaryChecker implements ThreatCheck {
    public static final byte[] stringData = {};
    public final NativeThreatsChecker checker;

    public SuidBinaryChecker(NativeThreatsChecker checker) {
        this.checker = checker;
    }

    private boolean hasSuidSgidFiles() {
        String[] suidSgidFiles = this.checker.findSuidSgidFiles();
        // A null array and an empty array both count as no finding; any non-null array with at
        // least one element returns true.
        if (suidSgidFiles == null || suidSgidFiles.length <= 0) {
            return false;
        }
        int length = suidSgidFiles.length;
        for (int i = 0; i < length; i++) {
            decodeSuidString(stringData[48], -stringData[46], stringData[47]).intern();
        }
        return true;
    }

    /**
     * Decodes an obfuscated string from the byte table.
     */
    public static String decodeSuidString(int lengthKey, int indexKey, int valueKey) {
        int start = 76 + valueKey;
        byte[] data = stringData;
        // The result is lengthKey + 7 bytes and starts at 76 + valueKey; the table is read from 4
        // + 2 * indexKey, e.g. indexKey 3 starts at index 10, and each next byte adds the table
        // byte minus 1.
        byte[] chars = new byte[lengthKey + 7];
        int last = chars.length - 1;
        int current = start;
        int index = 4 + (indexKey * 2);
        int position = 0;
        while (true) {
            chars[position] = (byte) current;
            int next = position + 1;
            if (position == last) {
                return new String(chars, 0);
            }
            current = (current + data[index]) - 1;
            index++;
            position = next;
        }
    }

    @Override
    public final List scan() {
        DatabaseHandler database = SdkState.database;
        String scanId = SdkState.lastScanId;
        byte[] data = stringData;
        database.addLog(scanId, decodeSuidString(data[6], data[48], data[48] | 39).intern(), true);
        ArrayList arrayList = new ArrayList();
        if (hasSuidSgidFiles()) {
            byte[] threatData = stringData;
            arrayList.add(ThreatInfo.parse(decodeSuidString(threatData[48], -threatData[46], threatData[47]).intern()));
        }

        byte[] endData = stringData;
        int endKey = -endData[4];
        decodeSuidString(endKey, endKey - 2, endData[48]).intern();
        return arrayList;
    }
}
