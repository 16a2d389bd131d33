/*
 * Sends JSON POST requests and passes OkHttp's asynchronous results on to a Callback supplied by
 * the caller. The constructor derives a client for this worker from the given one and pins the
 * server host, plus the OAM host when the auth type is OAM. postJson and postJsonToBoth check the
 * network first; when it is down, they send nothing and report a localized no_network error
 * instead. Results arrive through onFailure and onResponse, which forward them to the wrapped
 * callback, and a timeout is also reported to the user as a localized error.
 */
package app.http;

import android.content.Context;

import com.zalrinix.digx.mobile.android.R;

import app.http.error.LocalizedException;
import app.util.AppUtils;
import app.util.LogUtils;
import core.config.ConfigUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
 * Posts JSON through an OkHttpClient configured with certificate pinning
 * and the configured connect timeout.
 */
public class HttpWorker implements Callback
{
    public Callback callback;
    public OkHttpClient client;
    public Context context;

    /**
     * Uses a copy of the given client with pinning and the configured connect timeout in
     * milliseconds. If the timeout is not a number, the error is logged and the copy has pinning
     * and the client's own connect timeout.
     */
    public HttpWorker(Context context, Callback callBack, OkHttpClient client) {
         // The pinner is built outside the try, so a failure while building it is not caught by
         // the NumberFormatException fallback.
         CertificatePinner pinner = buildCertificatePinner(context);
         try {
             client = client.newBuilder()
                     .certificatePinner(pinner)
                     .connectTimeout(Long.parseLong(ConfigUtils.getConnectTimeout(context)), TimeUnit.MILLISECONDS)
                     .build();
         }catch (NumberFormatException e){
             LogUtils.logError("HttpWorker", e);
             client = client.newBuilder().certificatePinner(pinner).build();
         }
         this.context = context;
        this.client = client;
        this.callback = callBack;

    }

    public final String extractHost(String url) {

        if (url.contains("//")) {
            url = url.substring(url.indexOf("//") + 2);
        }

        //remove the path
        if (url.contains("/")) {
            url = url.substring(0, url.indexOf("/"));
        }

        //remove ports
        if (url.contains(":")) {
            url = url.substring(0, url.indexOf(":"));
        }
        return url;
    }

    /**
     * Every key in certificate_public_keys is added for each host; OkHttp accepts a connection
     * when at least one pin for that host matches the server's chain.
     */
    public final CertificatePinner buildCertificatePinner(Context context) {
        String[] publicKeys = context.getApplicationContext().getResources().
                getStringArray(R.array.certificate_public_keys);
        String initialServerName =  AppUtils.getServerUrl(context);
        initialServerName = extractHost(initialServerName);
        CertificatePinner.Builder pinnerBuilder = new CertificatePinner.Builder();
        for (String publicKey : publicKeys) {
            pinnerBuilder.add(initialServerName, publicKey);
        }

        String auth = ConfigUtils.getAuthType(context);
        // trim() allows spaces around the configured value, but the comparison is still
        // case-sensitive.
        if (auth.trim().equals("OAM")) {
            String oamServerName = AppUtils.getOamServerUrl(context);
            oamServerName = extractHost(oamServerName);
            for (String publicKey : publicKeys) {
                pinnerBuilder.add(oamServerName, publicKey);
            }
        }
        return pinnerBuilder.build();
    }


    public void postJson(String baseUrl, String urlEndpoint, String json)
    {
        if (AppUtils.isNetworkAvailable(context))
        {
            // The builder is one shared static instance, so the url, method and body set here stay
            // on it for the next request from any worker.
            Request.Builder builder
                    = RequestBuilderHolder.getBuilder();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            builder.post(body);
            builder.url(baseUrl + urlEndpoint);
            Request request = builder.build();
            // enqueue returns at once; the outcome comes back to this worker on an OkHttp thread
            // and is then forwarded to the wrapped callback.
            client.newCall(request).enqueue(this);
        }
        else
        {
            // When offline, no call is made and the wrapped callback is never invoked; the only
            // report is the one made through handleException.
            LocalizedException exception =
                    new LocalizedException(context, "no_network");
            AppUtils.handleException(context, exception, true);
        }
    }

    /**
     * Posts the same JSON twice, once to baseUrl plus urlEndpoint and once to cfgUrl as a complete
     * URL; both outcomes reach the same callback, in whatever order they finish.
     */
    public void postJsonToBoth(String baseUrl, String urlEndpoint, String json, String cfgUrl)
    {
        if (AppUtils.isNetworkAvailable(context))
        {
            Request.Builder builder
                    = RequestBuilderHolder.getBuilder();
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            builder.post(body);
            builder.url(baseUrl + urlEndpoint);
            Request request1 = builder.build();
            client.newCall(request1).enqueue(this);

            // Setting a new body and url on the shared builder does not change request1, because
            // build() has already captured its values.
            body = RequestBody.create(MediaType.parse("application/json"), json);
            builder.post(body);
            builder.url(cfgUrl);
            Request request2 = builder.build();
            client.newCall(request2).enqueue(this);
        }
        else
        {
            LocalizedException exception =
                    new LocalizedException(context, "no_network");
            AppUtils.handleException(context, exception, true);
        }
    }

    @Override
    public void onFailure(Call call, IOException e)
    {
        // Timeouts are shown to the user and also forwarded; any other IOException is only
        // forwarded.
        if (e instanceof SocketTimeoutException)
        {
            LocalizedException exception = new LocalizedException(context, "timeout");
            AppUtils.handleException(context, exception, true);
        }
        callback.onFailure(call, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException
    {
        // The response is passed on unread, so consuming and closing its body is left to the
        // wrapped callback.
        callback.onResponse(call, response);
    }


}
