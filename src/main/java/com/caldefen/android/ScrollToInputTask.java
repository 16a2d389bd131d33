/*
 * Runnable that keeps a VKSecureEditText clear of its keyboard view. It compares both views'
 * screen positions and, when the edit text's bottom edge falls below the keyboard's top, passes
 * the negated overlap to VKSecureEditText.offsetContent.
 */
package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class ScrollToInputTask implements Runnable {
    public VKSecureEditText editText;

    public ScrollToInputTask(VKSecureEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        ScrollToInputTask.decodeString(lookupBytes[42], lookupBytes[12], lookupBytes[9]).intern();
        ScrollToInputTask.decodeString(ScrollToInputTask.lookupBytes[9] - 1, lookupBytes[9] - 1, lookupBytes[9] - 1).intern();
        if (VKSecureEditText.getKeyboardView(this.editText) != null) {
            int[] editTextLocation = new int[2];
            this.editText.getLocationOnScreen(editTextLocation);
            int[] keyboardLocation = new int[2];
            VKSecureEditText.getKeyboardView(this.editText).getLocationOnScreen(keyboardLocation);
            int editTextY = editTextLocation[1];
            int keyboardY = keyboardLocation[1];
            // A keyboard reported at screen y 0 is skipped, so no offset is applied then.
            if (keyboardY != 0) {
                // For example, an edit text at y 1500 that is 120 px tall, over a keyboard at y
                // 1400, gives 1500 - (1400 - 120) = 220, so the content is offset by -220.
                int scrollAmount = editTextY - (keyboardY - this.editText.getHeight());
                ScrollToInputTask.decodeString(lookupBytes[42], lookupBytes[12], lookupBytes[9]).intern();
                StringBuilder builder = new StringBuilder();
                builder.append(ScrollToInputTask.decodeString(lookupBytes[61], lookupBytes[13], lookupBytes[9] - 1).intern()).append(scrollAmount);
                if (scrollAmount > 0) {
                    VKSecureEditText.offsetContent(this.editText, -scrollAmount);
                }
            }
        }
    }

    public static final byte[] lookupBytes = {};

    // Decodes a string from the lookup table.
    public static String decodeString(int length, int lookupIndexStart, int offset) {
        // Reads start at 104 - 4*lookupIndexStart, and the first byte is 115 - 16*offset. The
        // result has 43 + 2*length bytes, and each next byte subtracts the table byte plus one.
        int lookupIndex = 104 - (lookupIndexStart * 4);
        int decodedStartValue = 115 - (offset * 16);
        int decodedLength = 43 + (length * 2);

        byte[] lookupBytes2 = ScrollToInputTask.lookupBytes;
        byte[] lookupBytes4 = new byte[decodedLength];

        int i = 0;
        while (true) {
            lookupBytes4[i] = (byte) decodedStartValue;
            i++;
            if (i == decodedLength) {
                return new String(lookupBytes4, 0);
            }
            decodedStartValue -= lookupBytes2[lookupIndex];
            lookupIndex++;
            decodedStartValue--;
        }
    }
}
