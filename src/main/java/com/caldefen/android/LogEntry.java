/*
 * Builds a log record: buildEntry puts its four strings, the current time in milliseconds and an
 * integer into an inner JSONObject under six decoded key names, then wraps that object in a
 * LogEntry under one more decoded key.
 */
package com.caldefen.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class LogEntry extends JSONObject {

    public final static byte[] encodedNames = {
            96, 82,
            -123, 50,
            -26, -11,
            18, -33, -9,
            -18, 2,
            -30, -6,
            -14, -18,
            38,
            -36, -29,
            0, -26,
            -11, 6,
            -24, -23,
            -9, -14,
            4, -24,
            -22, 37,
            -38, -15,
            -26, -11,
            -7, -8,
            -5, -9,
            -30, 0,
            -17, -10,
            -12,
            -28, 2,
            -5, -13,
            6,
            -32, -15,
            -3, -25,
            -12, 8,
            -23, -14
    };

    /**
     * Public and mutable; buildEntry uses flags & 7, which keeps only the low three bits, so 73
     * yields a key of 1 and a 15-byte name.
     */
    public static int flags = 73;

    public static LogEntry buildEntry(String str, String str2, String str3, String str4, int i) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // org.json removes a key whose value is null, so a null argument leaves that field out of
        // the entry.
        jsonObject.put(decodeString(-encodedNames[31], 21, -encodedNames[46]), str);
        jsonObject.put(decodeString(27, -encodedNames[34], -encodedNames[13]), str2);
        jsonObject.put(decodeString(encodedNames[18], encodedNames[18] | 0x15, encodedNames[18]), str3);
        jsonObject.put(decodeString(-encodedNames[40], encodedNames[18], -encodedNames[46]), str4);
        jsonObject.put(decodeString(encodedNames[15], encodedNames[6], flags & 7), System.currentTimeMillis());
        jsonObject.put(decodeString(encodedNames[6] + 1, encodedNames[6] + 1, -encodedNames[34]), i);

        LogEntry logEntry = new LogEntry();
        logEntry.put(decodeString(-encodedNames[43], 21, -encodedNames[36]), jsonObject);

        return logEntry;
    }

    /**
     * Builds 16 - key bytes starting at 118 - length; each next byte is the previous minus
     * encodedNames[nameIndex] minus 11, with nameIndex starting at offset + 4, so key 6 yields 10
     * bytes read from 9 entries.
     */
    public static String decodeString(int offset, int length, int key) {
        byte[] buffer = new byte[16 - key];

        int decoded = 118 - length;
        int nameIndex = offset + 4;
        int i = 0;

        while (true) {
            buffer[i] = (byte) decoded;
            if (i == buffer.length - 1) {
                break;
            }
            decoded = (decoded - encodedNames[nameIndex]) - 11;
            nameIndex++;
            i++;
        }

        return new String(buffer, 0).intern();
    }
}
