package app.client.shell.mobile.core;

import com.zalrinix.digx.mobile.android.R;

/**
 * The app's array resources, by name.
 */
public class ArrayIds
{
	public static final int certificate_public_keys = R.array.certificate_public_keys;
}
