package com.caldefen.android.vguard;

import android.app.Activity;

/**
 * The library as the app holds it: lifecycle forwarding and teardown.
 */
public interface VGuard {
    void onPause(VGuardLifecycleHook hook);

    void onResume(VGuardLifecycleHook hook);

    void onResume(VGuardLifecycleHook hook, Activity activity);

    void destroy();

    void resetVOSTrustedStorage();
}
