package com.caldefen.android;

import android.content.Context;
import android.os.Looper;

import com.caldefen.android.vguard.VGuardFactory;

public final class StartupCallback extends VGuardFactory.Callback{
    public VGuardFactory factory;
    public Context context;
    public VGuardFactory.Builder builder;

    public StartupCallback(final VGuardFactory vGuardFactory, final Context context, final VGuardFactory.Builder builder, final Context context2, final VGuardFactory.Builder builder2) {
        vGuardFactory.super(context, builder, (byte) 0);
        this.factory = vGuardFactory;
        this.context = context2;
        this.builder = builder2;
    }

    @Override
    public final void success() {
        if (VGuardFactory.verifyTroubleshootingFor(this.factory, this.context, this.builder)) {
            VGuardFactory.debug = VGuardFactory.Builder.isDebugable(this.builder);
            Looper.prepare();
            VGuardImpl.start(this.context, this.builder);
            Looper.loop();
        }
    }
}
