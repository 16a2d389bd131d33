/*
 * Runs a Cordova web app once a server has accepted the device. onCreate starts the app directly
 * when the base URL is not https. Otherwise, verifyCertificatePins checks that every configured
 * pin is in sha256/ or sha1/ form and posts the device info as JSON. The OkHttp Callback methods
 * then either call startApp or show an error dialog. startApp clears cookies, sets the
 * screen-capture flag, registers the connectivity receiver and loads launchUrl. One alertDialog
 * field serves both the offline and error dialogs, and pause, stop and destroy each clear the web
 * cache.
 */
package com.zalrinix.digx.mobile.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.google.gson.Gson;
import com.zalrinix.digx.mobile.android.dto.DeviceInfoDTO;

import app.client.shell.mobile.core.ConnectivityReceiver;
import app.client.shell.mobile.core.util.AppConfig;
import app.client.shell.mobile.plugin.config.store.ConfigStore;
import app.http.HttpClientHolder;
import app.http.HttpWorker;
import app.result.ResultCode;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLPeerUnverifiedException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity implements Callback
{
	/**
	 * Built once, by whichever of onConnectivityChanged or showErrorDialog runs first, and reused
	 * afterwards with the title and message it was built with.
	 */
	public AlertDialog alertDialog;

	public ConnectivityReceiver connectivityReceiver;

	/**
	 * Within this class it is set only to false, when showErrorDialog builds the dialog; while it
	 * is true, showErrorDialog dismisses an existing dialog rather than showing it.
	 */
	public boolean dialogDismissed = true;

	public final void clearWebCache()
	{
		// appView is null until Cordova creates the web view, and in that case nothing is cleared.
		if(appView!=null)
		{
			appView.clearCache();
			appView.clearCache(true);
		}
		
	}
	public final void onConnectivityChanged(Context context, Intent intent)
	{
		if(context == null || intent == null)
		{
			return;
		}
		String action = intent.getAction();
		// Reacts to both actions registered in registerReceivers and ignores any other action.
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)||"NO_INTERNET_ACTION".equals(action))
		{
			ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// A null NetworkInfo (no active network) counts as offline, as does a network that is
			// neither connected nor connecting.
			boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
			if (isConnected)
			{
				if (alertDialog != null)
				{
					alertDialog.dismiss();
				}
			}
			else
			{
				// The offline dialog cannot be cancelled by the user, so it stays up until a later
				// connected event dismisses it.
				if (alertDialog == null)
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this,R.style.MyDialogTheme);
					alertDialogBuilder.setTitle(R.string.offline_title);
					alertDialogBuilder.setMessage(R.string.offline_msg).setCancelable(false);

					alertDialog = alertDialogBuilder.create();
				}
				alertDialog.show();
			}
		
		}
	}

	public final void showErrorDialog(final String title, final String message)
	{
		// OkHttp calls onFailure and onResponse off the main thread, so the dialog work is posted
		// to the UI thread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (alertDialog != null)
				{
					// Trace: the first call builds and shows the dialog and sets dialogDismissed
					// to false; a later call finds that dialog and shows it again, ignoring the
					// new title and message.
					if(dialogDismissed)
					{
						alertDialog.dismiss();
					}
					else{
						alertDialog.show();
					}

				}
				else
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this,R.style.MyDialogTheme);
					alertDialogBuilder.setTitle(title);
					alertDialogBuilder.setMessage(message).setCancelable(true);

					alertDialog = alertDialogBuilder.create();
					// Back can still cancel this dialog, but a touch outside it cannot.
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.show();
					dialogDismissed = false;
				}

			}
		});
	}

	/**
	 * Matching is case-sensitive: "sha256/abc" passes, while "SHA256/abc" and "md5/abc" fail. A
	 * null pin throws NullPointerException at the first startsWith.
	 */
	public final boolean isPinFormatValid(String pin)
	{

		Log.i(TAG, "pin "+pin);
		Log.i(TAG, "pin "+pin.startsWith("sha256/"));
		Log.i(TAG, "pin "+pin.startsWith("sha1/"));
		if (pin.startsWith("sha256/") || pin.startsWith("sha1/"))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void applySecureFlag()
	{
		// parseBoolean is true only for "true", ignoring case. A null or any other stored value
		// sets FLAG_SECURE.
		boolean allowScreenCapture = Boolean.parseBoolean(ConfigStore.getAllowScreenCapture(MainActivity.this));
		if (!allowScreenCapture)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}

	public final void startApp()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ValueCallback<Boolean> valueCallback = new ValueCallback<Boolean>()
				{
					@Override
					public void onReceiveValue(Boolean value)
					{
					}
				};
				// removeAllCookies runs asynchronously, and with the empty callback nothing waits
				// for it to finish before the page loads.
				CookieManager.getInstance().removeAllCookies(valueCallback);
				CookieManager.getInstance().setAcceptCookie(true);
				applySecureFlag();
				Bundle extras = getIntent().getExtras();
				// With cdvStartInBackground set, the task moves behind other apps, but the page
				// still loads.
				if (extras != null && extras.getBoolean("cdvStartInBackground", false))
				{
					moveTaskToBack(true);
				}
				// The receiver is created only here, so connectivity events are handled only after
				// startApp has run.
				connectivityReceiver = new ConnectivityReceiver(MainActivity.this);
				registerReceivers();
				loadUrl(launchUrl);
			}
		});
	}

	public final void registerReceivers()
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		try
		{
			// Both filters go to the same receiver; if a call throws, the exception is printed and
			// any registration not yet made is skipped.
			registerReceiver(connectivityReceiver, intentFilter);
			IntentFilter intentFilter2 = new IntentFilter();
			intentFilter2.addAction("NO_INTERNET_ACTION");
			registerReceiver(connectivityReceiver, intentFilter2);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public final void verifyCertificatePins()
	{
		OkHttpClient okHttpClient = HttpClientHolder.getClient();
		String[] certificate_public_keys = getApplicationContext().getResources().getStringArray(R.array.certificate_public_keys);
		// With no pins configured, the app never reaches startApp and only an error dialog is
		// shown.
		if (certificate_public_keys.length == 0)
		{
			showErrorDialog(getString(R.string.error_title), getString(R.string.certificate_missing_error));
		}
		else
		{
			boolean isPinFormatValid = true;
			// The loop stops at the first bad pin: for ["sha256/a", "md5/b", "sha1/c"] it checks
			// two pins and leaves isPinFormatValid false.
			for (String pin : certificate_public_keys)
			{
				isPinFormatValid = isPinFormatValid(pin);
				if (!isPinFormatValid)
				{
					break;
				}
			}
			if (isPinFormatValid)
			{
				// all certificate pins are well-formed, so verify the device with the server
				HttpWorker worker = new HttpWorker(MainActivity.this, MainActivity.this, okHttpClient);
				// The device info is serialized with Gson into the JSON body of the verify
				// request.
				DeviceInfoDTO dto = AppConfig.getDeviceInfo(MainActivity.this);
				Gson gson = new Gson();
				String jsonData = gson.toJson(dto);
				// The stored auth type is trimmed but compared case-sensitively, so " OAM "
				// selects the OAM path and "oam" does not.
				if (ConfigStore.getAuthType(MainActivity.this).trim().equals("OAM"))
				{
					// The OAM path sends the same path and JSON, plus the OAM URL.
					worker.postJsonToBoth(AppConfig.getBaseUrl(MainActivity.this), "/digx/v1/mobileClient/verify", jsonData, AppConfig.getOamUrl(MainActivity.this));
				}
				else
				{
					worker.postJson(AppConfig.getBaseUrl(MainActivity.this), "/digx/v1/mobileClient/verify", jsonData);
				}
			}
			else
			{
				// a certificate pin is not in sha256/ or sha1/ form
				showErrorDialog(getString(R.string.error_title), getString(R.string.ssl_pin_error_msg));
			}
		}
	}

	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null)
		{
			// The ISPLAYINTEGRITY extra is only logged; the branch below decides on the base URL
			// alone.
			Log.i(TAG, "value " + intent.getBooleanExtra("ISPLAYINTEGRITY",true));
			if(AppConfig.getBaseUrl(MainActivity.this).startsWith("https://"))
			{
				verifyCertificatePins();
			}
			else
				startApp();
		}
	}	

	@Override
	public void onDestroy()
	{
		clearWebCache();
		try
		{
			// connectivityReceiver is set only by startApp, so it may be null or unregistered
			// here; any exception is printed and destruction continues.
			unregisterReceiver(connectivityReceiver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
		clearWebCache();
		super.onPause();
	}

	@Override
	public void onFailure(Call call, IOException e)
	{
		Log.e(TAG, "Exception occurred: " + e);
		String title = getString(R.string.error_title);
		String message = getString(R.string.error_msg);
		// Each known failure type gets its own message, and any other IOException keeps the
		// generic error_msg.
		if (e instanceof SSLPeerUnverifiedException)
		{
			message = getString(R.string.ssl_failed_error_msg);
		}
		else if(e instanceof SocketTimeoutException)
		{
			message = getString(R.string.server_error_msg);
		}
		else if (e instanceof NoRouteToHostException)
		{
			message = getString(R.string.host_error_msg);
		}
		showErrorDialog(title, message);
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException
	{
		// The body is consumed here for logging, and an OkHttp body can be read only once.
		Log.i(TAG, "response: " + response.body().string());
		if (response != null)
		{
			// The SUCCESS code string is parsed to an int and compared with the HTTP status; any
			// other status shows the generic error, and the app does not start.
			if (response.code() == Integer.parseInt(ResultCode.SUCCESS.getCode()))
			{
				startApp();
			}
			else
			{
				showErrorDialog(getString(R.string.error_title), getString(R.string.error_msg));
			}
		}
	}

	@Override
	public void onStop()
	{
		clearWebCache();
		super.onStop();
	}
}
