/*
 * Provides static Base64 and symmetric-cipher helpers, plus an instance that holds builder-style
 * settings. encrypt(data, key) takes a fresh 16-byte IV from generateIv, runs the three-argument
 * encrypt, and puts the IV in front of the cipher text. decrypt(data, key) splits that IV back off
 * before calling the three-argument decrypt. Cipher transformation and key algorithm names are
 * built at call time by buildString. Null input and cipher failures come back as empty arrays
 * rather than exceptions.
 */
package com.caldefen.android;

import android.content.Context;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64 and AES helpers with builder-style settings.
 */
public class CipherHelper {
    /**
     * Supplied once at construction and never reassigned; the static helpers do not use it.
     */
    public final Context context;
    public String tag = "";
    public int retryCount = 0;
    public int retryDelay = 0;
    public String path = "";
    /**
     * Defaults to false until setEnabled is called.
     */
    public boolean enabled;

    public CipherHelper(Context context) {
        this.context = context;
    }

    /**
     * The static synchronized method already holds the CipherHelper.class monitor, so the inner
     * block re-enters the same lock. Flag 0 is Base64.DEFAULT, which accepts line breaks in the
     * input.
     */
    public static synchronized byte[] decodeBase64(byte[] data) {
        byte[] decoded;
        synchronized (CipherHelper.class) {
            decoded = Base64.decode(data, 0);
        }
        return decoded;
    }

    /**
     * The output layout is [16-byte IV][cipher text]; for example, 20 bytes of cipher text give a
     * 36-byte result. If the three-argument call fails it returns an empty array, so the result is
     * then just the 16 IV bytes.
     */
    public static synchronized byte[] encrypt(byte[] data, byte[] key) {
        byte[] result;
        synchronized (CipherHelper.class) {
            if (data == null || key == null) {
                result = new byte[0];
            } else {
                byte[] iv = generateIv();
                byte[] encrypted = encrypt(data, key, iv);
                byte[] output = new byte[16 + encrypted.length];
                System.arraycopy(iv, 0, output, 0, 16);
                System.arraycopy(encrypted, 0, output, 16, encrypted.length);
                result = output;
            }
        }
        return result;
    }

    /**
     * Base64.DEFAULT wraps long output with line breaks and adds a trailing newline. trim removes
     * only the trailing newline, so breaks inside longer output remain. The bytes become a String
     * in the platform default charset and are interned.
     */
    public static synchronized String encodeBase64(byte[] data) {
        String encoded;
        synchronized (CipherHelper.class) {
            encoded = new String(Base64.encode(data, 0)).trim().intern();
        }
        return encoded;
    }

    /**
     * Each call builds a new SecureRandom and fills exactly 16 bytes, the IV size that both
     * encrypt and decrypt assume.
     */
    public static synchronized byte[] generateIv() {
        byte[] iv;
        synchronized (CipherHelper.class) {
            SecureRandomHelper.verifySecureRandom();
            SecureRandom secureRandom = new SecureRandom();
            iv = new byte[16];
            secureRandom.nextBytes(iv);
        }
        return iv;
    }

    /**
     * This expects the layout made by encrypt(data, key); for example, 36 bytes split into IV
     * bytes 0 to 15 and 20 bytes of cipher text. Callers must pass at least 16 bytes, because a
     * shorter array makes the cipherText length negative.
     */
    public static synchronized byte[] decrypt(byte[] data, byte[] key) {
        byte[] decrypted;
        synchronized (CipherHelper.class) {
            if (data == null || data.length <= 0 || key == null) {
                decrypted = new byte[0];
            } else {
                byte[] iv = new byte[16];
                byte[] cipherText = new byte[(data.length - 16)];
                System.arraycopy(data, 0, iv, 0, 16);
                System.arraycopy(data, 16, cipherText, 0, cipherText.length);
                decrypted = decrypt(cipherText, key, iv);
            }
        }
        return decrypted;
    }

    /**
     * The IV is a new 16-byte array, which Java fills with zeros, and it is not put in front of
     * the output. This output therefore matches the three-argument decrypt with the same IV, not
     * decrypt(data, key), which would strip 16 bytes.
     */
    public static synchronized byte[] encryptNoIv(byte[] data, byte[] key) {
        byte[] result;
        synchronized (CipherHelper.class) {
            if (data == null || key == null) {
                result = new byte[0];
            } else {
                result = encrypt(data, key, new byte[16]);
            }
        }
        return result;
    }

    /**
     * Creates a new state object bound to this helper.
     */
    public ConfigEntry newSession() {
        return new ConfigEntry(this, (byte) 0);
    }

    /**
     * Sets the retry count value.
     */
    public CipherHelper setRetryCount(int value) {
        this.retryCount = value;
        // Each setter returns this so calls chain, for example new
        // CipherHelper(ctx).setTag(t).setRetryCount(3).
        return this;
    }

    /**
     * Sets the tag.
     */
    public CipherHelper setTag(String value) {
        this.tag = value;
        return this;
    }

    /**
     * Sets the enabled flag.
     */
    public CipherHelper setEnabled(boolean value) {
        this.enabled = value;
        return this;
    }

    /**
     * Sets the retry delay value.
     */
    public CipherHelper setRetryDelay(int value) {
        this.retryDelay = value;
        return this;
    }

    /**
     * Sets the path.
     */
    public CipherHelper setPath(String value) {
        this.path = value;
        return this;
    }

    public static final byte[] table = {};

    /**
     * Mutable and read by the cipher methods. With 109, flags & 176 is 32 and flags & 186 is 40,
     * so changing it changes the names those call sites build.
     */
    public static int flags = 109;

    // Decodes a string from the table.
    public static String buildString(int offset, int size, int seed) {
        // The output holds size + 3 bytes. The first byte is 97 - seed, and each later byte is the
        // previous one minus the next table entry.
        int length = size + 3;
        int value = 97 - seed;
        // index is incremented before each read, so the first entry used is table[44 - offset];
        // offset 28, for example, reads from table[16] onward, size + 2 entries in all.
        int index = 43 - offset;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
                // The (bytes, hibyte) constructor with hibyte 0 maps each byte straight to a char
                // from 0 to 255 without charset decoding, so negative bytes become chars 128 to
                // 255.
                return new String(out, 0).intern();
            }
            pos++;
            value -= table[index];
        }
    }

    /**
     * Performs encryption.
     *
     * @param input the byte array to encrypt
     * @param key the secret key
     * @param iv the IV to use for encryption
     * @return the encryption result
     */
    public static byte[] encrypt(byte[] input, byte[] key, byte[] iv) {
        try {
            Cipher cipher =
                    Cipher.getInstance(buildString(table[31] -1,-table[38],flags & 176));
            // The key algorithm name is built the same way in decrypt, so both directions use
            // matching specs.
            SecretKeySpec secretKey = new SecretKeySpec(key, buildString(28,table[40],table[40] | 32));
            // IvParameterSpec does not check the length; a wrong IV size or key size fails in init
            // and lands in the catch.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

            return cipher.doFinal(input);

        } catch (Exception e) {
            buildString(26, table[33], table[33] | 8);
            buildString(table[40], table[40] | 10, table[40]);
        }

        // Any exception from getInstance, init or doFinal ends here, so callers see an empty array
        // and cannot tell the cause.
        return new byte[0];
    }

    /**
     * Performs decryption.
     *
     * @param input the byte array to decrypt
     * @param key the secret key
     * @param iv the IV to use for decryption
     * @return the decryption result
     */
    public static byte[] decrypt(byte[] input, byte[] key, byte[] iv) {
        try {
            Cipher cipher =
                    Cipher.getInstance(buildString(table[31] -1,-table[38],flags & 176));
            SecretKeySpec secretKey = new SecretKeySpec(key, buildString(28,table[40],table[40] | 32));
            // The IV must be the same one used at encryption time; encrypt(data, key) stores it in
            // the first 16 bytes for this purpose.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

            return cipher.doFinal(input);

        } catch (Exception e) {
            buildString(26, table[33], table[33] | 8);
            int bits = flags & 186;
            buildString(bits, bits >>> 2, table[40]);
        }

        // Reached after any exception, such as a wrong key or damaged input, and gives the same
        // empty array as the null-input path in decrypt(data, key).
        return new byte[0];

    }
}
