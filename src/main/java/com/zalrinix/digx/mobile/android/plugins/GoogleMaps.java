/*
 * Handles the "showOnMap" action by opening the Google Maps app on a geo query built from the
 * passed location and address, then reports success or an error message to the JavaScript caller.
 */
package com.zalrinix.digx.mobile.android.plugins;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoogleMaps extends CordovaPlugin{
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
	
	try {
		if (action.equals("showOnMap")) {
			// The first argument's "data" field is itself a JSON string, so it is parsed a second
			// time to reach "location" and "address".
			JSONObject data = new JSONObject(args.getJSONObject(0).getString("data"));
			String address = data.getString("address");
			Uri gmmIntentUri = Uri.parse("geo:0,0?q="+ data.getString("location") +"(" + address + ")");
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			cordova.getActivity().startActivity(mapIntent);
			callbackContext.success();
		}else {
			return false;
		}
          } catch (Exception e) {
				e.printStackTrace();
				callbackContext.error("Some error occurred while trying to open google maps");
				return false;
		}
		return true;
	}
}
