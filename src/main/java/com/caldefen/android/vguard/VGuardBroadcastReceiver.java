/*
 * A broadcast receiver tied to one activity: when an intent arrives whose action equals a string
 * rebuilt at runtime from STRING_TABLE, it sends the activity's task to the back and finishes the
 * activity. The public constants are the action names and extra keys shared with the guard
 * component, but onReceive reads none of them and matches only the rebuilt string. The activity is
 * set through the constructor or the public field, and a match while it is null does nothing.
 */
package com.caldefen.android.vguard;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VGuardBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Activity closed on a matching broadcast. It is public, so it can be swapped after
	 * construction; when it is null, a match is ignored.
	 */
	public Activity activity;

	/**
	 * Source bytes for the action string rebuilt in onReceive, which reads it at fixed positions
	 * (223, 32, and a run starting from a computed index).
	 */
	public static final byte[] STRING_TABLE = {};
	
	/**
	 * Action and extra-key names for the guard's broadcasts; keep them in step with the sending
	 * side, since receivers match on exact strings.
	 */
	public static final String ACTION_SCAN_COMPLETE = "vkey.android.vguard.SCAN_COMPLETE"; 
	public static final String ACTION_FINISH = "vkey.android.vguard.Finish";
	public static final String SCAN_COMPLETE_RESULT = "vkey.android.vguard.SCAN_COMPLETE_RESULT";
	public static final String VGUARD_MESSAGE = "vkey.android.vguard.message";
	public static final String VGUARD_STATUS = "vkey.android.vguard.status";
	public static final String VOS_READY = "vkey.android.vguard.VOS_READY";
	public static final String VGUARD_INIT_STATUS = "vkey.android.vguard.init_status";
	public static final String VGUARD_HANDLE_THREAT_POLICY = "vkey.android.vguard.VGUARD_HANDLE_THREAT_POLICY";
	public static final String VGUARD_STOP_OVERLAY_SERVICE = "vkey.android.vguard.VGUARD_STOP_OVERLAY_SERVICE";
	public static final String VGUARD_SEND_TROUBLESHOOTING_LOGS = "vkey.android.vguard.VGUARD_SEND_TROUBLESHOOTING_LOGS";
	public static final String VGUARD_SCREEN_SHARING_DETECTED = "vkey.android.vguard.VGUARD_SCREEN_SHARING_DETECTED"; 
	public static final String VGUARD_SCREEN_SHARING_DISPLAY_NAMES = "vkey.android.vguard.VGUARD_SCREEN_SHARING_DISPLAY_NAMES"; 
	public static final String VGUARD_SIDELOADED_APP_WITH_ACCESSIBILITY_PERMISSION_DETECTED = "vkey.android.vguard.VGUARD_SIDELOADED_APP_WITH_ACCESSIBILITY_PERMISSION_DETECTED"; 
	public static final String VGUARD_HIGHEST_THREAT_POLICY = "highest_policy";

	public static final String VOS_FIRMWARE_RETURN_CODE_KEY = "vkey.android.vguard.FIRMWARE_RETURN_CODE";

	public static final String VGUARD_ALERT_TITLE = "alertTitle";
	public static final String VGUARD_ALERT_MESSAGE = "alertMessage";
	public static final String VGUARD_OVERLAY_DETECTED = "vkey.android.vguard.VGUARD_OVERLAY_DETECTED";
	public static final String VGUARD_OVERLAY_DETECTED_DISABLE = "vkey.android.vguard.VGUARD_OVERLAY_DETECTED_DISABLE";
	public static final String VGUARD_SIDELOADED_RESULT = "vkey.android.vguard.VGUARD_SIDELOADED_RESULT";
	public static final String VGUARD_SSL_ERROR_DETECTED = "vkey.android.vguard.VGUARD_SSL_ERROR_DETECTED";
	public static final String VGUARD_SIDELOADED_PACKAGE_ID = "PACKAGE_ID";
	public static final String VGUARD_SIDELOADED_SOURCE = "SOURCE_INSTALLED";
	public static final String VGUARD_VIRTUAL_SPACE_DETECTED = "vkey.android.vguard.VGUARD_VIRTUAL_SPACE_DETECTED"; 
	public static final String VGUARD_DISABLED_APP_EXPIRED = "disabledAppExpired";

	public static final String IS_ENCRYPT = "vkey.android.vguard.IS_ENCRYPT";
	public static final String ACTION_SIGNATURE = "vkey.android.vguard.SIGNATURE";
	public static final String ACTION_SIGNATURE_RESULT = "vkey.android.vguard.SIGNATURE_RESULT";

	public static final String APP_CHECK_COMPLETE = "vkey.android.vguard.APP_CHECK_COMPLETE";
	public static final String PROFILE_LOADED = "vkey.android.vguard.PROFILE_LOADED";
	public static final String PROFILE_THREAT_RESPONSE = "vkey.android.vguard.PROFILE_THREAT_RESPONSE";
	public VGuardBroadcastReceiver(Activity activity){
		this.activity = activity;
	}
	@Override
	public void onReceive(Context c, Intent intent) {
		byte[] table = VGuardBroadcastReceiver.STRING_TABLE;
		byte first = table[223];
		byte second = table[32];
		// The string length, the first table index read in the loop and the first byte all come
		// from entries 223 and 32, so editing either entry changes the whole rebuilt string.
		int length = second + 10;
		int index = 1065 - (second | 0x1ca);
		int value = first + 80;
		byte[] chars = new byte[length];
		int pos = 0;
		// Rebuilds the expected action from the encoded table
		while (true) {
			chars[pos] = (byte) value;
			if (++pos == length) {
				// Compared only once every byte is filled. equals on a null action returns false,
				// so intents with no action never match.
				if (new String(chars, 0).intern().equals(intent.getAction())) {
					if (this.activity != null) {
						// Passing true lets the task move back even when this activity is not the
						// task root; finish then removes the activity itself.
						this.activity.moveTaskToBack(true);
						this.activity.finish();
					}
				}
				// The loop's only exit: it returns after the last byte whether or not the action
				// matched.
				return;
			}
			// Each next byte is the previous value minus the current table entry minus one, and
			// the index advances one entry per byte. The (byte) cast above wraps results outside
			// -128..127.
			int next = value - table[index];
			index++;
			value = next - 1;
		}
	}
}
