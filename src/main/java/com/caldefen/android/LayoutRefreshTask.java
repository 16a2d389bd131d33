/*
 * Runnable that shows a VKSecureEditText's keyboard popup at its popup anchor every time it runs,
 * with no pending-flag check, unlike FocusResetTask.
 */
package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class LayoutRefreshTask implements Runnable {
    public VKSecureEditText editText;

    public LayoutRefreshTask(VKSecureEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        decodeString(lookupBytes[18], lookupBytes[51], lookupBytes[51]).intern();
        decodeString(lookupBytes[51], lookupBytes[18], lookupBytes[18]).intern();
        VKSecureEditText.showKeyboardPopup(this.editText, VKSecureEditText.getPopupAnchor(this.editText));
    }

    public static final byte[] lookupBytes = {};

    // Decodes a string from the lookup table.
    public static String decodeString(int length, int offset, int index) {

        // Table reads start at 52 - 48*index, and the first byte is 99 + 16*length. The result
        // holds 53 - 4*offset bytes, so offset 1 gives 49, and each next byte adds the table byte
        // and subtracts 5.
        int decodedValue = 52 - (48 * index);
        int lookupBytesOffset = 99 + (16 * length);

        int decodedLength = 53 - (4 * offset);

        byte[] lookupBytes2 = lookupBytes;
        byte[] lookupBytes4 = new byte[decodedLength];
        // Starts at -1 because it is incremented before each store, so the first byte lands at
        // index 0.
        int index2 = -1;
        int decodedArrayLength = decodedLength - 1;

        while (true) {
            index2++;
            lookupBytes4[index2] = (byte) lookupBytesOffset;

            if (index2 == decodedArrayLength) {
                String decodedString = new String(lookupBytes4, 0);
                return decodedString;
            }

            lookupBytesOffset += lookupBytes2[decodedValue];
            decodedValue++;
            lookupBytesOffset -= 5;
        }
    }
}
