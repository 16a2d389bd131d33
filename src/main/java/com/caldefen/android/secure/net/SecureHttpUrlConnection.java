/*
 * Static wrappers around HttpHelper.sendRequest, one group per request kind: each short overload
 * fixes the timeout at 15000 and each long one takes it as a parameter. The long overloads pass
 * the URL, the query, a body (an empty string when there is none), an optional token, the context
 * and connCtrlKey, a constant 0, the timeout, and a string decodeString builds from fixed keys. An
 * OutOfMemoryError from sendRequest is caught, logged to SdkState.database under
 * SdkState.lastScanId with its message appended to a decoded prefix, and replaced by a
 * VGException; any other exception passes through unchanged.
 */
package com.caldefen.android.secure.net;

import android.content.Context;

import com.caldefen.android.HttpHelper;
import com.caldefen.android.SdkState;
import com.caldefen.android.vguard.VGException;

public class SecureHttpUrlConnection {
    public static final byte[] stringTable;

    static {
        stringTable = new byte[]{};
    }

    public SecureHttpUrlConnection() {
        super();
    }

    /**
     * Builds 3 + lengthKey bytes, so lengthKey 0 gives 3; the first is 116 - valueKey, and because
     * index is bumped before each read, later bytes subtract the table bytes from 152 - indexKey
     * onward. The result is interned here, unlike SecureHttpClient.decodeString, whose callers
     * intern.
     */
    public static String decodeString(int lengthKey, int valueKey, int indexKey) {
        int length = 3 + lengthKey;
        int index = 151 - indexKey;
        int value = 116 - valueKey;
        byte[] bytes = new byte[length];
        int pos = 0;
        while (true) {
            bytes[pos] = ((byte)value);
            if (pos == length + -1) {
                break;
            }

            ++index;
            pos = pos+1;
            value -= SecureHttpUrlConnection.stringTable[index];
        }

        return new String(bytes, 0).intern();
    }

    public static Response delete_urlconnection(String url, String query, Context context, String connCtrlKey) throws VGException {
        // Same as the long overload with the timeout fixed at 15000.
        return SecureHttpUrlConnection.delete_urlconnection(url, query, context, connCtrlKey, 15000);
    }

    /**
     * The timeout is forwarded to HttpHelper with no range check in this class.
     */
    public static Response delete_urlconnection(String url, String query, Context context, String connCtrlKey, int timeout) throws VGException {
        try {
            // No body and no token: an empty string and null.
            return HttpHelper.sendRequest(url, query, "", null, context, connCtrlKey, 0, timeout, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[10], 48, 102));
        }
        catch(OutOfMemoryError outOfMemoryError) {
            // Every log call in this class passes false as the flag, where FuncPtrCheck passes
            // true.
            SdkState.database.addLog(SdkState.lastScanId, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[5], SecureHttpUrlConnection.stringTable[5] - 1, -SecureHttpUrlConnection.stringTable[2]) + outOfMemoryError.getMessage(), false);
            // Every handler in this class throws a VGException built from these same keys, so
            // callers get one message whatever the request kind; the log prefixes are what differ.
            throw new VGException(SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[4], SecureHttpUrlConnection.stringTable[4] | 64, SecureHttpUrlConnection.stringTable[15]));
        }
    }

    public static Response get_urlconnection(String url, String query, Context context, String connCtrlKey) throws VGException {
        // Delegates with timeout 15000.
        return SecureHttpUrlConnection.get_urlconnection(url, query, context, connCtrlKey, 15000);
    }

    /**
     * Bodyless like delete: an empty string and a null token.
     */
    public static Response get_urlconnection(String url, String query, Context context, String connCtrlKey, int timeout) throws VGException {
        try {
            return HttpHelper.sendRequest(url, query, "", null, context, connCtrlKey, 0, timeout, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[15], SecureHttpUrlConnection.stringTable[15] | 45, 104));
        }
        catch(OutOfMemoryError outOfMemoryError) {
            // The log prefix keys all come from one table entry, stepped down by one and then
            // OR-ed with 48.
            SdkState.database.addLog(SdkState.lastScanId, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[54] - 1, (SecureHttpUrlConnection.stringTable[54] - 1) - 1, ((SecureHttpUrlConnection.stringTable[54] - 1) - 1) | 48) + outOfMemoryError.getMessage(), false);
            throw new VGException(SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[4], SecureHttpUrlConnection.stringTable[4] | 64, SecureHttpUrlConnection.stringTable[15]));
        }
    }

    public static Response head_urlconnection(String url, String query, Context context, String connCtrlKey) throws VGException {
        // Delegates with timeout 15000.
        return SecureHttpUrlConnection.head_urlconnection(url, query, context, connCtrlKey, 15000);
    }

    public static Response head_urlconnection(String url, String query, Context context, String connCtrlKey, int timeout) throws VGException {
        try {
            // Differs from the delete and get calls only in the keys for the last argument.
            return HttpHelper.sendRequest(url, query, "", null, context, connCtrlKey, 0, timeout, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[14], 44, 45));
        }
        catch(OutOfMemoryError outOfMemoryError) {
            SdkState.database.addLog(SdkState.lastScanId, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[54], -SecureHttpUrlConnection.stringTable[13], -SecureHttpUrlConnection.stringTable[13] | 82) + outOfMemoryError.getMessage(), false);
            throw new VGException(SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[4], SecureHttpUrlConnection.stringTable[4] | 64, SecureHttpUrlConnection.stringTable[15]));
        }
    }

    public static Response options_urlconnection(String url, String query, Context context, String connCtrlKey) throws VGException {
        // Delegates with timeout 15000.
        return SecureHttpUrlConnection.options_urlconnection(url, query, context, connCtrlKey, 15000);
    }

    public static Response options_urlconnection(String url, String query, Context context, String connCtrlKey, int timeout) throws VGException {
        try {
            return HttpHelper.sendRequest(url, query, "", null, context, connCtrlKey, 0, timeout, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[59], SecureHttpUrlConnection.stringTable[59] | 33, 130));
        }
        catch(OutOfMemoryError outOfMemoryError) {
            SdkState.database.addLog(SdkState.lastScanId, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[5] + 1, SecureHttpUrlConnection.stringTable[61], 124) + outOfMemoryError.getMessage(), false);
            throw new VGException(SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[4], SecureHttpUrlConnection.stringTable[4] | 64, SecureHttpUrlConnection.stringTable[15]));
        }
    }

    /**
     * Same request and log keys as post_urlconnection, but with no timeout parameter: it always
     * uses 15000.
     */
    public static Response postUrlConnectionForTI(String url, String query, String postData, String token, Context context, String connCtrlKey) throws VGException {
        try {
            return HttpHelper.sendRequest(url, query, postData, token, context, connCtrlKey, 0, 15000, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[14], 36, 97));
        }
        catch(OutOfMemoryError outOfMemoryError) {
            // Identical to the post_urlconnection handler, so log lines from the two share a
            // prefix.
            SdkState.database.addLog(SdkState.lastScanId, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[54], SecureHttpUrlConnection.stringTable[59], SecureHttpUrlConnection.stringTable[59] | 19) + outOfMemoryError.getMessage(), false);
            throw new VGException(SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[4], SecureHttpUrlConnection.stringTable[4] | 64, SecureHttpUrlConnection.stringTable[15]));
        }
    }

    public static Response post_urlconnection(String url, String query, String postData, String token, Context context, String connCtrlKey) throws VGException {
        // Delegates with timeout 15000.
        return SecureHttpUrlConnection.post_urlconnection(url, query, postData, token, context, connCtrlKey, 15000);
    }

    public static Response post_urlconnection(String url, String query, String postData, String token, Context context, String connCtrlKey, int timeout) throws VGException {
        try {
            // postData fills the body slot and the token follows it, where the bodyless calls pass
            // an empty string and null.
            return HttpHelper.sendRequest(url, query, postData, token, context, connCtrlKey, 0, timeout, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[14], 36, 97));
        }
        catch(OutOfMemoryError outOfMemoryError) {
            SdkState.database.addLog(SdkState.lastScanId, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[54], SecureHttpUrlConnection.stringTable[59], SecureHttpUrlConnection.stringTable[59] | 19) + outOfMemoryError.getMessage(), false);
            throw new VGException(SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[4], SecureHttpUrlConnection.stringTable[4] | 64, SecureHttpUrlConnection.stringTable[15]));
        }
    }

    /**
     * jsonString is forwarded as jsonData; the body comes before the token, the reverse of the
     * byte[] overload below.
     */
    public static Response put_urlconnection(String url, String query, String jsonString, String token, Context context, String connCtrlKey) throws VGException {
        return SecureHttpUrlConnection.put_urlconnection(url, query, jsonString, token, context, connCtrlKey, 15000);
    }

    public static Response put_urlconnection(String url, String query, String jsonData, String token, Context context, String connCtrlKey, int timeout) throws VGException {
        try {
            // Same decode keys as the byte[] form, so both put overloads send the same final
            // argument.
            return HttpHelper.sendRequest(url, query, jsonData, token, context, connCtrlKey, 0, timeout, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[15], SecureHttpUrlConnection.stringTable[15] | 36, SecureHttpUrlConnection.stringTable[4]));
        }
        catch(OutOfMemoryError outOfMemoryError) {
            // Shares its log keys with the byte[] put overload, so both puts log the same prefix.
            SdkState.database.addLog(SdkState.lastScanId, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[54] - 1, SecureHttpUrlConnection.stringTable[59], SecureHttpUrlConnection.stringTable[59] | 73) + outOfMemoryError.getMessage(), false);
            throw new VGException(SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[4], SecureHttpUrlConnection.stringTable[4] | 64, SecureHttpUrlConnection.stringTable[15]));
        }
    }

    /**
     * The token comes before binaryData here while the String overloads take the body first; the
     * parameter types, not the order, pick the overload.
     */
    public static Response put_urlconnection(String url, String query, String token, byte[] binaryData, Context context, String connCtrlKey) throws VGException {
        return SecureHttpUrlConnection.put_urlconnection(url, query, token, binaryData, context, connCtrlKey, 15000);
    }

    public static Response put_urlconnection(String url, String query, String token, byte[] binaryData, Context context, String connCtrlKey, int timeout) throws VGException {
        try {
            // Passes the token third and binaryData fourth, selecting the sendRequest form that
            // takes a byte array.
            return HttpHelper.sendRequest(url, query, token, binaryData, context, connCtrlKey, 0, timeout, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[15], SecureHttpUrlConnection.stringTable[15] | 36, SecureHttpUrlConnection.stringTable[4]));
        }
        catch(OutOfMemoryError outOfMemoryError) {
            SdkState.database.addLog(SdkState.lastScanId, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[54] - 1, SecureHttpUrlConnection.stringTable[59], SecureHttpUrlConnection.stringTable[59] | 73) + outOfMemoryError.getMessage(), false);
            throw new VGException(SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[4], SecureHttpUrlConnection.stringTable[4] | 64, SecureHttpUrlConnection.stringTable[15]));
        }
    }

    /**
     * Same as the long overload with timeout 15000; like delete, get, head and options, it sends
     * no body.
     */
    public static Response trace_urlconnection(String url, String query, Context context, String connCtrlKey) throws VGException {
        return SecureHttpUrlConnection.trace_urlconnection(url, query, context, connCtrlKey, 15000);
    }

    public static Response trace_urlconnection(String url, String query, Context context, String connCtrlKey, int timeout) throws VGException {
        try {
            return HttpHelper.sendRequest(url, query, "", null, context, connCtrlKey, 0, timeout, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[4], 32, SecureHttpUrlConnection.stringTable[1]));
        }
        catch(OutOfMemoryError outOfMemoryError) {
            SdkState.database.addLog(SdkState.lastScanId, SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[5] - 1, SecureHttpUrlConnection.stringTable[15], SecureHttpUrlConnection.stringTable[15] | 148) + outOfMemoryError.getMessage(), false);
            throw new VGException(SecureHttpUrlConnection.decodeString(SecureHttpUrlConnection.stringTable[4], SecureHttpUrlConnection.stringTable[4] | 64, SecureHttpUrlConnection.stringTable[15]));
        }
    }
}
