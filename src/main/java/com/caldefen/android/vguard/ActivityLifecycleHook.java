package com.caldefen.android.vguard;

import com.caldefen.android.VGuardImpl;

/**
 * The lifecycle hook of an activity, bound to the library instance it reports to.
 */
public class ActivityLifecycleHook implements VGuardLifecycleHook {
    public VGuardImpl vGuard;

    public ActivityLifecycleHook(VGuardImpl vGuard) {
        this.vGuard = vGuard;
    }

    public static VGuardImpl getVGuard(ActivityLifecycleHook hook) {
        return hook.vGuard;
    }
}
