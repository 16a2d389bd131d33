/*
 * An exception whose text is a string resource looked up by key in the app's own package, with
 * that text stored both as the plain message and as the localized message.
 */
package app.http.error;

import android.content.Context;
import android.content.res.Resources;

public class LocalizedException extends Exception
{

    public String localizedMessage;
    public String message;

    public LocalizedException(Context context,
                              String key)
    {
        checkKey(key);
        String packageName = context.getPackageName();
        Resources res = context.getResources();
        // getIdentifier returns 0 for an unknown key, and getString(0) then throws
        // Resources.NotFoundException.
        int id = res.getIdentifier(key, "string", packageName);
        setMessage(context.getString(id));
        setLocalizedMessage(context.getString(id));
    }

    /**
     * Throwable's getMessage is not overridden and stays null, so the text has to be read through
     * this method or getLocalizedMessage.
     */
    public String getErrorMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public void checkKey(String key)
    {
    }

    public void setLocalizedMessage(String localizedMessage)
    {
        this.localizedMessage = localizedMessage;
    }

    public String getLocalizedMessage()
    {
        return localizedMessage;
    }

}
