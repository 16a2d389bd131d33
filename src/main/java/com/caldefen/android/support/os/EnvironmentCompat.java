package com.caldefen.android.support.os;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * Reports the storage state of a path, using the KitKat helper where available and a path prefix
 * check on older releases.
 */
public final class EnvironmentCompat {


	/**
	 * Unknown storage state, such as when a path isn't backed by known storage
	 * media.
	 * 
	 * @see #getStorageState(File)
	 */
	 
	public static final String MEDIA_UNKNOWN = "unknown";

	public static final String TAG = "EnvironmentCompat";

	
	public static final byte[] encodedBytes = {89, -91, 68, 76, 9, 5, -1, 1, -6, 11, -39, -6, 15, -7, 5, 3, 3, 10, -7, -4, 51, -42, 4, -1, 17, -17, -25, -6, -1, 9, 3, 70, -82, 7, 81, -80, 15, -12, 6, 5, -8, 19, 71, -65, 4, -11, 1, 3, 7, 8, 4, -9, 78, -78, 17, -17, 14, 48, 28};
	
	public static int seed = 170;

	/**
	 * Returns the storage state of the given path. Below KITKAT only paths on the
	 * primary external storage report a real state.
	 */
	public static String getStorageState(File file) {
		// API 19 is KITKAT, where the platform can answer for any path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			return Environment.getStorageState(file);
		}
		try {
			// Canonical paths resolve symlinks and ".." so the prefix check compares real
			// locations.
			if (file.getCanonicalPath().startsWith(Environment.getExternalStorageDirectory().getCanonicalPath())) {
				return Environment.getExternalStorageState();
			}
		} catch (IOException e) {
			byte[] data = encodedBytes;
			decodeEnvironmentString(data[5], data[24], data[57]).intern();
			StringBuilder sb = new StringBuilder();
			sb.append(decodeEnvironmentString(21, data[7] - 1, (data[7] - 1) | 47).intern());
			sb.append(e);
		}
		// Paths outside primary external storage, and paths whose canonical form throws, end here
		// with a fixed decoded state.
		byte[] data = encodedBytes;
		return decodeEnvironmentString(data[6], data[6] & 27, data[7] - 1).intern();
	}

	/** Decodes an obfuscated string from encodedBytes. */
	public static String decodeEnvironmentString(int offset, int lengthKey, int seedKey) {
		// Output has 34 - lengthKey chars and needs at least one. The first is 117 - seedKey, and
		// char k subtracts data[offset + 4 + k] and adds 2, so offset + length + 3 must stay
		// inside encodedBytes.
		int length = 34 - lengthKey;
		int index = offset + 4;
		byte[] data = encodedBytes;
		int value = 117 - seedKey;
		byte[] out = new byte[length];
		int pos = -1;
		int last = length - 1;
		if (data == null) {
			pos = -1;
			value = value - last + 2;
		}
		while (true) {
			pos++;
			index++;
			out[pos] = (byte) value;
			if (pos == last) {
				// With a high byte of 0, each byte becomes one char in 0–255.
				return new String(out, 0);
			}
			value = value - data[index] + 2;
		}
	}

}
