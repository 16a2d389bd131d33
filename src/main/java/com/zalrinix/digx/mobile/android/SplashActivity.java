/*
 * Shows a splash screen that asks Play Core for update info on each start before handing over to
 * MainActivity. If an update is available and the requested type is allowed, onStart starts the
 * update flow. Otherwise, and also when the query fails or the flow cannot start, it calls
 * scheduleMainActivity, which opens MainActivity after 3 s. onActivityResult also schedules the
 * launch when the update flow ends without RESULT_OK, and onResume restarts an update flow already
 * in progress. onStop cancels a pending launch, and onDestroy unregisters the install listener.
 */
package com.zalrinix.digx.mobile.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import app.client.shell.mobile.core.PauseCallback;
import app.client.shell.mobile.core.util.AppConfig;

import org.apache.cordova.CordovaActivity;

public class SplashActivity extends CordovaActivity
{

	/**
	 * Called from onPause whenever it is set; nothing in this class assigns it.
	 */
	public PauseCallback pauseCallback;

	/**
	 * Intent to start the Main App Activity
	 */
	public Intent mainIntent;
	/**
	 * Created anew in each onStart; onResume and onDestroy use the instance from the latest
	 * onStart.
	 */
	public AppUpdateManager appUpdateManager;

	/**
	 * Holds the pending start of MainActivity, which a later schedule or onStop cancels.
	 */
	public Handler launchHandler = new Handler();

	/**
	 * Passed to startUpdateFlowForResult so that onActivityResult can recognise the update flow's
	 * result.
	 */
	private static final int APP_IMMEDIATE_UPDATE_REQUEST_CODE = 101;
	/**
	 * Registered in onStart and removed in onDestroy, or earlier when install status 4 arrives.
	 */
	public InstallStateUpdatedListener installStateListener = new InstallStateUpdatedListener()
	{

		@Override
		public void onStateUpdate(InstallState appUpdateState)
		{
			if (appUpdateState.installStatus() == 11)
			{
				// Install status 11: the update has been downloaded.
				appUpdateManager.completeUpdate();
			}
			else if (appUpdateState.installStatus() == 4)
			{
				// Install status 4: stop listening for install state changes.
				if (appUpdateManager != null)
				{
					appUpdateManager.unregisterListener(installStateListener);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainIntent = new Intent(SplashActivity.this, MainActivity.class);
		// NEW_TASK together with CLEAR_TASK makes MainActivity the root of a fresh task, so Back
		// does not return to the splash screen.
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

	}

	/**
	 * Opens MainActivity after a fixed 3000 ms (3 s) delay. A call replaces the start still pending.
	 */
	public final void scheduleMainActivity()
	{
		// The extras are refreshed at every schedule from the base URL current at that moment.
		addLaunchExtras();
		// start the MainActivity
		launchHandler.removeCallbacksAndMessages(null);
		// The Handler was created with the activity on the main thread, so startActivity runs on
		// that thread.
		launchHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				startActivity(mainIntent);
			}
		}, 3000L);
	}


	public final void addLaunchExtras(){
		// For an https base URL, IS_SSL is set to true and ISPLAYINTEGRITY to false; otherwise
		// only ISPLAYINTEGRITY is set, to true. putExtra replaces earlier values under the same
		// key.
		if(AppConfig.getBaseUrl(this).startsWith("https://")){
			mainIntent.putExtra("IS_SSL", true);
			mainIntent.putExtra("ISPLAYINTEGRITY", false);
		}else{
			mainIntent.putExtra("ISPLAYINTEGRITY", true);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as the user cancelling, falls through to the
		// normal launch.
		if (requestCode == APP_IMMEDIATE_UPDATE_REQUEST_CODE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// Nothing to do on success.
			}
			else
			{
				// Handle unsuccessful and unexpected calls.
				scheduleMainActivity();
			}
		}
	}

	public void onPause()
	{
		super.onPause();
		if (pauseCallback != null)
		{
			pauseCallback.invoke();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// This only resumes an update that is already running; other states launch nothing here,
		// because onStart handles them.
		appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>()
		{
			@Override
			public void onSuccess(AppUpdateInfo appUpdateInfo)
			{
				if (appUpdateInfo.updateAvailability() == 3)
				{
					// Update availability 3: resume the update flow.
					try
					{
						appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, SplashActivity.this, APP_IMMEDIATE_UPDATE_REQUEST_CODE);
					}
					catch (IntentSender.SendIntentException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onStop()
	{
		// onStart schedules the start again.
		launchHandler.removeCallbacksAndMessages(null);
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		appUpdateManager.unregisterListener(installStateListener);
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		appUpdateManager = AppUpdateManagerFactory.create(SplashActivity.this);
		appUpdateManager.registerListener(installStateListener);
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
		appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>()
		{
			@Override
			public void onSuccess(AppUpdateInfo appUpdateInfo)
			{

				if ((appUpdateInfo.updateAvailability() == 2)
						&& appUpdateInfo.isUpdateTypeAllowed(1))
				{
					// Update availability 2 with update type 1 allowed:
					// start the update flow.
					try
					{
						appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1, SplashActivity.this, APP_IMMEDIATE_UPDATE_REQUEST_CODE);
					}
					catch (IntentSender.SendIntentException e)
					{
						// If the update flow cannot start, the app goes on to MainActivity instead
						// of staying on the splash screen.
						e.printStackTrace();
						scheduleMainActivity();
					}
				}
				else
				{
					scheduleMainActivity();
				}
			}
		});
		// A failed update query still launches MainActivity.
		appUpdateInfoTask.addOnFailureListener(e -> scheduleMainActivity());
	}

}
