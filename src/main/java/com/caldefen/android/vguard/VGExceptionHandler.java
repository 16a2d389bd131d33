package com.caldefen.android.vguard;

/**
 * Receives the exceptions the library reports instead of throwing.
 */
public interface VGExceptionHandler {
    void handleException(Exception e);
}
