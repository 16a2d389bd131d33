package com.caldefen.android;

/**
 * Holds the location fence that the library's permission request (PermissionRequestTask) is for.
 */
public final class SecurityState {

    /** The byte table this class's log strings are kept in; empty in this source. */
    public static final byte[] data = {};

    public static int key = 0x2f;

    public LocationFence helper;

    public SecurityState(LocationFence helper) {
        this.helper = helper;
    }

    /**
     * The log strings of this class live in its byte table, which is empty, so there is nothing
     * to give back.
     */
    public static String decodeString(int offset, int seed, int length) {
        return "";
    }
}
