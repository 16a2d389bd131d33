/*
 * Runs the shutdown of a DialogCloseTask's dialog activity, and is meant to be posted to the main
 * looper.
 */
package com.caldefen.android;

import com.caldefen.android.vguard.VGDialogActivity;

public final class DialogCloseRunnable implements Runnable {
    public DialogCloseTask task;

    public DialogCloseRunnable(DialogCloseTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        VGDialogActivity.invokeShutdown(task.activity);
    }


}
