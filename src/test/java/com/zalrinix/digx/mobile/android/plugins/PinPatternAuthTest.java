/*
 * Encrypts and decrypts tokens under a pin through the PinPatternAuth plugin, whose keys land in
 * the AndroidKeyStore provider's static map. The map is cleared before each test, so no key from
 * an earlier test remains.
 */
package com.zalrinix.digx.mobile.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.security.keystore.AndroidKeyStore;

import com.zalrinix.digx.mobile.android.AppStart;
import com.zalrinix.digx.mobile.android.MainActivity;

import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinPatternAuthTest
{
	private MainActivity main;
	private CordovaPlugin plugin;

	@Before
	public void start() throws Exception
	{
		AndroidKeyStore.keys.clear();
		main = AppStart.start();
		plugin = AppStart.plugin(main, "PinPatternAuth");
	}

	private List<String> run(String action, String args) throws Exception
	{
		AppStart.Results results = new AppStart.Results(main);
		assertTrue(plugin.execute(action, args, results));
		return results.messages();
	}

	private String token(String action, String pin, String password) throws Exception
	{
		List<String> answer = run(action, "[{\"pin\":\"" + pin + "\",\"password\":\"" + password + "\"}]");
		// An answer reads "1 {json}", so substring(2) drops the status and the space. The whole
		// answer list serves as the failure message.
		assertTrue(answer.toString(), answer.get(0).startsWith("1 "));
		return new JSONObject(answer.get(0).substring(2)).getString("token");
	}

	@Test
	public void aTokenDecryptsWithItsPin() throws Exception
	{
		token("encryptToken", "1111", "jwt");
		// No key is stored under the plain pin as its alias.
		assertFalse(AndroidKeyStore.keys.containsKey("1111"));
		assertEquals(Arrays.asList("1 {\"password\":\"jwt\"}"), run("decryptToken", "[{\"pin\":\"1111\"}]"));
	}

	@Test
	public void aPinWithNoKeyIsInvalidAndAnotherPinsKeyFails() throws Exception
	{
		token("encryptToken", "1111", "jwt");
		token("encryptOwner", "2222", "owner");
		// 9999 has no key and gives Invalid Pin. 2222 does have a key, made by encryptOwner, but
		// decrypting the token with it fails with ERROR.
		assertEquals(Arrays.asList("9 {\"error\":\"Invalid Pin\"}"), run("decryptToken", "[{\"pin\":\"9999\"}]"));
		assertEquals(Arrays.asList("9 \"ERROR\""), run("decryptToken", "[{\"pin\":\"2222\"}]"));
	}

	@Test
	public void deleteRemovesThePinsAndTheStoreStaysUsable() throws Exception
	{
		token("encryptToken", "1111", "jwt");
		// After delete, 1111 is an invalid pin, yet a new pin can still encrypt and decrypt.
		assertEquals(Arrays.asList("1 \"OK\""), run("delete", "[]"));
		assertEquals(Arrays.asList("9 {\"error\":\"Invalid Pin\"}"), run("decryptToken", "[{\"pin\":\"1111\"}]"));
		token("encryptToken", "3333", "jwt2");
		assertEquals(Arrays.asList("1 {\"password\":\"jwt2\"}"), run("decryptToken", "[{\"pin\":\"3333\"}]"));
	}
}
