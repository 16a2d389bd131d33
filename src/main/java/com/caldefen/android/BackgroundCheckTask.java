/*
 * Timer task that, when it fires, marks the finder as in background and then notifies the finder's
 * current listener. The flag is set before notifying, so the listener already sees the background
 * state.
 */
package com.caldefen.android;

import com.caldefen.android.vguard.AppInBackgroundFinder;

import java.util.TimerTask;

public final class BackgroundCheckTask extends TimerTask {
    public AppInBackgroundFinder finder;

    public BackgroundCheckTask(AppInBackgroundFinder appInBackgroundFinder) {
        this.finder = appInBackgroundFinder;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        AppInBackgroundFinder.setInBackground(this.finder, true);
        AppInBackgroundFinder.notifyListener(this.finder, AppInBackgroundFinder.getListener(this.finder));
    }
}
