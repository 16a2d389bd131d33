/*
 * Runs the "Device" Cordova plugin's actions on a MainActivity started through AppStart.start(),
 * capturing callback results in AppStart.Results. ask() issues getLocationAndIMEI and returns the
 * permission request Cordova made. answer() feeds a user's reply back through the activity-result
 * path Android uses for permission requests, and locate() stores a last known GPS fix. Together
 * they cover the immediate device info answer, success once both permissions are granted, the
 * denial and rationale dialogs, the pre-API-23 device id, and failure with no location.
 */
package com.zalrinix.digx.mobile.android;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
	static final int DENIED = PackageManager.PERMISSION_DENIED;
	static final int GRANTED = PackageManager.PERMISSION_GRANTED;

	/**
	 * Field initializers run per test instance, so each test gets a fresh app start, including the
	 * splash delay.
	 */
	MainActivity main = AppStart.start();
	AppStart.Results results;

	public DeviceTest() throws Exception
	{
		results = new AppStart.Results(main);
	}

	/** Runs getLocationAndIMEI without the permissions, as on a fresh install, and returns Cordova's request. */
	ShadowActivity.PermissionsRequest ask() throws Exception
	{
		// Without the permissions the plugin asks Cordova for them instead of answering. No result
		// exists yet, so the request is read from the activity's shadow.
		AppStart.plugin(main, "Device").execute("getLocationAndIMEI", new JSONArray(), results);
		return shadowOf(main).getLastRequestedPermission();
	}

	/** The user answers the permission request, and Android hands the answer to the activity. */
	void answer(ShadowActivity.PermissionsRequest request, int phone, int location)
	{
		// The two results pair by position with request.requestedPermissions, which are
		// READ_PHONE_STATE then ACCESS_FINE_LOCATION, as the location test asserts.
		Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{phone, location});
		// The answer is dispatched under the key Android uses for permission results. This runs
		// the activity's own result handling rather than calling the plugin directly; idling then
		// runs whatever that handling posts.
		shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last known location that Android holds. */
	void locate()
	{
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(52.37);
		location.setLongitude(4.89);
		// The fix carries the current time, so it is recent when read.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void getDeviceInfoAnswersAtOnce() throws Exception
	{
		// ANDROID_ID is given a known value, which the plugin returns as uuid.
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		AppStart.plugin(main, "Device").execute("getDeviceInfo", new JSONArray(), results);
		JSONObject info = new JSONObject(results.results.get(0).getMessage());
		assertEquals("a1b2c3", info.getString("uuid"));
		assertEquals("Android " + Build.VERSION.RELEASE + " " + Build.MODEL, info.getString("platform") + " " + info.getString("version") + " " + info.getString("model"));
	}

	@Test
	public void getLocationAndIMEIAnswersWithTheLastLocationOnceBothPermissionsAreGranted() throws Exception
	{
		locate();
		ShadowActivity.PermissionsRequest request = ask();
		assertEquals("[" + READ_PHONE_STATE + ", " + ACCESS_FINE_LOCATION + "]", Arrays.toString(request.requestedPermissions));
		assertTrue(results.results.isEmpty());
		// The permissions are granted in the package state as well as in the answer, so a later
		// check of the actual permission state passes too.
		shadowOf(main.getApplication()).grantPermissions(READ_PHONE_STATE, ACCESS_FINE_LOCATION);
		answer(request, GRANTED, GRANTED);
		JSONObject reply = new JSONObject(results.results.get(0).getMessage());
		// The reply carries the stored coordinates, a "time interval" of 5000, and the default
		// time zone id under "time".
		assertEquals("52.37 4.89 5000 " + TimeZone.getDefault().getID(), reply.getDouble("latitude") + " " + reply.getDouble("longitude") + " " + reply.getLong("time interval") + " " + reply.getString("time"));
	}

	@Test
	public void aFirstDenialAsksAgainAndALaterOneOffersTheAppSettings() throws Exception
	{
		ShadowActivity.PermissionsRequest first = ask();
		answer(first, DENIED, DENIED);
		ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
		// With no rationale flagged, the first denial makes the plugin ask again at once rather
		// than show a dialog.
		assertTrue(again != first && ShadowAlertDialog.getLatestAlertDialog() == null);
		// A second denial of the phone permission, even with location granted, shows "Permission
		// Denied!". Its positive button opens this package's details settings screen for result,
		// and the callback receives status 9 with PERMISSION_DENIED.
		answer(again, DENIED, GRANTED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Permission Denied!", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + main.getPackageName(), settings.getAction() + " " + settings.getData());
		assertEquals(Arrays.asList("9 \"PERMISSION_DENIED\""), results.messages());
	}

	@Test
	public void aDenialWithRationaleExplainsAsksAgainOnOkAndFailsOnCancel() throws Exception
	{
		// With a rationale flagged for the phone permission, the first denial shows an explanation
		// dialog instead of asking again, so the last request is still the first.
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
		ShadowActivity.PermissionsRequest first = ask();
		answer(first, DENIED, DENIED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("PERMISSION REQUIRED!", shadowOf(dialog).getTitle());
		assertTrue(shadowOf(main).getLastRequestedPermission() == first);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest again = shadowOf(main).getLastRequestedPermission();
		assertTrue(again != first && results.results.isEmpty());
		answer(again, DENIED, DENIED);
		// Cancel on the second rationale dialog ends the call, and PERMISSION_DENIED is the only
		// result sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("9 \"PERMISSION_DENIED\""), results.messages());
	}

	@Test
	public void belowApi23TheImeiIsTheDeviceId() throws Exception
	{
		locate();
		shadowOf(main.getApplication()).grantPermissions(READ_PHONE_STATE, ACCESS_FINE_LOCATION);
		shadowOf(main.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is a static field shared with later tests, so it is lowered to 22 only for this
		// call and restored in finally. Below 23 the device id set on the telephony shadow comes
		// back as IMEI once the main looper idles.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
		try
		{
			AppStart.plugin(main, "Device").execute("getLocationAndIMEI", new JSONArray(), results);
		}
		finally
		{
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("356938035643809", new JSONObject(results.results.get(0).getMessage()).optString("IMEI"));
	}

	@Test
	public void withoutALastLocationGetLocationAndIMEIFails() throws Exception
	{
		// Both permissions are granted but no last location is stored, so after idling the call
		// ends with LOCATION_FETCH_FAILED.
		shadowOf(main.getApplication()).grantPermissions(READ_PHONE_STATE, ACCESS_FINE_LOCATION);
		AppStart.plugin(main, "Device").execute("getLocationAndIMEI", new JSONArray(), results);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("9 \"LOCATION_FETCH_FAILED\""), results.messages());
	}
}
