/*
 * Handles the three status callbacks for a VGuardImpl owner. Each callback first writes a decoded
 * message both to the SDK database log and to VosLogger, then hands off to the owner. start stores
 * a preference, hashes the device details and forwards the result. stop passes the owner's AppInfo
 * to notifyCallback. setLevel posts a threat report built from the values captured at
 * construction.
 */
package com.caldefen.android;

import android.util.Log;

import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;
import com.caldefen.android.vguard.VGException;

import java.util.List;

public final class DataSyncStatusListener implements StatusListener {
	
	public VGuardImpl owner;
	public String name;
	public String value;
	public List entries;
	public List extras;

	public DataSyncStatusListener(VGuardImpl owner, String name, String value, List entries, List extras) {
		this.owner = owner;
		this.name = name;
		this.value = value;
		this.entries = entries;
		this.extras = extras;
	}

	@Override
	public final void start() {
		try {
			SdkState.database.addLog(VGuardImpl.getCacheKey(), decodeString(-data[6], data[87], data[87] + 1), true);
			VosLogger.logInfo(decodeString(data[9], data[82], 34), decodeString(-data[95], data[61], data[0]), decodeString(-data[6], data[87], data[87] + 1), true);
			int keyLength = data[41] & 0x32;
			SecurePreferences.getInstance(SdkState.getContext()).put(decodeString(data[41], keyLength, keyLength), decodeString(-data[95], data[27], data[27]));					
			DeviceDetails store = VGuardImpl.getStore(owner);
			// The payload is hashed in two steps, the second taking the first step's output, and
			// only that final value is forwarded.
			String hashedPayload = VGuardImpl.hashPayloadFor(owner, store);
			String hashedValue = VGuardImpl.hashNamedPayload(owner, hashedPayload, store);					
			VGuardImpl.forwardDeviceInfo(owner, true, hashedValue);
			return;
		} catch (VGException e) {
			decodeString(-data[95], data[61], data[0]);
			Log.getStackTraceString(e);
		}
	}

	@Override
	public final void stop() {
		AppInfo appInfo = VGuardImpl.getAppInfo(owner);
		int offset = data[9] + 1;
		SdkState.database.addLog(VGuardImpl.getCacheKey(), decodeString(194, offset, offset + 4), true);
		VosLogger.logInfo(decodeString(data[9], data[82], 34), decodeString(-data[95], data[61], data[0]), decodeString(194, offset, offset + 4), true);
		VGuardImpl.notifyCallback(owner, true, appInfo);
	}

	@Override
	public final void setLevel(int arg) {
		SdkState.database.addLog(VGuardImpl.getCacheKey(), decodeString(129, data[87], data[87] + 1), true);
		VosLogger.logInfo(decodeString(data[9], data[82], 34), decodeString(-data[95], data[61], data[0]), decodeString(129, data[87], data[87] + 1), true);				
		// The name, value and both lists given to the constructor are reused here, with the level
		// argument added.
		VGuardImpl.postThreatReport(owner, name, value, arg, entries, extras);			
	}
	
	// Decodes an obfuscated string from the key table
	public static String decodeString(int off, int len, int inc) {
		int led = off + 4;
		inc = 0x31 + inc;
		len = 0x01 + len;
		
		byte[] data2 = data;
		byte[] replace = new byte[len];
		
		int c = -1, d = len - 1;
		while (true) {
			c += 1;
			replace[c] = (byte)inc;
			if (c == d) {
				break;
			}
			led += 1;
			inc += data2[led];
			inc += 1;
		}
		
		return new String(replace, 0).intern();
	}
	
	public static final byte[] data = { };

}
