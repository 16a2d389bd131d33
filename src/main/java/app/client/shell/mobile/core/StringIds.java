package app.client.shell.mobile.core;

import com.zalrinix.digx.mobile.android.R;

/**
 * The app's string resources, by name.
 */
public class StringIds
{
	public static final int offline_title = R.string.offline_title;
	public static final int offline_msg = R.string.offline_msg;
	public static final int error_title = R.string.error_title;
	public static final int error_msg = R.string.error_msg;
	public static final int certificate_missing_error = R.string.certificate_missing_error;
	public static final int ssl_pin_error_msg = R.string.ssl_pin_error_msg;
	public static final int ssl_failed_error_msg = R.string.ssl_failed_error_msg;
	public static final int server_error_msg = R.string.server_error_msg;
	public static final int host_error_msg = R.string.host_error_msg;
}
