/*
 * Serializes three public string fields into JSON text whose key names are generated at run time
 * by decodeString from the encodedNames table; toJson decodes each key, puts the matching field
 * and returns the object's string form.
 */
package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceReport {

    public String appId;
    public String checksum;
    public String deviceId;

    public final static byte[] encodedNames = {
            33, 123,
            -86, -116,
            -4, -14,
            19, -10,
            6,
            -19, 10, -8, 12, -10,
            6,
            -19, 10, -19, 1, -2,
            4, 1, 7,
            -14, 18, -11, 4
    };

    /**
     * Builds 11 - key bytes: the first is 101 - offset * 2, and each next one is the previous
     * minus encodedNames[nameIndex] minus 1, with nameIndex starting at 17 - length; key 3 gives 8
     * bytes read from 7 entries. The hibyte-0 String constructor maps each byte to one char.
     */
    public static String decodeString(int offset, int length, int key) {
        byte[] buffer = new byte[11 - key];

        int decoded = 101 - offset * 2;
        int nameIndex = (17 - length);
        int i = 0;

        while (true) {
            buffer[i] = (byte) decoded;
            if (i == buffer.length - 1) {
                break;
            }
            decoded = decoded - encodedNames[nameIndex] - 1;
            nameIndex++;
            i++;
        }

        return new String(buffer, 0);
    }

    public final String toJson() {
        JSONObject json = new JSONObject();
        try {
            byte startIndex = encodedNames[18];
            int length = startIndex - 1;

            json.put(decodeString(startIndex, length, length).intern(), appId);

            byte decodeFlag = encodedNames[18];
            // Setting bits 2 and 3 here, then shifting right by 2 below, derives both a length and
            // a key from one table byte.
            int flagged = decodeFlag | 0xC;

            json.put(decodeString(decodeFlag, flagged, flagged >>> 2).intern(), checksum);

            json.put(decodeString(encodedNames[18] - 1, encodedNames[8], encodedNames[20]).intern(), deviceId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
