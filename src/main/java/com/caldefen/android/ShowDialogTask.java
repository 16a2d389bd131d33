package com.caldefen.android;

import android.content.Context;

/**
 * Starts the dialog activity.
 */
public final class ShowDialogTask implements Runnable{
    public DialogQueue owner;
    public String message;
    public Context context;
    public String title;
    
    public ShowDialogTask(final DialogQueue queue, final String message, final Context context, final String title) {
        this.owner = queue;
        this.message = message;
        this.context = context;
        this.title = title;
    }
    @Override
    public final void run() {
        if(this.message == null) {
            return;
        }
        DialogQueue.launchDialogActivity(ShowDialogTask.this.owner, ShowDialogTask.this.context, ShowDialogTask.this.title, ShowDialogTask.this.message);
    }
}
