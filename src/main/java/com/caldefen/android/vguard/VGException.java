package com.caldefen.android.vguard;

/**
 * Checked exception of the library: a message, a cause, or both.
 */
public class VGException extends Exception {

    public VGException(String message) {
        super(message);
    }

    public VGException(Throwable cause) {
        super(cause);
    }

    public VGException(String message, Throwable cause) {
        super(message, cause);
    }
}
