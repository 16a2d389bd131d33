/*
 * Lazily creates one shared OkHttpClient with double-checked locking, so the first caller builds
 * it and every later caller reuses it.
 */
package app.http;

import okhttp3.OkHttpClient;

public class HttpClientHolder
{
    public static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientHolder.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        return client;
    }
}
