/*
 * Holds three strings and renders them in toString as one brace-closed record, with each value in
 * single quotes and fixed text from decodeString between them.
 */
package com.caldefen.android;

/**
 * Generic status information object.
 */
public final class StatusInfo {
    public static final byte[] encodedStrings = { 8, -59, 40, 34, -6, 4, 27, 18, -5, 7, 21, 26, 4, 27, 18, -5, 46, -23, 23, 25, 42, -13, 53, 36, 26, -59, 9, 22, 5, 64, 36, 26, -64, 27, 2, 22, 54, 36 };

    public String label;
    public String value;
    public String detail;

    /**
     * The result has lengthKey * 13 + 8 bytes, so lengthKey 0 gives 8 and lengthKey 1 gives 21.
     * The first byte is valueKey * 40 + 44, and each next byte is the previous minus key[index]
     * plus 14, reading from offsetKey + 4. The result is not interned here.
     */
    public static String decodeString(int offsetKey, int valueKey, int lengthKey) {
        int current = valueKey * 40 + 44;
        byte[] key = encodedStrings;
        int length = lengthKey * 13 + 8;
        int index = offsetKey + 4;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            result[pos] = (byte) current;
            int next = pos + 1;
            if (pos == last) {
                return new String(result, 0);
            }
            byte step = key[index];
            index++;
            current = current - step + 14;
            pos = next;
        }
    }

    @Override
    public final String toString() {
        // Null fields show up as the text null between the quotes.
        return decodeString(0, 1, 1).intern() + this.label + "'" + decodeString(encodedStrings[10] - 1, 0, 0).intern() + this.value + "'" + decodeString(encodedStrings[6], 0, 0).intern() + this.detail + "'}";
    }
}
