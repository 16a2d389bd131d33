/*
 * Logs an exception at error level. String.valueOf turns a null message into the text "null".
 */
package app.util;

import android.util.Log;

public class LogUtils
{
	public static void logError(String tag, Exception e)
	{
		Log.e(tag, String.valueOf(e.getMessage()), e);
	}
}
