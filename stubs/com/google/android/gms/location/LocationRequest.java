/*
 * Stand-in for Google Play services' location request: it holds the priority and intervals set on
 * it.
 */
package com.google.android.gms.location;

public class LocationRequest
{
	public int priority;
	public long interval;
	public long fastestInterval;

	public static LocationRequest create()
	{
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority)
	{
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long interval)
	{
		this.interval = interval;
		return this;
	}

	public LocationRequest setFastestInterval(long fastestInterval)
	{
		this.fastestInterval = fastestInterval;
		return this;
	}

	public long getInterval()
	{
		return interval;
	}
}
