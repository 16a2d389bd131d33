/*
 * Lazily creates one shared Request.Builder; every caller gets the same mutable instance, so
 * values set for one request remain on it for the next.
 */
package app.http;

import okhttp3.Request;

public class RequestBuilderHolder
{
    public static Request.Builder builder;

    public static Request.Builder getBuilder(){
        if (builder == null) {
            synchronized (RequestBuilderHolder.class) {
                if (builder == null) {
                    builder = new Request.Builder();
                }
            }
        }
        return builder;
    }


}
