/*
 * Runnable that shows a VKSecureEditText's keyboard popup at the edit text's popup anchor, but
 * only when a show or a refresh is pending on it; both flags are read through VKSecureEditText's
 * static accessors.
 */
package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class FocusResetTask implements Runnable {
    public VKSecureEditText editText;

    public FocusResetTask(VKSecureEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        if (VKSecureEditText.isShowPending(this.editText) || VKSecureEditText.isRefreshPending(this.editText)) {
            // Only the show flag is cleared, before the popup is shown; the refresh flag is left
            // as it is.
            VKSecureEditText.setShowPending(this.editText, false);
            decodeString(lookupBytes[86], lookupBytes[95], lookupBytes[86]).intern();
            decodeString(lookupBytes[95], lookupBytes[86], lookupBytes[95]).intern();
            VKSecureEditText.showKeyboardPopup(this.editText, VKSecureEditText.getPopupAnchor(this.editText));
        }
    }

    public static final byte[] lookupBytes = {};

    // Decodes a string from the lookup table.
    public static String decodeString(int value, int offset, int length) {
        byte[] lookupBytes2 = FocusResetTask.lookupBytes;
        
        // Length is 7*length + 49, so length 1 gives 56 bytes, and the first byte is 16*value +
        // 99. Each next byte adds the table byte from 52 - 48*offset onward, since the position is
        // bumped before each read.
        int baseValue = 16 * value + 99;
        int lookupOffset = 51 - (48 * offset);
        int decodedStringLength = (7 * length) + 49;

        byte[] decodedBytes = new byte[decodedStringLength];
        int decodedArrayLength = decodedStringLength - 1;
        int i = 0;

        while (true) {
            decodedBytes[i] = (byte) baseValue;
            lookupOffset++;
            int index2 = i + 1;
            
            if (i == decodedArrayLength) {
                return new String(decodedBytes, 0);
            }
            
            baseValue += lookupBytes2[lookupOffset];
            i = index2;
        }
    }
}
