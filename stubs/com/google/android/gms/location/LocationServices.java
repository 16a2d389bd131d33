/*
 * Stand-in for Google Play services' location entry point, which this machine lacks: it hands out
 * a client backed by Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices
{
	public static FusedLocationProviderClient getFusedLocationProviderClient(Context context)
	{
		return new FusedLocationProviderClient(context);
	}
}
