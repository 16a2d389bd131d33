/*
 * Carries an identifier and a token and turns them into a JSON object string. The JSON key names
 * are not written out in the code: decodeText rebuilds each one from encodedKeys.
 */
package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportPayload {
    // Table from which decodeText builds the JSON keys
    public static final byte[] encodedKeys = {120, -123, -120, 99, -1, -17, 13, 6, -2, 6, -10, 5, -18, 2, -1, 5, 2, 8, -13, 19, -10, 5};
    public String identifier;
    public String token;

    /**
     * Builds 11 - 2*lengthBase bytes. The first byte is 100 - firstChar, and each later byte
     * subtracts the next entry of encodedKeys, starting at index 12 - 8*tableBase. For example,
     * tableBase 1 reads index 4 onward. Each byte becomes one char through String(byte[], int)
     * with high byte 0.
     */
    public static String decodeText(int lengthBase, int tableBase, int firstChar) {
        byte[] table = encodedKeys;
        byte[] chars = new byte[11 - (lengthBase * 2)];
        int last = chars.length - 1;
        int tableIndex = 11 - (tableBase * 8);
        int value = 100 - firstChar;
        int index = 0;
        while (true) {
            chars[index] = (byte) value;
            if (index == last) {
                return new String(chars, 0);
            }
            index++;
            tableIndex++;
            value -= table[tableIndex];
        }
    }

    /**
     * Both keys come from decodeText with arguments derived from encodedKeys[4]. A JSONException
     * is printed and the JSON built so far is still returned. A null field ends up with no entry
     * under its key.
     */
    public final String toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            byte b = encodedKeys[4];
            jSONObject.put(decodeText(b + 1, b + 1, -b).intern(), this.identifier);
            byte tokenKey = encodedKeys[4];
            jSONObject.put(decodeText(-tokenKey, -tokenKey, (-tokenKey) - 1).intern(), this.token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }
}
