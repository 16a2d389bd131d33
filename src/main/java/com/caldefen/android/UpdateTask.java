/*
 * Runnable given to BackgroundExecutor by NetworkMonitor.checkFileAndWait. It runs checkFile,
 * stores any failure in the shared errors slot, and counts down the executor's ready latch so the
 * waiting caller resumes.
 */
package com.caldefen.android;

import com.caldefen.android.vguard.VGException;

public final class UpdateTask implements Runnable
{

    public NetworkMonitor monitor;
    public String path;
    public FileTaskCallback callback;
    public BackgroundExecutor executor;
    /**
     * The caller's single-slot array; only index 0 is written, and only on failure.
     */
    public VGException[] errors;

    public UpdateTask(NetworkMonitor networkmonitor, String s, FileTaskCallback resultcallback, BackgroundExecutor backgroundexecutor, VGException[] avgexception)
    {
        this.monitor = networkmonitor;
        this.path = s;
        this.callback = resultcallback;
        this.executor = backgroundexecutor;
        this.errors = avgexception;
    }

    @Override
    public final void run()
    {
        try
        {
            NetworkMonitor.checkFile(this.monitor, this.path, this.callback);
            BackgroundExecutor executor = this.executor;
            // On success the latch is released before the executor is shut down.
            if (executor.ready != null)
            {
                executor.ready.countDown();
            }
            executor.shutdown();
        } catch (Exception exception)
        {
            // Any exception is wrapped in a VGException, so the caller rethrows a single type.
            this.errors[0] = new VGException(exception);
            // Release the waiting caller so the error is reported.
            if (this.executor.ready != null)
            {
                this.executor.ready.countDown();
            }
        }
    }
}
