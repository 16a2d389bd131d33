/*
 * Builds a plain-text send intent from a message, subject and URL on a background thread, then
 * hands it to ChooserLauncher on the UI thread. The fields keep the options and Cordova handles
 * that ChooserLauncher reads when it starts the chooser.
 */
package com.zalrinix.digx.mobile.android.plugins;

import android.content.Intent;
import android.os.Build;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class ShareTask
        extends Sharing.ShareTaskBase {

    public final String chooserTitle;
    public final CordovaInterface cordova;
    public final boolean boolResult;
    public final String message;
    public final CordovaPlugin plugin;
    public final Sharing sharing;
    public final String subject;
    public final String url;

    public ShareTask(Sharing sharing, CallbackContext callbackContext,
                      String message, String subject, String url, CordovaInterface cordova,
                      CordovaPlugin plugin, String title, boolean booleanResult
    ) {
        // ShareTaskBase is a non-static inner class of Sharing, so its constructor must be called
        // through an enclosing Sharing instance.
        sharing.super(callbackContext);
        this.sharing = sharing;
        this.message = message;
        this.subject = subject;
        this.url = url;
        this.cordova = cordova;
        this.plugin = plugin;
        chooserTitle = title;
        boolResult = booleanResult;
    }

    @Override
    public void run() {

        String text = this.message;

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (Sharing.hasText(this.subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, this.subject);
        }
        if (Sharing.hasText(this.url)) {
            if (Sharing.hasText(text)) {
                text = text + " " + this.url;
            } else {
                text = this.url;
            }
        }
        if (Sharing.hasText(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // Below Lollipop the text is also copied into the "sms_body" extra.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra("sms_body", text);
            }
        }
        this.sharing.cordova.getActivity().runOnUiThread(new ChooserLauncher(this, intent));
    }
}
