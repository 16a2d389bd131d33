/*
 * Stores secret strings encrypted under a keystore AES key chosen by the caller's pin. execute
 * maps each encrypt or decrypt action to a fixed secret type. encryptValue gets or creates the
 * pin's key, encrypts with a fresh IV and saves the ciphertext and IV in encrypted shared
 * preferences; decryptValue finds the key again and reverses this. deleteAllKeys removes the keys
 * and every stored value. Ciphertext entries are named with keyPrefix, which execute sets to the
 * package name before every dispatch, so values written through execute are found only by reads
 * through execute.
 */
package com.zalrinix.digx.mobile.android.plugins;

import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps secrets encrypted with an AES-GCM key from the Android keystore, stored under an alias
 * made from the caller's pin by keyAlias. Ciphertexts and IVs live in encrypted shared
 * preferences, keyed by secret type.
 */
public class PinPatternAuth extends CordovaPlugin {

    /**
     * These are static, so all instances share them: the preferences file name, the prefix of
     * ciphertext entries (replaced by execute), and the prefix of IV entries.
     */
    public static String prefName = "OBDX_PREF";
    public static String keyPrefix = "OBDXAPP";
    public static String ivKey = "iv";

    /**
     * Opens the preferences file anew on each call, with entry names and values encrypted under a
     * master key held in the keystore. On failure it returns null, and a caller's following edit()
     * or getString() then throws into that caller's catch block.
     */
    public final SharedPreferences getEncryptedPrefs() {
        try {
            return EncryptedSharedPreferences.create(prefName, MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), cordova.getContext(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (GeneralSecurityException | IOException e) {

        }
        return null;
    }

    /**
     * The keystore alias of a pin: the hex SHA-256 digest of its UTF-8 bytes, so the alias does not
     * hold the pin itself.
     */
    public static String keyAlias(String pin) throws GeneralSecurityException, IOException {
        // "%064x" pads to 64 hex digits because BigInteger drops leading zero bytes; a digest
        // starting with byte 00 would otherwise give 62 digits and a different alias.
        return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(pin.getBytes("UTF-8"))));
    }

    /**
     * The pin's alias names the key: the same pin always maps to the same key, and a new pin
     * creates a new key. Returns null on any failure.
     */
    public final SecretKey getOrCreateKey(String tokenId) {
        SecretKey secretKey = null;
        try {
            tokenId = keyAlias(tokenId);
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias(tokenId)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Randomized encryption is turned off so the keystore accepts the IV that
                    // encryptValue supplies itself. The key allows both purposes, and GCM with no
                    // padding matches the "AES/GCM/NoPadding" cipher used by both value methods.
                    keyGenerator.init(new KeyGenParameterSpec.Builder(tokenId, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                            .setRandomizedEncryptionRequired(false)
                            .build());
                }
                secretKey = keyGenerator.generateKey();
            } else {
                // AndroidKeyStore entries take no password, so null is passed.
                secretKey = (SecretKey) keyStore.getKey(tokenId, null);
            }
        } catch (Exception e) {

        }
        return secretKey;
    }

    /**
     * Deletes every alias in this app's keystore but the preferences' master key, then clears all
     * stored ciphertexts and IVs, so afterwards nothing can be decrypted.
     */
    public final void deleteAllKeys(CallbackContext callbackContext) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // getOrCreate returns the alias of the preferences' master key; that entry is spared
            // so the preferences file can still be opened and cleared afterwards.
            String masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (!alias.equals(masterKey)) {
                    keyStore.deleteEntry(alias);
                }
            }
            SharedPreferences.Editor settings = getEncryptedPrefs().edit();
            settings.clear();
            // commit writes synchronously, so the entries are gone before success is reported.
            settings.commit();
            callbackContext.success();
        } catch (Exception e) {
            callbackContext.error("ERROR");
        }
    }

    /**
     * Holds the raw ciphertext from the most recent encryptValue call on this instance.
     */
    public byte[] cipherBytes;

    public final void decryptValue(JSONObject jsonObject, CallbackContext callbackContext, String secretType) throws JSONException {
        JSONObject obj = new JSONObject();
        // With no "pin" key the empty pin's alias is looked up, which normally finds no key and
        // yields "Invalid Pin".
        String tokenId = "";
        if (jsonObject.has("pin")) {
            tokenId = jsonObject.getString("pin");
        }

        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecretKey secretKey = (SecretKey) keyStore.getKey(keyAlias(tokenId), null);
            // A key made before aliases were digests is still found under the pin itself.
            if (secretKey == null) {
                secretKey = (SecretKey) keyStore.getKey(tokenId, null);
            }
            if (secretKey == null) {
                obj.put("error", "Invalid Pin");
                callbackContext.error(obj);
            } else {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // The IV comes from the per-type entry, falling back to a single untyped "iv"
                // entry when the per-type one is absent.
                String ivStored = getEncryptedPrefs().getString(ivKey + secretType, null);
                if (ivStored == null) {
                    ivStored = getEncryptedPrefs().getString(ivKey, null);
                }
                // The IV was stored with DEFAULT flags and the ciphertext with NO_WRAP;
                // Base64.decode accepts either form.
                byte[] ivEnc = Base64.decode(ivStored, Base64.DEFAULT);
                // The 128-bit tag length must equal the one used when encrypting. doFinal checks
                // the tag, so a wrong key, wrong IV or changed ciphertext throws and ends in
                // "ERROR" instead of returning wrong text.
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(128, ivEnc));

                // The entry name is keyPrefix plus type; for example, package "a.b" and type
                // "JWTToken" give "a.bJWTToken".
                String enc = getEncryptedPrefs().getString(keyPrefix + secretType, null);
                if (enc != null) {
                    byte[] encData = Base64.decode(enc, Base64.NO_WRAP);

                    String plainTxt = new String(cipher.doFinal(encData), "UTF-8");
                    obj.put ("password", plainTxt);

                    callbackContext.success(obj);
                }
            }
        } catch (Exception e) {

            callbackContext.error("ERROR");
        }
    }

    public final void encryptValue(JSONObject jsonObject, CallbackContext callbackContext, String secretType) throws JSONException {
        JSONObject obj = new JSONObject();
        String password = "";
        String tokenId = "";
        // A missing password encrypts the empty string, and a missing pin uses the empty pin's
        // alias.
        if (jsonObject.has("password")) {
            password = jsonObject.getString("password");
        }
        if (jsonObject.has("pin")) {
            tokenId = jsonObject.getString("pin");
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            SecureRandom random = new SecureRandom();
            // Twelve bytes is the standard GCM nonce size; drawing a fresh one per call gives
            // repeated encryptions under the same pin's key different IVs.
            byte[] ivBytes = new byte[12];
            random.nextBytes(ivBytes);

            SecretKey secretKey = getOrCreateKey(tokenId);

            if (secretKey == null) {
                callbackContext.error("ERROR");
            } else {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");

                cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(128, ivBytes));
                // GCM appends a 16-byte tag: a 5-byte password gives 21 bytes of ciphertext, which
                // Base64 turns into 28 characters.
                cipherBytes = cipher.doFinal(password.getBytes("UTF-8"));
                String cipherString = Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
                SharedPreferences.Editor settings = getEncryptedPrefs().edit();
                settings.putString(keyPrefix + secretType, cipherString);
                // The IV is saved beside the ciphertext under "iv" plus type so decryptValue can
                // rebuild the same GCMParameterSpec.
                settings.putString(ivKey + secretType, Base64.encodeToString(ivBytes, Base64.DEFAULT));
                // apply writes to disk in the background, so success may be sent before the write
                // lands, though later reads in this process see the new values at once.
                settings.apply();
                // The returned "token" is the same Base64 ciphertext that was stored.
                obj.put("token", cipherString);
                callbackContext.success(obj);
            }
        } catch (Exception e) {

            callbackContext.error("ERROR");
        }
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Reset on every call; because the field is static, all instances then use the package
        // name as the ciphertext prefix.
        keyPrefix = cordova.getActivity().getApplicationContext().getPackageName();

        // Token, owner and snapshot actions each use one secret type, "delete" wipes everything,
        // and any other action returns false so Cordova reports it as unhandled.
        if (action.equals("encryptToken")){
            encryptValue(args.getJSONObject(0), callbackContext, "JWTToken");
            return true;
        } else if(action.equals("encryptOwner")){
            encryptValue(args.getJSONObject(0), callbackContext, "DeviceOwner");
            return true;
        } else if(action.equals("encryptSnapshot")){
            encryptValue(args.getJSONObject(0), callbackContext, "JWTSnapshotToken");
            return true;
        } else if (action.equals("decryptToken")) {
            decryptValue(args.getJSONObject(0), callbackContext, "JWTToken");
            return true;
        } else if(action.equals("decryptOwner")){
            decryptValue(args.getJSONObject(0), callbackContext, "DeviceOwner");
            return true;
        } else if(action.equals("decryptSnapshot")){
            decryptValue(args.getJSONObject(0), callbackContext, "JWTSnapshotToken");
            return true;
        } else if(action.equals("delete")){
            deleteAllKeys(callbackContext);
            return true;
        }
        return false;
    }
}
