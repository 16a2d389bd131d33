package com.caldefen.android.internal.vguard.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.caldefen.android.vguard.VGException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of the library: network state, encodings, digests, package and device facts.
 */
public final class Utility {

	/** The library's hidden strings; empty in this build. */
	public static final byte[] encodedTable = {};

	public static int seed = 48;

	/**
	 * The strings of encodedTable are not decoded in this build (the table is empty): a call
	 * gives what the empty table holds, "".
	 */
	public static String decodeString(int offset, int start, int length) {
		return new String(encodedTable, StandardCharsets.ISO_8859_1);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Base64 of the bytes, without line breaks. */
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static char[] toHex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[i * 2] = Character.forDigit((data[i] >> 4) & 0xf, 16);
			out[i * 2 + 1] = Character.forDigit(data[i] & 0xf, 16);
		}
		return out;
	}

	public static String hash(String text, SHAMode mode) throws NoSuchAlgorithmException {
		return new String(toHex(MessageDigest.getInstance(mode.algorithm).digest(text.getBytes(StandardCharsets.UTF_8))));
	}

	/**
	 * A downloaded file (Base64 of a packet: 4 version bytes, type, 8-byte time, SHA-256 or SHA-384
	 * digest, 4-byte payload offset, then the payload) is valid when its digest is that of the
	 * bytes after the header.
	 */
	public static boolean hasValidChecksum(String data) {
		try {
			byte[] bytes = Base64.decode(data, Base64.DEFAULT);
			for (int size : new int[] { 32, 48 }) {
				int start = 13 + size + 4;
				if (bytes.length > start) {
					byte[] digest = MessageDigest.getInstance(size == 32 ? "SHA-256" : "SHA-384").digest(Arrays.copyOfRange(bytes, start, bytes.length));
					if (Arrays.equals(digest, Arrays.copyOfRange(bytes, 13, 13 + size))) {
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * True once after the app was installed or updated (its last update time differs from the one
	 * seen before), so the bundled files replace the copies.
	 */
	public static boolean isUpdateRequired(Context context) {
		try {
			long updated = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
			SharedPreferences preferences = context.getSharedPreferences("vguard_update", Context.MODE_PRIVATE);
			if (preferences.getLong("lastUpdateTime", -1L) == updated) {
				return false;
			}
			preferences.edit().putLong("lastUpdateTime", updated).apply();
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** SHA-256 of the file's content, in hex. */
	public static String getFileHash(File file) throws VGException {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				digest.update(buffer, 0, n);
			}
			return new String(toHex(digest.digest()));
		} catch (Exception e) {
			throw new VGException(e);
		}
	}

	/** The process's user id. */
	public static String getUID() {
		return String.valueOf(android.os.Process.myUid());
	}

	/** Shared storage: its path, state and free and total bytes. */
	public static String getStorageInfo() {
		File dir = Environment.getExternalStorageDirectory();
		return dir.getAbsolutePath() + " " + Environment.getExternalStorageState() + " " + dir.getFreeSpace() + "/" + dir.getTotalSpace();
	}

	/** The device an error report comes from. */
	public static String getReportInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String formatTimestamp(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isAnyPackageInstalled(Context context, List<String> packages) {
		PackageManager manager = context.getPackageManager();
		for (String name : packages) {
			try {
				manager.getPackageInfo(name, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return false;
	}

	/** True when the system restricts the app's background work. */
	public static boolean isRestricted(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && manager.isBackgroundRestricted();
	}
}
