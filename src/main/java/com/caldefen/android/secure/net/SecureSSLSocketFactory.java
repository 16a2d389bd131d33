package com.caldefen.android.secure.net;

import com.caldefen.android.TrustManagers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * {@link SSLSocketFactory} that creates each socket from a new SSLContext
 * using a trust manager for the target host, and falls back to a shared
 * SSLContext when that fails.
 */
public class SecureSSLSocketFactory extends SSLSocketFactory {

    /**
     * Encoded string data read by {@link SecureSSLSocketFactory#decodeString(int, int, int)}.
     */
    public static final byte[] encodedData = {30, -11, 68, -104, 0, 7, -15, 13, 4, -19, 15, 18, -28, 12, -8, 6, -15, 76, -43, -33,
            2, 9, -5, 7, 71, -72, -7, -4, -1, 72, 12, -73, -5, -6, 84, -80, 1, -3, -2, 72, 12, -41, -37, 9, -15, 51,
            -35, 0, -14, 13, -14, 0, 83, -76, -3, 12, 2, -11, 36, -39, -4, -1, 72, 12, -73, -5, -6, 84, -76, -3, 12, 2,
            -11, 28, -31, -3, -2, 75, 9, -72, -7, -4, -1, 58, 26, -12, 2, 63, -72, 11, 6, -20, 75, -51, -13, 10, -14, 3,
            6, 5, 54, -69, 14, 2, -18, 3, 13, 55, -64, 9, -15, 70, -37, -33, 2, 9, 6, -17, 33, 0, 7, -7, -28, 12, -8, 6,
            -15, 46, -27, -2, -17, 5, -3, -7, -15, 13, 4, -19, 15, 18, -28, 12, -8, 6, -15, 76, -43, -28, 12, -8, 6,
            -15, 84, -83, 4, 12, -8, 6, -15, 72, 12, -51, -33, 2, 9, -5, 7, 71, -72, -7, -4, -1, 72, 12, -73, -5, -6,
            84, -80, 1, -3, -2, 72, 12, -66, -13, 0, 3, 7, 4, -13, 78, -65, -20, 1, 5, 44, -41, -3, -4, 14, 60, 9, -72,
            -7, -4, -1, 58, 26, 0, 13, -69, -9, 13, -1, -10, 7, 17, 8, -7, 4, -31, 27, -28, 12, -8, 6, -15, -15, 13, 4,
            -19, 15, 18, -28, 12, -8, 6, -15, 76, -33, -37, 9, -15, 51, -35, 0, -14, 13, -14, 0, 83, -72, -7, -4, -1,
            72, 12, -73, -5, -6, 84, -80, 1, -3, -2, 75, 9, -72, -7, -4, -1, 58, 26, -44, -6, 9, 8, 68, -78, -1, -5, 84,
            -69, -9, 13, -1, -10, 7, 69, -80, -2, 3, -5, 5, 12, -12, 3, 61, -68, 71, 12, -51, 0, 7, -42, 67, 7, 12, -52,
            8, -7, -35, 69, 5, 12, -52, 8, -7, -35, 69, 3, -3, 5, 12, -52, 8, -7, -35, 69, 3, -4, -9, 13, -1, -10, 7,
            17, 8, -7, 4, -31, 27, -28, 12, -8, 6, -15, 15, 8, -4, -15, 13, 4, -19, 15, 18, -28, 12, -8, 6, -15, 84,
            -72, -7, -4, -1, -15, 13, 4, -19, 15, 18, -28, 12, -8, 6, -15, 76, -33, -37, 9, -15, 51, -35, 0, -14, 13,
            -14, 0, 83, -65, -3, 0, -14, 13, -14, 0, 71, 12, -73, -5, -6, 84, -80, 1, -3, -2, 72, 12, -41, -37, 9, -15,
            51, -35, 0, -14, 13, -14, 0, 83, -76, -3, 12, 2, -11, 43, -35, 0, -14, 13, -14, 0, 71, 12, -73, -5, -6, 84,
            -76, -3, 12, 2, -11, 28, -31, -3, -2, 75, 9, -72, -7, -4, -1, 58, 26, 8, -7, -35, 69, 3, -4, -15, 13, 4,
            -19, 15, 18, -28, 12, -8, 6, -15, 76, -43, -33, 2, 9, -5, 7, 71, -72, -7, -4, -1, 72, 12, -73, -5, -6, 84,
            -80, 1, -3, -2, 75, 9, -72, -7, -4, -1, 58, 26};


    /**
     * Value used to derive arguments for
     * {@link SecureSSLSocketFactory#decodeString(int, int, int)}.
     */
    public static int mask = 199;


    /**
     * Key managers passed to this factory, used by its
     * <code>vg_createSocket</code> variants.
     */
    public KeyManager[] keyManagers = null;


    /**
     * SSLContext to create SSLSockets from when creating a host-specific
     * socket fails.
     */
    public SSLContext sslContext;


    /**
     * Underlying SSLSocketFactory to delegate calls to.
     */
    public SSLSocketFactory socketFactory;


    /**
     * Creates a new SecureSSLSocketFactory. This constructor instantiates the
     * SecureSSLSocketFactory without client certificates.
     */
    public SecureSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        // The protocol name is rebuilt from encodedData on every call. Each SSLContext in this
        // class passes these same three arguments, so all of them request the same protocol.
        // Editing encodedData therefore changes this name everywhere at once.
        sslContext = SSLContext.getInstance(
            decodeString((encodedData[118] + 1), encodedData[34], encodedData[15]));
        // This constructor leaves keyManagers null, so this factory's sockets present no client
        // certificate.
        sslContext.init(null, new TrustManager[] { TrustManagers.createTrustManager() }, null);
        // socketFactory only answers the cipher suite queries. The createSocket methods ask
        // sslContext for a factory again instead of using this field.
        socketFactory = sslContext.getSocketFactory();
    }


    /**
     * Creates a new SecureSSLSocketFactory. This constructor instantiates the
     * SecureSSLSocketFactory using client certificates.
     */
    public SecureSSLSocketFactory(KeyManager[] keyManagers, TrustManager[] trustManagers) throws KeyManagementException, NoSuchAlgorithmException {
        // The host-specific sockets of this factory present these client keys.
        this.keyManagers = keyManagers;

        sslContext = SSLContext.getInstance(
            decodeString((encodedData[118] + 1), encodedData[34], encodedData[15]));
        // The fallback context uses the caller's trustManagers as given. A fallback socket is
        // therefore checked by these, not by a per-host trust manager.
        sslContext.init(keyManagers, trustManagers, null);
        socketFactory = sslContext.getSocketFactory();
    }


    /**
     * Decodes and returns a string from {@link SecureSSLSocketFactory#encodedData}.
     *
     * @param   key     118 minus the value of the first character.
     * @param   length  91 minus the length of the string.
     * @param   offset  463 minus the index in
     *                  {@link SecureSSLSocketFactory#encodedData} of the
     *                  first difference between characters.
     *
     * @return  The decoded string.
     */
    public static String decodeString(int key, int length, int offset) {
        // Each argument is stored offset from a constant. For example, offset 460 starts reading
        // at index 3, length 88 yields 3 characters, and key 50 makes the first character code 68.
        int i = 463 - offset;
        int l = 91 - length;
        int j = 118 - key;
        byte data[] = encodedData;
        // The result has 91 - length characters. A length argument of 91 gives an empty array, so
        // the first store throws. A larger one throws NegativeArraySizeException.
        byte chars[] = new byte[l];
        int k = 0;
        do {
            // Narrowing to byte makes the running value wrap modulo 256.
            byte value = (byte) j;
            chars[k++] = value;
            if (k == chars.length) {
                // This constructor uses 0 as the high byte, so each byte b becomes the char (b &
                // 0xff). No charset is involved, and codes stay within 0 to 255.
                String str = new String(chars, 0);
                // Interning returns one shared instance per distinct text, so repeated decodes
                // with the same arguments yield the same object.
                return str.intern();
            }
            // Each following code is the previous one minus the next table byte. An n-character
            // string reads n - 1 bytes starting at 463 - offset. These must stay inside
            // encodedData, or ArrayIndexOutOfBoundsException is thrown.
            j -= data[i];
            i++;
        } while (true);
    }


    /**
     * Reads the enabled protocols of <code>socket</code> if it is an
     * {@link SSLSocket}.
     *
     * @param   socket The socket to inspect.
     *
     * @return  The socket that was passed in. This return value is so that the
     *          method can be nested.
     */
    public static Socket applyTlsSettings(Socket socket) {
        // Non-SSL sockets fail this test and are returned unchanged. So does null, which is
        // returned as null.
        if (socket instanceof SSLSocket) {
            try {
                // The socket is only read here; its enabled protocols are left as they were.
                String[] enabledProtocols = ((SSLSocket) socket).getEnabledProtocols();
                // Strings are decoded and assembled here but not used further.
                decodeString(encodedData[217], encodedData[77] - 1, mask & 0x3ab);
                new StringBuilder().append(decodeString(-encodedData[31], encodedData[24], 254)).append(enabledProtocols);
            } catch (IllegalArgumentException ex) {
                // The exception is swallowed, so the caller still receives the socket.
                decodeString(-encodedData[9], -encodedData[41], 378);
                byte value = encodedData[45];
                int masked = value & 0xe8;
                new StringBuilder().append(decodeString(value, masked, masked | 0x9d)).append(ex.getMessage());
            }
        }

        return socket;
    }


    /**
     * Creates a secure client socket to the specified host.
     *
     * @param   host    Host to connect to.
     * @param   port    Port to connect on.
     *
     * @return  An SSL socket connected to the specified host.
     */
    public Socket vg_createSocket(String host, int port)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        decodeString(encodedData[97], 88, 459);

        decodeString(encodedData[4], encodedData[24], 115);

        // A new SSLContext is built for every socket so that its trust manager can be specific to
        // the host. This costs one context initialization per connection.
        SSLContext pinnedSSLContext = SSLContext.getInstance(
            decodeString((encodedData[118] + 1), encodedData[34], encodedData[15]));
        // keyManagers are this factory's and may be null. Exceptions
        // from getInstance or init occur here, before any socket exists.
        pinnedSSLContext.init(keyManagers, new TrustManager[] { TrustManagers.createTrustManagerForHost(host) }, null);
        SSLSocketFactory pinnedSocketFactory = pinnedSSLContext.getSocketFactory();
        // Connection failures surface as IOException. The instance createSocket methods do not
        // catch it, so they never fall back on it.
        return pinnedSocketFactory.createSocket(host, port);
    }


    /**
     * Creates a secure client socket to the specified host and connects from
     * the specified local address.
     *
     * @param   host    Host to connect to.
     * @param   port    Port to connect on.
     * @param   address Address to connect from.
     * @param   localPort   Local port to connect from.
     *
     * @return  An SSL socket connected to the specified host.
     */
    public Socket vg_createSocket(String host, int port, InetAddress address, int localPort)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        decodeString(encodedData[97], 88, 459);

        decodeString(encodedData[4], encodedData[24], 115);

        SSLContext pinnedSSLContext = SSLContext.getInstance(
            decodeString((encodedData[118] + 1), encodedData[34], encodedData[15]));
        pinnedSSLContext.init(keyManagers,  new TrustManager[] { TrustManagers.createTrustManagerForHost(host) }, null);
        SSLSocketFactory pinnedSocketFactory = pinnedSSLContext.getSocketFactory();
        return pinnedSocketFactory.createSocket(host, port, address, localPort);
    }


    /**
     * Creates a secure client socket to the specified address.
     *
     * @param   address Address to connect to.
     * @param   port    Port to connect on.
     *
     * @return  An SSL socket connected to the specified address.
     */
    public Socket vg_createSocket(InetAddress address, int port)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        decodeString(encodedData[97], 88, 459);

        decodeString(encodedData[4], encodedData[24], 115);

        SSLContext pinnedSSLContext = SSLContext.getInstance(
            decodeString((encodedData[118] + 1), encodedData[34], encodedData[15]));
        // InetAddress.getHostName() may perform a reverse DNS lookup when the address was built
        // from a literal. The trust manager is chosen by that name, not by the numeric address.
        pinnedSSLContext.init(keyManagers,  new TrustManager[] { TrustManagers.createTrustManagerForHost(address.getHostName()) }, null);
        SSLSocketFactory pinnedSocketFactory = pinnedSSLContext.getSocketFactory();
        return pinnedSocketFactory.createSocket(address, port);
    }


    /**
     * Creates a secure client socket to the specified address and connects
     * from the specified local address.
     *
     * @param   address Address to connect to.
     * @param   port    Port to connect on.
     * @param   localAddress    Address to connect from.
     * @param   localPort   Local port to connect from.
     *
     * @return  An SSL socket connected to the specified address.
     */
    public Socket vg_createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        decodeString(encodedData[97], 88, 459);

        decodeString(encodedData[4], encodedData[24], 115);

        SSLContext pinnedSSLContext = SSLContext.getInstance(
            decodeString((encodedData[118] + 1), encodedData[34], encodedData[15]));
        // As above, trust is selected by the name getHostName() returns for address.
        pinnedSSLContext.init(keyManagers, new TrustManager[] { TrustManagers.createTrustManagerForHost(address.getHostName()) }, null);
        SSLSocketFactory pinnedSocketFactory = pinnedSSLContext.getSocketFactory();
        return pinnedSocketFactory.createSocket(address, port, localAddress, localPort);
    }


    /**
     * Creates an SSLSocket wrapped around an existing {@link Socket}.
     *
     * @param   socket  Existing socket.
     * @param   host    Host that's running on the socket.
     * @param   port    Port that the host is running on.
     * @param   autoClose   Whether or not to close <code>socket</code> when
     *                      this new socket is closed.
     *
     * @return  An SSLSocket wrapping an existing {@link Socket} connection.
     */
    public Socket vg_createSocket(Socket socket, String host, int port, boolean autoClose)
            throws IOException, KeyManagementException, NoSuchAlgorithmException {

        decodeString(encodedData[97], 88, 459);

        decodeString(encodedData[4], encodedData[24], 115);
        SSLContext pinnedSSLContext = SSLContext.getInstance(
            decodeString((encodedData[118] + 1), encodedData[34], encodedData[15]));
        // Trust is selected by host, whatever socket is actually connected to. autoClose decides
        // whether closing the returned socket also closes socket.
        pinnedSSLContext.init(keyManagers, new TrustManager[] { TrustManagers.createTrustManagerForHost(host) }, null);
        SSLSocketFactory pinnedSocketFactory = pinnedSSLContext.getSocketFactory();
        // Context errors arise before this wrap. If one occurs, the caller's fallback can still
        // wrap the same, still-unwrapped socket.
        return pinnedSocketFactory.createSocket(socket, host, port, autoClose);
    }


    /**
     * Creates a secure socket connected to <code>host</code> on
     * <code>port</code>, falling back to {@link #sslContext} when the
     * host-specific socket cannot be created.
     *
     * @param   host    Host to connect to.
     * @param   port    Port to connect on.
     *
     * @return  A SSLSocket connected to <code>host</code> on <code>port</code>.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // Strings are decoded and assembled here but not used further.
        decodeString(-encodedData[9], -encodedData[41], 378);
        // mask is public and mutable. With 199, mask >>> 2 is 49, so this decode yields 91 - 49 =
        // 42 characters.
        new StringBuilder().append(decodeString(-encodedData[9], mask >>> 2, encodedData[4])).append(host);

        try {
            // Only KeyManagementException and NoSuchAlgorithmException lead to the fallback below.
            // IOException and runtime exceptions from the host-specific path propagate unchanged.
            return applyTlsSettings(vg_createSocket(host, port));
        } catch (KeyManagementException ex) {
            decodeString(-encodedData[9], -encodedData[41], 378);
        } catch (NoSuchAlgorithmException ex) {
            decodeString(-encodedData[9], -encodedData[41], 378);
        }

        // Creating the host-specific socket failed. Use the shared SSLContext.
        decodeString(-encodedData[9], -encodedData[41], 378);
        // The fallback socket is checked by the trust managers that sslContext received in the
        // constructor.
        return applyTlsSettings(sslContext.getSocketFactory().createSocket(host, port));
    }


    /**
     * Creates a secure socket connected to <code>host</code> that connects
     * from the specified local address, falling back to {@link #sslContext}
     * when the host-specific socket cannot be created.
     *
     * @param   host    Host to connect to.
     * @param   port    Port to connect on.
     * @param   address Address to connect from.
     * @param   localPort   Local port to connect from.
     *
     * @return  A SSLSocket connected to <code>host</code> on
     *          <code>port</code> and with a local connection from
     *          <code>address</code> on <code>localPort</code>.
     */
    @Override
    public Socket createSocket(String host, int port, InetAddress address, int localPort) throws IOException {
        // Strings are decoded and assembled here but not used further.
        decodeString(-encodedData[9], -encodedData[41], 378);
        new StringBuilder().append(decodeString(-encodedData[9], encodedData[89], 457)).append(host);

        try {
            // As in createSocket(String, int), only context errors fall back; connection errors
            // propagate.
            return applyTlsSettings(vg_createSocket(host, port, address, localPort));
        } catch (KeyManagementException ex) {
            decodeString(-encodedData[9], -encodedData[41], 378);
        } catch (NoSuchAlgorithmException ex) {
            decodeString(-encodedData[9], -encodedData[41], 378);
        }

        // Creating the host-specific socket failed. Use the shared SSLContext.
        decodeString(-encodedData[9], -encodedData[41], 378);
        return applyTlsSettings(sslContext.getSocketFactory().createSocket(host, port, address, localPort));
    }


    /**
     * Creates a secure socket connected to <code>address</code> on
     * <code>port</code>, falling back to {@link #sslContext} when the
     * host-specific socket cannot be created.
     *
     * @param   address Address to connect to.
     * @param   port    Port to connect on.
     *
     * @return  A SSLSocket connected to <code>address</code> on
     *          <code>port</code>.
     */
    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        // Strings are decoded and assembled here but not used further.
        decodeString(-encodedData[9], -encodedData[41], 378);
        new StringBuilder().append(decodeString(-encodedData[9], encodedData[196], 235)).append(address);

        try {
            // The host-specific trust manager is chosen by address.getHostName(), which may cost a
            // reverse lookup.
            return applyTlsSettings(vg_createSocket(address, port));
        } catch (KeyManagementException ex) {
            decodeString(-encodedData[9], -encodedData[41], 378);
        } catch (NoSuchAlgorithmException ex) {
            decodeString(-encodedData[9], -encodedData[41], 378);
        }

        // Creating the host-specific socket failed. Use the shared SSLContext.
        decodeString(-encodedData[9], -encodedData[41], 378);
        return applyTlsSettings(sslContext.getSocketFactory().createSocket(address, port));
    }


    /**
     * Creates a secure socket connected to <code>address</code> that connects
     * from the specified local address, falling back to {@link #sslContext}
     * when the host-specific socket cannot be created.
     *
     * @param   address Address to connect to.
     * @param   port    Port to connect on.
     * @param   localAddress    Address to connect from.
     * @param   localPort   Local port to connect from.
     *
     * @return  A SSLSocket connected to <code>address</code> on
     *          <code>port</code> and with a local connection from
     *          <code>localAddress</code> on <code>localPort</code>.
     */
    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        // Strings are decoded and assembled here but not used further.
        decodeString(-encodedData[9], -encodedData[41], 378);
        new StringBuilder().append(decodeString(-encodedData[9], encodedData[4], encodedData[4] | 0x60)).append(address.getHostName());

        try {
            // Only context errors fall back; connection errors propagate.
            return applyTlsSettings(vg_createSocket(address, port, localAddress, localPort));
        } catch (KeyManagementException ex) {
            decodeString(-encodedData[9], -encodedData[41], 378);
        } catch (NoSuchAlgorithmException ex) {
            decodeString(-encodedData[9], -encodedData[41], 378);
        }

        // Creating the host-specific socket failed. Use the shared SSLContext.
        decodeString(-encodedData[9], -encodedData[41], 378);
        return applyTlsSettings(sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort));
    }


    /**
     * Creates a secure socket that is wrapped around the <code>socket</code>
     * connected to <code>host</code> on <code>port</code>, falling back to
     * {@link #sslContext} when the host-specific socket cannot be created.
     *
     * @param   socket  Existing socket to wrap.
     * @param   host    Host to connect to.
     * @param   port    Port to connect to.
     * @param   autoClose   Whether or not to close <code>socket</code> when
     *                      this new socket is closed.
     *
     * @return  A SSLSocket wrapped around <code>socket</code> connected to
     *          <code>host</code> on <code>port</code>.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        // Strings are decoded and assembled here but not used further.
        decodeString(-encodedData[9], -encodedData[41], 378);
        new StringBuilder().append(decodeString(-encodedData[9], encodedData[10], 329)).append(host);

        try {
            return applyTlsSettings(vg_createSocket(socket, host, port, autoClose));
        } catch (KeyManagementException ex) {
            decodeString(-encodedData[9], -encodedData[41], 378);
        } catch (NoSuchAlgorithmException ex) {
            decodeString(-encodedData[9], -encodedData[41], 378);
        }

        // Creating the host-specific socket failed. Use the shared SSLContext.
        decodeString(-encodedData[9], -encodedData[41], 378);
        // The host-specific attempt failed before wrapping, so socket is wrapped here instead.
        // With autoClose it closes together with the returned socket.
        return applyTlsSettings(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose));
    }


    /** {@inheritDoc} */
    @Override
    public String[] getDefaultCipherSuites() {
        // Cipher suites come from the constructor's context, while most sockets come from per-host
        // contexts built for the same protocol name.
        return socketFactory.getDefaultCipherSuites();
    }


    /** {@inheritDoc} */
    @Override
    public String[] getSupportedCipherSuites() {
        return socketFactory.getSupportedCipherSuites();
    }
}
