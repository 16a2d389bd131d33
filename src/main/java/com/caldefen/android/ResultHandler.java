/*
 * Handles a FileTaskResult. On success it has VGuardImpl's tracker handle the stored token for the
 * owner, marks the owner ready, and broadcasts an Intent with one extra. The action and extra
 * strings are built by decodeString from the byte table data. An exception from the tracker call
 * is logged to SdkState.database with its message, and the broadcast still follows. A result with
 * a non-null error skips all of this.
 */
package com.caldefen.android;

import android.content.Intent;

public final class ResultHandler implements FileTaskCallback {

	public VGuardImpl owner;
	public String token;

	public ResultHandler(VGuardImpl owner, String token) {
		this.owner = owner;
		this.token = token;
	}

	@Override
	public final void onResult(FileTaskResult result) {
		// The success branch reads result.files.get(0), so a successful result needs at least one
		// FileEntry.
		if (result.error == null) {
			decodeString(data[51], data[51] & 0xf0, key);
			new StringBuilder().append(((FileEntry) result.files.get(0)).name).append(decodeString(data[0] + 1, 86, 40));
			decodeString(data[51], data[51] & 0xf0, key);
			int offset = data[9] - 1;
			decodeString(offset, offset | 0x23, data[9] - 1);
			try {
				VGuardImpl.getTracker(owner).handle(token, owner);
				// setReady is skipped when handle throws, because both calls share one try block.
				VGuardImpl.setReady(owner, true);
			} catch (Exception ex) {
				int errorOffset = key | 0x5d;
				SdkState.database.addLog(VGuardImpl.getCacheKey(), decodeString(errorOffset, errorOffset & 0xa4, -data[62]) + ex.getMessage(), true);
			}
			Intent intent = new Intent(decodeString(key | 0x18, data[9] - 1, -data[23]));
			int statusOffset = data[9] - 1;
			intent.putExtra(decodeString(86, data[9] - 1, -data[62]), decodeString(statusOffset, statusOffset | 0x23, data[9] - 1));
			VGuardImpl.sendBroadcastIntent(owner, intent);
			return;
		}
		decodeString(data[51], data[51] & 0xf0, key);
		decodeString(data[51], data[51] & 0xf0, key);
	}

	// Decodes an obfuscated string from the key table
	public static String decodeString(int off, int inc, int len) {
		// The first char is 0x76-inc, and each next char adds the table byte at off+4 onward. The
		// length is 0x2f-len, so len 40 gives 7 chars.
		int led = off + 4;
		inc = 0x76 - inc;
		len = 0x2f - len;
		
		byte[] data2 = data;
		byte[] replace = new byte[len];
		
		int c = 0, d = len - 1;
		while (true) {
			replace[c] = (byte)inc;
			if (c == d) {
				break;
			} else {
				c += 1;
			}
			inc += data2[led];
			led += 1;
		}
		
		// The result is interned, so equal decodes share one instance.
		return new String(replace, 0).intern();
	}

	public static int key = 0x22;
	public static final byte[] data = { };


}
