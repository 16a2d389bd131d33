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
            current = current - step - 1;
        }
    }

    @Override
    public final List scan() {
        boolean found = false;
        byte[] data = stringData;
        SdkState.database.addLog(SdkState.lastScanId, decodeBuildString(data[11], data[23], data[23]).intern(), true);
        ArrayList arrayList = new ArrayList();
        String str = Build.TAGS;
        if (str != null) {
            byte[] tagData = stringData;
            found = str.contains(decodeBuildString(tagData[73], tagData[73] - 1, tagData[11]).intern());
        }

        if (found) {
            byte[] threatData = stringData;
            arrayList.add(ThreatInfo2.parse(decodeBuildString(threatData[5] + 1, threatData[61], 34).intern()));
        }

        data = stringData;
        decodeBuildString(57, data[11], data[11] | 40).intern();
        return arrayList;
    }
}
