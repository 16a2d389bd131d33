/*
 * Maps eight caller strings onto a fresh JSONObject under eight key names decoded at run time from
 * encodedKeys; buildPayload returns a plain JSONObject, not a PayloadBuilder.
 */
package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayloadBuilder extends JSONObject {

    public static final byte[] encodedKeys = {
            120, -123, -120, 99, -11, 4, 3, -13, 17,
            10, 2, 21, -33, 13, 15, 9, 3, -5, -2,
            15, 7, 1, 8, -9, 21, -9, 2, 7, 13,
            1, 1, 11, 32, -23, 0, 33, -11, -9, 0, 3,
            -13, 17, 10, 2, 28, -30,
            15, 3, -3
    };

    /**
     * Produces length + 2 bytes starting at 118 - key; byte k for k of 1 or more is byte k - 1
     * minus encodedKeys[38 - offset + k] plus 4, since keyIndex advances before each write. Offset
     * 35 with length 3 reads entries 4 to 7 for its 5 bytes.
     */
    public static String decodeString(int offset, int length, int key) {
        int keyIndex = 38 - offset;
        int size = length + 2;
        byte[] buffer = new byte[size];

        int decoded = 118 - key;
        int i = 0;

        while (true) {
            keyIndex++;
            buffer[i] = (byte) decoded;
            if (i == buffer.length - 1) {
                break;
            }
            decoded = (decoded - encodedKeys[keyIndex]) + 4;
            i++;
        }

        return new String(buffer, 0).intern();
    }

    /**
     * A null argument makes put drop that key, and a later put with an equal key would replace the
     * earlier value.
     */
    public static JSONObject buildPayload(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(
                decodeString(35, encodedKeys[21], encodedKeys[11]), str);
        jsonObject.put(
                decodeString(encodedKeys[14], encodedKeys[21], encodedKeys[34]), str2);
        jsonObject.put(
                decodeString(-encodedKeys[17], encodedKeys[6], encodedKeys[20]), str3);
        jsonObject.put(
                decodeString(encodedKeys[21], encodedKeys[34], encodedKeys[20]), str4);
        jsonObject.put(
                decodeString(24, encodedKeys[22], encodedKeys[13]), str5);
        jsonObject.put(
                decodeString(encodedKeys[13], encodedKeys[20], encodedKeys[20] - 1), str6);
        jsonObject.put(
                decodeString(encodedKeys[35], encodedKeys[22], encodedKeys[8] + 1), str7);
        jsonObject.put(
                decodeString(encodedKeys[34], encodedKeys[15], encodedKeys[15] << 1), str8);

        return jsonObject;
    }
}
