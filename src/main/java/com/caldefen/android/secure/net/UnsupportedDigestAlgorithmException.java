package com.caldefen.android.secure.net;

/**
 * Thrown when the platform has no digest of the algorithm asked for.
 */
public class UnsupportedDigestAlgorithmException extends RuntimeException {

    public UnsupportedDigestAlgorithmException(String message) {
        super(message);
    }
}
