/*
 * Receives VTrack web service responses through six callbacks, one per response type. Each
 * callback writes a log entry to SdkState.database under VGuardImpl's cache key and writes the
 * same message through VosLogger.logInfo. Each message is a fixed string built by decodeString
 * from the byte table data. Only the threat-report callback appends the response text; the other
 * five ignore their argument. The two leading strings passed to logInfo are identical in every
 * callback.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.webservice.VTrackResponseHandler;

public final class VTrackResponseLogger implements VTrackResponseHandler {

	public VGuardImpl owner;

	public VTrackResponseLogger(VGuardImpl owner) {
		this.owner = owner;
	}

	@Override
	public final void onThreatReportResponse(String data) {
		// table names the static array because the parameter called data shadows the field.
		byte[] table = VTrackResponseLogger.data;
		// The decoded prefix comes first, and the raw response text is appended after it.
		SdkState.database.addLog(VGuardImpl.getCacheKey(), decodeString(285, table[6], table[39]) + data, true);
		// tagOffset is the off argument, and tagOffset & 0xbe, which clears bits 0 and 6, is the
		// len argument.
		int tagOffset = table[1] - 1;
		VosLogger.logInfo(decodeString(tagOffset, tagOffset & 0xbe, table[26]), decodeString(107, -table[2], table[6]), decodeString(285, table[6], table[39]) + data, true);
	}

	@Override
	public final void onFirmwareResponse(String data) {
		byte[] table = VTrackResponseLogger.data;
		// Unlike onThreatReportResponse, the response text is not added to the message.
		SdkState.database.addLog(VGuardImpl.getCacheKey(), decodeString(table[6], table[51], table[39]), true);
		int tagOffset = table[1] - 1;
		VosLogger.logInfo(decodeString(tagOffset, tagOffset & 0xbe, table[26]), decodeString(107, -table[2], table[6]), decodeString(table[6], table[51], table[39]), true);
	}

	@Override
	public final void onSignatureResponse(String data) {
		byte[] table = VTrackResponseLogger.data;
		SdkState.database.addLog(VGuardImpl.getCacheKey(), decodeString(53, table[95], table[39]), true);
		int tagOffset = table[1] - 1;
		VosLogger.logInfo(decodeString(tagOffset, tagOffset & 0xbe, table[26]), decodeString(107, -table[2], table[6]), decodeString(53, table[95], table[39]), true);
	}

	@Override
	public final void onStacktraceResponse(String data) {
		byte[] table = VTrackResponseLogger.data;
		// Here table[39] serves as both the len and the inc argument.
		SdkState.database.addLog(VGuardImpl.getCacheKey(), decodeString(174, table[39], table[39]), true);
		int tagOffset = table[1] - 1;
		VosLogger.logInfo(decodeString(tagOffset, tagOffset & 0xbe, table[26]), decodeString(107, -table[2], table[6]), decodeString(174, table[39], table[39]), true);
	}
	
	@Override
	public final void onApplicationResponse(String data) {
		byte[] table = VTrackResponseLogger.data;
		SdkState.database.addLog(VGuardImpl.getCacheKey(), decodeString(229, table[26], table[39]), true);
		int tagOffset = table[1] - 1;
		VosLogger.logInfo(decodeString(tagOffset, tagOffset & 0xbe, table[26]), decodeString(107, -table[2], table[6]), decodeString(229, table[26], table[39]), true);
	}
	
	@Override
	public final void onProfileResponse(String data) {
		byte[] table = VTrackResponseLogger.data;
		SdkState.database.addLog(VGuardImpl.getCacheKey(), decodeString(122, table[19], table[39]), true);
		int tagOffset = table[1] - 1;
		VosLogger.logInfo(decodeString(tagOffset, tagOffset & 0xbe, table[26]), decodeString(107, -table[2], table[6]), decodeString(122, table[19], table[39]), true);
	}
	
	// Decodes an obfuscated string from the key table
	public static String decodeString(int off, int len, int inc) {
		// The length is 0x3a minus len, and the first char is 0x56 minus three times inc. Each
		// next char subtracts the table byte and adds one, reading from off+4. For example, len 50
		// and inc 2 give 8 chars starting at 0x50.
		int led = off + 4;
		inc = 0x56 - (inc * 3);
		len = 0x3a - len;
		
		// The local array shadows the field of the same name and refers to the same table.
		byte[] data = VTrackResponseLogger.data;
		byte[] replace = new byte[len];
		
		int c = 0, d = len - 1;
		while (true) {
			replace[c] = (byte)inc;
			if (c == d) {
				break;
			} else {
				c += 1;
			}
			inc -= data[led];
			inc += 1;
			led += 1;
		}
		
		return new String(replace, 0).intern();
	}
	
	public static final byte[] data = { };

}
