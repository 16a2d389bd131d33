/*
 * Handles the outcome of a threat scan. It parses a server JSON response into identity fields, a
 * timeout and a map from threat class to level. It turns scan results into a local broadcast
 * carrying the threat list, level, token, uid and expiry, and logs each step to the SDK database.
 * For levels 2 and 3 without SSL, it arms a one-shot ExitTask on its own timer, which ExitTask
 * later cancels and clears through getTimer and setTimer. timeoutSeconds, which reportThreats uses
 * for the expiry, is set only by parseResponse and is 0 before that.
 */
package com.caldefen.android;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;
import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.VGException;
import com.caldefen.android.vguard.VGuardFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThreatReporter {

    public static final byte[] strBytes = new byte[]{};

    public static int key = 244;

    /**
     * Non-null while an ExitTask is pending; reportThreats arms no second task until ExitTask
     * clears this field.
     */
    public Timer timer;
    public String appId = "";
    public String deviceToken = "";
    public String signature = "";
    public String extra = "";
    public int retryCount = 0;
    /**
     * Multiplied by 1000 wherever it is used, so it is taken as seconds; it is 0 until
     * parseResponse reads it.
     */
    public int timeoutSeconds;
    public final Context context;
    public final SecurePreferences preferences;
    /**
     * Keys are threat class ids as decimal strings and values are levels, filled by parseResponse
     * and never cleared.
     */
    public final HashMap<String, Integer> threatLevels;

    public ThreatReporter(Context context) {
        this.context = context;
        this.preferences = SecurePreferences.getInstance(context);
        this.threatLevels = new HashMap();
    }

    /**
     * Returns the highest mapped level among the given classes, counting unmapped classes as 0, so
     * an empty set gives 0. Example: map {"1":2, "4":3} with classes {"1","7"} gives max(2, 0) =
     * 2.
     */
    public static int maxMappedValue(Map<String, Integer> map, Set<String> threatClasses) {
        int result = 0;

        int v;
        // The loop's update clause folds each v into result after the body runs, keeping a running
        // maximum.
        for (Iterator iterator = threatClasses.iterator(); iterator.hasNext(); result = v > result ? v : result) {
            String tc = (String) iterator.next();
            if (map.containsKey(tc)) {
                v = (Integer) map.get(tc);
            } else {
                v = 0;
            }
        }

        return result;
    }

    /**
     * Sends a broadcast with a true flag extra and records the send as a successful log entry.
     */
    public void broadcastRefresh() {
        Intent intent = new Intent(decodeString(strBytes[601], strBytes[186], -strBytes[111]));
        intent.putExtra(decodeString(strBytes[601], strBytes[186], -strBytes[111]), true);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        SdkState.database.addLog(SdkState.lastScanId, decodeString(strBytes[317], 690, strBytes[149]), true);
    }

    /**
     * Example: scanStartTime 1,000,000 ms with timeoutSeconds 30 gives an expiry of 1,030,000. A
     * start time of 0 or less leaves the expiry at 0.
     */
    public void reportThreats(List<ThreatInfo> threatList, int threatLevel, String token, String uid, long scanStartTime) {
        long expiry = 0L;
        if (scanStartTime > 0L) {
            expiry = scanStartTime + (long) (this.timeoutSeconds * 1000);
        }

        List<BasicThreatInfo> threatInfoList = new ArrayList();
        // The HashSet copy drops entries equal by equals and hashCode and has no fixed order, so
        // the broadcast list may be shorter and differently ordered than the input.
        Set<ThreatInfo> threats = new HashSet(threatList);
        if (!threats.isEmpty()) {
            SdkState.database.addLog(SdkState.lastScanId, decodeString(strBytes[37], 615, strBytes[166]), true);
            Iterator iterator = threats.iterator();

            while (iterator.hasNext()) {
                ThreatInfo threatInfo = (ThreatInfo) iterator.next();
                BasicThreatInfo vGuardThreatInfo = threatInfo.toBasicThreatInfo();
                threatInfoList.add(vGuardThreatInfo);
                String infoTag = decodeString(strBytes[298], 620, strBytes[17]);
                String infoText = vGuardThreatInfo.getThreatInfo();
                // Each of the three detail lines is logged only when VGuardFactory.debug is set
                // and both tag and text are non-null.
                if (VGuardFactory.debug && infoTag != null && infoText != null) {
                    Log.e(infoTag, infoText);
                }

                String nameTag = decodeString(strBytes[298], 620, strBytes[17]);
                String nameText = vGuardThreatInfo.getThreatName();
                if (VGuardFactory.debug && nameTag != null && nameText != null) {
                    Log.e(nameTag, nameText);
                }

                String classTag = decodeString(strBytes[298], 620, strBytes[17]);
                String classText = ThreatInfo.lookup(vGuardThreatInfo.getThreatClass());
                if (VGuardFactory.debug && classTag != null && classText != null) {
                    Log.e(classTag, classText);
                }
            }
        } else {
            // An empty input list skips conversion and writes a different log entry; the broadcast
            // below still goes out with an empty list.
            SdkState.database.addLog(SdkState.lastScanId, decodeString(strBytes[40], strBytes[40] | 0xf0, strBytes[166]), true);
        }

        try {
            Intent intent = new Intent(decodeString(strBytes[430], strBytes[92], -strBytes[111]));
            intent.putExtra(decodeString(strBytes[40], 185, -strBytes[111]), true);
            intent.putParcelableArrayListExtra(decodeString(strBytes[11], 139, -strBytes[111]), (ArrayList) threatInfoList);
            intent.putExtra(decodeString(strBytes[309], strBytes[37], strBytes[6]), threatLevel);
            intent.putExtra(decodeString(-strBytes[26], 394, key >>> 2), token);
            intent.putExtra(decodeString(strBytes[301], 534, key >>> 2), uid);
            intent.putExtra(decodeString(strBytes[317], 560, -strBytes[48]), expiry);
            LocalBroadcastManager.getInstance(SdkState.getContext()).sendBroadcast(intent);
            // Only levels 2 and 3 trigger an automatic exit, and only without SSL. A non-positive
            // defaultTimeout is first replaced by 5000 ms in shared SDK state, which ExitTask also
            // reads.
            if (!SdkState.sslEnabled && (threatLevel == 2 || threatLevel == 3)) {
                if (SdkState.defaultTimeout <= 0) {
                    SdkState.defaultTimeout = 5000;
                }

                // A pending timer means an exit is already scheduled, so repeated reports do not
                // stack ExitTasks.
                if (this.timer == null) {
                    this.timer = new Timer(decodeString(-strBytes[26], 281, strBytes[301]));
                    this.timer.schedule(new ExitTask(this), (long) SdkState.defaultTimeout);
                }
            }

            SdkState.database.addLog(SdkState.lastScanId, decodeString(strBytes[33], strBytes[33] | 0x1db, strBytes[149]), true);
        } catch (Exception e) {
            // Any failure while broadcasting or scheduling is logged as a failed entry with the
            // exception message and is not rethrown.
            SdkState.database.addLog(SdkState.lastScanId, decodeString(strBytes[146], 708, strBytes[115]) + e.getMessage(), false);
        }

    }

    /**
     * Returns true only when the stored scan time lies within timeoutSeconds of now. In that case
     * it re-reports a level 3 result, either locally or through the dialog queue.
     */
    public final boolean parseResponse(JSONObject jsonObject) {
        String tokenId = "";
        decodeString(strBytes[301], 486, -strBytes[164]);
        decodeString(strBytes[166], 333, strBytes[60]);
        boolean result = false;

        long timestamp = 0L;
        // A JSONException stops parsing at the failing key. Fields assigned before it keep their
        // new values, later ones keep their old values, and threatLevels may be partly filled.
        try {
            decodeString(strBytes[301], 486, -strBytes[164]);
            decodeString(strBytes[186], key & 0x16f, -strBytes[451]);
            this.appId = jsonObject.getString(decodeString(-strBytes[26], 543, strBytes[106] - 1));
            this.deviceToken = jsonObject.getString(decodeString(strBytes[17], 523, strBytes[106] - 1));
            this.signature = jsonObject.getString(decodeString(-strBytes[337], 401, strBytes[106] - 1));
            // These two keys are optional: extra falls back to an empty string and timeoutSeconds
            // to 0.
            this.extra = jsonObject.has(decodeString(strBytes[166], strBytes[166] | 0x210, strBytes[106] - 1)) ? jsonObject.getString(decodeString(strBytes[166], strBytes[166] | 0x210, strBytes[106] - 1)) : "";
            this.timeoutSeconds = jsonObject.has(decodeString(-strBytes[164], 496, -strBytes[48])) ? jsonObject.getInt(decodeString(-strBytes[164], 496, -strBytes[48])) : 0;
            JSONArray threatLevelArray = jsonObject.getJSONArray(decodeString(key & 0x38, 321, strBytes[124]));

            // Entries are added to the existing map, so a repeated call overwrites matching
            // classes but never removes older ones.
            for (int i = 0; i < threatLevelArray.length(); ++i) {
                JSONObject object = threatLevelArray.getJSONObject(i);
                this.threatLevels.put(Integer.toString(object.getInt(decodeString(-strBytes[164], 291, strBytes[498]))), object.getInt(decodeString(-strBytes[164], strBytes[25] - 1, strBytes[25])));
            }
        } catch (JSONException e) {
            decodeString(strBytes[301], 486, -strBytes[164]);
            Log.getStackTraceString(e);
        }

        try {
            String scanTimeString = this.preferences.get(decodeString(strBytes[277], 365, -strBytes[111]));
            // A missing or empty stored time leaves timestamp at 0, which the check below treats
            // as expired.
            if (!TextUtils.isEmpty(scanTimeString)) {
                timestamp = Long.valueOf(scanTimeString);
            }
            // If the first read throws VGException, this line is skipped and tokenId stays the
            // empty string.
            tokenId = this.preferences.get(decodeString(strBytes[430], 645, -strBytes[111]));
        } catch (VGException e) {
            decodeString(strBytes[301], 486, -strBytes[164]);
            Log.getStackTraceString(e);
        }

        // Example: with timeoutSeconds 60 and a scan stored 10 s ago, the difference is 10,000 ms.
        // That is not above 60,000, so the else branch runs and the result is true.
        if (System.currentTimeMillis() - timestamp > (long) (this.timeoutSeconds * 1000)) {
            decodeString(strBytes[301], 486, -strBytes[164]);
            decodeString(strBytes[0], 204, strBytes[60]);
        } else {
            decodeString(strBytes[301], 486, -strBytes[164]);
            decodeString(strBytes[146], 419, strBytes[60]);
            // Without SSL, the level 3 result is broadcast locally with an empty list, which can
            // arm the exit timer. With SSL, a ServerRequest is queued and the dialog queue is told
            // to handle it.
            if (!SdkState.sslEnabled) {
                this.reportThreats(new ArrayList(), 3, SdkState.sessionToken, tokenId.intern(), timestamp);
            } else {
                ServerRequest dialogInfo = new ServerRequest(this.context, 3, SdkState.userId, tokenId.intern(), SdkState.product);
                DialogQueue.getInstance().enqueue(dialogInfo);
                DialogQueue.getInstance().handleEvent(SdkState.getContext(), decodeString(key & 0x38, 258, strBytes[60]), true);
            }

            result = true;
        }

        decodeString(strBytes[70], 673, strBytes[124] + 1);
        return result;
    }

    /**
     * Static accessor that ExitTask uses to cancel the pending timer.
     */
    public static Timer getTimer(ThreatReporter threatReporter) {
        return threatReporter.timer;
    }

    /**
     * Clears the reporter's timer so a later reportThreats can arm a new ExitTask.
     */
    public static Timer setTimer(ThreatReporter threatReporter, Timer value) {
        threatReporter.timer = null;
        return null;
    }

    // Rebuilds an obfuscated string from the byte table.
    public static String decodeString(int lengthKey, int indexKey, int valueKey) {
        int value = valueKey + 36;
        int index = 715 - indexKey;
        int length = 57 - lengthKey;
        byte[] table = strBytes;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;

        while (true) {
            out[pos] = (byte) value;
            ++pos;
            ++index;
            if (pos == length) {
                return new String(out, 0).intern();
            }

            value += 1 - table[index];
        }
    }
}
