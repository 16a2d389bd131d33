/*
 * Sets up a protection engine for the Cordova activity and relays its broadcasts to JavaScript
 * through one long-lived callback. setupVGuard stores that callback and the activity, registers a
 * single local broadcast receiver for the engine's intents, then asks VGuardFactory to build the
 * engine with this object as its exception handler. Each handled event becomes a result shaped as
 * {"action": name, "values": detail} with keepCallback set, so the same callback can fire again.
 * The engine and its lifecycle hook are fetched only on the VOS-ready broadcast or inside
 * handleException, and pause and resume use them only when getIsVosStarted succeeds.
 */
package vkey.android.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.caldefen.android.VGuardImpl;
import com.caldefen.android.internal.vguard.engine.BasicThreatInfo;
import com.caldefen.android.vguard.ActivityLifecycleHook;
import com.caldefen.android.vguard.LocalBroadcastManager;
import com.caldefen.android.vguard.MemoryConfiguration;
import com.caldefen.android.vguard.VGExceptionHandler;
import com.caldefen.android.vguard.VGuard;
import com.caldefen.android.vguard.VGuardBroadcastReceiver;
import com.caldefen.android.vguard.VGuardFactory;
import com.caldefen.android.vguard.VGuardLifecycleHook;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vkey.android.vos.VosWrapper;

public class VGuardSetupPlugin implements VGExceptionHandler{

	public static final String TAG = VGuardSetupPlugin.class.getName();

	/**
	 * Intent actions the receiver filters and branches on; the last one is the key of the long
	 * extra carried by the VOS-ready broadcast.
	 */
	public static final String PROFILE_LOADED_ACTION         = "vkey.android.vguard.PROFILE_LOADED";
	public static final String VOS_READY_ACTION              = "vkey.android.vguard.VOS_READY";
	public static final String PROFILE_THREAT_RESPONSE       = "vkey.android.vguard.PROFILE_THREAT_RESPONSE";
	public static final String VOS_FIRMWARE_RETURN_CODE_KEY  = "vkey.android.vguard.FIRMWARE_RETURN_CODE";

	public static final String RET_MESSAGE_SUCCESS             = "successful";
	public static final String RET_MESSAGE_VGUARD_NOT_STARTED  = "vguard is not started..";

	// for vguard call back
	public static final String CB_VOS_READY 					= "cb_vos_ready";
	/**
	 * Values of the "action" field in every payload, which let JavaScript tell events apart on the
	 * single callback kept by setupVGuard.
	 */
	public static final String CB_VGUARD_INITIALIZE 			= "cb_vguard_initialize";
	public static final String CB_VGUARD_ERROR 				= "cb_vguard_error";
	public static final String CB_VGUARD_PAUSE 				= "cb_vguard_pause";
	public static final String CB_VGUARD_RESUME 				= "cb_vguard_resume";
	public static final String CB_VGUARD_DESTROY 				= "cb_vguard_destroy";

	public static final String CB_SCAN_COMPLETE 				= "cb_scan_complete";
	public static final String CB_SCREEN_SHARING 				= "cb_screen_sharing";
	public static final String CB_SIDELOADED_DETECTION 		= "cb_sideloaded_detection";
	public static final String CB_VIRTUAL_SPACE_DETECTION 		= "cb_virtual_space_detection";


	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built object; it
	 * keeps the plugin passed on the first call.
	 */
	@SuppressLint("StaticFieldLeak")
    public  static volatile VGuardSetupPlugin sInstance = null;

	/**
	 * Set by setupVGuard and sendEmail; while it is null, getIsVosStarted returns false and pause
	 * or resume report that the engine is not started.
	 */
	public Activity mActivity;
	public CordovaPlugin mPlugin;
	/**
	 * Callback from setupVGuard that the receiver and handleException reuse for every later event.
	 */
	public CallbackContext mCallbackContext;

	public VGuardLifecycleHook hook;
	public VGuard vGuardMgr;
	public VGuardBroadcastReceiver broadcastRvcr;


	public VGuardSetupPlugin(CordovaPlugin plugin) {
		this.mPlugin = plugin;
	}

	/**
	 * The unsynchronized first check skips the lock once the instance exists; the second check
	 * inside the lock stops two threads that both saw null from each building one. Later calls
	 * ignore their argument.
	 */
	public static VGuardSetupPlugin getInstance(CordovaPlugin plugin) {
		if (sInstance == null) {
			synchronized (VGuardSetupPlugin.class) {
				if (sInstance == null) {
					sInstance = new VGuardSetupPlugin(plugin);
				}
			}
		}
		return sInstance;
	}


	/**
	 * Builds the payload for plain-text events and for errors alike, e.g. (CB_VGUARD_PAUSE,
	 * "successful") gives {"action":"cb_vguard_pause","values":"successful"}.
	 */
	private JSONObject getSuccessCbValues(String action, String msg) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("action", action);
			obj.put("values", msg);
		} catch (JSONException e) {
			Log.w(TAG, "-- getSuccessCbValues, " + e.getMessage());
		}
		return obj;
	}

	/**
	 * Same shape, but values is an array of {threatClass, threatName, threatInfo} objects; a null
	 * or empty list gives "values": [], and null entries or entries that fail to serialize are
	 * left out.
	 */
	private JSONObject getSuccessCbValues(String action, List<BasicThreatInfo> lst) {
		JSONObject obj = new JSONObject();

		JSONArray jsonArray = new JSONArray();

		if (null != lst && lst.size() > 0) {
			for (BasicThreatInfo info: lst) {
				if (null != info) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("threatClass", info.getThreatClass());
						jsonObject.put("threatName", info.getThreatName());
						jsonObject.put("threatInfo", info.getThreatInfo());
						jsonArray.put(jsonObject);
					} catch (JSONException e) {

					}
				}
			}
		}
		try {
			obj.put("action", action);
			obj.put("values", jsonArray);
		} catch (JSONException e) {
			Log.w(TAG, "-- getSuccessCbValues, " + e.getMessage());
		}
		return obj;
	}

	/**
	 * Fetches the engine from the factory and wraps it in a new ActivityLifecycleHook, replacing
	 * any earlier hook; the cast requires the engine to be a VGuardImpl.
	 */
	private void getVGuardInstance() {
		vGuardMgr = VGuardFactory.getInstance();
		hook = new ActivityLifecycleHook((VGuardImpl) vGuardMgr);
	}

	/**
	 * True only when an activity is set and getDeviceFingerprintHashWithError returns exactly 32
	 * bytes; a null result or any other length counts as not started.
	 */
	public boolean getIsVosStarted() {
		boolean isVosStart = false;
		if (null != mActivity) {
			VosWrapper minionsWrapper = VosWrapper.getInstance(mActivity.getApplicationContext());
			byte[] res = minionsWrapper.getDeviceFingerprintHashWithError();
			if (res != null) {
				String s = "getDFPHashResult " + res.length;
				if (res.length == 32) {
					isVosStart = true;
				}
			}
		}
		return isVosStart;
	}
	/**
	 * Refreshes the engine reference first so the reset below has an object to call, resets
	 * trusted storage only when the message is exactly "20035", then sends the text as a kept
	 * ERROR result and logs it.
	 */
	@Override
	public void handleException(Exception e) {
		String error = "An exception has occurred in V-Guard: (" + e.getMessage() + ")";

		getVGuardInstance();

		if ("20035".equals(e.getMessage())) {
			vGuardMgr.resetVOSTrustedStorage();
		}

		if (mCallbackContext != null) {
			PluginResult result = new PluginResult(PluginResult.Status.ERROR, getSuccessCbValues(CB_VGUARD_ERROR, error));
			result.setKeepCallback(true);
			mCallbackContext.sendPluginResult(result);
		}

		Log.e(TAG, error);
	}

	/**
	 * Acts only once the engine exists. The OK result is sent before finish and killProcess
	 * because nothing in this process runs after the kill.
	 */
	public void onDestroy(CallbackContext callbackContext) {
		try {
			if(null != vGuardMgr) {
				vGuardMgr.destroy();

				if (callbackContext != null) {
					PluginResult result = new PluginResult(PluginResult.Status.OK, getSuccessCbValues(CB_VGUARD_DESTROY, RET_MESSAGE_SUCCESS));
					result.setKeepCallback(true);
					callbackContext.sendPluginResult(result);
				}
				this.mActivity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} catch (Exception e) {
			if (callbackContext != null) {
				PluginResult result = new PluginResult(PluginResult.Status.ERROR, getSuccessCbValues(CB_VGUARD_ERROR, e.getMessage()));
				result.setKeepCallback(true);
				callbackContext.sendPluginResult(result);
			}
		}
	}
	/**
	 * Pauses the engine through the hook when getIsVosStarted is true and otherwise answers ERROR
	 * with "vguard is not started.."; a thrown exception is reported with its own message. When
	 * started and no callback is given, it pauses and returns without sending a result.
	 */
	public void onPause(CallbackContext callbackContext) {
		try {
			String error = RET_MESSAGE_VGUARD_NOT_STARTED;
			boolean isVosStarted = getIsVosStarted();
			PluginResult result = null;
			if (isVosStarted) {
				vGuardMgr.onPause(hook);
				if (callbackContext == null) {
					return;
				}
				result = new PluginResult(PluginResult.Status.OK, getSuccessCbValues(CB_VGUARD_PAUSE, RET_MESSAGE_SUCCESS));
				result.setKeepCallback(true);
			}  else {
				result = new PluginResult(PluginResult.Status.ERROR, getSuccessCbValues(CB_VGUARD_ERROR, error));
				result.setKeepCallback(true);
			}
			callbackContext.sendPluginResult(result);
		} catch (Exception e) {
			if (callbackContext != null) {
				PluginResult result = new PluginResult(PluginResult.Status.ERROR, getSuccessCbValues(CB_VGUARD_ERROR, e.getMessage()));
				result.setKeepCallback(true);
				callbackContext.sendPluginResult(result);
			}
		}
	}

	/**
	 * Mirrors onPause, but also passes the current activity to the engine's onResume.
	 */
	public void onResume(CallbackContext callbackContext) {
		try {
			String error = RET_MESSAGE_VGUARD_NOT_STARTED;
			boolean isVosStarted = getIsVosStarted();
			PluginResult result = null;
			if (isVosStarted) {
				vGuardMgr.onResume(hook, mActivity);
				if (callbackContext == null) {
					return;
				}
				result = new PluginResult(PluginResult.Status.OK, getSuccessCbValues(CB_VGUARD_RESUME, RET_MESSAGE_SUCCESS));
				result.setKeepCallback(true);
			}  else {
				result = new PluginResult(PluginResult.Status.ERROR, getSuccessCbValues(CB_VGUARD_ERROR, error));
				result.setKeepCallback(true);
			}
			callbackContext.sendPluginResult(result);
		} catch (Exception e) {
			if (callbackContext != null) {
				PluginResult result = new PluginResult(PluginResult.Status.ERROR, getSuccessCbValues(CB_VGUARD_ERROR, e.getMessage()));
				result.setKeepCallback(true);
				callbackContext.sendPluginResult(result);
			}
		}
	}
	/**
	 * Builds a SEND intent to one recipient, attaches a zip of the engine database through a
	 * FileProvider content URI when the zip exists, opens a mail chooser and then finishes the
	 * activity.
	 */
	public void sendEmail(String to, CallbackContext callbackContext) {

		mActivity = this.mPlugin.cordova.getActivity();

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Troubleshooting Logs for Device");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Please find attached troubleshooting logs of App protection VGuard ");

		// Grants the chosen mail app access to the attached content URI, which it could not
		// otherwise open.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		// External app storage can be null, e.g. when it is not mounted, so internal storage is
		// the fallback.
		File logsDir = this.mActivity.getExternalFilesDir(null);
		if (logsDir == null) {
			logsDir = this.mActivity.getFilesDir();
		}
		String zipFilePath = logsDir.getAbsolutePath()+File.separator+"VGuard_Troubleshooting_Logs.zip";

		File zipFile = new File(zipFilePath);
		// An old zip is removed first so that the exists check below reflects only this run's
		// zipping.
		if(zipFile.exists()){
			zipFile.delete();
		}
		final Uri contentUri;

		// Zip the V-Guard database as the attachment
		String vguardDB = this.mActivity.getDatabasePath("vguard").getAbsolutePath();
		String[] files = new String[] {vguardDB};

		Compress c = new Compress(files, zipFilePath);
		c.zip();

		final File attachment = new File(zipFilePath);
		// The authority is the package name plus ".provider"; getUriForFile throws
		// IllegalArgumentException unless a provider with that authority covers the file's
		// directory.
		contentUri = FileProvider.getUriForFile(this.mActivity, this.mActivity.getApplicationContext().getPackageName() + ".provider", attachment);
		try {
			if (attachment.exists()) {
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, contentUri);
			}
		} catch (Exception e) {
			e.toString();
		}

		emailIntent.setType("text/plain");
		this.mActivity.startActivity(Intent.createChooser(emailIntent, "Send Mail"));

		this.mActivity.finish();
	}


	@SuppressLint("ResourceType")
	public void setupVGuard(final CallbackContext callbackContext) {
		// Stored first so that a failure while building the engine below can already be reported
		// to JavaScript.
		this.mCallbackContext = callbackContext;

		mActivity = this.mPlugin.cordova.getActivity();
		// A repeated setup replaces the receiver of the one before.
		if (broadcastRvcr != null) {
			LocalBroadcastManager.getInstance(mActivity.getApplicationContext()).unregisterReceiver(broadcastRvcr);
		}

		// One receiver handles all registered actions; after the base onReceive runs, each branch
		// tests the action independently.
		broadcastRvcr = new VGuardBroadcastReceiver(null) {
			@Override
			public void onReceive(Context context, Intent intent) {
				super.onReceive(context, intent);

				if (PROFILE_LOADED_ACTION.equals(intent.getAction())) {

					PluginResult result = new PluginResult(PluginResult.Status.OK, getSuccessCbValues(CB_VGUARD_INITIALIZE, RET_MESSAGE_SUCCESS));
					result.setKeepCallback(true);
					mCallbackContext.sendPluginResult(result);
				}

				if (VOS_READY_ACTION.equals(intent.getAction())) {

					// A missing extra yields 0, and the code is sent as text, e.g. 7 becomes "7".
					// The engine reference and hook are first fetched at this point.
					long firmwareCode = intent.getLongExtra(VOS_FIRMWARE_RETURN_CODE_KEY, 0);

					getVGuardInstance();

					PluginResult result = new PluginResult(PluginResult.Status.OK, getSuccessCbValues(CB_VOS_READY, "" + firmwareCode));
					result.setKeepCallback(true);
					mCallbackContext.sendPluginResult(result);
				}

				 if ("vkey.android.vguard.SCAN_COMPLETE".equals(intent.getAction())) {
					 // The parcelable list is copied element by element into a plain List for the
					 // threat payload builder.
					 ArrayList<BasicThreatInfo> arr = intent.getParcelableArrayListExtra("vkey.android.vguard.SCAN_COMPLETE_RESULT");

					List<BasicThreatInfo> threatList = new ArrayList<>();
                     for (BasicThreatInfo info : arr) {
                         threatList.add(info);
                     }

					PluginResult result = new PluginResult(PluginResult.Status.OK, getSuccessCbValues(CB_SCAN_COMPLETE, threatList));
					result.setKeepCallback(true);
					mCallbackContext.sendPluginResult(result);
				}

				if (PROFILE_THREAT_RESPONSE.equals(intent.getAction())) {
					// Threat responses are not forwarded to JavaScript
				}

				if ("vkey.android.vguard.VGUARD_SCREEN_SHARING_DETECTED".equals(intent.getAction())) {
					ArrayList<String> appNames = intent.getStringArrayListExtra("vkey.android.vguard.VGUARD_SCREEN_SHARING_DISPLAY_NAMES");
					// Each name is followed by a newline, so ["A","B"] becomes "A\nB\n".
					StringBuilder sb = new StringBuilder();
					for(String name : appNames) {
						sb.append(name);
						sb.append("\n");
					}

					PluginResult result = new PluginResult(PluginResult.Status.OK, getSuccessCbValues(CB_SCREEN_SHARING, "" + sb.toString()));
					result.setKeepCallback(true);
					mCallbackContext.sendPluginResult(result);
				}

				if ("vkey.android.vguard.VGUARD_SIDELOADED_APP_WITH_ACCESSIBILITY_PERMISSION_DETECTED".equals(intent.getAction())) {
					// Starts with a header line. A non-empty JSON result extra is re-serialized as
					// an array on its own line; otherwise the package ID and install source lines
					// follow. If parsing throws, the text built so far is still sent.
					StringBuilder sb = new StringBuilder();
					sb.append("\n\nSideLoad Detected");
					try {

						String json = intent.getStringExtra( "vkey.android.vguard.VGUARD_SIDELOADED_RESULT" );
						if (!TextUtils.isEmpty(json)) {
							json = "\n" + new JSONArray(json).toString();
							sb.append(json);
						} else {
							String packageHashID = intent.getStringExtra( "vkey.android.vguard.VGUARD_SIDELOADED_PACKAGE_ID" );
							String sideloadSource = intent.getStringExtra( "vkey.android.vguard.VGUARD_SIDELOADED_SOURCE" );

							sb.append("\nPackageID: " + packageHashID);
							sb.append("\nSource Install: " + sideloadSource);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}


					PluginResult result = new PluginResult(PluginResult.Status.OK, getSuccessCbValues(CB_SIDELOADED_DETECTION, sb.toString()));
					result.setKeepCallback(true);
					mCallbackContext.sendPluginResult(result);
				}

				if ("vkey.android.vguard.VGUARD_VIRTUAL_SPACE_DETECTED".equals(intent.getAction())) {

					// Only the fact of detection is reported, with "successful" as the value.
					PluginResult result = new PluginResult(PluginResult.Status.OK, getSuccessCbValues(CB_VIRTUAL_SPACE_DETECTION, RET_MESSAGE_SUCCESS));
					result.setKeepCallback(true);
					mCallbackContext.sendPluginResult(result);
				}

			}

        };
        // Each action gets its own filter on the same receiver; onReceive has no branch of its own
        // for the Finish action.
        LocalBroadcastManager instance = LocalBroadcastManager.getInstance(mActivity.getApplicationContext());
        instance.registerReceiver(broadcastRvcr, new IntentFilter("vkey.android.vguard.Finish"));
		instance.registerReceiver(broadcastRvcr, new IntentFilter("vkey.android.vguard.SCAN_COMPLETE"));

		instance.registerReceiver(broadcastRvcr, new IntentFilter(PROFILE_LOADED_ACTION));

		instance.registerReceiver(broadcastRvcr, new IntentFilter(VOS_READY_ACTION));

		instance.registerReceiver(broadcastRvcr, new IntentFilter(PROFILE_THREAT_RESPONSE));

		instance.registerReceiver(broadcastRvcr, new IntentFilter("vkey.android.vguard.VGUARD_VIRTUAL_SPACE_DETECTED"));


        instance.registerReceiver(broadcastRvcr, new IntentFilter("vkey.android.vguard.VGUARD_SCREEN_SHARING_DETECTED"));
		instance.registerReceiver(broadcastRvcr, new IntentFilter("vkey.android.vguard.VGUARD_SIDELOADED_APP_WITH_ACCESSIBILITY_PERMISSION_DETECTED"));

		// Create the VGuard instance
		try {

			// Builds the engine with debugging off, this object as exception handler and the high
			// memory configuration. The return value is not kept; the engine is later read through
			// VGuardFactory.getInstance. Construction failures go to the callback as a kept ERROR
			// result and to the log.
			VGuardFactory factory = new VGuardFactory();

			factory.getVGuard(mActivity.getApplicationContext(),
					new VGuardFactory.Builder()
							.setDebugable(false)
							.setVGExceptionHandler(this)
							.setMemoryConfiguration(MemoryConfiguration.HIGH));

		} catch (Exception exception) {
			String error = "A serious exception has occurred in V-Guard: (" + exception.getMessage() + ")";

			if (mCallbackContext != null) {
				PluginResult result = new PluginResult(PluginResult.Status.ERROR, getSuccessCbValues(CB_VGUARD_ERROR, error));
				result.setKeepCallback(true);
				mCallbackContext.sendPluginResult(result);
			}

			Log.e(TAG, error);
		}
	}
}
