/*
 * Runs the context initialization on a background thread, then releases the executor's ready latch
 * and shuts that executor down, so waiters wake only after initialize2 returns.
 */
package com.caldefen.android;

import android.content.Context;

import java.util.concurrent.CountDownLatch;

/**
 * The task for initializing everything in background.
 */
public final class InitCompletionTask implements Runnable {

    public Context context;
    public BackgroundExecutor state;

    public InitCompletionTask(Context context, BackgroundExecutor state) {
        this.context = context;
        this.state = state;
    }

    @Override
    public void run() {
        VGuardImpl.initialize2(this.context);

        final CountDownLatch latch = this.state.ready;
        if (latch != null) {
            latch.countDown();
        }
        this.state.shutdown();
    }
}
