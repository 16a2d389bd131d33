package com.caldefen.android;

import android.app.Activity;
import android.content.Context;

import com.caldefen.android.vguard.VGuard;
import com.caldefen.android.vguard.VGuardFactory;
import com.caldefen.android.vguard.VGuardLifecycleHook;

import vkey.android.vos.VosWrapper;

/**
 * The library's one instance. Only the members the plugin's path calls are here.
 */
public class VGuardImpl implements VGuard {
    public static VGuardImpl instance;
    public Context context;
    public VGuardFactory.Builder builder;

    public VGuardImpl(Context context, VGuardFactory.Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    public static VGuardImpl getInstance() {
        return instance;
    }

    public static synchronized void start(Context context, VGuardFactory.Builder builder) {
        if (instance == null) {
            instance = new VGuardImpl(context.getApplicationContext(), builder);
            SdkState.setContext(instance.context);
        }
    }

    public static VGuard initialize(Context context) {
        start(context, new VGuardFactory.Builder());
        return instance;
    }

    @Override
    public void onPause(VGuardLifecycleHook hook) {
        SdkState.paused = true;
    }

    @Override
    public void onResume(VGuardLifecycleHook hook) {
        SdkState.paused = false;
    }

    @Override
    public void onResume(VGuardLifecycleHook hook, Activity activity) {
        onResume(hook);
    }

    @Override
    public void destroy() {
        VosWrapper.getInstance(context).stopVOS();
        instance = null;
    }

    @Override
    public void resetVOSTrustedStorage() {
        VosWrapper.getInstance(context).resetVOSTrustedStorage();
    }
}
