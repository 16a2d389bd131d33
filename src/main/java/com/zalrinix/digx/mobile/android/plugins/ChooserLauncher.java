package com.zalrinix.digx.mobile.android.plugins;

import android.content.Intent;

public class ChooserLauncher
        implements Runnable {

    public final Intent intent;
    public final ShareTask shareTask;

    public ChooserLauncher(ShareTask paramShareTask, Intent paramIntent) {
        this.shareTask = paramShareTask;
        this.intent = paramIntent;
    }

    @Override
    public void run() {

        // boolResult selects request code 1 or 2, which decides the result shape in
        // Sharing.onActivityResult.
        this.shareTask.cordova.startActivityForResult(this.shareTask.plugin, Intent.createChooser(this.intent, this.shareTask.chooserTitle), this.shareTask.boolResult ? 1 : 2);
    }
}
