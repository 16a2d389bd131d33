/*
 * Saves a report for any uncaught thread exception: the throwable becomes a JSON error report,
 * which the V-Track web service stores as a stack trace.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.webservice.VTrackWebService;

import org.json.JSONObject;

public final class QuietCrashReporter implements Thread.UncaughtExceptionHandler {
	
	public VGuardImpl owner;

	public QuietCrashReporter(VGuardImpl owner) {
		this.owner = owner;
	}

	@Override
	public final void uncaughtException(Thread t, Throwable e) {
		decodeString(22, data[13] - 1, -data[13]).intern();
		int offset = data[13] - 1;
		decodeString(offset, offset, offset | 0x34).intern();
		decodeString(22, data[13] - 1, -data[13]).intern();
		new StringBuilder().append(decodeString(data[0] - 1, -data[54], 45).intern()).append(t.getName());
		
		JSONObject report = ErrorReport.buildErrorReport(e);
		// Uses VGuardImpl's static context, which start or initialize sets, rather than owner.
		new VTrackWebService().saveStacktrace(report.toString(), VGuardImpl.getContext());
		
		decodeString(22, data[13] - 1, -data[13]).intern();
		decodeString(data[13] - 1, data[5], data[7] - 1).intern();
	}

	// Decodes an obfuscated string from the key table
	public static String decodeString(int len, int inc, int off) {
		// Output has 35 - len bytes, so len must be below 35. The first byte is 86 - inc, and each
		// next byte adds the table byte, read from off + 5 upward, plus 5. For example, inc 0 and
		// a table byte of 2 give 86, then 93.
		int led = off + 4;
		inc = 0x56 - inc;
		len = 0x23 - len;
		
		byte[] data2 = data;
		byte[] replace = new byte[len];
		
		int c = 0, d = len - 1;
		while (true) {
			led += 1;
			replace[c] = (byte)inc;
			if (c == d) {
				break;
			} else {
				c += 1;
			}
			inc += data2[led];
			inc += 5;
		}
		
		return new String(replace, 0);
	}
	
	public static final byte[] data = { };

}
