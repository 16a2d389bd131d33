/*
 * Opens the system chooser for a prepared share intent on the UI thread; the request code tells
 * Sharing.onActivityResult which reply format to send back.
 */
package com.zalrinix.digx.mobile.android.plugins;

import android.content.Intent;

public class ChooserLauncher
        implements Runnable {

    public final Intent intent;
    public final ShareTask shareTask;

    public ChooserLauncher(ShareTask shareTask, Intent intent) {
        this.shareTask = shareTask;
        this.intent = intent;
    }

    @Override
    public void run() {

        this.shareTask.cordova.startActivityForResult(this.shareTask.plugin, Intent.createChooser(this.intent, this.shareTask.chooserTitle), this.shareTask.boolResult ? 1 : 2);
    }
}
