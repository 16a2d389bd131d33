/*
 * Stores strings in a private SharedPreferences file, each encrypted with SdkState.sessionKey and
 * Base64-encoded, plus one encrypted checksum entry holding the hex hash of all other entries. The
 * constructor decrypts that checksum and compares it with a fresh hash of the stored map, throwing
 * PreferenceException when they differ. Each mutating method commits its change and then rewrites
 * the checksum, and a session key must be set before values are read or written. getInstance hands
 * out one shared instance.
 */
package com.caldefen.android.internal.vguard.secure.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.caldefen.android.CipherHelper;
import com.caldefen.android.SdkState;
import com.caldefen.android.vguard.VGException;

import java.util.HashMap;
import java.util.Map;

public class SecurePreferences {
    public static final class PreferenceException extends RuntimeException {
        public static final long serialVersionUID = 1;

    }

    public static final String prefsName = new String(new char[]{});
    public static final String checksumKey = new String(new char[]{});
    public static SecurePreferences instance;
    public SharedPreferences prefs;
    public static final byte[] stringTable;

    static {
        stringTable = new byte[]{};
    }

    public SecurePreferences(Context context) {
        super();
        // The file name is the hex form of prefsName's hash code, not the name itself.
        this.prefs = context.getSharedPreferences(Integer.toHexString(prefsName.hashCode()), Context.MODE_PRIVATE);
        String checksum = null;

        // With no stored checksum, get returns null; a failed decryption is caught and also leaves
        // checksum null, so in both cases the check below is skipped.
        try {
            checksum = this.get(SecurePreferences.checksumKey);
        } catch (VGException e) {
            SecurePreferences.decodeString((SecurePreferences.stringTable[6] - 1), -SecurePreferences.stringTable[36], -SecurePreferences.stringTable[36] + 1).intern();
            Log.getStackTraceString(e);
        }

        if (checksum != null) {
            // Works on a copy because the map from getAll must not be modified; dropping the
            // checksum key matches saveChecksum, which hashes with that key already removed.
            Map<String, ?> values = new HashMap<>(this.prefs.getAll());
            values.remove(SecurePreferences.checksumKey);
            // The hash covers the stored Base64 ciphertexts, not the plaintexts.
            if (!checksum.equals(Integer.toHexString(values.hashCode()))) {
                SecurePreferences.decodeString((SecurePreferences.stringTable[6] - 1), -SecurePreferences.stringTable[36], -SecurePreferences.stringTable[36] + 1).intern();
                SecurePreferences.decodeString(SecurePreferences.stringTable[7], -SecurePreferences.stringTable[32], SecurePreferences.stringTable[7]).intern();
                throw new PreferenceException();
            }
        }
    }

    /**
     * Builds 5 + 2 * lengthKey bytes, so lengthKey 0 gives 5; the first is 104 - 3 * valueKey and
     * each later one subtracts the table byte from 4 + 2 * indexKey onward, plus 3.
     */
    public static String decodeString(int indexKey, int lengthKey, int valueKey) {
        int index = 4 + indexKey * 2;
        int length = 5 + lengthKey * 2;
        int value = 104 - valueKey * 3;
        byte[] bytes = new byte[length];
        int pos = 0;
        while (true) {
            int next = pos + 1;
            bytes[pos] = ((byte)value);
            if (next == length) {
                break;
            }

            value -= SecurePreferences.stringTable[index] + 3;
            ++index;
            pos = next;
        }

        return new String(bytes, 0);
    }

    public static String encrypt(String value) throws VGException {
        if(SdkState.sessionKey == null) {
            throw new VGException(SecurePreferences.decodeString((SecurePreferences.stringTable[16] + 1), SecurePreferences.stringTable[7], SecurePreferences.stringTable[23]).intern());
        }

        // Base64 without line breaks, matching the decode flag used in get.
        return Base64.encodeToString(CipherHelper.encrypt(value.getBytes(), SdkState.sessionKey), Base64.NO_WRAP);
    }

    private void saveChecksum() throws VGException {
        // Removed and committed first so the hash below covers only the data entries.
        this.prefs.edit().remove(SecurePreferences.checksumKey).commit();
        String checksum = encrypt(Integer.toHexString(this.prefs.getAll().hashCode()));
        this.prefs.edit().putString(SecurePreferences.checksumKey, checksum).commit();
    }

    /**
     * Lazy and unsynchronized; if the constructor throws, instance stays null and the next call
     * tries again with its own context.
     */
    public static SecurePreferences getInstance(Context context) {
        if(SecurePreferences.instance == null){
            instance = new SecurePreferences(context);
        }
        return SecurePreferences.instance;
    }

    public synchronized void clear() throws VGException {
        this.prefs.edit().clear().commit();
        // Leaves only a checksum of the empty map behind.
        this.saveChecksum();
    }

    public synchronized boolean containsKey(String key) {
        return this.prefs.contains(key);
    }

    public synchronized String get(String key) throws VGException {
        // Absent keys give null without needing a session key.
        if(this.prefs.contains(key)){
            byte[] decoded = Base64.decode(this.prefs.getString(key, ""), Base64.NO_WRAP);
            if (SdkState.sessionKey == null) {
                throw new VGException(SecurePreferences.decodeString((SecurePreferences.stringTable[16] + 1), SecurePreferences.stringTable[7], SecurePreferences.stringTable[23]).intern());
            }

            byte[] decrypted = CipherHelper.decrypt(decoded, SdkState.sessionKey);
            return new String(decrypted);
        }

        return null;
    }

    public synchronized void put(String key, String value) throws VGException {
        SharedPreferences.Editor editor;
        // A null value deletes the key, the same as remove.
        if(value == null) {
            editor = this.prefs.edit().remove(key);
        }
        else {
            editor= this.prefs.edit().putString(key,this.encrypt(value));
        }
        editor.commit();
        saveChecksum();
    }

    public synchronized void remove(String key) throws VGException {
        this.prefs.edit().remove(key).commit();
        this.saveChecksum();
    }
}
