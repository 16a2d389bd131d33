/*
 * Gives Cordova callbacks access to a SecurePreferences store through clear, contains-key, get,
 * put and remove operations. A shared instance is obtained through getInstance with the owning
 * CordovaPlugin. Before touching the store, each operation asks VGuardSetupPlugin, built from that
 * same plugin, whether getIsVosStarted is true. Only then does it fetch SecurePreferences for the
 * activity's application context. Every outcome is sent as one PluginResult with keepCallback set:
 * success, an exception, or the not-started case.
 */
package vkey.android.cordova.keyboard;

import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;

import vkey.android.cordova.VGuardSetupPlugin;

public class KeyboardPlugin {
    public static final String TAG = KeyboardPlugin.class.getName();
	public CordovaPlugin mPlugin;

	/**
	 * Payload of OK results for the operations that return no value. spcontainskey sends "1" or
	 * "0" instead, and spget sends the stored value.
	 */
	public static final String RET_CODE_SUCCESS = "1";
	/**
	 * ERROR payload sent whenever getIsVosStarted returns false; the store is not touched in that
	 * case.
	 */
	public static final String RET_MESSAGE_VGUARD_NOT_STARTED = "vguard is not started..";
	
	/**
	 * getInstance replaces this only when it is null or holds a null plugin. A later call with a
	 * different plugin therefore still gets the first instance.
	 */
	public static KeyboardPlugin sInstance = null;

	public KeyboardPlugin(CordovaPlugin plugin) {
		mPlugin = plugin;
	}

	public static KeyboardPlugin getInstance(CordovaPlugin plugin) {
		if (sInstance == null || sInstance.mPlugin == null) {
			sInstance = new KeyboardPlugin(plugin);
		}
		return sInstance;
	}
	
	/**
	 * Empties the store and reports RET_CODE_SUCCESS. If clear throws, the exception's message is
	 * sent as an ERROR result instead.
	 */
	public void spclear(CallbackContext callbackContext) {
		// The started flag is read on every call rather than once at construction. An operation
		// that failed earlier can therefore succeed once setup reports started.
		boolean isVos = VGuardSetupPlugin.getInstance(mPlugin).getIsVosStarted();
		
		if (isVos) {
			SecurePreferences pref = SecurePreferences.getInstance(mPlugin.cordova.getActivity().getApplicationContext());

			try {
				pref.clear();
				PluginResult pr = new PluginResult(PluginResult.Status.OK, RET_CODE_SUCCESS);
				// With keepCallback set, Cordova keeps this callback registered after the result,
				// so the same JavaScript callback can receive later results.
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			} catch (Exception e) {
				PluginResult pr = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			}

		} else {
			PluginResult pr = new PluginResult(PluginResult.Status.ERROR, RET_MESSAGE_VGUARD_NOT_STARTED);
			pr.setKeepCallback(true);
			callbackContext.sendPluginResult(pr);
		}
	}
	
	/**
	 * Answers presence as the string "1" or "0" inside an OK result rather than as a boolean.
	 */
	public void spcontainskey(CallbackContext callbackContext, String key) {
		boolean isVos = VGuardSetupPlugin.getInstance(mPlugin).getIsVosStarted();
		
		if (isVos) {
			SecurePreferences pref = SecurePreferences.getInstance(mPlugin.cordova.getActivity().getApplicationContext());
			
			try {
				boolean containsKey = pref.containsKey(key);
				PluginResult pr = new PluginResult(PluginResult.Status.OK, containsKey ? "1" : "0");
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			} catch (Exception e) {
				PluginResult pr = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			}

		} else {
			PluginResult pr = new PluginResult(PluginResult.Status.ERROR, RET_MESSAGE_VGUARD_NOT_STARTED);
			pr.setKeepCallback(true);
			callbackContext.sendPluginResult(pr);
		}
	}
	
	/**
	 * Sends whatever SecurePreferences returns for the key as the OK message, with no conversion.
	 */
	public void spget(CallbackContext callbackContext, String key) {
		boolean isVos = VGuardSetupPlugin.getInstance(mPlugin).getIsVosStarted();
		
		if (isVos) {
			SecurePreferences pref = SecurePreferences.getInstance(mPlugin.cordova.getActivity().getApplicationContext());
			
			try {
				String value = pref.get(key);
				PluginResult pr = new PluginResult(PluginResult.Status.OK, value);
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			} catch (Exception e) {
				PluginResult pr = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			}

		} else {
			PluginResult pr = new PluginResult(PluginResult.Status.ERROR, RET_MESSAGE_VGUARD_NOT_STARTED);
			pr.setKeepCallback(true);
			callbackContext.sendPluginResult(pr);
		}
	}
	
	/**
	 * Writes value under key and reports RET_CODE_SUCCESS. Any exception from put becomes an ERROR
	 * result carrying its message.
	 */
	public void spput(CallbackContext callbackContext, String key, String value) {
		boolean isVos = VGuardSetupPlugin.getInstance(mPlugin).getIsVosStarted();
		
		if (isVos) {
			SecurePreferences pref = SecurePreferences.getInstance(mPlugin.cordova.getActivity().getApplicationContext());
			
			try {
				pref.put(key, value);
				PluginResult pr = new PluginResult(PluginResult.Status.OK, RET_CODE_SUCCESS);
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			} catch (Exception e) {
				PluginResult pr = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			}

		} else {
			PluginResult pr = new PluginResult(PluginResult.Status.ERROR, RET_MESSAGE_VGUARD_NOT_STARTED);
			pr.setKeepCallback(true);
			callbackContext.sendPluginResult(pr);
		}
	}
	
	/**
	 * Deletes the key and reports RET_CODE_SUCCESS. Failures are handled the same way as in the
	 * other operations.
	 */
	public void spremove(CallbackContext callbackContext, String key) {
		boolean isVos = VGuardSetupPlugin.getInstance(mPlugin).getIsVosStarted();
		
		if (isVos) {
			SecurePreferences pref = SecurePreferences.getInstance(mPlugin.cordova.getActivity().getApplicationContext());
			
			try {
				pref.remove(key);
				PluginResult pr = new PluginResult(PluginResult.Status.OK, RET_CODE_SUCCESS);
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			} catch (Exception e) {
				PluginResult pr = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
				pr.setKeepCallback(true);
				callbackContext.sendPluginResult(pr);
			}

		} else {
			PluginResult pr = new PluginResult(PluginResult.Status.ERROR, RET_MESSAGE_VGUARD_NOT_STARTED);
			pr.setKeepCallback(true);
			callbackContext.sendPluginResult(pr);
		}
	}
}
