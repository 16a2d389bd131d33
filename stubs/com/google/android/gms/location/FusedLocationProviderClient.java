/*
 * Stand-in for Google Play services' fused location client: the last known location is the newest
 * one Android's LocationManager holds for any enabled provider, or null when it holds none.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient
{
	public final LocationManager locationManager;

	public FusedLocationProviderClient(Context context)
	{
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public Task<Location> getLastLocation()
	{
		Location last = null;
		for (String provider : locationManager.getProviders(true))
		{
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime()))
			{
				last = location;
			}
		}
		return new Task<>(last, null);
	}
}
