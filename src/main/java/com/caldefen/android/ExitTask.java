/*
 * Timer task that ThreatReporter schedules to shut the app down after a serious threat. It sends a
 * local broadcast and, on Lollipop and later, cancels every job scheduled by the app. It then
 * finishes the task stack of the listener's activity, or of the SDK context. Failures are logged
 * to the SDK database and the logger. In every case the reporter's timer is then cancelled and
 * cleared through ThreatReporter's static accessors, so a later report can arm a new one.
 */
package com.caldefen.android;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Build;

import com.caldefen.android.vguard.LocalBroadcastManager;

import java.util.TimerTask;

public final class ExitTask extends TimerTask {

    public static final byte[] strBytes;

    public static int seed;

    static {
        strBytes = new byte[0];
        seed = 86;
    }

    public ThreatReporter reporter;

    public ExitTask(ThreatReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void run() {
        decodeString(36, strBytes[32], strBytes[32] | 0x20);
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(strBytes[32], -strBytes[105], seed | 8)).append(SdkState.defaultTimeout).append(decodeString(seed, strBytes[21], 110));

        try {
            // With no SDK context, nothing runs here except the timer cleanup in finally.
            if (SdkState.getContext() != null) {
                Intent intentTimeout = new Intent(decodeString(strBytes[11], strBytes[115], strBytes[23] + 1));
                LocalBroadcastManager.getInstance(SdkState.getContext()).sendBroadcast(intentTimeout);
                // JobScheduler exists only from API 21, hence the version check before the system
                // service lookup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    JobScheduler jobScheduler = (JobScheduler) SdkState.getContext().getSystemService(decodeString(strBytes[10], strBytes[32], strBytes[11]));
                    jobScheduler.cancelAll();
                }

                Activity activity;
                // The listener reference's activity is preferred. Otherwise the context itself
                // must be an Activity; a failed cast or a null activity ends in the catch block
                // below.
                if (SdkState.listenerRef != null) {
                    activity = (Activity) SdkState.listenerRef.get();
                } else {
                    activity = (Activity) SdkState.getContext();
                }

                // finishAffinity closes this activity and every activity below it in the current
                // task that shares its affinity.
                activity.finishAffinity();
            }
        } catch (Exception e) {
            String strMsg = decodeString(-strBytes[30], strBytes[122], -strBytes[93]) + e.getMessage();
            SdkState.database.addLog(SdkState.lastScanId, strMsg, false);
            VosLogger.logInfo(decodeString(41, strBytes[11], strBytes[11] | 0x61), decodeString(36, strBytes[32], strBytes[32] | 0x20), strMsg, true);
        } finally {
            // Runs even after a failure, so the timer thread stops and reportThreats sees a null
            // timer again.
            ThreatReporter.getTimer(reporter).cancel();
            ThreatReporter.setTimer(reporter, null);
        }

    }

    // Rebuilds an obfuscated string from the byte table.
    public static String decodeString(int valueKey, int lengthKey, int indexKey) {
        int index = 113 - indexKey;
        int length = lengthKey * 2 + 4;
        byte[] table = strBytes;
        int value = 118 - valueKey;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;

        while (true) {
            ++index;
            out[pos] = (byte) value;
            ++pos;
            if (pos == length) {
                return new String(out, 0).intern();
            }

            value -= table[index] + 2;
        }
    }
}
