package app.client.shell.mobile.core;

import com.zalrinix.digx.mobile.android.R;

/**
 * The app's style resources, by name.
 */
public class StyleIds
{
	public static final int MyDialogTheme = R.style.MyDialogTheme;
}
