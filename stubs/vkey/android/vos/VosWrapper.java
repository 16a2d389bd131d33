/*
 * Stand-in for the native runtime-security engine (V-OS) that vkey.android.vos wraps: it can
 * verify no licence, so it refuses every start and answers as the stopped engine does.
 */
package vkey.android.vos;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.caldefen.vos.vslogger.LogLevel;

import java.util.UUID;

public class VosWrapper {
	public static VosWrapper instance;
	private final Context context;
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
	}

	/** Forgets the trusted storage: the device fingerprint changes. */
	public synchronized void resetVOSTrustedStorage() {
		storageId = UUID.randomUUID().toString();
	}

	/** The fingerprint hash of this device: none while the engine is stopped. */
	public synchronized byte[] getDeviceFingerprintHashWithError() {
		return null;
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

	/** Locks a running engine: -1, as it is not running. */
	public synchronized int lockVOS() {
		return -1;
	}

	/** 0: the mode of an engine that has not started. */
	public synchronized int getCryptoMode() {
		return 0;
	}
}
