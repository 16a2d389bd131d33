/*
 * Performs one HTTP GET of the address held in url when run, but only if VGuardImpl reports the
 * network as available, sending it through a SecureHttpClient with a BasicResponseHandler. An
 * IOException from the request is caught inside run and does not propagate. The static
 * decodeString turns three ints into a string by walking the byte table data with a running sum.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.secure.net.SecureHttpClient;

import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HttpFetchTask implements Runnable {
	
	public VGuardImpl owner;
	public String url;

	public HttpFetchTask(VGuardImpl guard, String addr) {
		owner = guard;
		url = addr;
	}

	@Override
	public final void run() {
		HttpGet get = new HttpGet(url);
		// With no network the task returns without attempting the request.
		if (Utility.isNetworkAvailable(VGuardImpl.getContext())) {
			BasicResponseHandler handler = new BasicResponseHandler();
			try {
				decodeString(data[5], data[5] | 0x12, -data[21]).intern();
				new StringBuilder().append(decodeString(data[5], -data[16], data[5] - 1).intern()).append(url);
				DefaultHttpClient client = new SecureHttpClient();
				client.execute(get, handler);
			} catch (IOException e) {
				decodeString(data[5], data[5] | 0x12, -data[21]).intern();
				int offset = data[5] - 1;
				decodeString(offset, offset, data[5]).intern();
			}
		}
	}

	// Decodes an obfuscated string from the key table
	public static String decodeString(int inc, int off, int len) {
		// The first byte is inc*13+0x56; each later byte adds the next table byte plus 2, reading
		// from index 23-off onward. The array has 0x0e-len bytes, so len 12 gives 2 bytes, and len
		// must stay below 14 for at least one byte to be written.
		int led = 0x16 - off;
		inc = inc * 13 + 0x56;
		len = 0x0e - len;
		
		byte[] data2 = data;
		byte[] replace = new byte[len];
		
		int c = 0, d = len - 1;
		while (true) {
			replace[c] = (byte)inc;
			led += 1;
			if (c == d) {
				break;
			} else {
				c += 1;
			}
			inc += data2[led];
			inc += 2;
		}
		
		// The String constructor taking a high byte of 0 maps each byte to the char with the same
		// low 8 bits, so every char falls in 0..255.
		return new String(replace, 0);
	}
	
	public static final byte[] data = { };

}
