package com.caldefen.android.secure.keyboard;

import com.caldefen.android.SpecialKeyListener;

/**
 * The app's listener for the secure keypad's special keys (enter), set in VKeySecureKeypad.
 */
public interface OnVKSecureKeyboardListener extends SpecialKeyListener {
}
