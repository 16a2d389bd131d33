package com.caldefen.android;

import android.content.Context;

import com.caldefen.android.vguard.VGuardFactory;

import libs.relink.loader.ModuleClient;
import libs.relink.loader.ModuleProvider;

/**
 * Callback that hands the given callback to the loader once initialization succeeds.
 */
public final class ProviderCallback extends VGuardFactory.Callback {
    public VGuardFactory factory;
    public Context context;
    public VGuardFactory.Callback callback;

    public ProviderCallback(final VGuardFactory factory, final Context context, final VGuardFactory.Builder builder, final Context context2, final ForwardingCallback callback) {
        factory.super(context, builder, (byte) 0);
        this.factory = factory;
        this.context = context2;
        this.callback = callback;
    }

    public static final byte[] keyBytes = {
    };



    @Override
    public final void success() {
        final ModuleClient loader = ModuleProvider.getClient(VGuardFactory.getRelinkLogger(this.factory));
        loader.init();
        final Context context = this.context;
        final byte[] keyBytes = ProviderCallback.keyBytes;
        // Decodes the name passed to the loader
        final byte[] array = new byte[6];
        int index = 4;
        int value = 99;
        int position = 0;
        while (true) {
            final int next = position + 1;
            array[position] = (byte) value;
            if (next == 6) {
                loader.start(context, new String(array, 0).intern(), this.callback);
                return;
            }
            final int delta = -keyBytes[index];
            index++;
            value = value + delta + 2;
            position = next;
        }
    }

}
