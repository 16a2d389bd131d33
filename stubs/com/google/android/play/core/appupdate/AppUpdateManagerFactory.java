/*
 * Stand-in for the Play Store's in-app update service, which this machine lacks. It answers
 * "no update available" (1) unless a test sets updateAvailability itself.
 */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory
{
	public static int updateAvailability = 1;

	public static AppUpdateManager create(Context context)
	{
		return new AppUpdateManager(new AppUpdateInfo(updateAvailability));
	}
}
