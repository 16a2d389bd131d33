package org.apache.cordova.device;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin with two actions. "getDeviceInfo" replies at once. "getLocationAndIMEI" replies
 * later, from the location callback, once both permissions are held. Pending state lives in
 * instance fields, so a second getLocationAndIMEI call before the first completes replaces the
 * pending result and callback.
 */
public class Device extends CordovaPlugin {
    public static final String TAG = "Device";
    public static final int PERMISSION_ALL = 1;
    public static final int REQUEST_READ_PHONE_STATE_LOC = 2;
    public static final int REQUEST_READ_PHONE_STATE_PERMISSION = 225;

    public static final String AMAZON_DEVICE = "Amazon";
    public static final String AMAZON_PLATFORM = "amazon-fireos";
    public static final String ANDROID_PLATFORM = "Android";
    public static String platform;                            // Device OS
    /**
     * Filled once in initialize and shared by every instance; execute only reads it.
     */
    public static String uuid;                                // Device UUID

    // Variables to initialize the Location manager and IMEI fetch
    public static TelephonyManager tm;
    public static SubscriptionManager subscriptionManager;

    /**
     * Written from the last known location just before being copied into result.
     */
    public double longitude, latitude;

    //Callback context and result
    public CallbackContext callbackContext;
    /**
     * Holds the partly built getLocationAndIMEI reply between execute and the asynchronous
     * location callback; getIMEI and getLocation both add keys to it.
     */
    public JSONObject result;
    public FusedLocationProviderClient mFusedLocationClient;

    /**
     * Target of the settings activity started from the permission-denied dialog; execute replaces
     * it with a fresh CordovaPlugin on every call.
     */
    public CordovaPlugin cordovaPlugin;
    public static final String PREFS_FILE_NAME = "deviceInfo";
    public static final String PREFS_FIRST_TIME_KEY = "is_app_launched_first_time";

    public Device() {
        this.callbackContext = null;
        this.result = null;
    }

    /**
     * Checks if the current application instance is first launch or not
     *
     * @param context: Current activity in context
     * @return True if first launch false otherwise
     */
    public static boolean getApplicationLaunchedFirstTime(Activity context) {
        // A missing key reads as true, so a fresh install or cleared app data counts as first
        // launch until setApplicationLaunchedFirstTime runs.
        return context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)
                .getBoolean(PREFS_FIRST_TIME_KEY, true);
    }

    /**
     * Sets the value for application launched for first time.
     *
     * @param context: Current activity in context
     */
    public static void setApplicationLaunchedFirstTime(Activity context) {
        // apply writes to disk in the background, but the in-memory preferences hold false at
        // once, so an immediate read sees the new value.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_FIRST_TIME_KEY, false);
        editor.apply();
    }

    /**
     * Sets the device uuid when the plugin is initialized.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // ANDROID_ID is read once at plugin start; execute reuses this cached value.
        Device.uuid = getUuid();
    }

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action   The action to execute.
     * @param args     JSONArry of arguments for the plugin.
     * @param callback The callback id used when calling back into JavaScript.
     * @return True if the action was valid, or false if not.
     * @throws JSONException
     */
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callback) throws JSONException {
        // tm is static, so the manager fetched by the latest call is shared by all instances.
        tm = (TelephonyManager) cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(cordova
                .getActivity());
        cordovaPlugin = new CordovaPlugin();
        if ("getDeviceInfo".equals(action)) {
            // Synchronous reply that needs no runtime permissions.
            JSONObject r = new JSONObject();
            r.put("uuid", Device.uuid);
            r.put("version", this.getOSVersion());
            r.put("platform", this.getPlatform());
            r.put("model", this.getModel());
            r.put("manufacturer", this.getManufacturer());
            r.put("isVirtual", this.isVirtual());
            r.put("serial", this.getSerialNumber());
            callback.success(r);
        } else if ("getLocationAndIMEI".equals(action)) {
            JSONObject r = new JSONObject();
            r.put("uuid", Device.uuid);
            r.put("version", this.getOSVersion());
            r.put("platform", this.getPlatform());
            r.put("model", this.getModel());
            r.put("manufacturer", this.getManufacturer());
            r.put("isVirtual", this.isVirtual());
            r.put("serial", this.getSerialNumber());
            r.put("productname", this.getProductName());

            // Callers read these under the exact keys, including the spaces; "time" holds a time
            // zone ID, not a timestamp.
            r.put("sdk version", this.getSDKVersion());
            r.put("time", this.getTimeZoneID());
            // Kept for later because the reply is completed asynchronously, either from this call
            // or from onRequestPermissionResult.
            result = r;
            callbackContext = callback;
            // Both permissions must be held; if either is missing both are requested together, and
            // the reply waits for onRequestPermissionResult.
            if (!(cordova.hasPermission(READ_PHONE_STATE) && cordova.hasPermission(ACCESS_FINE_LOCATION))) {
                //if not present get permission
                getPermission(PERMISSION_ALL);
            } else //if present continue the functionality
            {
                // getIMEI is synchronous, so its keys are already in result when getLocation's
                // callback sends it.
                getIMEI();
                getLocation();
            }
        } else {
            // Unsupported action
            return false;
        }
        return true;
    }

    /**
     * Function to ask for the phone state and fine location permissions
     *
     * @param val - Special Code given for the permission dialog to get open
     */
    public void getPermission(int val) {
        // ask permission

        cordova.requestPermissions(this, val, new String[]{READ_PHONE_STATE, ACCESS_FINE_LOCATION});
    }

    /**
     * Function to show Ok and cancel dialog option
     *
     * @param message  to be shown in the dialog
     * @param okListen on click listener for the ok button
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListen) {
        // Cancel, or closing the dialog, sends the pending reply's permission error.
        new AlertDialog.Builder(cordova.getActivity())
                .setTitle("PERMISSION REQUIRED!")
                .setMessage(message)
                .setPositiveButton("OK", okListen)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callbackContext.error("PERMISSION_DENIED");
                    }
                })
                .create()
                .show();
    }

    /**
     * it get called when user click on permission dialog after asking for permission
     *
     * @param requestCode : its what we requested when we finish again for permission
     * @param permissions : registered permission which we get from manifest file
     * @param grantResults : whether this permission is permitted or denied by the user.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions,
                                          int[] grantResults) throws JSONException {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the combined request code is handled; any other code is ignored.
            case (PERMISSION_ALL): {
                if (grantResults.length > 0) {
                    // Results follow the order used in getPermission: index 0 is READ_PHONE_STATE,
                    // index 1 is ACCESS_FINE_LOCATION.
                    boolean readPhone = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readLocation = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    // Same path as execute takes when permissions were already held, completing
                    // the pending reply.
                    if (readPhone && readLocation) {
                        //location and phone details thru intent
                        getIMEI();
                        getLocation();

                    } else {
                        // check if all permission is granted still denies use case
                        if (!(cordova.hasPermission(READ_PHONE_STATE) && cordova.hasPermission(ACCESS_FINE_LOCATION))) {

                            // shouldShowRequestPermissionRationale exists only from API 23.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // After a denial, both rationale flags being false means either
                                // the very first request or "don't ask again"; the first-launch
                                // flag tells these apart.
                                if (!cordova.getActivity().shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION) && !cordova.getActivity().shouldShowRequestPermissionRationale(READ_PHONE_STATE)) {
                                    // On first launch the request is retried once and the flag
                                    // cleared, so later denials in this state go to the settings
                                    // dialog.
                                    if (getApplicationLaunchedFirstTime(cordova.getActivity())) {
                                        setApplicationLaunchedFirstTime(cordova.getActivity());
                                        getPermission(PERMISSION_ALL);
                                    }
                                    // when user click on nerver ask again you can show a dialog to user that user should enable permission
                                    else {
                                        // The app can no longer show the system prompt, so the
                                        // user is sent to this app's details page in system
                                        // settings.
                                        new AlertDialog.Builder(cordova.getActivity())
                                                .setTitle("Permission Denied!")
                                                .setMessage("You have denied one or more permissions."
                                                        + "Please enable the permissions in settings to continue")
                                                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        //intent for setting if user click setting then navigate to the app settings
                                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                        intent.setData(Uri.fromParts("package", cordova.getActivity().getPackageName(), null));
                                                        // The activity result is delivered to cordovaPlugin
                                                        // with code PERMISSION_ALL.
                                                        cordova.startActivityForResult(cordovaPlugin, intent, PERMISSION_ALL);

                                                    }
                                                })
                                                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                })

                                                .show();
                                        // The request ends here; the caller gets the error.
                                        callbackContext.error("PERMISSION_DENIED");
                                    }
                                } else {
                                    // when user denies permission
                                    showMessageOKCancel("Permission/s needs to be granted for the completion of UPI payments." + "Please allow the same to continuw", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The enclosing branch already requires API 23, so
                                            // this check always passes here.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                getPermission(PERMISSION_ALL);
                                            }
                                        }
                                    });

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the OS name.
     *
     * @return String
     */
    public String getPlatform() {
        String platform;
        // Amazon devices report "amazon-fireos"; every other device reports "Android".
        if (isAmazonDevice()) {
            platform = AMAZON_PLATFORM;
        } else {
            platform = ANDROID_PLATFORM;
        }
        return platform;
    }

    /**
     * Returns product name
     *
     * @return String
     */
    public String getProductName() {
        return android.os.Build.PRODUCT;
    }

    /**
     * Returns sdk version
     *
     * @return String
     */
    public String getSDKVersion() {
        // The API level as a string, e.g. "26".
        return android.os.Build.VERSION.SDK;
    }

    /**
     * Returns the time zone currently used.
     *
     * @return String
     */
    public String getTimeZoneID() {
        // The process default zone, reported by ID rather than display name.
        TimeZone tz = TimeZone.getDefault();
        return (tz.getID());
    }

    /**
     * Get the os version.
     *
     * @return String
     */
    public String getOSVersion() {
        String osversion = android.os.Build.VERSION.RELEASE;
        return osversion;
    }

    /**
     * Get the device's serial number.
     *
     * @return String
     */
    public String getSerialNumber() {
        String serial = android.os.Build.SERIAL;
        return serial;
    }

    /**
     * Get the device's Universally Unique Identifier (UUID).
     *
     * @return String
     */
    public String getUuid() {
        // ANDROID_ID from secure settings, not a generated UUID.
        String uuid = Settings.Secure.getString(this.cordova.getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return uuid;
    }

    public String getModel() {
        String model = android.os.Build.MODEL;
        return model;
    }

    public String getManufacturer() {
        String manufacturer = android.os.Build.MANUFACTURER;
        return manufacturer;
    }

    /**
     * Function to fetch IMEI number (MEID on CDMA phones, device id below Android O)
     *
     * @return true (indicating that thread was completed)
     */
    @SuppressLint("NewApi")
    private boolean getIMEI()

    {

        int phoneType = tm.getPhoneType();

        // check if phones has READ_PHONE_STATE was given true or not
        if (ContextCompat.checkSelfPermission(cordova.getActivity(), READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                // API 26 and up: CDMA phones report MEID, all others IMEI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && tm != null) {
                    if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {

                        // check number of phones through sim
                        if (tm.getPhoneCount() == 0) {
                            result.put("IMEI", null);
                            return true;
                        } else if (tm.getPhoneCount() == 1) {
                            result.put("IMEI", tm.getMeid());
                            return true;
                        } else {

                            // With two or more slots only the first two are reported. Key spelling
                            // differs by branch (IMEI_Id, IMEI_ID, IMEI_id), so callers must match
                            // it per API level and phone type.
                            result.put("IMEI_Id1", tm.getMeid(0));
                            result.put("IMEI_Id2", tm.getMeid(1));
                            return true;

                        }
                    } else {

                        // check no of phone sim

                        if (tm.getPhoneCount() == 0) {
                            //if there are no sim cards
                            result.put("IMEI", null);
                            return true;
                        } else if (tm.getPhoneCount() == 1) {
                            // if sim cards are there give imei
                            result.put("IMEI", tm.getImei());
                            return true;

                        } else {
                            // check if there are 2 sim cards
                            result.put("IMEI_ID1", tm.getImei(0));
                            result.put("IMEI_ID2", tm.getImei(1));
                            return true;

                        }
                    }

                } else // if android version is greater or equal to 23 but less then 26
                {
                    // API 23 to 25 use getDeviceId, with per-slot overloads for multiple slots.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.O && tm != null) {

                        // check number of phones through sim
                        if (tm.getPhoneCount() == 0) {
                            //if there are no sim cards
                            result.put("IMEI", null);
                            return true;
                        } else if (tm.getPhoneCount() == 1) {
                            // if sim cards are there give imei
                            result.put("IMEI", tm.getDeviceId());
                            return true;

                        } else {
                            // check if there are 2 sim cards
                            result.put("IMEI_id1", tm.getDeviceId(0));
                            result.put("IMEI_id2", tm.getDeviceId(1));
                            return true;

                        }

                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && tm != null) {
                        //condition for phones with less than 23 version
                        result.put("IMEI", tm.getDeviceId());
                        return true;
                    }
                }

            } catch (JSONException e) {
                // A failed put is only logged; result keeps whatever was added before it.
                e.printStackTrace();
            }
        }
        // Returns true on every path.
        return true;
    }

    /**
     * Function to fetch Latitude and Longitude from the last known location and return them
     * together with the collected device details.
     *
     * @return true
     */
    private boolean getLocation() {
        // Without location permission nothing is requested and no reply is sent.
        if (ContextCompat.checkSelfPermission(cordova.getActivity(), ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The listener runs after execute has returned; the reply is sent only from there.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(cordova.getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // Got last known location. In some situations this can be null.
                    if (location != null) {
                        // The request object is never used to request updates; it is built only so
                        // a value can be read back and reported as "time interval".
                        LocationRequest locationRequest = LocationRequest.create();
                        locationRequest.setPriority(100);
                        locationRequest.setInterval(5000);
                        locationRequest.setFastestInterval(3000);
                        long interval = locationRequest.getInterval();
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();

                        // Skips the reply when no request is pending.
                        if (callbackContext != null && result != null) {
                            try {
                                result.put("latitude", latitude);
                                result.put("longitude", longitude);
                                result.put("time interval", interval);


                                // result is not cleared after sending; the next getLocationAndIMEI
                                // call builds a new one.
                                callbackContext.success(result);
                            } catch (JSONException e) {

                                callbackContext.error("LOCATION_FETCH_FAILED");
                                e.printStackTrace();
                            }

                        }

                    } else if (callbackContext != null) {
                        callbackContext.error("LOCATION_FETCH_FAILED");
                    }

                }

            });
        }
        return true;
    }

    public boolean isAmazonDevice() {
        // Exact, case-sensitive match on the manufacturer string.
        if (Build.MANUFACTURER.equals(AMAZON_DEVICE)) {
            return true;
        }
        return false;
    }

    public boolean isVirtual() {
        // Emulator check by substring: any build whose fingerprint contains "generic" or whose
        // product contains "sdk" counts as virtual.
        return android.os.Build.FINGERPRINT.contains("generic") ||
                android.os.Build.PRODUCT.contains("sdk");
    }

}
