/*
 * Routes Cordova action strings from JavaScript to three helper objects: VGuardSetupPlugin for
 * engine setup, lifecycle and the log email, PreferencePlugin for key-value storage, and
 * SecureHTTPConnectionPlugin for the GET and POST actions. Arguments arrive as a JSON array string
 * that getArgsList turns into strings, and getArgAtIndex gives an empty string for any missing
 * position instead of throwing. pluginInitialize must run before execute, since every dispatch
 * branch except the alert test goes through the helper fields it sets.
 */
package vkey.android.cordova;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import vkey.android.cordova.preference.PreferencePlugin;

public class VGuardPlugin extends CordovaPlugin {

	public static final String TAG = "VGuardPlugin";
	/**
	 * In javascript will run this action.
	 */
	public static final String ACT_SETUP_VGUARD = "act_setup_vguard";
	public static final String ACT_VGUARD_PAUSE = "act_vguard_pause";
	public static final String ACT_VGUARD_RESUME = "act_vguard_resume";
	public static final String ACT_VGUARD_DESTROY = "act_vguard_destroy";

	/**
	 * Preference actions: put reads a key and then a value, get, remove and contains read only a
	 * key, and clear reads no arguments.
	 */
	public static final String ACT_SP_PUT 				= "act_sp_put";
	public static final String ACT_SP_GET 				= "act_sp_get";
	public static final String ACT_SP_REMOVE 			= "act_sp_remove";
	public static final String ACT_SP_CONTAINS_KEY 		= "act_sp_contains_key";
	public static final String ACT_SP_CLEAR 			= "act_sp_clear";


	/**
	 * Both actions share one branch that passes the action name itself and the whole argument list
	 * to mtlsPlugin.execute, so that call has to tell them apart.
	 */
	public static final String ACT_MTLS_GET  				= "act_mtls_get";
	public static final String ACT_MTLS_POST  				= "act_mtls_post";

	public static final String ACT_SEND_EMAIL  = "act_send_email";


	public static final String 	ACT_ALERT_TEST        	   = "act_alert_test";
	public static final String 	ACT_OPEN_DB 			   = "open";
	public static final String 	ACT_CLOSE_DB 			   = "close";
	public static final String 	ACT_DELETE_DB 			   = "delete";
	public static final String 	ACT_BG_EXEC_SQL_BATCH 	   = "backgroundExecuteSqlBatch";
	public static final String 	ACT_EXEC_SQL_BATCH 		   = "executeSqlBatch";
	public static final String 	ACT_ECHO_STRING 		   = "echoStringValue";

	public VGuardSetupPlugin mVgPlugin;
	public PreferencePlugin mPrefPlugin;
	public SecureHTTPConnectionPlugin mtlsPlugin;

	/**
	 * Constructor.
	 */
	public VGuardPlugin() {
		super();
	}

	/**
	 * Creates the helper plugins used to handle the actions.
	 */
	@Override
	public void pluginInitialize() {
		mPrefPlugin = PreferencePlugin.getInstance(this);
		mVgPlugin = VGuardSetupPlugin.getInstance(this);
		mtlsPlugin = SecureHTTPConnectionPlugin.getInstance(this);
	}

	/**
	 * Executes the request and returns PluginResult.

	 * @param action
	 *            The action to execute.
	 * @param args
	 *            JSON array string of arguments for the plugin.
	 * @param callbackContext
	 *            The callback id used when calling back into JavaScript.
	 * @return True if the action was valid, or false if not.
	 */
	@Override
	public boolean execute(String action, String args, CallbackContext callbackContext) {

		try {
			JSONArray argsArray = new JSONArray(args);
		} catch (JSONException e) {
		}

		// A null action gets an ERROR result and returns false, while an unrecognised non-null
		// action returns false without sending anything to the callback.
		if (action == null) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, "Action can not be null"));
			return false;
		}

		// Each matched branch returns true even if the helper later reports a failure, because
		// helpers answer through callbackContext rather than through this return value.
		if (action.equals(ACT_ALERT_TEST)) {
			showTestAlert(args, callbackContext);
		} else if (action.equals(ACT_SETUP_VGUARD)) {
			this.mVgPlugin.setupVGuard(callbackContext);
		} else if (action.equals(ACT_VGUARD_PAUSE)) {
			this.mVgPlugin.onPause(callbackContext);
		} else if (action.equals(ACT_VGUARD_RESUME)) {
			this.mVgPlugin.onResume(callbackContext);
		} else if (action.equals(ACT_VGUARD_DESTROY)) {
			this.mVgPlugin.onDestroy(callbackContext);
		} else if (action.equals(ACT_SEND_EMAIL)) {
			List<String> lst = getArgsList(args);
			String email = getArgAtIndex(lst, 0);
			this.mVgPlugin.sendEmail(email, callbackContext);
		} else if (action.equals(ACT_SP_PUT)) {
			// For args ["k","v"] this gives spKey "k" and spValue "v"; for ["k"] spValue becomes
			// "" and put still runs.
			List<String> lst = getArgsList(args);
			String spKey = getArgAtIndex(lst, 0);
			String spValue = getArgAtIndex(lst, 1);
			this.mPrefPlugin.spput(callbackContext, spKey, spValue);

		} else  if (action.equals(ACT_SP_GET)) {
			List<String> lst = getArgsList(args);
			String spKey = getArgAtIndex(lst, 0);
			this.mPrefPlugin.spget(callbackContext, spKey);

		} else  if (action.equals(ACT_SP_REMOVE)) {
			List<String> lst = getArgsList(args);
			String spKey = getArgAtIndex(lst, 0);
			this.mPrefPlugin.spremove(callbackContext, spKey);

		} else  if (action.equals(ACT_SP_CONTAINS_KEY)) {
			List<String> lst = getArgsList(args);
			String spKey = getArgAtIndex(lst, 0);
			this.mPrefPlugin.spcontainskey(callbackContext, spKey);

		}else  if (action.equals(ACT_SP_CLEAR)) {
			this.mPrefPlugin.spclear(callbackContext);

		}else  if (action.equals(ACT_MTLS_GET) || action.equals(ACT_MTLS_POST)) {
			List<String> lst = getArgsList(args);
			this.mtlsPlugin.execute(action, lst, callbackContext);
		} else {
			return false;
		}

		return true;
	}

	/**
	 * Only the base cleanup runs here; engine teardown happens only through the act_vguard_destroy
	 * action.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	/**
	 * If the text is not a JSON array the list is empty, and if reading an element throws, the
	 * elements read before it are kept. getString coerces non-strings, so [1,"a"] becomes
	 * ["1","a"].
	 */
	private List<String> getArgsList(String args) {
		List<String> lst = new LinkedList<>();
		try {
			JSONArray argsArray = new JSONArray(args);
			if (argsArray.length() > 0) {
				for( int i = 0; i < argsArray.length(); i++ ) {
					lst.add( argsArray.getString(i));
				}
			}
		} catch (JSONException e) {
		}

		return lst;
	}
	/**
	 * Returns "" for an index past the end, e.g. index 1 of a one-element list, so callers never
	 * see IndexOutOfBoundsException.
	 */
	private String getArgAtIndex(List<String> args, int index) {
		String arg = "";
		try {
			arg = args.get(index);
		} catch (IndexOutOfBoundsException e) {
			arg = "";
		}
		return arg;
	}

    /**
     * Expects args as [title, message, button]; if parsing stops early, fields already read keep
     * their values and the rest stay "".
     */
    public synchronized void showTestAlert(String args, final CallbackContext callbackContext) {

        final Activity context = this.cordova.getActivity();

		String title="";
		String msg="";
		String btn="";
		try {
			JSONArray jsonArray = new JSONArray(args);

            title = jsonArray.getString(0);
            msg = jsonArray.getString(1);
            btn = jsonArray.getString(2);
		} catch (JSONException e) {

		}

        // Copies into final locals because the anonymous Runnable can only capture effectively
        // final variables, and title, msg and btn are reassigned inside the try block.
        final String fTitle = title, fMsg = msg, fBtn = btn;
        // execute runs on the bridge's thread; a dialog is made and shown on the UI thread.
        context.runOnUiThread(new Runnable() {
            public void run() {
                // Not cancelable, so back presses and outside taps cannot close it and the
                // callback is answered only by the button.
                final AlertDialog alert = new AlertDialog.Builder(context)
                        .setTitle(fTitle)
                        .setMessage(fMsg)
                        .setCancelable(false)
                        .setNeutralButton(fBtn, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // A single OK result of 0, sent without keepCallback, completes
                                // the JavaScript call.
                                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, 0));
                            }
                        })
                        .create();

                alert.show();
            }
        });
	}
}
