package com.caldefen.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.internal.vguard.util.SHAMode;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.secure.overlay.OverlayService;
import com.caldefen.android.internal.vguard.webservice.VTrackWebService;
import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.support.permission.VGuardPermissionManager;
import com.caldefen.android.vguard.ActivityLifecycleHook;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.MemoryConfiguration;
import com.caldefen.android.vguard.OTAUpdateCheck;
import com.caldefen.android.vguard.VGException;
import com.caldefen.android.vguard.VGExceptionHandler;
import com.caldefen.android.vguard.VGuard;
import com.caldefen.android.vguard.VGuardFactory;
import com.caldefen.android.vguard.VGuardLifecycleHook;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import vkey.android.vos.VosWrapper;

/**
 * The library's one instance. start() asks for the permissions; the answer makes the instance
 * (StartupTask), initializes it (InitTask) and runs its checks. The static members hold what is
 * known before the instance exists; the static x(VGuardImpl, ...) members reach its state.
 */
public class VGuardImpl implements VGuard, FileTaskCallback, EventSink {

	/**
	 * Receives the answer to start()'s permission request.
	 */
	public interface PermissionCallback {
		void onPermissionResult(PermissionResponse response, String message);
	}

	public static final String TAG = VGuardImpl.class.getSimpleName();

	public static VGuardImpl instance;
	public static VGuardFactory.Builder builder;
	public static Context context;
	public static PermissionCallback permissionCallback;
	/** Held from start() until its permission answer is handled. */
	public static final Semaphore initHelper = new Semaphore(1);
	public static int attempts;
	public static SharedPreferences preferences;
	public static EnvironmentChecker guardConfig;

	public final Context appContext;
	public final MemoryConfiguration memoryConfig;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public VGExceptionHandler exceptionHandler;
	public VosStarter celClient;
	/** Filled by the engine at its start with the key it derives. */
	public byte[] keyBuffer = new byte[32];
	public byte[] keyBytes;
	public final int[] flags = new int[1];
	public final int[] extraFlags = new int[1];
	public Intent pendingIntent;
	public boolean vosLocked;
	public VosLockReceiver lockReceiver;
	public boolean allowsArbitraryNetworking;
	public int networkRetry = -1;
	public boolean permissionsGranted;
	public boolean ready;
	public ScanTask scanTask;
	/** Holds the location fence whose permission PermissionRequestTask asks for. */
	public SecurityState callbackHandler;
	public ThreatScanner threatScanner;
	public ThreatReporter threatReporter;

	/**
	 * fromFactory: made through VGuardFactory's builder, whose memory configuration it takes.
	 */
	public VGuardImpl(Context context, boolean fromFactory) {
		this.appContext = context.getApplicationContext();
		this.memoryConfig = fromFactory && builder != null ? builder.getMemoryConfiguration() : MemoryConfiguration.DEFAULT;
	}

	public static VGuardImpl getInstance() {
		return instance;
	}

	public static void setInstance(VGuardImpl vGuard) {
		instance = vGuard;
	}

	public static VGuardFactory.Builder getBuilder() {
		return builder;
	}

	public static Context getContext() {
		return context;
	}

	/** The key the library's own log entries are filed under. */
	public static String getCacheKey() {
		return TAG;
	}

	public static PermissionCallback getPermissionCallback() {
		return permissionCallback;
	}

	public static Semaphore getInitHelper() {
		return initHelper;
	}

	/** Counts the start attempts: 1 for the first. */
	public static synchronized int nextId() {
		return ++attempts;
	}

	public static void setPreferences(SharedPreferences sharedPreferences) {
		preferences = sharedPreferences;
	}

	public static void setGuardConfig(EnvironmentChecker checker) {
		guardConfig = checker;
	}

	public static EnvironmentChecker getGuardConfig() {
		return guardConfig;
	}

	/**
	 * Starts the library once the engine's library is loaded (StartupCallback), or again on a
	 * retry (ContextInitTask). It asks for the phone state permission (VGuardPermissionActivity
	 * when not yet granted); the answer goes to PermissionResultHandler.
	 */
	public static void start(Context context, VGuardFactory.Builder builder) {
		VGuardImpl.context = context.getApplicationContext();
		VGuardImpl.builder = builder;
		permissionCallback = new PermissionResultHandler(builder, context);
		initHelper.acquireUninterruptibly();
		VGuardPermissionManager.requestPermission(context, new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallbackAdapter());
	}

	/**
	 * The app's own way in, without the factory: makes and initializes the instance on the
	 * caller's thread and starts its checks.
	 */
	public static synchronized VGuard initialize(Context ctx) {
		if (instance == null) {
			context = ctx.getApplicationContext();
			setInstance(new VGuardImpl(ctx, false));
			BackgroundExecutor executor = new BackgroundExecutor();
			executor.execute(new InitCompletionTask(ctx, executor));
			await(executor);
			executor = new BackgroundExecutor();
			executor.execute(new PreferenceInitTask(ctx, executor));
			await(executor);
			triggerCheck(instance);
		}
		return instance;
	}

	/** Waits until the executor's task counts down. */
	public static void await(BackgroundExecutor executor) {
		try {
			executor.ready.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Initializes the instance just made; from now on permission answers come to the instance.
	 */
	public static void initialize2(Context context) {
		permissionCallback = null;
		BackgroundExecutor executor = new BackgroundExecutor();
		executor.execute(new InitTask(instance, context, executor));
		await(executor);
	}

	/** Gives the library its context, log database, logger and engine. */
	public static void initContext(VGuardImpl vGuard, Context context) {
		SdkState.setContext(context);
		if (SdkState.database == null) {
			SdkState.database = new DatabaseHandler(context);
		}
		VosLogger.init(context);
		vGuard.celClient = new VosStarter(context);
	}

	/** Runs the instance's checks: the environment check first. */
	public static void triggerCheck(VGuardImpl vGuard) {
		BackgroundExecutor executor = new BackgroundExecutor();
		executor.execute(new ServiceStartTask(vGuard, executor));
	}

	/** A permission answer once the instance exists: its checks go on. */
	public static void handlePermission(PermissionResponse response) {
		triggerCheck(instance);
	}

	/** The permission request ended with an error: it is reported and the checks go on. */
	public static void handleMessage(String message) {
		reportError(instance, new VGException(message));
		triggerCheck(instance);
	}

	/** A failure before the instance exists goes to the app's handler. */
	public static void handleFailure(Context context, Exception e) {
		if (context instanceof VGExceptionHandler) {
			((VGExceptionHandler) context).handleException(e);
		} else if (builder != null && builder.getVgExceptionHandler() != null) {
			builder.getVgExceptionHandler().handleException(e);
		}
	}

	/** Hands the exception to the instance's handler, if one is set, on the main thread. */
	public static void reportError(VGuardImpl vGuard, Exception e) {
		vGuard.mainHandler.post(new NullSafeExceptionTask(vGuard, e));
	}

	public static void sendBroadcastIntent(VGuardImpl vGuard, Intent intent) {
		LocalBroadcastManager.getInstance(vGuard.appContext).sendBroadcast(intent);
	}

	public static VGExceptionHandler getExceptionHandler(VGuardImpl vGuard) {
		return vGuard.exceptionHandler;
	}

	public static void setExceptionHandler(VGuardImpl vGuard, VGExceptionHandler handler) {
		vGuard.exceptionHandler = handler;
	}

	public static VosStarter getCelClient(VGuardImpl vGuard) {
		return vGuard.celClient;
	}

	public static byte[] getKeyBuffer(VGuardImpl vGuard) {
		return vGuard.keyBuffer;
	}

	public static byte[] getKeyBytes(VGuardImpl vGuard) {
		return vGuard.keyBytes;
	}

	public static void setKeyBytes(VGuardImpl vGuard, byte[] bytes) {
		vGuard.keyBytes = bytes;
	}

	public static int[] getFlags(VGuardImpl vGuard) {
		return vGuard.flags;
	}

	public static int[] getExtraFlags(VGuardImpl vGuard) {
		return vGuard.extraFlags;
	}

	public static MemoryConfiguration getMemoryConfig(VGuardImpl vGuard) {
		return vGuard.memoryConfig;
	}

	public static void setPendingIntent(VGuardImpl vGuard, Intent intent) {
		vGuard.pendingIntent = intent;
	}

	public static Intent getIntent(VGuardImpl vGuard) {
		return vGuard.pendingIntent;
	}

	/** Whether the engine is locked. */
	public static boolean isActive(VGuardImpl vGuard) {
		return vGuard.vosLocked;
	}

	public static void markInitialized(VGuardImpl vGuard, boolean locked) {
		vGuard.vosLocked = locked;
	}

	public static void setPermissionsGranted(VGuardImpl vGuard, boolean granted) {
		vGuard.permissionsGranted = granted;
	}

	public static void setReady(VGuardImpl vGuard, boolean ready) {
		vGuard.ready = ready;
	}

	public static void clearScanTask(VGuardImpl vGuard, ScanTask task) {
		vGuard.scanTask = task;
	}

	public static SecurityState getCallbackHandler(VGuardImpl vGuard) {
		return vGuard.callbackHandler;
	}

	/** The V-Track service, which takes the session token once the firmware is loaded. */
	public static VTrackWebService getTracker(VGuardImpl vGuard) {
		return new VTrackWebService();
	}

	/** This device's details as the server's device resync takes them. */
	public static DeviceDetails getStore(VGuardImpl vGuard) {
		DeviceDetails store = new DeviceDetails();
		store.os = "Android";
		store.osVersion = Build.VERSION.RELEASE;
		store.model = Build.MODEL;
		store.architecture = System.getProperty("os.arch");
		store.deviceId = String.valueOf(SdkState.instanceId);
		return store;
	}

	public static String hashPayloadFor(VGuardImpl vGuard, DeviceDetails store) throws VGException {
		try {
			return Utility.hash(JsonUtil.toJson(store), SHAMode.SHA256);
		} catch (NoSuchAlgorithmException e) {
			throw new VGException(e);
		}
	}

	/** The device report: the device's details under their hash, for the current customer. */
	public static String hashNamedPayload(VGuardImpl vGuard, String hash, DeviceDetails store) {
		DeviceInfoReport report = new DeviceInfoReport();
		report.customerId = SdkState.lastScanId;
		report.ddHash = hash;
		report.deviceInfo = store;
		return JsonUtil.toJson(report);
	}

	public static void forwardDeviceInfo(VGuardImpl vGuard, boolean resync, String report) throws VGException {
		new VTrackWebService().postDeviceInfoSynchronous(report, vGuard.appContext);
	}

	public static AppInfo getAppInfo(VGuardImpl vGuard) {
		AppInfo info = new AppInfo();
		info.bundleId = vGuard.appContext.getPackageName();
		return info;
	}

	public static void notifyCallback(VGuardImpl vGuard, boolean ignoreNetworkLevel, AppInfo info) {
		try {
			new VTrackWebService().postAppInfoSynchronous(info, vGuard.appContext, ignoreNetworkLevel);
		} catch (VGException e) {
			reportError(vGuard, e);
		}
	}

	/** Posts the data-sync status as a threat report: what was checked, its level and the network entries. */
	public static void postThreatReport(VGuardImpl vGuard, String name, String value, int level, List entries, List extras) {
		Map<String, Object> report = new HashMap<>();
		report.put("name", name);
		report.put("value", value);
		report.put("level", level);
		report.put("entries", entries);
		report.put("extras", extras);
		try {
			new VTrackWebService().postActivationThreatReportSynchronous(JsonUtil.toJson(report), new VTrackResponseLogger(vGuard), vGuard.appContext);
		} catch (VGException e) {
			reportError(vGuard, e);
		}
	}

	public void setMaximumNetworkRetryTime(int retryTime) {
		networkRetry = retryTime;
		VTrackWebService.setMaximumNetworkRetryTime(retryTime);
	}

	public void allowsArbitraryNetworking(boolean allows) {
		allowsArbitraryNetworking = allows;
		PinningTrustManager.postFlagUpdate(allows);
	}

	/** Fetches the signature file from the server on a thread of its own; the answer is logged. */
	public void getSignatureFromWebService() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				new VTrackWebService().getOTAUpdate(OTAUpdateCheck.SIGNATURE, null, new VTrackResponseLogger(VGuardImpl.this), appContext);
			}
		});
		thread.setUncaughtExceptionHandler(new LoggingCrashReporter(this));
		thread.start();
	}

	/**
	 * A loaded firmware file: the engine is started with it (CryptoInitTask).
	 */
	@Override
	public void onResult(FileTaskResult result) {
		if (result.error != null) {
			reportError(this, result.error);
			return;
		}
		new BackgroundExecutor().execute(new CryptoInitTask(this, result.files.get(0).data));
	}

	/**
	 * The engine answered its start; once it runs, the lock receiver listens for its action.
	 */
	public void startGuard(long firmwareCode) throws VGException {
		if (firmwareCode >= 0) {
			lockReceiver = new VosLockReceiver(this);
			byte[] table = VosLockReceiver.table;
			appContext.registerReceiver(lockReceiver, new IntentFilter(VosLockReceiver.buildString(-table[13], table[6], table[75])));
		}
	}

	/**
	 * Runs the threat scan (ThreatScanner) on its own thread; each level's threats come back
	 * through report.
	 */
	public void requestScan() {
		if (threatScanner == null) {
			threatScanner = new ThreatScanner(appContext, this);
		}
		threatScanner.start();
	}

	/**
	 * A scan level's threats go out as the scan result, at the highest level the profile gives
	 * their threat classes.
	 */
	@Override
	public void report(ArrayList threats, String tag) {
		if (threatReporter == null) {
			threatReporter = new ThreatReporter(appContext);
		}
		ArrayList<ThreatInfo> found = new ArrayList<>();
		HashSet<String> classes = new HashSet<>();
		for (Object threat : threats) {
			if (threat != null) {
				found.add((ThreatInfo) threat);
				classes.add(((ThreatInfo) threat).packageName);
			}
		}
		threatReporter.reportThreats(found, ThreatReporter.maxMappedValue(threatReporter.threatLevels, classes), SdkState.sessionToken, SdkState.userId, System.currentTimeMillis());
	}

	@Override
	public void onPause(VGuardLifecycleHook hook) {
		SdkState.paused = true;
		appContext.stopService(new Intent(appContext, OverlayService.class));
	}

	@Override
	public void onResume(VGuardLifecycleHook hook) {
		SdkState.paused = false;
	}

	/**
	 * The activity shown is kept (weakly) as the one the library's dialogs and exit use; the
	 * screen-sharing, accessibility and overlay detectors run while it is shown.
	 */
	@Override
	public void onResume(VGuardLifecycleHook hook, Activity activity) {
		SdkState.listenerRef = new WeakReference(activity);
		onResume(hook);
		DisplayMonitor.getInstance().startMonitoring(appContext);
		AccessibilityServiceChecker.getInstance().scan(appContext);
		appContext.startService(new Intent(appContext, OverlayService.class));
		if (scanTask == null && hook instanceof ActivityLifecycleHook) {
			scanTask = new ScanTask((ActivityLifecycleHook) hook);
			new Thread(scanTask).start();
		}
	}

	/** Stops the engine and forgets the instance and the library's state. */
	@Override
	public void destroy() {
		if (lockReceiver != null) {
			appContext.unregisterReceiver(lockReceiver);
			lockReceiver = null;
		}
		instance = null;
		SdkState.reset();
		new VosShutdownTask(this).run();
	}

	/** Has the engine forget its trusted storage, and drops the key it derived from it. */
	@Override
	public void resetVOSTrustedStorage() {
		keyBytes = null;
		keyBuffer = new byte[keyBuffer.length];
		VosWrapper.getInstance(appContext).resetVOSTrustedStorage();
	}
}
