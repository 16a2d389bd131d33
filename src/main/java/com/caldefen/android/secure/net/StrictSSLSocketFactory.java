package com.caldefen.android.secure.net;

import com.caldefen.android.TrustManagers;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * This class extends the Apache HttpClient SSLSocketFactory. Only the no-argument and layered
 * createSocket methods are overridden here.
 */
@Deprecated
public class StrictSSLSocketFactory extends SSLSocketFactory {

    /**
     * Encoded string data read by {@link StrictSSLSocketFactory#decodeString(int, int, int)}.
     */
    public static final byte[] encodedData = {3, -120, 0, -53, -15, -8, 4, 15, -13, -4, 19, -15, -18, 28, -12, 8, -6, 15, -84, 78,
            1, -79, 72, 7, 4, 1, 0, -7, 12, -2, -63, 72, -11, -6, 20, -75, 51, 13, -10, 14, -3, -6, -5, -54, 69, -14,
            -2, 18, -3, -13, -55, 64, -9, 15, -70, 37, 33, -2, -9, -6, 17, -33, 0, -7, 7, 28, -12, 8, -6, 15, -46, 27,
            2, 17, -5, 3, 7, 15, -13, -4, 19, -15, -18, 28, -12, 8, -6, 15, -76, 43, 28, -12, 8, -6, 15, -84, 83, -4,
            -12, 8, -6, 15, -72, -12, 51, 33, -2, -9, 5, -7, -71, 72, 7, 4, 1, -72, -12, 73, 5, 6, -84, 80, -1, 3, 2,
            -72, -12, 66, 13, 0, -3, -7, -4, 13, -78, 65, 20, -1, -5, -44, 41, 3, 4, -14, -60, -9, 72, 7, 4, 1, -58,
            -26, -8, 7, 35, -69, 44, 6, -9, -8, -68, 78, 1, 5, -84, 69, 9, -13, 1, 10, -7, -69, 80, 2, -3, 5, -5, -12,
            12, -3, -61, 68, -71, -12, 51, 0, -7, 42, -67, -7, -12, 52, -8, 7, 35, -69, -5, -12, 52, -8, 7, 35, -69, -3,
            3, -5, -12, 52, -8, 7, 35, -69, -3, 4, -15, -8, 4, 15, -13, -4, 19, -15, -18, 28, -12, 8, -6, 15, -84, 72,
            7, 4, 1, -8, 7, 35, -69, -3, 4, -8, 7, 35, -69, -3, 3};

    /**
     * Value used to derive arguments for {@link StrictSSLSocketFactory#decodeString(int, int, int)}.
     */
    public static int base = 148;

    /**
     * Protocol name used for every SSLContext created by this class.
     */
    public static String protocol = decodeString(229, encodedData[6], encodedData[60]);


    /**
     * SSLContext to create SSLSockets from when creating a socket through
     * <code>vg_createSocket</code> fails.
     */
    public SSLContext sslContext;


    /**
     * Creates a new StrictSSLSocketFactory.
     *
     * @throws KeyManagementException If this SSLContext could not be
     *              initialized with the default {@link TrustManager}.
     * @throws KeyStoreException    If the superclass cannot be initialized.
     * @throws NoSuchAlgorithmException If no Provider supports an
     *              SSLContextSpi implementation for the specified protocol.
     * @throws UnrecoverableKeyException    If the superclass cannot be
     *              initialized.
     */
    public StrictSSLSocketFactory()
            throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {

        // A null KeyStore goes to the superclass. Its setup is separate from sslContext, which
        // only the overridden createSocket methods use.
        super((KeyStore) null);
        sslContext = SSLContext.getInstance(protocol);
        sslContext.init(null, new TrustManager[] {TrustManagers.createTrustManager()}, null);
    }


    /**
     * Decodes and returns a string from {@link StrictSSLSocketFactory#encodedData}.
     *
     * @param   start   Index in {@link StrictSSLSocketFactory#encodedData}
     *                  of the first difference between characters, less four.
     * @param   length  Length of the string, less three.
     * @param   seed    Value of the first character, less 67.
     *
     * @return  The decoded string.
     */
    public static String decodeString(int start, int length, int seed) {
        int c = seed + 67;
        // protocol is computed through this method during class initialization. Static
        // initializers run in textual order, so encodedData must stay declared above protocol;
        // otherwise data is still null here.
        byte data[] = encodedData;
        // The string has length + 3 characters. A length of -3 gives an empty array, so the first
        // store throws, and anything lower throws NegativeArraySizeException.
        int i = length + 3;
        // Reading starts at start + 4 with seed + 67 as the first code. For example, start 148
        // reads from index 152.
        int j = start + 4;
        byte chars[] = new byte[i];
        int k = -1;
        int l = i - 1;
        do {
            // Narrowing to byte makes the running value wrap modulo 256.
            byte value = (byte) c;
            chars[++k] = value;
            if (k == l) {
                String str = new String(chars, 0);
                return str.intern();
            }
            byte step = data[j];
            j++;
            // Steps are added here, whereas SecureSSLSocketFactory subtracts them. The two tables
            // and argument schemes cannot be swapped.
            c += step;
        } while (true);
    }


    /**
     * Sets the enabled protocols and cipher suites of <code>socket</code> if
     * it is an {@link SSLSocket}.
     *
     * @param   socket The socket to configure.
     *
     * @return  The socket that was passed in. This return value is so that the
     *          method can be nested.
     */
    public static Socket applyTlsSettings(Socket socket) {
        // Non-SSL sockets and null are returned unchanged.
        if (socket != null && socket instanceof SSLSocket) {
            // setEnabledProtocols throws IllegalArgumentException for an unsupported name. That
            // exception is caught below and the socket is still returned, so callers cannot tell
            // whether these settings took effect.
            try {
                ((SSLSocket) socket).setEnabledProtocols(new String[] {
                    decodeString(base, encodedData[72], encodedData[60]),
                    decodeString(235, encodedData[6], encodedData[60]),
                    protocol
                });

                String[] supportedProtocols = ((SSLSocket) socket).getSupportedProtocols();
                ((SSLSocket) socket).setEnabledCipherSuites(supportedProtocols);

            } catch (IllegalArgumentException ex) {
                // Strings are decoded and assembled here but not used further.
                decodeString(24, 47, 32);
                // base + 4 is 152. base is public and mutable, so changing it also moves the first
                // protocol name above.
                new StringBuilder().append(decodeString(base + 4, 56, encodedData[2])).append(ex.getMessage());
            }
        }

        return socket;
    }


    /**
     * Creates an unconnected socket from a new SSLContext.
     *
     * @return  An unconnected SSLSocket.
     */
    public static Socket vg_createSocket()
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        decodeString(22, encodedData[2], encodedData[2] | 0x30);

        decodeString(encodedData[2], encodedData[34], encodedData[36]);
        SSLContext pinnedSSLContext = SSLContext.getInstance(protocol);
        // No host is known for an unconnected socket, so the general trust manager is used here
        // rather than a host-specific one.
        pinnedSSLContext.init(null, new TrustManager[] { TrustManagers.createTrustManager() }, null);
        javax.net.ssl.SSLSocketFactory pinnedSocketFactory = pinnedSSLContext.getSocketFactory();
        return pinnedSocketFactory.createSocket();
    }


    /**
     * Creates an SSL socket to the specified host that layers itself on an
     * existing socket.
     *
     * @param   socket  Existing socket.
     * @param   host    Host to connect to.
     * @param   port    Port to connect on.
     * @param   autoClose   Whether or not to close <code>socket</code> when
     *                      this new socket is closed.
     *
     * @return  An SSL socket connected to the specified host.
     */
    public static Socket vg_createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        decodeString(22, encodedData[2], encodedData[2] | 0x30);

        decodeString(210, encodedData[60], encodedData[36]);
        SSLContext pinnedSSLContext = SSLContext.getInstance(protocol);
        // The trust manager is chosen by host name. No key managers are supplied, the same as in
        // the constructor.
        pinnedSSLContext.init(null, new TrustManager[] { TrustManagers.createTrustManagerForHost(host) }, null);

        javax.net.ssl.SSLSocketFactory pinnedSocketFactory = pinnedSSLContext.getSocketFactory();
        // Context errors occur before this wrap, so on fallback socket is still unwrapped.
        return pinnedSocketFactory.createSocket(socket, host, port, autoClose);
    }


    /**
     * Creates a client socket that is not connected to any remote address.
     */
    @Override
    public Socket createSocket() throws IOException {
        try {
            // Only the two context exceptions fall back. IOException from socket creation
            // propagates.
            return applyTlsSettings(vg_createSocket());
        } catch (KeyManagementException | NoSuchAlgorithmException ex) {
            decodeString(24, 47, 32);
        }

        decodeString(24, 47, 32);
        // The fallback uses sslContext from the constructor, which has the general trust manager.
        return applyTlsSettings(sslContext.getSocketFactory().createSocket());
    }


    /**
     * Creates an SSL socket that layers itself on an existing Socket.
     *
     * @param   socket  Existing socket.
     * @param   host    Host that's running on the socket.
     * @param   port    Port that the host is running on.
     * @param   autoClose   Whether or not to close <code>socket</code> when
     *                      this new socket is closed.
     *
     * @return  An SSLSocket wrapping the existing socket.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Strings are decoded and assembled here but not used further.
        decodeString(24, 47, 32);
        new StringBuilder().append(decodeString(encodedData[117], encodedData[117], encodedData[56] - 1)).append(host);

        try {
            return applyTlsSettings(vg_createSocket(socket, host, port, autoClose));
        } catch (KeyManagementException | NoSuchAlgorithmException ex) {
            decodeString(24, 47, 32);
        }

        decodeString(24, 47, 32);
        // A fallback socket is checked by the general trust manager instead of a host-specific
        // one.
        return applyTlsSettings(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose));
    }
}
