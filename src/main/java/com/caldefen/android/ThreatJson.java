/*
 * Converts a list of BasicThreatInfo into a JSONArray with one object per entry, holding three
 * keys built by decodeString. The first key holds the threat class and the third holds the threat
 * name. The second holds the threat package, except when the package equals a decoded marker
 * string ignoring case, in which case threatInfo is used instead.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helper for threat records.
 */
public final class ThreatJson extends JSONObject {
    public static final byte[] encodedKeys = { 1, 35, -23, 103, -3, 10, -7, 15, -10, 10, 33, -16, 14, -8, 15, 6, -17, 34, -35, 11, 13, 30, -25 };

    public static String decodeString(int lengthKey, int offsetKey, int valueKey) {
        int current = 116 - valueKey;
        int index = 11 - offsetKey;
        int length = lengthKey + 3;
        byte[] key = encodedKeys;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            result[pos] = (byte) current;
            index++;
            int next = pos + 1;
            if (pos == last) {
                return new String(result, 0);
            }
            current = current - key[index] + 2;
            pos = next;
        }
    }

    public static JSONArray toJsonArray(List<BasicThreatInfo> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (BasicThreatInfo info : list) {
            JSONObject object = new JSONObject();
            object.put(decodeString(encodedKeys[5] - 1, encodedKeys[0] - 1, encodedKeys[0] - 1).intern(), info.getThreatClass());
            // getThreatPackage must not return null, because equalsIgnoreCase is called on it.
            object.put(decodeString(encodedKeys[0], -encodedKeys[13], encodedKeys[19]).intern(), info.getThreatPackage().equalsIgnoreCase(decodeString(encodedKeys[0] - 1, encodedKeys[0] + 1, (encodedKeys[0] + 1) | 36).intern()) ? info.getThreatInfo() : info.getThreatPackage());
            object.put(decodeString(encodedKeys[0], encodedKeys[0] + 4, encodedKeys[15]).intern(), info.getThreatName());
            array.put(object);
        }
        // An empty list gives an empty array; a null list throws when the loop starts.
        return array;
    }
}
