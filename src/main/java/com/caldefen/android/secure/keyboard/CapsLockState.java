package com.caldefen.android.secure.keyboard;

/**
 * The secure keypad's letter case: lower, upper for one key (shift), or upper until shift again (caps lock).
 */
public enum CapsLockState {
    CAPS_LOCK_STATE_LOWER,
    CAPS_LOCK_STATE_UPPER,
    CAPS_LOCK_STATE_UPPER_ALL
}
