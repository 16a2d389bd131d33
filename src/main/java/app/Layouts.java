package app;

import com.zalrinix.digx.mobile.android.R;

/**
 * The app's layouts, by name.
 */
public class Layouts
{
	public static final int dialog_webview_layout = R.layout.dialog_webview_layout;
}
