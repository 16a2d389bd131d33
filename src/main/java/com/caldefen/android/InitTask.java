package com.caldefen.android;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * The task for initializing necessary components for V-OS.
 */
public final class InitTask implements Runnable {

    /**
     * The {@link VGuardImpl} instance.
     */
    public VGuardImpl manager;

    /**
     * The {@link android.content.Context} for initialization.
     */
    public Context context;

    public BackgroundExecutor state;

    public InitTask(VGuardImpl manager, Context context, BackgroundExecutor state) {
        this.manager = manager;
        this.context = context;
        this.state = state;
    }

    @Override
    public void run() {
        VGuardImpl.initContext(this.manager, this.context);

        final CountDownLatch latch = this.state.ready;
        if (latch != null) {
            latch.countDown();
        }
        this.state.shutdown();
    }
}
