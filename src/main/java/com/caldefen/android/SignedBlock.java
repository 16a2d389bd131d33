/*
 * Parses a Base64 record, after dropping its last two bytes, into four fields. The fields are a
 * dotted-style header from four unsigned bytes, a little-endian long timestamp, an int length, and
 * a payload. The 16 bytes before the skipped block hold 4 header bytes, 8 timestamp bytes and 4
 * length bytes. The payload is whatever follows the block of the given length. decodeText rebuilds
 * every separator and label from encodedTable.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class SignedBlock {
    // Table from which decodeText builds the strings used by this class
    public static final byte[] encodedTable = {100, 55, -6, 61, 6, -14, 22, 7, -79, 84, -4, -65, 73, 2, 24, -14, -34, -21, -4, 5, 18, -9, 20, -53, -21, 40, 14, 0, 15, -17, 22, -8, -12, 18, 6, -5, 11, 4, -47, -21, 24, -3, -2, 14, 12, -84, 73, 2, 24, -10, -38, -21};
    public String header;
    public int length;
    public byte[] payload;
    public long timestamp;

    /**
     * data must be at least 2 bytes long. The decoded length must be at least 16 + length, or the
     * payload array size goes negative.
     */
    public SignedBlock(byte[] data) throws VGException {
        byte[] decoded = CipherHelper.decodeBase64(Arrays.copyOfRange(data, 0, data.length - 2));
        ByteBuffer buffer = ByteBuffer.wrap(decoded);
        // Little-endian order applies to the timestamp and length reads. The four header bytes are
        // single bytes, so order does not affect them.
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Masking with 255 turns each byte into 0..255. For example, byte -1 becomes 255, not -1.
        int first = buffer.get() & 255;
        byte firstSeparatorKey = encodedTable[27];
        // The header joins the four values with the same decoded separator. For example, bytes 1,
        // 2, 3, 4 give "1", separator, "2", separator, "3", separator, "4".
        this.header = first + decodeText(firstSeparatorKey, firstSeparatorKey, firstSeparatorKey | 28) + (buffer.get() & 255);
        byte secondSeparatorKey = encodedTable[27];
        String separator = decodeText(secondSeparatorKey, secondSeparatorKey, secondSeparatorKey | 28);
        int third = buffer.get() & 255;
        byte thirdSeparatorKey = encodedTable[27];
        this.header += separator + third + decodeText(thirdSeparatorKey, thirdSeparatorKey, thirdSeparatorKey | 28) + (buffer.get() & 255);
        this.timestamp = buffer.getLong();
        this.length = buffer.getInt();
        // Payload follows a 16-byte header and a block of the given length
        this.payload = new byte[(decoded.length - 16) - this.length];
        System.arraycopy(decoded, this.length + 16, this.payload, 0, this.payload.length);
        decodeText(encodedTable[7], encodedTable[14], -encodedTable[17]);
        StringBuilder sb = new StringBuilder();
        int headerLabelKey = -encodedTable[31];
        sb.append(decodeText(headerLabelKey, headerLabelKey | 64, 28));
        sb.append(this.header);
        decodeText(encodedTable[7], encodedTable[14], -encodedTable[17]);
        StringBuilder sb2 = new StringBuilder();
        byte timestampLabelLength = encodedTable[44];
        byte timestampLabelStart = encodedTable[1];
        sb2.append(decodeText(timestampLabelLength, timestampLabelStart, timestampLabelStart & 236));
        sb2.append(this.timestamp);
        decodeText(encodedTable[7], encodedTable[14], -encodedTable[17]);
        StringBuilder sb3 = new StringBuilder();
        int lengthLabelLength = encodedTable[7];
        sb3.append(decodeText(lengthLabelLength, -encodedTable[11], encodedTable[26]));
        sb3.append(this.length);
        decodeText(encodedTable[7], encodedTable[14], -encodedTable[17]);
        StringBuilder sb4 = new StringBuilder();
        sb4.append(decodeText(encodedTable[26], 69, encodedTable[27]));
        sb4.append(this.length + 16);
        decodeText(encodedTable[7], encodedTable[14], -encodedTable[17]);
        new String(Utility.encode(this.payload));
    }

    /**
     * Produces lengthBase + 1 bytes. The first byte is firstChar + 46, and each later byte adds
     * encodedTable[i] - 5, with i starting at tableBase + 4 and rising by one. Each byte maps to
     * one char with high byte 0, and the result is interned.
     */
    public static String decodeText(int lengthBase, int firstChar, int tableBase) {
        byte[] table = encodedTable;
        byte[] chars = new byte[lengthBase + 1];
        int tableIndex = tableBase + 4;
        int value = firstChar + 46;
        int last = chars.length - 1;
        int index = 0;
        while (true) {
            chars[index] = (byte) value;
            if (index == last) {
                return new String(chars, 0).intern();
            }
            value += table[tableIndex] - 5;
            index++;
            tableIndex++;
        }
    }
}
