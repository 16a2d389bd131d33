/*
 * Returns to JavaScript the identifier that SecureDeviceId.getId gives for the application
 * context, for the "getSecureDeviceId" action only; any other action returns false, which Cordova
 * treats as unknown.
 */
package com.zalrinix.digx.mobile.android.plugins;

import security.device.identity.android.core.util.SecureDeviceId;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

public class DeviceInfo  extends CordovaPlugin {

     @Override
     public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
          boolean status = false;
          if(action.equals("getSecureDeviceId")) {
            callbackContext.success(SecureDeviceId.getId(cordova.getActivity().getApplicationContext()));
            status = true;
          }
          return status;
     }
}
