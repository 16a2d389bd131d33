/*
 * Stand-in for the device's Android keystore, which Robolectric lacks: a JCA provider named
 * "AndroidKeyStore" whose KeyGenerator makes AES keys from a KeyGenParameterSpec and keeps them
 * under the spec's alias, and whose KeyStore finds and deletes them. Whatever plays the device
 * installs it (install()); the app does not.
 */
package android.security.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AndroidKeyStore extends Provider
{
	/** The device's keys by alias. */
	public static final Map<String, SecretKey> keys = Collections.synchronizedMap(new LinkedHashMap<>());

	public AndroidKeyStore()
	{
		super("AndroidKeyStore", "1.0", "Stand-in for the Android keystore");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Generator.class.getName());
	}

	public static void install()
	{
		if (Security.getProvider("AndroidKeyStore") == null)
		{
			Security.addProvider(new AndroidKeyStore());
		}
	}

	public static class Generator extends KeyGeneratorSpi
	{
		private KeyGenParameterSpec spec;

		@Override
		protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException
		{
			if (!(params instanceof KeyGenParameterSpec))
			{
				throw new InvalidAlgorithmParameterException("A KeyGenParameterSpec is needed");
			}
			spec = (KeyGenParameterSpec) params;
		}

		@Override
		protected void engineInit(SecureRandom random)
		{
			throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random)
		{
			throw new UnsupportedOperationException("A KeyGenParameterSpec is needed");
		}

		@Override
		protected SecretKey engineGenerateKey()
		{
			// Only the spec's alias and key size are used. A device's Android keystore also
			// enforces the spec's purposes, block modes and paddings, and its secret keys give no
			// encoded bytes, whereas this SecretKeySpec exposes them.
			byte[] bytes = new byte[(spec.getKeySize() == -1 ? 128 : spec.getKeySize()) / 8];
			new SecureRandom().nextBytes(bytes);
			SecretKey key = new SecretKeySpec(bytes, "AES");
			keys.put(spec.getKeystoreAlias(), key);
			return key;
		}
	}

	public static class Store extends KeyStoreSpi
	{
		@Override
		public Key engineGetKey(String alias, char[] password)
		{
			return keys.get(alias);
		}

		@Override
		public void engineDeleteEntry(String alias)
		{
			keys.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases()
		{
			return Collections.enumeration(new ArrayList<>(keys.keySet()));
		}

		@Override
		public boolean engineContainsAlias(String alias)
		{
			return keys.containsKey(alias);
		}

		@Override
		public boolean engineIsKeyEntry(String alias)
		{
			return keys.containsKey(alias);
		}

		@Override
		public int engineSize()
		{
			return keys.size();
		}

		@Override
		public void engineLoad(InputStream stream, char[] password)
		{
		}

		// The members below are not used here: no certificates, no imported keys, nothing to store.
		@Override
		public Certificate[] engineGetCertificateChain(String alias)
		{
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias)
		{
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias)
		{
			// This store gives no creation date, whereas the device keystore returns the date each
			// entry was made.
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean engineIsCertificateEntry(String alias)
		{
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert)
		{
			return null;
		}

		@Override
		public void engineStore(OutputStream stream, char[] password)
		{
			throw new UnsupportedOperationException();
		}
	}
}
