/*
 * Fixed-name lookups through AppConfig.getSetting. Each returns the raw string, empty when the
 * setting is unset, not a parsed value.
 */
package app.client.shell.mobile.plugin.config.store;

import android.content.Context;

import app.client.shell.mobile.core.util.AppConfig;

public class ConfigStore
{
	public static String getAuthType(Context context)
	{
		return AppConfig.getSetting(context, "AuthType");
	}

	public static String getAllowScreenCapture(Context context)
	{
		return AppConfig.getSetting(context, "AllowScreenCapture");
	}
}
