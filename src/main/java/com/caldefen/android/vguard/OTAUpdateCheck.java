package com.caldefen.android.vguard;

/**
 * The files the library fetches from its server over the air.
 */
public enum OTAUpdateCheck {
    FIRMWARE, SIGNATURE, PROFILE
}
