/*
 * Relays every broadcast it receives, with its context and intent, to the MainActivity given at
 * construction. The receiver keeps no state of its own, so MainActivity.onConnectivityChanged
 * decides what a change means.
 */
package app.client.shell.mobile.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrinix.digx.mobile.android.MainActivity;

/**
 * Hands every intent it receives to MainActivity.onConnectivityChanged.
 */
public class ConnectivityReceiver extends BroadcastReceiver
{
	public final MainActivity activity;

	public ConnectivityReceiver(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		activity.onConnectivityChanged(context, intent);
	}
}
