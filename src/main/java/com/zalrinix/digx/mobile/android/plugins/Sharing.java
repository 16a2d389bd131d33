/*
 * A Cordova plugin whose one action, "shareWithOptions", reads a message, subject, URL and chooser
 * title from an options object and shares them through ShareTask on the thread pool. The chooser's
 * outcome returns through onActivityResult, which answers on the callback saved by the latest
 * execute call and picks the reply format from the request code.
 */
package com.zalrinix.digx.mobile.android.plugins;

import static android.app.Activity.RESULT_OK;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sharing extends CordovaPlugin {

    public static boolean hasText(String str) {
        return isUsableText(str);
    }

    public abstract class ShareTaskBase
            implements Runnable {

        /**
         * The callback argument is accepted but not stored.
         */
        public ShareTaskBase(CallbackContext callbackContext) {
        }
    }

    public CallbackContext callbackContext;

    /**
     * Returns true at once; the JavaScript result arrives later through onActivityResult.
     */
    public final boolean shareInBackground(CallbackContext callbackContext, String message, String subject, String url, String chooserTitle, boolean boolResult) {

        cordova.getThreadPool().execute(new ShareTask(this, callbackContext, message, subject, url, cordova, this, chooserTitle, boolResult));

        return true;
    }

    /**
     * Passing false selects request code 2, so the caller receives {"completed": boolean}.
     */
    public final boolean shareFromOptions(CallbackContext callbackContext, JSONObject options) {

        return shareInBackground(callbackContext,
                options.optString("message", null),
                options.optString("subject", null),
                options.optString("url", null),
                options.optString("chooserTitle", null),
                false);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        // Saved before dispatch because onActivityResult has no other way to reach the caller;
        // each call replaces it.
        this.callbackContext = callbackContext;
        if ("shareWithOptions".equals(action)) {
            return shareFromOptions(callbackContext, args.getJSONObject(0));
        }
        callbackContext.error("Sharing." + action + " is not a supported function. Did you mean 'share'?");
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (callbackContext != null) {
            // Request code 1 replies with a bare boolean and code 2 with {"completed": boolean},
            // both true only for RESULT_OK; any other code gets a success with no payload.
            switch (requestCode) {
                case 1:
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, resultCode == RESULT_OK));
                    break;
                case 2:
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("completed", resultCode == RESULT_OK);
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, obj));
                    } catch (JSONException e) {
                        callbackContext.error(e.getMessage());
                    }
                    break;
                default:
                    callbackContext.success();
                    break;
            }
        }
    }

    /**
     * Rejects null, empty text and the word "null" in any letter case, so "NULL" also counts as no
     * text.
     */
    public static boolean isUsableText(String text) {
        return (text != null) && (!"".equals(text)) && (!"null".equalsIgnoreCase(text));
    }
}
