package com.caldefen.android;

import android.content.Context;

/**
 * Starts the dialog activity.
 */
public final class ShowDialogTask implements Runnable{
    public SettingsStore2 owner;
    public String message;
    public Context context;
    public String title;
    
    public ShowDialogTask(final SettingsStore2 settingsStore2, final String message, final Context context, final String title) {
        this.owner = settingsStore2;
        this.message = message;
        this.context = context;
        this.title = title;
    }
    @Override
    public final void run() {
        if(this.message == null) {
            return;
        }
        SettingsStore2.launchDialogActivity(ShowDialogTask.this.owner, ShowDialogTask.this.context, ShowDialogTask.this.title, ShowDialogTask.this.message);
    }
}
