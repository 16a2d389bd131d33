package com.caldefen.android;

/**
 * This is a ThreatInfo with an explicit hash. All four arguments must be non-null because the
 * parent constructor interns them.
 */
public final class ExtendedThreatInfo extends ThreatInfo {

    public ExtendedThreatInfo(String packageName, String info, String className, String hash) {
        super(packageName, info, className, hash);
    }

    @Override
    public String toString() {
        String base = super.toString();
        // encodedTable2[11] = 1, so offset is 0. decode then builds 16 bytes, reading entries 4 to
        // 18, which is the end of encodedTable2.
        int offset = encodedTable2[11] - 1;
        return (base + decode(offset, offset, offset).intern() + hash).intern();
    }

    // Decodes an obfuscated string from encodedTable2
    public static String decode(final int lengthFactor, final int indexFactor, final int startFactor) {
        int index = 4 + indexFactor * 2;
        // Each factor scales length by 3 and index by 2. A larger lengthFactor or indexFactor
        // reads past encodedTable2 and throws ArrayIndexOutOfBoundsException.
        int length = 16 + lengthFactor * 3;
        char current = (char) (9 + startFactor * 3);
        byte[] bytes = new byte[length];
        int position = 0;
        do {
            bytes[position] = (byte) current;
            if (position + 1 == length)
                return new String(bytes, 0);
            current = (char) (current + encodedTable2[index] + 16);
            index++;
            position++;
        } while (true);
    }
    public static final byte[] encodedTable2 = {
            95, 6, -42, -64, 59, 4, -6, -29, -20, 3, -52, 1, -14, -8, -26, -10, -18, -59, -42
    };

}
