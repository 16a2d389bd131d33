/*
 * Looks up named app settings and builds a device description. getSetting first reads the private
 * "settings" shared preferences. Only when that holds no value does it parse config.xml, so a
 * saved value overrides the bundled one. The URL getters are fixed-name wrappers over getSetting.
 */
package app.client.shell.mobile.core.util;

import android.content.Context;
import android.os.Build;

import com.zalrinix.digx.mobile.android.dto.DeviceInfoDTO;

import org.apache.cordova.ConfigXmlParser;

import security.device.identity.android.core.util.SecureDeviceId;

/**
 * The app's settings: each is a preference of res/xml/config.xml, and a value saved under the same
 * name in the "settings" shared preferences replaces it.
 */
public class AppConfig
{
	public static final String SETTINGS = "settings";

	public static String getSetting(Context context, String name)
	{
		// A null result means nothing is saved. A saved empty string is not null, so it still wins
		// over config.xml.
		String saved = context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(name, null);
		if (saved != null)
		{
			return saved;
		}
		// The parser is built and run on every fallback call, so each lookup reparses config.xml.
		// A preference missing there comes back as an empty string, never null.
		ConfigXmlParser parser = new ConfigXmlParser();
		parser.parse(context);
		return parser.getPreferences().getString(name, "");
	}

	public static String getBaseUrl(Context context)
	{
		return getSetting(context, "BaseURL");
	}

	public static String getOamUrl(Context context)
	{
		return getSetting(context, "OamURL");
	}

	public static DeviceInfoDTO getDeviceInfo(Context context)
	{
		// Each call builds a new DTO from the running device's build constants and SecureDeviceId;
		// nothing is cached.
		DeviceInfoDTO dto = new DeviceInfoDTO();
		dto.setOsVersion(Build.VERSION.RELEASE);
		dto.setApiLevel(Build.VERSION.SDK_INT);
		dto.setBrand(Build.BRAND);
		dto.setManufacturer(Build.MANUFACTURER);
		dto.setModel(Build.MODEL);
		dto.setSecureDeviceId(SecureDeviceId.getId(context));
		return dto;
	}
}
