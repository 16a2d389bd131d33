package app;

import com.zalrinix.digx.mobile.android.R;

/**
 * The app's view ids, by name.
 */
public class ViewIds
{
	public static final int wb_webview = R.id.wb_webview;
	public static final int bt_close = R.id.bt_close;
	public static final int twtProgressBar = R.id.twtProgressBar;
}
