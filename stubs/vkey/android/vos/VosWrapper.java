/*
 * Stand-in for the native runtime-security engine (V-OS) that vkey.android.vos wraps: not
 * started until the library starts it; answers from its own state.
 */
package vkey.android.vos;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.caldefen.vos.vslogger.LogLevel;

import java.security.MessageDigest;
import java.util.UUID;

public class VosWrapper {
	public static VosWrapper instance;
	private final Context context;
	private boolean started;
	private boolean locked;
	private String storageId = UUID.randomUUID().toString();
	private final String troubleshootingId = UUID.randomUUID().toString();

	private VosWrapper(Context context) {
		this.context = context;
	}

	public static synchronized VosWrapper getInstance(Context context) {
		if (instance == null) {
			instance = new VosWrapper(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized long startVOS(byte[] engine, byte[] license, int[] sizes, int[] offsets, byte[][] providerData) {
		return startVOS(0x1000000, 0x100000, engine, license, sizes, offsets, providerData);
	}

	/**
	 * The engine checks the licence data before it starts. This stand-in can verify no licence, so it
	 * refuses every start with -1 and stays stopped.
	 */
	public synchronized long startVOS(int memorySize, int stackHeapMin, byte[] engine, byte[] license, int[] sizes, int[] offsets, byte[][] providerData) {
		return -1;
	}

	public synchronized void stopVOS() {
		started = false;
	}

	/** Forgets the trusted storage: the device fingerprint changes. */
	public synchronized void resetVOSTrustedStorage() {
		storageId = UUID.randomUUID().toString();
	}

	/** The 32-byte fingerprint of this device and trusted storage; null while not started. */
	public synchronized byte[] getDeviceFingerprintHashWithError() {
		if (!started) {
			return null;
		}
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return MessageDigest.getInstance("SHA-256").digest((context.getPackageName() + androidId + storageId).getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	public String getTroubleshootingId() {
		return troubleshootingId;
	}

	/** This stand-in holds no provisioned client certificate. */
	public byte[] getMtlsCertificate() {
		return null;
	}

	public String getMtlsPassword() {
		return null;
	}

	public void execute(Runnable task) {
		task.run();
	}

	public void log(LogLevel level, short type, String typeTag, String headerTag, String contentTag, String format, Object... args) {
		Log.println(level == LogLevel.LOG_LEVEL_ERROR ? Log.ERROR : Log.INFO, "VOS", typeTag + " " + headerTag + " " + contentTag + " " + (format == null ? "" : String.format(format, args)));
	}

	/** What the fingerprint hash is made of: this app, this device and its trusted storage. */
	public synchronized String getDeviceFingerprint() {
		return context.getPackageName() + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + storageId;
	}

	/** Locks a running engine: 0, or -1 when it is not running. */
	public synchronized int lockVOS() {
		if (!started) {
			return -1;
		}
		locked = true;
		return 0;
	}

	/** 1 while running (the key it derives is used whole), 0 before. */
	public synchronized int getCryptoMode() {
		return started ? 1 : 0;
	}
}
