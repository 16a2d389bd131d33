/*
 * Replays a VKSecureEditText's layout that was left pending. Attached to a view, it checks the
 * edit text's relayout-pending flag on each layout change and, when the flag is set, lays the edit
 * text out with the bounds the view just reported. The flag is owned by VKSecureEditText and is
 * only read here.
 */
package com.caldefen.android;

import android.annotation.SuppressLint;
import android.view.View;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

// Re-runs the edit text's layout on a layout change when a relayout is pending.
public final class DeferredLayoutListener implements View.OnLayoutChangeListener {

    public VKSecureEditText editText;

    public DeferredLayoutListener(VKSecureEditText editText) {
        this.editText = editText;
    }

    @Override
    @SuppressLint({"WrongCall"})
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        decodeString(lookupBytes[11], lookupBytes[23], lookupBytes[23]).intern();
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(lookupBytes[23], lookupBytes[11], lookupBytes[11]).intern()).append(VKSecureEditText.isRelayoutPending(this.editText));
        if (VKSecureEditText.isRelayoutPending(this.editText)) {
            // Calling onLayout directly, with changed=true, is what the WrongCall suppression
            // covers.
            this.editText.onLayout(true, left, top, right, bottom);
        }
    }

    public static final byte[] lookupBytes = {};

    // Decodes a string from the lookup table.
    public static String decodeString(int value, int lookupStart, int length) {

        byte[] lookupBytes2 = lookupBytes;
        // Length is 30 - 22*length, so length 1 gives 8 bytes; the first byte is 78 + 33*value,
        // and each next byte subtracts the table byte, read from 11 - 7*lookupStart onward, plus
        // one.
        int lookupBytesLength = 30 - (length * 22);
        int decodedLength = 78 + (value * 33);
        int decodedLength2 = 11 - (lookupStart * 7);

        int currentLength = lookupBytesLength - 1;
        byte[] decodedBytes = new byte[lookupBytesLength];
        int index = 0;

        while (true) {
            decodedBytes[index] = (byte) decodedLength;
            if (index == currentLength) {
                return new String(decodedBytes, 0);
            } else {
                index++;
                int v1 = decodedLength + (-(int) lookupBytes2[decodedLength2]);
                decodedLength2++;
                decodedLength = v1 - 1;
            }
        }
    }
}
