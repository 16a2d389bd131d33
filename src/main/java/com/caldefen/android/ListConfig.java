/*
 * A JSONObject that, when built by parse, also holds its two named arrays as lists of strings; the
 * key names and the pieces of toString's text come from decodeString over encodedKeys.
 */
package com.caldefen.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ListConfig extends JSONObject {

    public List entries;
    public List extras;

    public final static byte[] encodedKeys = {
            80, 96, 43, 19, -45, 7,
            4, 10, 7, 13, -8, 50,
            -46, 26, 3, -6, 1, 16,
            -1, 6, 39, -24, -5, 4,
            -2, 9, 20, 4, -6, 20, -2,
            8, -5, 4, 60, 17, -61, -5,
            16, 3, -3,
            4, 8, -5, 4, 60, 20,
            4, -6, 20, -2, 8, -5, 4,
            -5, 16, 3, -3, 4, 8, -5, 4
    };

    public static int instanceCount = 0;

    public ListConfig() {
    }

    public ListConfig(String input) throws JSONException {
        super(input);
    }

    /**
     * Produces offset + 9 bytes starting at 119 - key; each next byte is the previous minus
     * encodedKeys[keyIndex] plus 5, with keyIndex advanced before use from 53 - length. With
     * offset 0 and length 0 the buffer holds 9 bytes and reads entries 54 to 61, the last eight of
     * the table.
     */
    public static String decodeString(int offset, int length, int key) {
        int keyIndex = 53 - length;
        byte[] buffer = new byte[offset + 9];
        int derived = (119 - key);
        int i = 0;

        while (true) {
            buffer[i] = (byte) derived;
            if (i == buffer.length - 1) {
                break;
            }
            keyIndex++;
            derived = (derived - encodedKeys[keyIndex]) + 5;
            i++;
        }

        return new String(buffer, 0);
    }

    /**
     * Each array must be present, or getJSONArray throws JSONException; elements are copied with
     * toString, so numbers and nested objects become their text form.
     */
    public static ListConfig parse(String jsonString) throws JSONException {
        ListConfig listConfig = new ListConfig(jsonString);
        JSONArray entriesArray = listConfig.getJSONArray(decodeString(0, encodedKeys[31], 0).intern());
        JSONArray extrasArray = listConfig.getJSONArray(decodeString(0, 0, 21).intern());
        List<String> entriesList = new ArrayList();
        List<String> extrasList = new ArrayList();

        for (int i = 0; i < entriesArray.length(); i++) {
            entriesList.add(entriesArray.get(i).toString());
        }
        for (int i = 0; i < extrasArray.length(); i++) {
            extrasList.add(extrasArray.get(i).toString());
        }

        listConfig.entries = entriesList;
        listConfig.extras = extrasList;

        return listConfig;
    }

    /**
     * Replaces JSONObject's serialization with a text built from the two lists, which print as
     * null when the object was not created by parse.
     */
    @Override
    public final String toString() {
        String output = decodeString(23, encodedKeys[11], encodedKeys[11] + 2).intern();
        output += String.valueOf(entries);

        output += decodeString(encodedKeys[14], encodedKeys[3], 75).intern();
        output += extras;
        output += "}";

        return output;
    }
}
