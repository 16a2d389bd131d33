/*
 * Converts a string to US-ASCII bytes and rejects null with an IllegalArgumentException whose
 * message the static initializer builds, one byte at a time, into the interned nullArgMessage.
 */
package com.caldefen.android;

import java.nio.charset.StandardCharsets;

@Deprecated
public final class AsciiCodec {
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static String nullArgMessage;

    static {
        // Builds the error message from the key table.
        final byte[] byteArray = new byte[25];
        int first = 80;
        for(int i = 4,b=0;;++i) {
            byteArray[b] = Byte.valueOf((byte) first).byteValue();
            if(b == 24) {
                break;
            }
            ++b;
            first = first - AsciiCodec.EMPTY_BYTES[i] - 5;
        }
        nullArgMessage = new String(byteArray, 0).intern();
    }

    /**
     * Characters outside US-ASCII become the charset's replacement byte, as String.getBytes does
     * for unmappable input.
     */
    public static byte[] toAsciiBytes(String str) {
        if(str == null) {
            throw new IllegalArgumentException(nullArgMessage);
        }
        return str.getBytes(StandardCharsets.US_ASCII);
    }
}
