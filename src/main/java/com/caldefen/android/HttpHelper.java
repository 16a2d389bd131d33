/*
 * Sends HTTPS requests for the SDK and turns the replies into Response objects. sendRequest builds
 * the URL from root and api and installs a pinned hostname verifier. It also installs a socket
 * factory made from a host-specific trust manager, plus key managers from the stored client
 * certificate when one exists. It then writes any body, reads the status, and hands the connection
 * to readResponse. On a 401 that carries a challenge header, it asks buildAuthHeader for an
 * authorization value and calls itself again with retryCount raised by one. Every literal comes
 * from decodeString over encodedTable, and authorization values draw on SdkState.maxRetries and
 * SdkState.sessionIv.
 */
package com.caldefen.android;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.caldefen.android.internal.vguard.secure.preference.SecurePreferences;
import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.secure.net.Response;
import com.caldefen.android.secure.net.SecureSSLSocketFactory;
import com.caldefen.android.secure.net.UnsupportedDigestAlgorithmException;
import com.caldefen.android.vguard.VGException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

import vkey.android.vos.VosWrapper;

@SuppressWarnings("ALL")
public class HttpHelper {
    
    /**
     * Packs the status code, body and headers into a Response. A 401 returns at once with only
     * responseCode set, so the body and headers keep whatever Response gives them by default. For
     * other codes, an IOException while reading is rethrown as VGException.
     */
    public static Response readResponse(int responseCode, HttpsURLConnection connection, String api) throws VGException {
        final Response responseVo = new Response();
        // Starts as an empty array, so a reply whose error body is missing or blank still carries
        // a non-null, zero-length body.
        byte[] response = new byte[0];
        if (responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
            responseVo.responseCode = responseCode;
            return responseVo;
        }
        String requestMethod = connection.getRequestMethod();
        new StringBuilder().append(requestMethod).append(decodeString(-encodedTable[261], encodedTable[375], 649)).append(responseCode);
        try {
            // From 400 up (401 has already returned), HttpURLConnection throws on getInputStream,
            // so the body has to be read from the error stream.
            if (responseCode >= HttpsURLConnection.HTTP_BAD_REQUEST) {
                InputStream errorIn = connection.getErrorStream();
                // readStream returns null for blank text, so only a non-blank error body replaces
                // the empty array, and it is stored as UTF-8 bytes.
                String errorStream = errorIn == null ? null : readStream(errorIn);
                if (errorStream != null) {
                    new StringBuilder().append(requestMethod).append(decodeString(-encodedTable[261], encodedTable[94], 663)).append(response);
                    response = errorStream.getBytes(StandardCharsets.UTF_8);
                }
            } else {
                InputStream inputStr;
                // some APIs answer with a gzip-compressed body
                if (api != null && api.equals(decodeString(encodedTable[37], encodedTable[188], encodedTable[188] | 0x293))) {
                    inputStr = new GZIPInputStream(connection.getInputStream());
                } else {
                    inputStr = connection.getInputStream();
                }
                // Success bodies are kept as raw bytes, not text, so binary or decompressed
                // payloads pass through unchanged.
                response = readAllBytes(inputStr);
                inputStr.close();
                if (response != null) {
                    new StringBuilder().append(requestMethod).append(decodeString(-encodedTable[261], encodedTable[94], 663))
                            .append(new String(response));
                }
            }
        }catch (IOException e) {
            Log.getStackTraceString(e);
            throw new VGException(e);
        }

        if (connection != null) {
            // Headers are copied for every status except 401, error codes included.
            responseVo.headers = connection.getHeaderFields();
        }
        responseVo.responseCode = responseCode;
        responseVo.response = response;
        return responseVo;
    }

    /**
     * Make request to defined Uri
     *
     * @param root      - base URL
     * @param api       - api path appended to the base URL
     * @param appId     - application id
     * @param param     - optional request body, a String or a byte array
     * @param context   - application context
     * @param authHeader  - header authorization
     * @param retryCount  - number of retries already made
     * @param timeout   connect and read timeout in milliseconds
     * @param method    HTTP request method
     * @return VKEY service respond
     * @throws VGException while any error in between
     */
    public static Response sendRequest(String root, String api, String appId, Object param, Context context, String authHeader, int retryCount, int timeout , String method) throws VGException {
        new StringBuilder().append(method).append(decodeString(-encodedTable[261], encodedTable[94], 341)).append(appId);
        new StringBuilder().append(method).append(decodeString(-encodedTable[261], encodedTable[361], 251)).append(param);
        new StringBuilder().append(method).append(decodeString(-encodedTable[261], encodedTable[9] + 1, 407)).append(root);
        new StringBuilder().append(method).append(decodeString(-encodedTable[261], -encodedTable[80], 835)).append(api);
        // Starting from 0, the calls with counts 0 and 1 may reach the network, and the call with
        // count 2 throws here. So a chain of challenge retries sends at most two requests.
        if (retryCount >= 2) {
            throw new VGException(decodeString(encodedTable[25], encodedTable[810] - 1, 812));
        }
        // Fails before any URL or connection is built when the device reports no network.
        if (!Utility.isNetworkAvailable(context)) {
            throw new VGException(decodeString(encodedTable[592], encodedTable[810] - 1, 388));
        }

        Response response = new Response();
        HttpsURLConnection connection = null;
        try {
            URL url;
            // This VGException is thrown inside the try, so the catch below wraps it in a second
            // VGException.
            if (root == null) {
                throw new VGException(decodeString(encodedTable[216], encodedTable[810], encodedTable[810] | 0x1c2));
            } else {
                // api is appended to root as is, so any separator between them must already be in
                // one of the two strings. A null or whitespace-only api uses root alone.
                if (api != null && api.trim().length() > 0)
                    url = new URL(root + api);
                else
                    url = new URL(root);
            }

            // The cast needs an https URL. An http root throws ClassCastException here, which the
            // catch turns into VGException.
            connection = (HttpsURLConnection) url.openConnection();

            // The verifier is set before any connection is made, because hostname checks run
            // during the TLS handshake.
            PinnedHostnameVerifier hostNameVerifier = new PinnedHostnameVerifier();
            if (connection != null) {
                connection.setHostnameVerifier(hostNameVerifier);
            } else {
                decodeString(encodedTable[12], -encodedTable[67], 325);
            }


            KeyStore trustStore = null;
            TrustManager[] tm;
            SecureSSLSocketFactory NoSSLv3Factory;

            VosWrapper securePreferlet = VosWrapper.getInstance(context);

            // trust manager for the request's host
            tm = new TrustManager[]{TrustManagers.createTrustManagerForHost(new URL(root).getHost())};

            // client certificate for mutual TLS, if one is configured
            trustStore = KeyStore.getInstance(decodeString(-encodedTable[834], -encodedTable[364], 112));
            // Both values come from the secure store. The certificate is loaded only when both are
            // non-null, and the same password both opens the key store and unlocks its key for the
            // KeyManagerFactory.
            byte[] certToBeinjectedInBytes = securePreferlet.getMtlsCertificate();
            String certPW = securePreferlet.getMtlsPassword();

            // With null key managers no client certificate is offered, but the host trust managers
            // still apply.
            KeyManager[] keyMangers = null;
            if (certToBeinjectedInBytes != null && certPW != null ) {
                trustStore.load(new ByteArrayInputStream(certToBeinjectedInBytes), certPW.toCharArray());

                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(trustStore, certPW.toCharArray());
                keyMangers = kmf.getKeyManagers();
            }

            NoSSLv3Factory = new SecureSSLSocketFactory(keyMangers, tm);

            if (connection != null) {

                connection.setSSLSocketFactory(NoSSLv3Factory);
            } else {
                decodeString(encodedTable[12], -encodedTable[67], 154);
            }

            // Only for API levels 16 and 17
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // On these two API levels, an authorization header is sent up front, built from
                // maxRetries and the encoded session IV. It is the same value buildAuthHeader
                // returns for its second scheme. An authHeader argument overwrites it below,
                // because both use the same header name.
                if (connection != null) {
                    int retryCountInt = SdkState.maxRetries;
                    String retry = retryCountInt + "";
                    String session = new String(Utility.encode(SdkState.sessionIv));
                    String authorizeValue = Base64.encodeToString((retry + decodeString(encodedTable[9] + 1, encodedTable[184], encodedTable[184] | 0x21b) + session).getBytes(), Base64.NO_WRAP);

                    connection.setRequestProperty(decodeString(encodedTable[683], encodedTable[259], encodedTable[259] | 0x1c7),
                            decodeString(encodedTable[53], -encodedTable[364], encodedTable[37]) + authorizeValue);
                }
            }
            // header built from a previous challenge, if any
            if (authHeader != null){
                connection.setRequestProperty(decodeString(encodedTable[683], encodedTable[259], encodedTable[259] | 0x1c7), authHeader);
            }

            new StringBuilder().append(method).append(decodeString(-encodedTable[261], -encodedTable[364], encodedTable[687]))
                    .append(connection.getURL());
            // This method literal is the first of the two body-carrying methods tested below. The
            // path check uses the same literal that readResponse compares api with to choose gzip
            // decoding, so both checks must change together.
            if (method.equals(decodeString(-encodedTable[834], encodedTable[46] - 1, 287))) {
                if (connection.getURL().getPath().contains(decodeString(encodedTable[37], encodedTable[188], encodedTable[188] | 0x293))) {
                    decodeString(encodedTable[37], -encodedTable[405], tableSeed | 0x2b1);
                    connection.setRequestProperty(decodeString(encodedTable[683], encodedTable[94], tableSeed | 0x283),
                            decodeString(encodedTable[19], encodedTable[810] - 1, 531));
                }
            }

            // timeout is in milliseconds and applies separately to connecting and to each read; 0
            // would mean waiting without limit.
            connection.setReadTimeout(timeout);
            connection.setConnectTimeout(timeout);
            // The method, request properties and doOutput must all be set before getOutputStream
            // below, which opens the connection.
            connection.setRequestMethod(method);
            connection.setDoInput(true);

            // Only these two methods set this header and send a body. The value is appId plus a
            // separator when appId is non-empty, then a fixed suffix; with an empty appId it is
            // the suffix alone. Other methods ignore param.
            if (method.equals(decodeString(-encodedTable[834], encodedTable[46] - 1, 287)) || method.equals(decodeString(-encodedTable[834], encodedTable[46], -encodedTable[451]))) {
                connection.setRequestProperty(decodeString(encodedTable[810], encodedTable[9], 91),
                        (TextUtils.isEmpty(appId) ? "" : (appId + decodeString(encodedTable[9], encodedTable[103], 532))) + decodeString(encodedTable[2], encodedTable[259], 241));
                connection.setDoOutput(true);

                // For these methods, a param that is neither a String nor a byte[] (null included)
                // leaves the body unwritten.
                if (param instanceof String) {

                    OutputStream os = connection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                    // String bodies are encoded as UTF-8, while byte[] bodies are written exactly
                    // as given.
                    writer.write((String) param);
                    writer.flush();

                } else if (param instanceof byte[]) {

                    byte[] paramBytes = (byte[]) param;
                    DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                    wr.write(paramBytes, 0, paramBytes.length);
                    wr.flush();
                    wr.close();
                }
            }
                // If getOutputStream has already connected, connect does nothing; getResponseCode
                // then sends the request and reads the status line.
                connection.connect();
                int responseCode = connection.getResponseCode();

                new StringBuilder().append(decodeString(encodedTable[188], encodedTable[487], 284)).append(method)
                        .append(decodeString(-encodedTable[261], encodedTable[375], 649)).append(responseCode);
                new StringBuilder().append(decodeString(encodedTable[188], encodedTable[487], 284)).append(method)
                        .append(decodeString(-encodedTable[261], encodedTable[94], 663)).append(connection.getResponseMessage());


                // Only a 401 that carries the challenge header leads to a retry, and the retry
                // reuses every argument except the new header and the raised count. If
                // buildAuthHeader returns null for an unknown scheme, the retry goes out without
                // that header, and a further 401 reaches the retry limit. This connection is
                // disconnected in finally only after the nested call returns.
                String wwwAuthHeader = connection.getHeaderField(decodeString(-encodedTable[691], encodedTable[375], 422));
                new StringBuilder().append(decodeString(encodedTable[372], encodedTable[696], encodedTable[61] - 1)).append(wwwAuthHeader);
                if (wwwAuthHeader != null && responseCode == HttpsURLConnection.HTTP_UNAUTHORIZED) {
                    return sendRequest(root, api, appId, param, context, buildAuthHeader(url, method, wwwAuthHeader), retryCount + 1, timeout, method);
                }

                // on a failed call to these APIs, record the time of the first failure
                if (responseCode != HttpsURLConnection.HTTP_OK
                        && api != null && (api.equals(decodeString(encodedTable[37], encodedTable[203], 368)) || api.equals(decodeString(encodedTable[37], encodedTable[25], 280)))) {
                    // The stored value is a millisecond timestamp string, written only when none
                    // exists, so later failures keep the first time. A stored value that is not a
                    // number makes parseLong throw, which the catch below wraps.
                    SecurePreferences preferences = SecurePreferences.getInstance(context);

                    final String logIDKey = decodeString(encodedTable[2], encodedTable[372], 480);
                    String logId = preferences.get(logIDKey);

                    SdkState.database.addLog(SdkState.lastScanId, decodeString(encodedTable[246], encodedTable[419], 634) + logId, true);

                    long timestamp = (logId == null ? -1L : Long.parseLong(logId));

                    if (timestamp == -1L) {
                        long vgErrorTime = System.currentTimeMillis();
                        SdkState.database.addLog(SdkState.lastScanId, decodeString(encodedTable[12], encodedTable[37], encodedTable[37] | 0x258) + vgErrorTime
                                + decodeString(-encodedTable[261], -encodedTable[370], encodedTable[174]) + api, true);
                        preferences.put(logIDKey, String.valueOf(vgErrorTime));
                    }
                }

                // Reached for every status that does not trigger a retry; readResponse picks the
                // error or the normal stream.
                response = readResponse(responseCode, connection, api);

        } catch (Exception e) {
            // Every exception is wrapped again here, including the retry-limit VGException from a
            // nested call, so callers can see VGException causes nested several levels deep.
            throw new VGException(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Reads text in the platform default charset and joins lines with no separator, so the lines
     * "a" and "b" become "ab". After trimming, empty content gives null rather than "", which
     * readResponse uses to keep its empty body.
     */
    public static String readStream(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = r.readLine()) != null) {
            sb.append(line);
        }
        String finalResponse = sb.toString().trim();
        if (finalResponse.length() > 0)
            return finalResponse;
        return null;
    }

    /**
     * Builds an authorization value from a challenge header, choosing one of two schemes by prefix
     * and returning null for any other prefix. headerWWWAuth must be non-null. Each entry of the
     * first scheme must hold the key separator and a value of at least two characters, or the
     * array or substring access throws. sendRequest's catch then wraps that runtime exception.
     */
    public static String buildAuthHeader(URL url, String method, String headerWWWAuth) throws VGException {
        String headerAuth;

        new StringBuilder().append(decodeString(encodedTable[683], encodedTable[810], 225)).append(headerWWWAuth);

        if (headerWWWAuth.startsWith(decodeString(encodedTable[810] - 1, -encodedTable[364], -encodedTable[268]))) {
            // replaceFirst reads the prefix as a regular expression and removes only its first
            // match.
            String challenge = headerWWWAuth.replaceFirst(decodeString(encodedTable[810] - 1, -encodedTable[364], -encodedTable[268]), "");

            String[] headerEntries = challenge.split(decodeString(encodedTable[256], encodedTable[184], encodedTable[184] | 0x21b));
            HashMap<String, String> values = new HashMap<>();
            for (String entry : headerEntries) {
                // The limit of 2 keeps any later separators inside the value. The first and last
                // characters of each value are dropped before storing it. A repeated key keeps its
                // last value, and a missing key later concatenates as "null".
                String[] kv = entry.trim().split(decodeString(encodedTable[72], encodedTable[184], encodedTable[184] | 0x21b), 2);
                new StringBuilder().append(kv[0]).append(decodeString(encodedTable[256], encodedTable[103], 342))
                        .append(kv[1].substring(1, kv[1].length() - 1));
                values.put(kv[0], kv[1].substring(1, kv[1].length() - 1));
            }

            String path = url.getFile();
            // md is used for three hashes in order: lhash, pathhash, then the final digest. Each
            // call to digest completes a hash before the next one starts.
            MessageDigest md = getDigest(decodeString(encodedTable[25], encodedTable[46], encodedTable[46] | 0x105));
            int retryCountInt = SdkState.maxRetries;

            // lhash hashes maxRetries, one challenge value and the encoded session IV, joined by
            // the same separator.
            byte[] lhashBA = md.digest((retryCountInt + decodeString(encodedTable[9] + 1, encodedTable[184], encodedTable[184] | 0x21b)
                    + values.get(decodeString(encodedTable[44], encodedTable[487], encodedTable[625] - 1))
                    + decodeString(encodedTable[9] + 1, encodedTable[184], encodedTable[184] | 0x21b)
                    + new String(Utility.encode(SdkState.sessionIv))).getBytes());
            String lhash = new String(Utility.encode(lhashBA));
            md.reset();

            // getFile includes the query string, so the path hash covers the path and the query
            // together.
            byte[] pathByteArr = md.digest((method + decodeString(encodedTable[9] + 1, encodedTable[184], encodedTable[184] | 0x21b) + path).getBytes());
            String pathhash = new String(Utility.encode(pathByteArr));

            MessageDigest timestampDigest = getDigest(decodeString(encodedTable[25], encodedTable[46], encodedTable[46] | 0x105));

            // get time-stamp
            String timestamp = Long.toString(System.currentTimeMillis());
            // The timestamp is taken once and hashed with its own digest. The same timeStampBase64
            // goes into both the digest input and the header below, so the two always agree.
            String timeStampBase64 = new String(Utility.encode(timestampDigest.digest(AsciiCodec.toAsciiBytes(timestamp))));

            // The order of fields here fixes the hash input: lhash, a challenge value, the
            // timestamp hash, another challenge value, then pathhash. Reordering any of them
            // changes encodeDigest.
            String digest = lhash + decodeString(encodedTable[9] + 1, encodedTable[184], encodedTable[184] | 0x21b)
                    + values.get(decodeString(encodedTable[133], encodedTable[487], encodedTable[487] | 0xa5))
                    + decodeString(encodedTable[9] + 1, -encodedTable[370], 679) + timeStampBase64
                    + decodeString(encodedTable[9] + 1, encodedTable[184], encodedTable[184] | 0x21b)
                    + values.get(decodeString(encodedTable[21], encodedTable[46], 705))
                    + decodeString(encodedTable[9] + 1, encodedTable[184], encodedTable[184] | 0x21b) + pathhash;

            String encodeDigest = new String(Utility.encode(md.digest(digest.getBytes())));

            new StringBuilder().append(decodeString(encodedTable[22], encodedTable[487], encodedTable[487] | 0xb5)).append(lhash);
            new StringBuilder().append(decodeString(encodedTable[22], encodedTable[487], encodedTable[487] | 0x1f)).append(pathhash);
            new StringBuilder().append(decodeString(encodedTable[44], -encodedTable[370], 431)).append(encodeDigest);

            // decodeString takes its length as 69 minus its second argument, so adding 4 gives a
            // literal four characters shorter than one built with prefixValue as lengthBase.
            int prefixValue = encodedTable[810] - 1;
            int prefixLength = prefixValue + 4;
            // The header repeats the inputs of the digest as plain fields: maxRetries, three
            // challenge values, the path, the timestamp hash and encodeDigest itself.
            headerAuth = decodeString(prefixValue, prefixLength, prefixLength | 0x308) + SdkState.maxRetries
                    + decodeString(encodedTable[38], -encodedTable[370], 397)
                    + values.get(decodeString(encodedTable[44], encodedTable[487], encodedTable[625] - 1))
                    + decodeString(encodedTable[38], -encodedTable[370], tableSeed + 4)
                    + values.get(decodeString(encodedTable[133], encodedTable[487], encodedTable[487] | 0xa5))
                    + decodeString(encodedTable[38], -encodedTable[80], 670) + path
                    + decodeString(encodedTable[38], encodedTable[259], 107) + encodeDigest
                    + decodeString(encodedTable[38], -encodedTable[80], tableSeed | 0x213)
                    + values.get(decodeString(encodedTable[21], encodedTable[46], 705))
                    + decodeString(encodedTable[38], encodedTable[696], encodedTable[46]) + timeStampBase64
                    + decodeString(encodedTable[38], encodedTable[184], 663);

            new StringBuilder().append(decodeString(encodedTable[44], encodedTable[419], 792)).append(headerAuth);

            return headerAuth;
        } else if (headerWWWAuth.startsWith(decodeString(encodedTable[53], encodedTable[487], encodedTable[487] | 0x34))) {
            // The second scheme ignores the challenge content and returns the same fixed-format
            // value that sendRequest sends up front on API 16 and 17.
            int retryCountInt = SdkState.maxRetries;
            String retry = retryCountInt + "";
            String session = new String(Utility.encode(SdkState.sessionIv));
            String authorizeValue = Base64.encodeToString((retry + decodeString(encodedTable[9] + 1, encodedTable[184], encodedTable[184] | 0x21b) + session).getBytes(), Base64.NO_WRAP);

            headerAuth = decodeString(encodedTable[53], -encodedTable[364], encodedTable[37]) + authorizeValue;

            return headerAuth;
        } else
            return null;
    }

    /**
     * Turns any failure to get the algorithm, including an unknown name, into the unchecked
     * UnsupportedDigestAlgorithmException, with the name appended to its message.
     */
    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (Exception e) {
            throw new UnsupportedDigestAlgorithmException(decodeString(encodedTable[216], encodedTable[101], tableSeed | 0x82) + algorithm);
        }
    }

    /**
     * Copies the stream in 8192-byte chunks until end of stream and leaves it open for the caller.
     * An empty stream gives a zero-length array, never null.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 8192;
        byte[] buf = new byte[bufLen];
        int readLen;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((readLen = inputStream.read(buf)) != -1)
            baos.write(buf, 0, readLen);
        return baos.toByteArray();
    }

    /**
     * Source bytes for every decodeString call. Many call sites also read entries as arguments, as
     * in encodedTable[810] - 1, so changing or moving any entry alters both decoded literals and
     * argument values.
     */
    public static final byte[] encodedTable = {10, -57, 17, 79, -70, -10, 9, -13, -5, 57, 25, -38, 1, 1, -15, -2, 83, -86, 1, 13,
            -14, 3, 12, -13, 7, 39, 26, -21, -24, 87, -66, -20, -1, 14, -9, -4, -5, 0, 82, -83, 12, 3, -3, -6, 2, 0, 66,
            12, -13, -5, 15, -15, -2, 50, -53, 0, 11, -8, -4, 8, -18, 24, -20, 10, -7, 0, 37, -30, 3, -4, -2, -14, 55,
            25, 11, -11, 12, 3, -20, 70, -61, -6, -7, 14, -8, 60, -54, -12, -9, 8, 1, -4, 13, -4, 54, -55, -4, -14, 82,
            -72, -20, 16, -8, 67, -56, -13, 1, -4, -3, 12, -15, -1, 70, -57, -2, -2, -7, 10, -20, 14, -35, -1, -3, -12,
            -5, 70, -25, -42, 10, -13, 10, -6, -6, 6, 1, -2, 11, -11, 12, 3, -20, 70, -61, -6, -7, 14, -8, 60, -54, -12,
            -9, 8, 1, -4, 13, -4, 54, -55, -4, -14, 9, -1, -1, -1, -1, -1, -1, -2, -10, -11, 11, -86, 2, 8, 43, 26, -83,
            12, -15, 2, 0, 0, -6, 13, 68, -78, -7, 11, 44, 25, -83, 12, -15, 2, 0, 0, -6, 13, 68, -68, -13, 10, -2, 42,
            25, 0, -5, -2, 47, -30, -20, 18, 13, -39, 10, 10, 31, -38, 2, 1, -9, 74, -72, 1, -16, 83, -85, 10, -5, 7,
            -14, 55, -11, 11, -82, 1, -2, 50, 26, -7, 10, 10, -6, -11, 2, 0, 4, -11, 13, 68, -49, -32, -5, -2, 83, -87,
            72, -67, -5, 56, 25, -84, 13, -14, -5, 16, -14, 81, -71, 4, -9, -4, 6, 0, 67, -81, 0, -5, -2, 47, -30, -20,
            18, 13, -39, 10, 10, 31, -38, 2, 1, -9, 74, -84, 13, -16, 83, -85, 11, 2, 68, -85, 10, -5, 7, -14, 55, 26,
            -20, 16, -8, 67, -56, -13, 1, -4, -3, 12, -15, -1, 70, -57, -2, -2, -7, 10, -20, 14, -53, 0, 11, -8, -4, 8,
            -18, 24, -20, 10, -7, 0, 2, 5, 43, -68, 1, -14, 77, -79, -2, -6, 83, -67, -4, 68, -79, -8, 8, -1, 74, -13,
            1, 62, -73, 72, -63, 5, -21, 74, -73, 72, -59, -15, 19, -18, 13, 53, -55, 2, -20, 18, 1, -21, -7, 10, 10, 3,
            -5, -6, 2, 1, -9, 11, -21, -3, 17, -1, -3, -15, -1, 19, -18, -3, 12, -2, 6, -22, 18, -7, 12, -15, 2, 0, 0,
            -6, 13, 42, 25, -1, -1, 41, -21, -53, 0, 11, 2, -10, -7, 10, 5, 1, -20, 14, -73, -8, -5, -2, 5, 12, -13, 7,
            42, 25, -11, 11, -83, 12, 3, -12, -2, 47, 26, -34, 78, -79, 8, -16, -4, 7, -4, 6, 74, -66, -22, 20, -9, -4,
            10, -2, -11, 6, 67, 11, -11, 12, 3, -20, 70, -61, -6, -7, 14, -8, 60, -69, 15, 1, -14, 64, -60, 2, 3, -18,
            -3, 17, -4, 3, -20, 11, -68, -13, 0, -7, 14, -10, -7, 83, -85, -6, 8, 10, 42, 25, 8, 14, 13, -16, 43, -40,
            -5, -2, 37, -20, -13, 7, 14, -16, -14, 8, 2, -4, 3, -14, 55, 25, -68, -13, 0, -1, 8, 1, -18, 10, -7, 0, 77,
            -74, -11, 82, -79, -8, 8, -1, 0, -5, -2, -13, -1, 3, 47, 11, -11, 12, 3, -20, 70, -61, -6, -7, 14, -8, 60,
            -69, 13, -10, 9, 54, -72, 11, -11, 12, 3, -20, 0, 69, -61, -6, 7, -10, -69, 2, -20, 18, 38, 25, 6, 47, -10,
            25, -6, 6, -18, -2, 13, -16, 54, -25, 0, 13, 24, -12, -2, 0, 10, -3, -53, 0, 11, 2, -10, -7, 10, 5, 1, -20,
            14, 28, -30, 3, -4, -2, -14, 55, 25, -26, -6, -3, 4, -1, 0, -4, -3, 14, 0, 67, -66, -12, 4, -9, -4, 8, -12,
            11, -6, 76, -74, -6, 77, -41, -13, -1, 3, 47, -37, -38, 1, 1, -15, -2, 83, -66, -21, 0, 11, 2, -10, -7, 10,
            5, 1, -20, 10, -7, 0, 51, 25, 13, -16, 32, -1, 6, -8, -29, 11, -9, 5, -16, 45, -28, -3, -18, 4, -4, -8, 62,
            25, -68, -13, 0, -1, 8, 1, -18, 10, -7, 0, 77, -74, -11, 82, -79, -8, 8, -1, -32, -19, 9, 5, 4, 7, -17, 33,
            -2, -11, 11, -83, 12, -15, 2, 0, 0, -6, 13, 39, 26, 6, 46, -9, 25, -45, 0, -7, 14, -10, -7, 70, -40, -38, 8,
            10, -11, 11, -79, -2, 0, 10, -3, 39, 26, -38, 1, 1, -15, -2, -11, 11, -79, 10, 37, 12, -1, -1, -1, -1, -1,
            -1, -2, 4, 11, -68, -12, -2, 0, 10, -3, 39, 26, -66, -20, 83, -70, -10, 9, -13, -5, 57, -6, 0, -86, 2, 5,
            49, 25, 12, 3, -12, -2, -21, 0, 11, 2, -10, -7, 10, 5, 1, -20, 14, 28, -30, 3, -4, -2, -14, 43, -36, 3, -8,
            7, 41, -32, -19, 9, 5, 66};

    /**
     * Used in several decodeString argument expressions, so changing it changes which literals
     * those calls produce.
     */
    public static int tableSeed = 76;

    // Rebuilds an interned string: each character is the previous one minus the next table entry minus one
    public static String decodeString(int valueBase, int lengthBase, int offsetBase) {
        // Arguments are offsets from constants: the first character code is 116 minus valueBase
        // and the length is 69 minus lengthBase. Reads start at table index 839 minus offsetBase,
        // because index is raised before use. For example, a first code of 100 followed by an
        // entry of 3 gives 96 next. A length of 1 returns without reading the table, and a length
        // of 0 or less throws.
        int nextKey = 116 - valueBase;
        int length = 69 - lengthBase;
        byte[] table = encodedTable;
        int index = 838 - offsetBase;
        byte[] bytes = new byte[length];
        int keyIndex = 0;
        while (true) {
            index++;
            bytes[keyIndex] = (byte) nextKey;
            if (++keyIndex == length) {
                // The String(byte[], int) constructor with hibyte 0 maps each byte to a char from
                // 0 to 255, with no charset decoding.
                return new String(bytes, 0).intern();
            }
            nextKey = nextKey - table[index] - 1;
        }
    }

}
