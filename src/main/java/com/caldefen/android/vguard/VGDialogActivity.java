/*
 * Shows a blocking dialog built in code from intent extras: a title, a message, button text, a
 * mode and a timer mode. Timer modes 2, 3 and 5 schedule a DialogCloseTask after
 * SdkState.defaultTimeout. A button click broadcasts a dismiss intent and, unless the button text
 * matches SdkState.manufacturer, a second intent carrying the mode. Mode 1 then finishes only this
 * activity, while modes 2, 3, 5 and 6 cancel the timer and call shutdown, which cancels the
 * result, broadcasts a shutdown intent, cancels scheduled jobs and finishes the whole task
 * affinity. Every action, extra key and message string is built at run time by decodeString from
 * lookupBytes.
 */
package com.caldefen.android.vguard;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldefen.android.DialogCloseTask;
import com.caldefen.android.SdkState;
import com.caldefen.android.VosLogger;

import java.util.Timer;

/**
 * The activity is its own click listener, so onClick runs only for the one button created in
 * onCreate.
 */
public class VGDialogActivity extends Activity implements View.OnClickListener {
    //   Encoded string data
    public static final byte[] lookupBytes = {23, 22, -51, 8, 30, 12, -14, -6, 16, 2, -16, 8, 0, -41, -24, -13, -1, 39, -6, 13, 5, -6, -36, 36, 19, -9, 15, -11, 13, 7, -41, 53, 1, 2, -3, 1, -24, 19, 21, -2, 22, 1, -3, -28, 38, -10, 13, -49, 49, 2, -78, 71, 15, 2, -1, 5, -80, 22, 1, -3, -28, 38, -10, 13, -9, 13, -6, -5, -41, -24, 4, 19, 3, -18, 13, -29, 36, -9, 3, 4, -9, 3, 4, 19, -9, 8, 1, -13, 6, 0, 13, 2, -8, 1, 4, 10, -10, 25, -13, -1, 7, -6, 13, 5, -6, 36, -9, 3, -41, -24, 1, -41, 43, -1, -4, 10, -47, -24, 47, 22, 15, 9, -18, 13, 2, 15, -87, 83, 6, -10, 13, 2, -9, 7, -5, -69, 86, -10, -1, -67, 35, 49, 2, -64, 38, -10, 13, -82, 54, 23, 6, -6, 15, -9, -4, 22, -73, 53, 15, -8, 16, -1, -4, -3, -52, 74, -13, 16, -18, 19, -12, -52, 26, 37, 7, -3, 12, -9, -9, 13, -6, -5, 7, -11, 19, -14, 7, -1, 1, 19, -7, -5, 15, -41, 53, 1, 2, -3, 1, -24, 19, 21, -2, -56, -24, -9, -4, 22, -73, 53, 15, -8, 16, -1, -4, -3, -52, 74, -13, 16, -18, 19, -12, -52, 36, 4, -1, -7, 5, 5, -5, 28, -9, -10, 12, -11, -2, 21, 13, -11, -11, 16, -1, 1, 1, 7, -12, -6, 16, 2, -16, 8, 0};
    public static int keySeed = 198;
        
    //   Variables
    public String title = "", message = "", buttonText = "";
    /**
     * Both stay 0 when there are no extras or a key is missing, because getInt defaults to 0; mode
     * 0 and timer mode 0 then mean no timeout and a click that only sends the dismiss broadcast.
     */
    public int mode, timerMode;
    /**
     * This is non-null only when onCreate scheduled a close task; onClick and onDestroy test for
     * null before cancelling it.
     */
    public Timer timer;
    
    //   Declare LogTag
    public final String logTag = VGDialogActivity.class.getSimpleName();         
    
    //   Declare Title
    public final String defaultTitle = decodeString(32, 27, 232);

    private void shutdown() {
        
        // Any exception skips the remaining steps, so a failure in the broadcast or the job cancel
        // leaves finishAffinity uncalled, and the error is only logged.
        try {
            /*
             Shutdown the app and any further initialization
             */
            setResult(RESULT_CANCELED);
            
            /*
             Broadcast internal shutdown signal
             */
            Intent shutdownIntent = new Intent(decodeString(lookupBytes[12], lookupBytes[12] | 0x11, 94));
             
            LocalBroadcastManager.getInstance(this).sendBroadcast(shutdownIntent);
            
            /*
             For Android SDK 21 and above, remove all scheduled background jobs
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                JobScheduler jobScheduler = (JobScheduler)getApplicationContext().getSystemService(decodeString(lookupBytes[5], lookupBytes[5] | 0x13, 65));
                // This removes every job this app has scheduled, not just ones from this dialog.
                jobScheduler.cancelAll();
            }
            
            /*
             Exit the application
             */
            finishAffinity();
            
        } catch(Exception e) {

            // The exception text is appended to a prefix built at run time, and that one string
            // goes to both the scan log and the error logger.
            final String exceptionMessage = decodeString(lookupBytes[38], lookupBytes[97], keySeed | 9) + e.getMessage();

            // The log entry is tied to whichever scan SdkState.lastScanId names at the moment of
            // failure.
            SdkState.database.addLog(SdkState.lastScanId, exceptionMessage, false);
            VosLogger.logError(decodeString(-lookupBytes[13], lookupBytes[17], 243), defaultTitle, exceptionMessage, true);
        }
    }

    public static String getLogTag(VGDialogActivity vgDialogActivity) {
        return vgDialogActivity.logTag;
    }

    /**
     * The activity argument is unused; the local broadcast goes through the given context.
     */
    public static void broadcastIntent(VGDialogActivity vgDialogActivity, Context context, Intent broadcastIntent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }

    public static int getMode(VGDialogActivity vgDialogActivity) {
        return vgDialogActivity.mode;
    }

    /**
     * This static wrapper gives outside callers access to the private shutdown.
     */
    public static void invokeShutdown(VGDialogActivity vgDialogActivity) {
        vgDialogActivity.shutdown();
    }

    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super keeps the base Activity from starting its
            // back-key handling, so Back does not close the dialog.
            return false;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onCreate(Bundle bundle) {
        
        /*
         Called when the activity is first created.
         */
        super.onCreate(bundle);
        // Without this, a tap outside a dialog-styled window could finish it and skip the button's
        // broadcasts.
        setFinishOnTouchOutside(false);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString(decodeString(lookupBytes[9], lookupBytes[44], -lookupBytes[135]));
            message = extras.getString(decodeString(lookupBytes[121], lookupBytes[23], lookupBytes[12]));
            buttonText = extras.getString(decodeString(lookupBytes[121], 32, 217));
            mode = extras.getInt(decodeString(lookupBytes[121], lookupBytes[17], 168));
            timerMode = extras.getInt(decodeString(lookupBytes[38], 33, 177));
        }
        
        /*
         Describe the contents of the bundle; the results are not used
         */
        String logMessage = decodeString(lookupBytes[9], lookupBytes[23], lookupBytes[23] | 0x93) + title;
        logMessage = decodeString(lookupBytes[121], lookupBytes[140] - 1, 240) + message;
        logMessage = decodeString(lookupBytes[121], lookupBytes[4], lookupBytes[148]) + buttonText;
        logMessage = decodeString(-lookupBytes[13], lookupBytes[173], 142) + mode;
        
        /*
         Start the timer that will handle the timeout for the application
         */
        if (timerMode == 2 || timerMode == 3 || timerMode == 5) {
            
            // A timeout of zero or less is replaced with 5000 ms, and this is stored back into the
            // shared SdkState, so later dialogs use it too.
            if(SdkState.defaultTimeout <=0)
                SdkState.defaultTimeout = 5000;
            timer = new Timer(decodeString(lookupBytes[173], lookupBytes[173] - 4, (lookupBytes[173] - 4) | 0x46));
            // The task runs once, after the delay, on the Timer's own thread, not the UI thread.
            timer.schedule(new DialogCloseTask(this), SdkState.defaultTimeout);
        }

        // TextUtils.isEmpty treats null as empty, so a missing message or button string yields an
        // empty activity window, not a crash.
        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(buttonText)) {
            LinearLayout linearLayout = new LinearLayout(this);
            // Padding and margins below are raw pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // END gravity on the vertical container pushes the button to the trailing edge, while
            // both text views override it with START.
            linearLayout.setGravity(Gravity.END);
            linearLayout.setPadding(30, 30, 30, 20);
            linearLayout.setLayoutParams(layoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams2.gravity = Gravity.START;
            textView.setLayoutParams(layoutParams2);
            textView.setText(title);
            textView.setTextSize(14.0f);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

            linearLayout.addView(textView);
            TextView textView2 = new TextView(this);
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams3.gravity = Gravity.START;
            textView2.setLayoutParams(layoutParams3);
            textView2.setText(message);
            linearLayout.addView(textView2);
            
            Button button = new Button(this);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams4.setMargins(10, 50, 20, 10);
            button.setLayoutParams(layoutParams4);
            button.setText(buttonText);
            button.setTextSize(16.0f);
            button.setTypeface(button.getTypeface(), Typeface.BOLD);
            button.setPadding(20, 20, 20, 20);
            button.setOnClickListener(this);
            linearLayout.addView(button);
            setContentView(linearLayout);
        }
        
    }

    @Override
    public void onDestroy() {
        
        /*
         Stop the timeout task
         */
        super.onDestroy();
        if (timer != null) {
            // Cancelling stops a pending close task from firing after the activity is gone.
            timer.cancel();
        }
        timer = null;
        
    }

    public void onClick(View view) {
        
        /*
         Broadcast dismiss dialog event to any receiver
         */
        Intent intent = new Intent(decodeString(lookupBytes[38], lookupBytes[24], 165));
        // The dismiss intent always carries false under this key.
        intent.putExtra(decodeString(lookupBytes[38], lookupBytes[140], 190), false);
        
        broadcastIntent(this, this, intent);
        
        // Both the action and the extra key come from the same decodeString arguments, so they are
        // the same interned string.
        Intent broadcastIntent = new Intent(decodeString(lookupBytes[12], lookupBytes[12], lookupBytes[12] | 0x2a));
        broadcastIntent.putExtra(decodeString(lookupBytes[12], lookupBytes[12], lookupBytes[12] | 0x2a), getMode(this));
        
        int mode = getMode(this);
        // Modes other than 1, 2, 3, 5 and 6 fall through both branches: only the dismiss broadcast
        // goes out and the activity stays open.
        if (mode != 1) {
            if (mode == 2 || mode == 3 || mode == 5 || mode == 6) {
                // The comparison ignores case; when the button text equals SdkState.manufacturer,
                // the mode broadcast is skipped but shutdown still runs.
                if (buttonText != null && !buttonText.equalsIgnoreCase(SdkState.manufacturer)) {

                    broadcastIntent(this, this, broadcastIntent);
                }
                // The timer is cancelled first so the close task cannot race with shutdown.
                if (timer != null) {
                    timer.cancel();
                }
                decodeString(lookupBytes[29], lookupBytes[3], lookupBytes[3] | 0x81);
                
                VGDialogActivity.invokeShutdown(this);
                return;
            }
        } else {
            if (buttonText != null && !buttonText.equalsIgnoreCase(SdkState.manufacturer)) {

                broadcastIntent(this, this, broadcastIntent);
            }
            // Mode 1 leaves the timer running until onDestroy cancels it.
            finish();
        }
    }
    
    /**
     * Builds 43 - lengthKey bytes, so lengthKey must be below 43: 43 writes past an empty array and more
     * gives a negative size. The first byte is 118 - valueKey, and each later byte adds
     * lookupBytes[index] - 2, truncated to 8 bits. Example: decodeString(32, 27, 232) yields 16
     * characters and reads lookupBytes[15] through [29].
     */
    public static String decodeString(int valueKey, int lengthKey, int indexKey) {
        
        int value = (118 - valueKey);
        final int size = (43 - lengthKey);
        int index = (246 - indexKey);
        final byte[] bytes = new byte[size];
        // The position starts at -1 because it is incremented before each write, so the first byte
        // lands at 0.
        int position = -1;
        final int last = (size - 1);
        
        while(true) {

            position += 1;
            bytes[position] = (byte) value;
            // The index advances before the last-position check, so the final byte is written
            // without reading another table entry.
            index += 1;
            
            if(position == last)
                return new String(bytes, 0).intern();
            
            value = value + lookupBytes[index] - 2;
        }
        
    }
}
