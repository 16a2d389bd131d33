package com.caldefen.android;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * A file task of the library (copy, load, save) run off the caller's thread, one at a time.
 */
public abstract class BackgroundTask {

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public abstract Object doInBackground(Object[] params);

    public abstract void onRejected(RejectedExecutionException e);

    public final void execute(final Object... params) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    doInBackground(params);
                }
            });
        } catch (RejectedExecutionException e) {
            onRejected(e);
        }
    }
}
