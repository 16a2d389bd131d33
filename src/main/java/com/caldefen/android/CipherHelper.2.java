package com.caldefen.android;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class to perform encryption and decryption with a secret key and IV.
 */
public final class CipherHelper {

    public static final byte[] table = {};

    public static int flags = 109;

    // Decodes a string from the table.
    public static String buildString(int offset, int size, int seed) {
        int length = size + 3;
        int value = 97 - seed;
        int index = 43 - offset;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) {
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
            SecretKeySpec secretKey = new SecretKeySpec(key, buildString(28,table[40],table[40] | 32));
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

            return cipher.doFinal(input);

        } catch (Exception e) {
            buildString(26, table[33], table[33] | 8);
            buildString(table[40], table[40] | 10, table[40]);
        }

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
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));

            return cipher.doFinal(input);

        } catch (Exception e) {
            buildString(26, table[33], table[33] | 8);
            int bits = flags & 186;
            buildString(bits, bits >>> 2, table[40]);
        }

        return new byte[0];

    }
}
