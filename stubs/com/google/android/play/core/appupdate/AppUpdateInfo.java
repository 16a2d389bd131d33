/*
 * Stand-in for the Play Store's update info: 1 is "no update available", 2 "update available".
 */
package com.google.android.play.core.appupdate;

public class AppUpdateInfo
{
	public final int availability;

	public AppUpdateInfo(int availability)
	{
		this.availability = availability;
	}

	public int updateAvailability()
	{
		return availability;
	}

	public boolean isUpdateTypeAllowed(int type)
	{
		return availability == 2;
	}
}
