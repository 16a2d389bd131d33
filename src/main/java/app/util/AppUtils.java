/*
 * Shared helpers. Server URLs come from AppConfig, network state comes from the system
 * ConnectivityManager, and exceptions are logged through LogUtils before an optional toast.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.client.shell.mobile.core.util.AppConfig;

public class AppUtils
{
	public static String getServerUrl(Context context)
	{
		return AppConfig.getBaseUrl(context);
	}

	public static String getOamServerUrl(Context context)
	{
		return AppConfig.getOamUrl(context);
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable. A network that exists but is
		// not connected also counts as unavailable.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Logs the exception and, when showToUser is set, shows its localized message; callable from
	 * any thread.
	 */
	public static void handleException(final Context context, final Exception e, boolean showToUser)
	{
		LogUtils.logError("AppUtils", e);
		if (showToUser)
		{
			// Posting to the main looper lets callers on any thread use this, because a toast
			// needs a looper thread. The lambda holds the context until the toast is shown.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show());
		}
	}
}
