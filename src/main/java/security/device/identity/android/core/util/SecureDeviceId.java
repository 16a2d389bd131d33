package security.device.identity.android.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept for as long as the app stays installed.
 */
public class SecureDeviceId
{
	public static synchronized String getId(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("secure_device_id", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			prefs.edit().putString("id", id).apply();
		}
		return id;
	}
}
