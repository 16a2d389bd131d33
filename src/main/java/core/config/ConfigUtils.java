/*
 * Passes configuration lookups on to ConfigStore and AppConfig. The connect timeout comes back as
 * the raw setting string, not as a parsed number.
 */
package core.config;

import android.content.Context;

import app.client.shell.mobile.core.util.AppConfig;
import app.client.shell.mobile.plugin.config.store.ConfigStore;

public class ConfigUtils
{
	public static String getAuthType(Context context)
	{
		return ConfigStore.getAuthType(context);
	}

	/**
	 * In milliseconds.
	 */
	public static String getConnectTimeout(Context context)
	{
		return AppConfig.getSetting(context, "ConnectTimeout");
	}
}
