package com.caldefen.android.vguard;

/**
 * How much memory the engine is started with.
 */
public enum MemoryConfiguration {
    DEFAULT,
    HIGH
}
