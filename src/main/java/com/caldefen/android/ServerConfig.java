/*
 * Turns a JSON string into a ServerConfig and copies its settings into static fields of SdkState.
 * parse first walks an endpoint array, resolving each entry's domain to a URL host. It groups each
 * entry's second string under that host in the static hostMap, which is then handed to
 * SdkState.cache. Next it reads required strings with getString, so a missing key aborts with
 * JSONException after earlier fields are already assigned. Optional keys are read only when has or
 * isNull allows. decode rebuilds every key and message string from decodeTable.
 */
package com.caldefen.android;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parse a JSON configuration into a
 * ServerConfig object
 */
public final class ServerConfig extends JSONObject {

	/**
	 * Parse a JSON string into a ServerConfig instance
	 * @param json
	 * @return A ServerConfig instance
	 * @throws JSONException
	 */
	public static ServerConfig parse(String json) throws JSONException {
		// Parsing happens in the JSONObject constructor, so malformed text throws before any
		// shared state changes.
		ServerConfig config = new ServerConfig(json);

		JSONArray endpoints = config.getJSONArray(decode(decodeTable[368] + 1, 232, decodeTable[31]));
		// A new table replaces the map from any earlier call, so hosts never carry over between
		// configs.
		hostMap = new Hashtable();
		for (int i = 0; i < endpoints.length(); i++) {
			JSONObject endpoint = endpoints.getJSONObject(i);
			// Lowercased with the English locale so host matching does not depend on the device
			// locale.
			String domain = endpoint.getString(decode(decodeTable[263], 582, decodeTable[31]))
					.toLowerCase(Locale.ENGLISH).intern();

			// host falls back to the raw lowercased domain when URL parsing throws.
			String host = domain;
			try {
				// leftover log tag and message building, results unused
				decode(-decodeTable[282], 256, decodeTable[47]);
				decode(decodeTable[174], 277, decodeTable[78]);
				decode(-decodeTable[282], 256, decodeTable[47]);
				new StringBuilder().append(decode(decodeTable[4], 206, decodeTable[35])).append(domain);
				URL parsed;
				// A domain lacking the decoded prefix is parsed with the prefix added in front.
				if (domain.startsWith(decode(decodeTable[263], 229, decodeTable[123]))) {
					parsed = new URL(domain);
				} else {
					parsed = new URL(decode(decodeTable[263], 229, decodeTable[123])
							+ domain);
				}

				decode(-decodeTable[282], 256, decodeTable[47]);
				new StringBuilder().append(decode(decodeTable[263], 388, decodeTable[66]))
						.append(parsed.getHost());
				decode(-decodeTable[282], 256, decodeTable[47]);
				new StringBuilder().append(decode(-decodeTable[537], key | 0x20, decodeTable[66]))
						.append(parsed.getPort());
				decode(-decodeTable[282], 256, decodeTable[47]);
				new StringBuilder().append(decode(decodeTable[169] - 1, (decodeTable[169] - 1) | 0x10b,
						decodeTable[72])).append(parsed.getDefaultPort());
				decode(-decodeTable[282], 256, decodeTable[47]);
				new StringBuilder().append(decode(-decodeTable[537], (-decodeTable[537]) | 0xaa,
						decodeTable[70])).append(parsed.getProtocol());
				decode(-decodeTable[282], 256, decodeTable[47]);
				new StringBuilder().append(decode(decodeTable[169], 441, decodeTable[66]))
						.append(parsed.toExternalForm());
				decode(-decodeTable[282], 256, decodeTable[47]);
				decode(decodeTable[174], 277, decodeTable[78]);

				// Only the host part is kept, so domains differing in port or path share one list.
				host = parsed.getHost().intern();
			} catch (MalformedURLException e) {
				decode(-decodeTable[282], 256, decodeTable[47]);
				decode(-decodeTable[282], 256, decodeTable[47]);
			}

			// A duplicate host appends to the existing list instead of replacing it; two endpoints
			// on one host give a list of two strings.
			if (hostMap.containsKey(host)) {
				decode(-decodeTable[282], 256, decodeTable[47]);
				new StringBuilder().append(decode(decodeTable[615], 541, decodeTable[15])).append(host);

				List domains = (List) hostMap.get(host);
				// This local key shadows the static key field, which is why the message below
				// names ServerConfig.key.
				String key = endpoint.getString(decode(decodeTable[238], 579, decodeTable[5]))
						.intern();
				domains.add(key);
				decode(-decodeTable[282], 256, decodeTable[47]);
				new StringBuilder().append(decode(decodeTable[208], 98, decodeTable[68])).append(key)
						.append(decode(decodeTable[68], ServerConfig.key + 5, decodeTable[11])).append(host);

			} else {

				decode(-decodeTable[282], 256, decodeTable[47]);
				new StringBuilder().append(decode(decodeTable[615], 464, decodeTable[15])).append(host);

				List domains = new ArrayList();
				String key = endpoint.getString(decode(decodeTable[238], 579, decodeTable[5]))
						.intern();
				domains.add(key);
				decode(-decodeTable[282], 256, decodeTable[47]);
				new StringBuilder().append(decode(decodeTable[208], 98, decodeTable[68])).append(key)
						.append(decode(decodeTable[68], ServerConfig.key + 5, decodeTable[11])).append(host);

				// Only new hosts are put, since an existing list is changed in place.
				hostMap.put(host, domains);
				decode(-decodeTable[282], 256, decodeTable[47]);
				new StringBuilder().append(decode(-decodeTable[282], decodeTable[31], decodeTable[123]))
						.append(host)
						.append(decode(decodeTable[31], decodeTable[31] | 0x2b4, decodeTable[6]));

			}
		}

		// SdkState.cache receives the same Hashtable object as hostMap, not a copy.
		SdkState.cache = hostMap;

		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// leaves fingerprint unchanged.
		if (!config.isNull(decode(decodeTable[161], 630, decodeTable[10]))) {
			SdkState.fingerprint = config.getString(
					decode(decodeTable[161], 630, decodeTable[10])).intern();
			decode(-decodeTable[282], 256, decodeTable[47]);
			new StringBuilder().append(decode(decodeTable[169] - 1, decodeTable[263], decodeTable[663]))
					.append(SdkState.fingerprint);

		}

		// From here each getString key is required; the first missing one throws and leaves the
		// fields before it already set.
		SdkState.refreshToken = config.getString(
				decode(-decodeTable[8], 176, decodeTable[174])).intern();
		SdkState.hostName = config
				.getString(decode(-decodeTable[8], 202, decodeTable[68])).intern();
		SdkState.proxyUser = config
				.getString(decode(-decodeTable[8], 494, decodeTable[5])).intern();
		SdkState.deviceHash = config
				.getString(decode(-decodeTable[8], 622, decodeTable[6])).intern();

		SdkState.brand = config
				.getString(decode(-decodeTable[648], 313, decodeTable[35])).intern();
		SdkState.product = config
				.getString(decode(-decodeTable[648], 681, decodeTable[47])).intern();
		SdkState.manufacturer = config
				.getString(decode(-decodeTable[648], 427, decodeTable[47])).intern();
		SdkState.sdkVersion = config
				.getString(decode(-decodeTable[8], 569, decodeTable[272])).intern();
		SdkState.userAgent = config
				.getString(decode(-decodeTable[8], 518, decodeTable[32])).intern();
		SdkState.authToken = config
				.getString(decode(-decodeTable[8], decodeTable[70], decodeTable[13])).intern();
		SdkState.proxyHost = config
				.getString(decode(-decodeTable[8], 596, decodeTable[66])).intern();
		SdkState.sessionToken = config
				.getString(decode(decodeTable[633] - 1, 309, decodeTable[78])).intern();
		SdkState.serverUrl = config
				.getString(decode(decodeTable[633] - 1, 675, decodeTable[402])).intern();
		SdkState.userId = config
				.getString(decode(decodeTable[633] - 1, (decodeTable[633] - 1) | 0x2a, decodeTable[6])).intern();
		SdkState.deviceModel = config
				.getString(decode(decodeTable[633] - 1, (decodeTable[633] - 1) | 0x122, decodeTable[77])).intern();
		SdkState.osName = config.getString(decode(decodeTable[633] - 1, key, decodeTable[66]))
				.intern();
		SdkState.apiKey = config.getString(decode(decodeTable[633] - 1, 268, decodeTable[68]))
				.intern();
		SdkState.appId = config.getString(decode(decodeTable[633] - 1, 115, decodeTable[170]))
				.intern();
		SdkState.region = config.getString(decode(decodeTable[633] - 1, decodeTable[77], decodeTable[10]))
				.intern();
		SdkState.locale = config.getString(decode(decodeTable[633] - 1, (decodeTable[633] - 1) | 0x8a, decodeTable[20]))
				.intern();
		SdkState.countryCode = config
				.getString(decode(decodeTable[633] - 1, 645, decodeTable[13])).intern();
		SdkState.carrier = config.getString(decode(decodeTable[633] - 1, (decodeTable[633] - 1) | 0x108, decodeTable[174]))
				.intern();

		// These has checks keep any earlier SdkState value when a key is absent.
		if (config.has(decode(decodeTable[633] - 1, 408, decodeTable[196]))) {
			SdkState.tokenPrefix = config.getString(decode(decodeTable[633] - 1, 408, decodeTable[196]))
					.intern();
		}

		if (config.has(decode(decodeTable[169] - 1, (decodeTable[169] - 1) | 0x1a0, decodeTable[196]))) {
			SdkState.serverHost = config.getString(decode(decodeTable[169] - 1, (decodeTable[169] - 1) | 0x1a0, decodeTable[196]))
					.intern();
		}

		if (config.has(decode(decodeTable[633], key & 0x3f0, decodeTable[70]))) {
			SdkState.serverPath = config
					.getString(decode(decodeTable[633], key & 0x3f0, decodeTable[70])).intern();
		}

		// Reset on every parse, whatever the config holds.
		SdkState.networkAvailable = false;

		// getBoolean accepts a boolean or the strings true and false, and throws on anything else.
		if (config.has(decode(decodeTable[317] - 1, 300, decodeTable[15]))) {
			SdkState.sslEnabled = config
					.getBoolean(decode(decodeTable[317] - 1, 300, decodeTable[15]));
		}

		if (config.has(decode(decodeTable[368] + 1, 421, decodeTable[174]))) {
			SdkState.scanRunning = config
					.getBoolean(decode(decodeTable[368] + 1, 421, decodeTable[174]));
		}

		if (config.has(decode(decodeTable[633] - 1, (decodeTable[633] - 1) + 2, decodeTable[66]))) {
			SdkState.lastError = config.getString(decode(decodeTable[633] - 1, (decodeTable[633] - 1) + 2, decodeTable[66]))
					.intern();
		}

		if (config.has(decode(65, 611, decodeTable[13]))) {
			// The integer is scaled by 1000, so 30 becomes 30000; values above 2147483 overflow
			// int and wrap.
			SdkState.defaultTimeout = config.getInt(decode(65, 611, decodeTable[13])) * 1000;
		}

		return config;
	}

	/**
	 * Fills sizeOffset + 4 bytes, so sizeOffset must be at least -3. The first byte is value + 32.
	 * Each later byte adds the table entry at the advanced position, which starts from 695 -
	 * position, minus 2. Bytes keep their low 8 bits and map to chars 0 to 255 before interning.
	 */
	public static String decode(int value, int position, int sizeOffset) {
		byte[] out = new byte[sizeOffset + 4];
		int index;
		index = 0;
		position = 695 - position;
		value = value + 32;
		do {
			out[index] = (byte) value;
			if (index == (out.length - 1))
				return new String(out, 0).intern();
			position = position + 1;
			index = index + 1;
			value = value + decodeTable[position];
			value = value - 2;
		} while (true);
	}

	/**
	 * Only delegates to the JSONObject string parser; the shared-state updates happen in parse.
	 */
	public ServerConfig(String json) throws JSONException {
		super(json);
	}

	public static final byte[] decodeTable = {};
	public static int key = 158;
	/**
	 * Maps a host to a raw List of endpoint strings; written by parse and shared through
	 * SdkState.cache.
	 */
	public static Hashtable hostMap;
}
