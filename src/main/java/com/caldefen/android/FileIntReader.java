/*
 * Reads a four-byte big-endian int from a file whose path is decoded from table, and maps its
 * magnitude onto about 0 to 1 by dividing by Integer.MAX_VALUE.
 */
package com.caldefen.android;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads an integer from a file and scales its absolute value by {@code Integer.MAX_VALUE}.
 */
public class FileIntReader {

    public static final byte[] table = {};

    public static double normalizedValue(double value, double scale) {
        return  Math.abs(readStoredInt()) / 2.147483647E9 + 0.0;
    }

    /**
     * Any IOException, including a missing file or one shorter than four bytes, leaves the result
     * at 0, so normalizedValue then returns 0.0.
     */
    public static int readStoredInt() {
        File file = new File(buildString(table[5] -1, table[5] -1, table[5] -1).intern());
        int result = 0;

        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            result = in.readInt();
        } catch (IOException e) {
            e.getMessage();
        }

        return result;
    }

    // Decodes a string from the table.
    public static String buildString(int seed, int size, int offset) {
        // The first byte is seed*2+47 and each later byte adds the next table entry; size 0 gives
        // 12 bytes, read from table[offset*4+4] onward.
        int length = size * 4 + 12;
        int index = offset * 4 + 4;
        int value = seed * 2 + 47;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            byte step = table[index];
            index++;
            value += step;
        }
    }
}
