/*
 * Repositions a VKSecureEditText's keyboard popup once, after the watched view has been laid out.
 * The listener removes itself on its first callback. Then, if the popup exists and is showing, it
 * computes a screen y from the usable screen height, the root view's position and a fixed 220 dp.
 * It takes the x and the width from VKSecureEditText for the watched view and applies all three
 * with PopupWindow.update.
 */
package com.caldefen.android;

import android.view.View;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class PopupPositionUpdater implements View.OnLayoutChangeListener {
    public VKSecureEditText editText;
    public View view;

    public PopupPositionUpdater(VKSecureEditText editText, View view) {
        this.editText = editText;
        this.view = view;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Removing first makes this one-shot: later layout passes of the view no longer move the
        // popup.
        this.view.removeOnLayoutChangeListener(this);
        if (VKSecureEditText.getKeyboardPopup(this.editText) != null && VKSecureEditText.getKeyboardPopup(this.editText).isShowing()) {
            int[] rootViewLocation = new int[2];
            this.editText.getRootView().getLocationOnScreen(rootViewLocation);
            // For example, a usable height of 2000 px, a root view at screen y 80 and 220 dp
            // converting to 605 px give a y of 2000 - 80 - 605 = 1315.
            int verticalOffset = this.editText.getAppUsableScreenSize().y - rootViewLocation[1] - VKSecureEditText.convertDpToPixel(220.0F);
            PopupPositionUpdater.decodeString(PopupPositionUpdater.lookupBytes[93], PopupPositionUpdater.lookupBytes[93], PopupPositionUpdater.lookupBytes[93] | 79).intern();
            StringBuilder builder = new StringBuilder();
            builder.append(PopupPositionUpdater.decodeString(PopupPositionUpdater.lookupBytes[9], PopupPositionUpdater.lookupBytes[157], 30).intern()).append(verticalOffset);
            int adjustedLeft = VKSecureEditText.getPopupX(this.editText, this.view);
            PopupPositionUpdater.decodeString(PopupPositionUpdater.lookupBytes[93], PopupPositionUpdater.lookupBytes[93], PopupPositionUpdater.lookupBytes[93] | 79).intern();
            StringBuilder builder2 = new StringBuilder();
            builder2.append(PopupPositionUpdater.decodeString(PopupPositionUpdater.lookupBytes[75], PopupPositionUpdater.lookupBytes[157], PopupPositionUpdater.lookupBytes[93]).intern()).append(adjustedLeft);
            int adjustedTop = VKSecureEditText.getPopupWidth(this.editText, this.view);
            PopupPositionUpdater.decodeString(PopupPositionUpdater.lookupBytes[93], PopupPositionUpdater.lookupBytes[93], PopupPositionUpdater.lookupBytes[93] | 79).intern();
            StringBuilder builder3 = new StringBuilder();
            builder3.append(PopupPositionUpdater.decodeString(PopupPositionUpdater.lookupBytes[157], PopupPositionUpdater.lookupBytes[157], PopupPositionUpdater.lookupBytes[26]).intern()).append(adjustedTop);
            // The value in adjustedTop is passed as the width, and a height of -1 tells
            // PopupWindow.update to keep the current height.
            VKSecureEditText.getKeyboardPopup(this.editText).update(adjustedLeft, verticalOffset, adjustedTop, -1);
        }
    }

    public static final byte[] lookupBytes = {};

    // Decodes a string from the lookup table.
    public static String decodeString(int length, int offset, int index) {
        // Length is 2*length + 49, and the first byte is 99 + 16*offset. Each next byte subtracts
        // the table byte from 162 - 2*index onward, as the position is bumped before each read.
        int decodedLength = (2 * length) + 49;
        byte[] lookupBytes2 = lookupBytes;
        
        int decodedValue = 99 + (16 * offset);
        int index2 = 161 - (2 * index);

        byte[] decodedBytes = new byte[decodedLength];
        int i = 0;
        int decodedArrayLength = decodedLength - 1;
        
        if (decodedArrayLength == 0) {
            decodedBytes[0] = (byte) decodedValue;
            String decodedString = new String(decodedBytes, 0);
            return decodedString;
        }

        while (true) {
            decodedBytes[i] = (byte) decodedValue;
            index2++;
            
            if (i == decodedArrayLength) {
                return new String(decodedBytes, 0);
            }
            
            i++;
            decodedValue -= lookupBytes2[index2];
        }
    }
}
