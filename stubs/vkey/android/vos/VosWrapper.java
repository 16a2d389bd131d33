/*
 * Stand-in for the runtime-security engine (V-OS) behind the library, a native engine this
 * machine lacks. It answers from its own state: not started until the library starts it with a
 * firmware; the device fingerprint is built from the device's build fields and Android ID.
 */
package vkey.android.vos;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.caldefen.vos.vslogger.LogLevel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class VosWrapper {
	public static VosWrapper instance;
	public final Context context;
	public boolean started;
	public boolean locked;
	public int memorySize;

	public VosWrapper(Context context) {
		this.context = context;
	}

	public static synchronized VosWrapper getInstance(Context context) {
		if (instance == null) {
			instance = new VosWrapper(context.getApplicationContext());
		}
		return instance;
	}

	public String getDeviceFingerprint() {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return Build.FINGERPRINT + "/" + androidId + "/" + context.getPackageName();
	}

	public static byte[] sha256(byte[]... parts) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			for (byte[] part : parts) {
				if (part != null) {
					digest.update(part);
				}
			}
			return digest.digest();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The fingerprint's 32-byte hash once the engine runs; empty before. */
	public byte[] getDeviceFingerprintHashWithError() {
		return started ? sha256(getDeviceFingerprint().getBytes(StandardCharsets.UTF_8)) : new byte[0];
	}

	public String getTroubleshootingId() {
		byte[] hash = sha256(getDeviceFingerprint().getBytes(StandardCharsets.UTF_8));
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			id.append(String.format("%02x", hash[i]));
		}
		return id.toString();
	}

	/**
	 * Starts the engine with its firmware; the key it derives fills the first provider buffer.
	 * Returns 0, or -1 without a firmware.
	 */
	public long startVOS(byte[] engineDat, byte[] licenseDat, int[] sizes, int[] offsets, byte[][] providerDatas) {
		if (engineDat == null || engineDat.length == 0) {
			return -1;
		}
		if (providerDatas != null && providerDatas.length > 0 && providerDatas[0] != null) {
			byte[] key = sha256(engineDat, licenseDat);
			System.arraycopy(key, 0, providerDatas[0], 0, Math.min(key.length, providerDatas[0].length));
		}
		started = true;
		locked = false;
		return 0;
	}

	public long startVOS(int memorySize, int stackHeapMin, byte[] engineDat, byte[] licenseDat, int[] sizes, int[] offsets, byte[][] providerDatas) {
		this.memorySize = memorySize;
		return startVOS(engineDat, licenseDat, sizes, offsets, providerDatas);
	}

	public int stopVOS() {
		started = false;
		return 0;
	}

	/** Locks a running engine: 0, or -1 when it is not running. */
	public int lockVOS() {
		if (!started) {
			return -1;
		}
		locked = true;
		return 0;
	}

	/** 1 once the engine runs (its derived key is used whole), 0 before. */
	public int getCryptoMode() {
		return started ? 1 : 0;
	}

	public void log(LogLevel level, short type, String typeTag, String headerTag, String contentTag, String message, Object... args) {
		String text = args != null && args.length > 0 ? String.format(message, args) : message;
		Log.println(level == LogLevel.LOG_LEVEL_ERROR ? Log.ERROR : Log.INFO, typeTag, contentTag + " " + headerTag + " " + text);
	}
}
