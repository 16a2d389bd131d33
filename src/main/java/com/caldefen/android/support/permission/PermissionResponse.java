/*
 * Wraps the permissions and their grant codes returned by the flow, decides whether everything was
 * granted, and formats the pairs as text using short separators from decodeResponseString.
 */
package com.caldefen.android.support.permission;

import android.content.pm.PackageManager;

public class PermissionResponse {
    public static int seed = 242;

    /** Decodes an obfuscated string from encodedBytes. */
    public static String decodeResponseString(int lengthKey, int offset, int seedKey) {
        byte[] data = encodedBytes;
        int index = offset + 4;
        // The first byte is seedKey * 12 + 32, each next byte subtracts data[index] after index
        // advances, and the length is lengthKey + 2, so the calls in toString yield 2 and 3
        // characters.
        int value = seedKey * 12 + 32;
        int length = lengthKey + 2;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            pos = 0;
            value = index - last;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            value -= data[index];
        }
    }

    public int mRequestCode;

    public String[] mPermission;

    public int[] mGrantResult;

    public static final byte[] encodedBytes = {118, 32, 126, 85, -26, 26, 12};

    public PermissionResponse(String[] mPermission, int[] mGrantResult) {
        this.mPermission = mPermission;
        this.mGrantResult = mGrantResult;
    }

    public int[] getGrantResult() {
        return this.mGrantResult;
    }

    public String[] getPermission() {
        return this.mPermission;        
    }

    /**
     * True only when the grant array is non-null, non-empty and every entry is PERMISSION_GRANTED;
     * for {0, -1} the loop returns false at the second entry, and a null or empty array also gives
     * false.
     */
    public boolean isGranted() {
        boolean success = false;
        if (this.mGrantResult != null && this.mGrantResult.length > 0) {
            for (int i = 0; i < this.mGrantResult.length; ++i) {
                if (this.mGrantResult[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                }
                return success;
            }
            return true;
        }
        return success;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.mPermission != null) {
            int count = 0;
            for (String p : this.mPermission) {
                StringBuilder stringBuilder;
                // A separator precedes every entry except the first, detected by builder already
                // holding text.
                if (builder.length() > 0) { 
                    stringBuilder = new StringBuilder();
                    stringBuilder.append(decodeResponseString(0, 1, 1).intern());
                } else {
                    stringBuilder = new StringBuilder();
                }
                builder.append(stringBuilder.append(p).append(decodeResponseString(1, -1, 0).intern()).toString());
                if (this.mGrantResult != null) {
                    // Grant codes are matched by index; with two permissions and grants {0}, the
                    // second lookup throws and is swallowed, so that entry has no code.
                    try {
                        builder.append(this.mGrantResult[count]);
                    }
                    catch (Exception ex) {
                    }
                }
                ++count;
            }
        }
        return builder.toString();
    }
}
