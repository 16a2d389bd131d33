/*
 * Extends the Apache DefaultHttpClient so its connection manager knows two schemes: a plain socket
 * factory on port 80, and on port 443 a StrictSSLSocketFactory set to strict hostname checking.
 * Both scheme names come from decodeString. Connections are handed out by a
 * SingleClientConnManager, which manages one connection at a time.
 */
package com.caldefen.android.secure.net;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/*
 *  This SecureHttpClient uses org.apache.http and is deprecated.
 * */
@Deprecated
public class SecureHttpClient extends DefaultHttpClient{

    /**
     * Only used masked with 56 as a decodeString key; 238 & 56 is 40.
     */
    public static int seed = 238;
    public static final byte[] stringTable;

    static {
        stringTable = new byte[]{};
    }

    public SecureHttpClient() {
        super();
    }

    public SecureHttpClient(HttpParams params) {
        super(params);
    }

    public static StrictSSLSocketFactory createStrictSocketFactory() {
        // Stays null if building or configuring the factory throws; the exception is swallowed and
        // null is returned.
        StrictSSLSocketFactory factory = null;

        try {
            factory = new StrictSSLSocketFactory();
            factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        } catch (Exception e) {
            SecureHttpClient.decodeString((SecureHttpClient.stringTable[39] - 1), (SecureHttpClient.stringTable[39] - 1) | 47, (SecureHttpClient.stringTable[39] - 1)).intern();
            SecureHttpClient.decodeString((SecureHttpClient.stringTable[39] - 1), (SecureHttpClient.stringTable[39] - 1) | 47, (SecureHttpClient.stringTable[39] - 1)).intern();
        }

        return factory;
    }

    /**
     * Builds 44 - lengthKey bytes; the first is 99 + 5 * valueKey, and because index is bumped
     * before each read, later bytes add the table bytes from 51 - indexKey onward, each minus 1.
     */
    public static String decodeString(int lengthKey, int indexKey, int valueKey) {
        int index = 50 - indexKey;
        int value = 99 + valueKey * 5;
        int last = 44 - lengthKey;
        byte[] bytes = new byte[last];
        last += -1;
        int pos = 0;
        while (true) {
            bytes[pos] = ((byte)value);
            ++index;
            int next = pos+1;
            if (pos == last) {
                break;
            }

            value += SecureHttpClient.stringTable[index];
            -- value;
            pos = next;
        }

        return new String(bytes, 0);
    }

    @Override
    public ClientConnectionManager createClientConnectionManager() {
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme(SecureHttpClient.decodeString((SecureHttpClient.seed & 56), SecureHttpClient.stringTable[39] - 1, SecureHttpClient.stringTable[39]).intern(), PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme(SecureHttpClient.decodeString(SecureHttpClient.stringTable[31] + 1, SecureHttpClient.stringTable[50], SecureHttpClient.stringTable[39]).intern(), SecureHttpClient.createStrictSocketFactory(), 443));
        return new SingleClientConnManager(this.getParams(), registry);
    }
}
