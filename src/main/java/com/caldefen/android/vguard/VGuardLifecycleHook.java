package com.caldefen.android.vguard;

/**
 * What the app passes with each lifecycle call to the library.
 */
public interface VGuardLifecycleHook {
}
