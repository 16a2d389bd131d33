/*
 * Runs one device check: it logs the start of a scan, reads Build.TAGS and, when the tags contain
 * a decoded marker string, returns a single ThreatInfo built by ThreatInfo.parse from another
 * decoded string; otherwise it returns an empty list.
 */
package com.caldefen.android;

import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public final class BuildTagsChecker implements ThreatCheck {
    public static final byte[] stringData = {};

    /**
     * Decodes an obfuscated string from the byte table.
     */
    public static String decodeBuildString(int start, int lengthKey, int valueKey) {
        byte[] data = stringData;
        // lengthKey must be below 33 so the array has at least one byte to write; for example
        // lengthKey 30 gives a 3-byte result, and start 58 makes the first table byte read index
        // 3, because index is advanced before each read.
        int length = 33 - lengthKey;
        int current = 116 - valueKey;
        int index = 60 - start;
        byte[] chars = new byte[length];
        int last = length - 1;
        int position = 0;
        while (true) {
            chars[position] = (byte) current;
            if (position == last) {
                return new String(chars, 0);
            }
            index++;
            byte step = data[index];
            position++;
            // Each later byte is the previous one minus the table byte minus 1, and the (byte)
            // cast keeps only the low 8 bits.
            current = current - step - 1;
        }
    }

    @Override
    public final List scan() {
        boolean found = false;
        byte[] data = stringData;
        SdkState.database.addLog(SdkState.lastScanId, decodeBuildString(data[11], data[23], data[23]).intern(), true);
        ArrayList threats = new ArrayList();
        String tags = Build.TAGS;
        if (tags != null) {
            found = tags.contains(decodeBuildString(data[73], data[73] - 1, data[11]).intern());
        }

        if (found) {
            threats.add(ThreatInfo.parse(decodeBuildString(data[5] + 1, data[61], 34).intern()));
        }

        decodeBuildString(57, data[11], data[11] | 40).intern();
        return threats;
    }
}
