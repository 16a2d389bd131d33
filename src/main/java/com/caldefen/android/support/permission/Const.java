/*
 * Holds the request code shared by the permission flow and the bundle key names, plus a byte table
 * and a decoder that rebuild text at run time from a start value and successive differences.
 */
package com.caldefen.android.support.permission;

public class Const {
	/**
	 * 0x7F is 127, the request code of the permission flow.
	 */
	public static final int DEFAULT_CODE = 0x7F;
    public static final String GRANT_RESULT = "grant_result";
    public static final String INVALID_ARGS = "invalid_args";
    public static final String PERMISSIONS_ARRAY = "permissions_array";
    public static final String REQUEST_CODE = "request_code";
    public static final String RESULT_RECEIVER = "result_receiver";
    public static final String TRNSP_ACTIVITY_NOT_FOUND = "trns_activity_not_found";
    public static final byte[] encodedBytes = {125, -36, -20, 27, 10, -14, 4, 3, -11, -1, 9, -7, 0, -6, 19, -3, -18, -1, 16, -25, 1, 3, -6, 19, -3, -3, -18, 10, -14, 12, -12, -6, 25, -16, -2, -6, 20, -8, -10, -7, 6, 9, 12, -13, -5, 15, -15, -2, 20, -5, -13, 10, -2, -6, -9, 20, -12, 2, 4, 4, -3, -18, 10, -13, 12, -15, -3, 8, -9, 20, -20, 12, 1, -3, -5, -14, 16, -14, -12, 16, -14, -7, 20, -20, 12, -15, -3, 8, -9};
    public static int seed = 152;

    /** Decodes an obfuscated string from encodedBytes. */
    public static String decodeConstString(int seedKey, int offset, int lengthKey) {
        // Each output byte is the previous one minus data[index] minus 1, with index advanced
        // before each read, so the first difference comes from data[offset + 5]; for lengthKey 0
        // the result has 12 characters.
        int value = seedKey + 103;
        int index = offset + 4;
        int length = lengthKey + 12;
        byte[] data = encodedBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            value = index - last - 1;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                // The String(byte[], int) constructor with high byte 0 maps each byte to a char
                // from 0 to 255, so negative bytes become chars above 127 rather than UTF-8
                // sequences.
                return new String(out, 0).intern();
            }
            pos++;
            value = value - data[index] - 1;
        }
    }
   
}
