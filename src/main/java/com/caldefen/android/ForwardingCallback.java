package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.vguard.VGuardFactory;

public final class ForwardingCallback extends VGuardFactory.Callback{
    public VGuardFactory factory;
    public VGuardFactory.Callback delegate;

    public ForwardingCallback(final VGuardFactory vGuardFactory, final Context context, final VGuardFactory.Builder builder, final VGuardFactory.Callback delegate) {
        vGuardFactory.super(context, builder, (byte) 0);
        this.factory = vGuardFactory;
        this.delegate = delegate;
    }

    @Override
    public final void success() {
        if (this.delegate != null) {
            this.delegate.success();
        }
    }
}
