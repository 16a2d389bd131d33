package vkey.android.cordova;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureHttpUrlConnection;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * This class performs mutual TLS GET and POST requests through V-Key's secure connection library.
 * </p>
 * 
 */
public class SecureHTTPConnectionPlugin {

    public static final String TAG = "vkey.android.cordova.SecureHTTPConnectionPlugin";
    public static final String ACT_MTLS_GET      = "act_mtls_get";
    public static final String ACT_MTLS_POST     = "act_mtls_post";

    /**
     * Error codes are strings passed to callbackContext.error.
     */
    public static final String CODE_VOS_NOT_STARTED = "-1000";
    public static final String CODE_INVALID_PARAMS  = "-1001";
    
    public static final String RET_CODE_SUCCESS  = "1";

    /**
     * One shared instance; it is replaced only when missing or its plugin is null, so a call with
     * a different plugin still gets the first one.
     */
    public static SecureHTTPConnectionPlugin sInstance = null;

    public CordovaPlugin mPlugin = null;

    /**
     * <p>
     * Constructor.
     *
     * Instance is usually obtained via {@link #getInstance(CordovaPlugin)}
     * </p>
     * @param plugin An instance of the Cordova plugin object
     */
    public SecureHTTPConnectionPlugin(CordovaPlugin plugin) {
        mPlugin = plugin;
    }

    /**
     * <p>
     * Get an instance of the {@link SecureHTTPConnectionPlugin}.
     * </p>
     * 
     * @param plugin An instance of the cordova plugin
     * @return {@link SecureHTTPConnectionPlugin}
     */
    public static SecureHTTPConnectionPlugin getInstance(CordovaPlugin plugin) {
        if (sInstance == null || sInstance.mPlugin == null) {
            sInstance = new SecureHTTPConnectionPlugin(plugin);
        }
        return sInstance;
    }

    /**
     * <p>
     * Get required parameter from the argument list.
     * </p>
     * 
     * @param args  The argument list
     * @param index The index of the parameter
     * @return Argument in string
     */
    public static String getArgAtIndex(List<String> args, int index) {
        // A missing index returns "" (exception logged), and the literal "null" becomes null;
        // checkStringNull rejects both with CODE_INVALID_PARAMS.
        String result = "";
        try {
            result = args.get(index);

            if (result.equals("null")) {
                result = null;
            }

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        return result;
    }
    
    /**
     * <p>
     * Execute the required plugin actions.
     * </p>
     * 
     * @param actionName      The action to execute
     * @param args            The argument list
     * @param callbackContext The callback context
     * @return True if successfully executed, false otherwise
     */
    
    public boolean execute(String actionName, List<String> args, final CallbackContext callbackContext) {
        
        // An empty list is rejected before any action is matched.
        if(args.size()==0){
            callbackContext.error(CODE_INVALID_PARAMS);
            return false;
        }

        if (actionName.equals(ACT_MTLS_GET)) {
            if(!checkVosStatus(callbackContext)){
                callbackContext.error(CODE_VOS_NOT_STARTED);
            }
            // GET needs 0 and 1 non-empty and 3 parseable as an int; 2 is unchecked and may be ""
            // or null.
            if(checkStringNull(getArgAtIndex(args,0),callbackContext)){
                return false;
            }
            if(checkStringNull(getArgAtIndex(args,1),callbackContext)){
                return false;
            }
            // Validated here so the parse inside exec cannot throw.
            if(checkIntegerNull(getArgAtIndex(args,3),callbackContext)){
                return false;
            }
            SecureHttpTask task = new SecureHttpTask() {
                @Override
                public void exec() {
                    Context context = mPlugin.cordova.getActivity().getApplicationContext();
                    try {
                        //vKey: This method should be executed from a separate non UI thread
                        Response response = SecureHttpUrlConnection.get_urlconnection(getArgAtIndex(args,0), getArgAtIndex(args,1), context, getArgAtIndex(args,2), Integer.parseInt(getArgAtIndex(args,3)));
                        handleResponse(response, callbackContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.getMessage());
                    }
                }
            };
            
            // The request runs on the Cordova thread pool; execute returns true before any
            // response arrives.
            threadHelper(task);
            return true;

        }

        // act_mtls_post
        else if (actionName.equals(ACT_MTLS_POST)) {
            if(!checkVosStatus(callbackContext)){
                callbackContext.error(CODE_VOS_NOT_STARTED);
            }
            // POST needs 0 to 3 non-empty and 5 parseable as an int; 4 is unchecked.
            if(checkStringNull(getArgAtIndex(args,0),callbackContext)){
                return false;
            }
            if(checkStringNull(getArgAtIndex(args,1),callbackContext)){
                return false;
            }
            if(checkStringNull(getArgAtIndex(args,2),callbackContext)){
                return false;
            }
            if(checkStringNull(getArgAtIndex(args,3),callbackContext)){
                return false;
            }
            if(checkIntegerNull(getArgAtIndex(args,5),callbackContext)){
                return false;
            }
            SecureHttpTask task = new SecureHttpTask() {
                @Override
                public void exec() {
                    Context context = mPlugin.cordova.getActivity().getApplicationContext();
                    try {

                        Response response = SecureHttpUrlConnection.post_urlconnection(getArgAtIndex(args,0),
                                getArgAtIndex(args,1),getArgAtIndex(args,2), getArgAtIndex(args,3),
                                context, getArgAtIndex(args,4), Integer.parseInt(getArgAtIndex(args,5)));

                        handleResponse(response, callbackContext);

                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.getMessage());
                    }

                }
            };
            
            threadHelper(task);
            return true;
            
        }


        // An unknown action returns false without sending an error.
        return false;
        
    }

    /**
     * <p>
     * Helper method for threading.
     * </p>
     */
    private void threadHelper(final SecureHttpTask task) {
        // exec answers its request's failures itself; anything else thrown here is swallowed.
        mPlugin.cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                try {
                    task.exec();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });
    }

    public interface SecureHttpTask {
        void exec();
    }

    /**
     * <p>
     * The class to handle data returned from MTLS
     * </p>
     *
     * @param response        The result to be handled
     * @param callbackContext The callback context
     */
    private void handleResponse(Response response, CallbackContext callbackContext) {
        int responseCode;
        if (response != null) {
            responseCode = response.responseCode;
            Map<String, List<String>> headers = response.headers;

            // Only 2xx sends success, with responseCode, the parsed body and the headers. Any other
            // code is sent bare as the error; a null response sends nothing.
            if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_MULT_CHOICE) {
                try {
                    callbackContext.success(new JSONObject().put("responseCode", response.responseCode).put("response", byteToJSonObject(response.response)).put("header", headers));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Error
                callbackContext.error(responseCode);
            }

        }
    }

    /**
     * <p>
     * Helper to generate a JSONObject from the returned bytes
     * </p>
     *
     * @param data The returned data to be converted to JSON Object
     * @return The data in JSON Object format
     */
    private JSONObject byteToJSonObject(byte[] data) {
        JSONObject jsonRet = null;
        if (data != null) {
            try {
                // Decoded with the platform default charset. An empty or non-JSON body leaves
                // null, and put then drops the "response" key.
                jsonRet = new JSONObject(new String(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonRet;
    }
    
    private boolean checkVosStatus(final CallbackContext callbackContext){
        return true;
    }

    private boolean checkStringNull(String str, final CallbackContext callbackContext){
        // Covers both null and "".
        if(TextUtils.isEmpty(str)){
            callbackContext.error(CODE_INVALID_PARAMS);
            return true;
        }
        return false;
    }

    private boolean checkIntegerNull(String str, final CallbackContext callbackContext){
        // Sends the error itself and returns true when invalid; for example "30" passes, while
        // "30s" or "" fails.
        if(checkStringNull(str,callbackContext)){
            return true;
        }
        try{
            Integer.parseInt(str);
            return false;
        }catch (Exception e){
            callbackContext.error(CODE_INVALID_PARAMS);
        }
        return true;
    }
}
