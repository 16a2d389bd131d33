/*
 * Timer task that closes a dialog activity. It sends a local broadcast with a flag extra, then a
 * second broadcast carrying the activity's mode. It then hands the shutdown itself to
 * DialogCloseRunnable on the main thread, because TimerTask callbacks run on the timer's
 * background thread.
 */
package com.caldefen.android;

import android.content.Intent;
import android.os.Handler;

import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGDialogActivity;

import java.util.TimerTask;

public final class DialogCloseTask extends TimerTask {

    public static final byte[] strBytes;
    public static int seed;

    static {
        strBytes = new byte[0];
        seed = 163;
    }

    /**
     * Read by DialogCloseRunnable through its task reference, so the runnable reaches the activity
     * only through this field.
     */
    public final VGDialogActivity activity;

    public DialogCloseTask(VGDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        VGDialogActivity.getLogTag(activity);

        StringBuilder sb = new StringBuilder();
        sb.append(decodeString(strBytes[35] - 1, seed & 126, strBytes[31]));
        sb.append(SdkState.defaultTimeout);
        sb.append(decodeString(strBytes[11], strBytes[36], strBytes[11]));

        Intent closeIntent = new Intent(decodeString(65, strBytes[54], 45 | strBytes[54]));
        closeIntent.putExtra(decodeString(65, strBytes[11], strBytes[22]), true);
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(closeIntent);
        // The second intent goes through the activity's own broadcast helper rather than
        // LocalBroadcastManager, and its extra is the activity's current mode.
        Intent intentClose = new Intent(decodeString(strBytes[44], strBytes[21], strBytes[35] + 1));
        intentClose.putExtra(decodeString(strBytes[44], strBytes[21], strBytes[35] + 1), VGDialogActivity.getMode(activity));
        VGDialogActivity.broadcastIntent(activity, activity.getApplicationContext(), intentClose);
        // Posting to the activity's main looper keeps VGDialogActivity.invokeShutdown on the UI
        // thread instead of the timer thread.
        Handler handler = new Handler(activity.getMainLooper());
        handler.post(new DialogCloseRunnable(this));
    }

    // Rebuilds an obfuscated string from the byte table.
    public static String decodeString(int valueKey, int lengthKey, int indexKey) {
        int value = 32 + valueKey;
        int length = 8 + lengthKey;
        int index = 4 + indexKey;
        byte[] table = strBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;

        while (true) {
            ++pos;
            out[pos - 1] = (byte) value;
            if (pos == length) {
                // Interning returns the canonical String, so equal results share one instance.
                return new String(out, 0).intern();
            }

            value = value + table[index] - 2;
            ++index;
        }
    }
}
