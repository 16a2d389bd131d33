/*
 * Parses a binary response. The constructor drops two trailing bytes and base64-decodes the rest.
 * It then reads a little-endian header of four label bytes, a type byte, a long timestamp, a
 * digest and an int offset, and copies a 16-byte session key and the payload from past that
 * offset. A 32-byte digest (49-byte header) is tried first, then a 48-byte one (65-byte header).
 * decryptJson later decrypts the stored payload with a caller-supplied secret and parses it as
 * JSON.
 */
package com.caldefen.android;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.VGException;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponsePacket {

	/**
	 * Builds 14 - sizeOffset bytes, so sizeOffset must be below 14. The first byte is value + 46,
	 * and each later one subtracts the table entry at a running position that starts at 46 -
	 * position. Bytes keep their low 8 bits and become chars 0 to 255 through the high-byte String
	 * constructor, then the result is interned.
	 */
	public static String decode(int value, int position, int sizeOffset) {
		byte[] out = new byte[14 - sizeOffset];
		int index;
		index = 0;
		position = 46 - position;
		value = value + 46;
		do {
			out[index] = (byte) value;
			index = index + 1;
			if (index == out.length)
				return new String(out, 0).intern();
			value = value - decodeTable[position];
			position = position + 1;
		} while (true);
	}

	public ResponsePacket(byte[] buffer) throws VGException {
		// The last two input bytes are dropped before base64 decoding, so buffer needs at least
		// two bytes.
		byte[] bytes = CipherHelper.decodeBase64(Arrays.copyOfRange(buffer, 0, buffer.length - 2));

		try {
			ByteBuffer originalPacket = ByteBuffer.wrap(bytes);
			originalPacket.order(ByteOrder.LITTLE_ENDIAN);

			digest = new byte[32];
			// Each byte is masked to 0..255 so it prints unsigned.
			label = (originalPacket.get() & 0xff) + decode(decodeTable[5], decodeTable[21], decodeTable[11])
					+ (originalPacket.get() & 0xff) + decode(decodeTable[5], decodeTable[21], decodeTable[11])
					+ (originalPacket.get() & 0xff) + decode(decodeTable[5], decodeTable[21], decodeTable[11])
					+ (originalPacket.get() & 0xff);

			type = originalPacket.get();
			timestamp = originalPacket.getLong();

			originalPacket.get(digest);
			// The header is 4 + 1 + 8 + 32 + 4 = 49 bytes, and key and payload start at 49 +
			// payloadOffset.
			payloadOffset = originalPacket.getInt();
			// sessionKey is already 16 bytes from its field initializer, so with 100 decoded bytes
			// the offset may be 0 to 35; 36 throws into the 48-byte layout.
			if (payloadOffset < 0 || payloadOffset > bytes.length - 49 - sessionKey.length) {
				throw new ArrayIndexOutOfBoundsException(payloadOffset);
			}

			System.arraycopy(bytes, 49 + payloadOffset, sessionKey, 0, sessionKey.length);
			// payload starts where sessionKey does, so its first 16 bytes repeat the key.
			payload = new byte[bytes.length - (49 + payloadOffset)];
			System.arraycopy(bytes, 49 + payloadOffset, payload, 0, payload.length);
		} catch (ArrayIndexOutOfBoundsException e) {
			// retry with the 48-byte digest layout
			ByteBuffer payloadPacket = ByteBuffer.wrap(bytes);
			payloadPacket.order(ByteOrder.LITTLE_ENDIAN);

			digest = new byte[48];
			label = (payloadPacket.get() & 0xff) + decode(decodeTable[5], decodeTable[21], decodeTable[11])
					+ (payloadPacket.get() & 0xff) + decode(decodeTable[5], decodeTable[21], decodeTable[11])
					+ (payloadPacket.get() & 0xff) + decode(decodeTable[5], decodeTable[21], decodeTable[11])
					+ (payloadPacket.get() & 0xff);

			type = payloadPacket.get();
			timestamp = payloadPacket.getLong();

			payloadPacket.get(digest);
			payloadOffset = payloadPacket.getInt();
			// With 100 bytes the offset may be 0 to 19 here; a throw now leaves the constructor,
			// since nothing catches it.
			if (payloadOffset < 0 || payloadOffset > bytes.length - 65 - sessionKey.length) {
				throw new ArrayIndexOutOfBoundsException(payloadOffset);
			}

			System.arraycopy(bytes, 65 + payloadOffset, sessionKey, 0, sessionKey.length);
			payload = new byte[bytes.length - (65 + payloadOffset)];
			System.arraycopy(bytes, 65 + payloadOffset, payload, 0, payload.length);
		}

		// leftover log tag and message building, results unused
		decode(key & 0x3d, decodeTable[5], decodeTable[5] + 5);
		new StringBuilder().append(decode(72, 8, 5)).append(label);
		decode(key & 0x3d, decodeTable[5], decodeTable[5] + 5);
		new StringBuilder().append(decode(key & 0x151, decodeTable[21], decodeTable[41])).append(type);
		decode(key & 0x3d, decodeTable[5], decodeTable[5] + 5);
		new StringBuilder().append(decode(-decodeTable[18], key & 0x3b, decodeTable[5])).append(timestamp);
		decode(key & 0x3d, decodeTable[5], decodeTable[5] + 5);
		new StringBuilder().append(decode(decodeTable[25] + 1, (decodeTable[25] + 1) & 0xe, decodeTable[4]))
				.append(new String(Utility.toHex(digest)));
		decode(key & 0x3d, decodeTable[5], decodeTable[5] + 5);
		new StringBuilder().append(decode(key & 0x151, decodeTable[22] - 1, decodeTable[34])).append(payloadOffset);
		decode(key & 0x3d, decodeTable[5], decodeTable[5] + 5);
		new StringBuilder().append(decode(decodeTable[25] - 1, -decodeTable[46], decodeTable[41]))
				.append(new String(Utility.toHex(sessionKey)));
	}

	public final JSONObject decryptJson(byte[] secret) {
		byte[] decrypted = CipherHelper.decrypt(payload, secret);
		try {
			// The charset name comes from decode, and the parsed object is also kept in the json
			// field.
			json = new JSONObject(new String(decrypted, decode(key & 0x3f, -decodeTable[20], decodeTable[4])));
		} catch (JSONException je) {
			decode(key & 0x3d, decodeTable[5], decodeTable[5] + 5);
			decode(key & 0x3d, decodeTable[5], decodeTable[5] + 5);
		} catch (UnsupportedEncodingException uee) {
			decode(key & 0x3d, decodeTable[5], decodeTable[5] + 5);
			decode(key & 0x3d, decodeTable[5], decodeTable[5] + 5);
		}

		// After a parse or charset failure, json keeps its earlier value, which is null if no call
		// has succeeded.
		return json;
	}

	public static final byte[] decodeTable = {};
	public static int key = 231;
	public String label;
	public byte type;
	public long timestamp;
	public byte[] digest;
	public int payloadOffset;
	public byte[] payload;
	public JSONObject json;
	/**
	 * Allocated before the constructor body runs, so the bound checks can use its length.
	 */
	public byte[] sessionKey = new byte[16];
}
