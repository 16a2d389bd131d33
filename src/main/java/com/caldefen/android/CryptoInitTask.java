/*
 * Runnable that starts the native engine through VGuardImpl's client, picks the start call by
 * memory configuration and settles the working key from the buffer that call fills. A negative
 * start result is reported as a VGException, with a distinct message for several known codes. On
 * success it applies the builder's networking setting. Either way it broadcasts an Intent carrying
 * the result and then passes the result to startGuard. Progress is logged both to
 * SdkState.database and to VosLogger.
 */
package com.caldefen.android;

import android.content.Intent;

import com.caldefen.android.internal.vguard.util.Utility;
import com.caldefen.android.vguard.MemoryConfiguration;
import com.caldefen.android.vguard.VGException;

import vkey.android.vos.VosWrapper;

public final class CryptoInitTask implements Runnable {

    /**
     * Byte table that every decode call reads from; each string this class logs or sends is
     * derived from it.
     */
    public static final byte[] DATA = {};

    /**
     * Mixed into a few decode offsets: seed + 1 is 103, seed | 0x11 is 119 and seed | 0x208 is
     * 622.
     */
    public static int seed = 102;

    public VGuardImpl sdk;

    /**
     * Payload handed unchanged to whichever startVos variant run selects.
     */
    public byte[] dataBytes;

    public CryptoInitTask(VGuardImpl vguard, byte[] data) {
        sdk = vguard;
        dataBytes = data;
    }

    // Decodes an obfuscated string from the data table.
    public static String decode(int offset, int start, int lengthBase) {
        // Length is 57 - lengthBase, so lengthBase must be below 57 or writing the first char
        // fails. The first char is 118 - start, and each later char is the previous value minus
        // data[index] minus 1, with index beginning at offset + 5.
        int length = 57 - lengthBase;
        byte[] data = DATA;
        int index = offset + 4;
        int value = 118 - start;
        byte[] chars = new byte[length];
        int last = length - 1;
        int pos = -1;
        while (true) {
            pos++;
            chars[pos] = (byte) value;
            if (pos == last) {
                // The String(byte[], int) constructor with hibyte 0 maps each byte to the char
                // (byte & 0xff); intern returns the shared instance for equal text.
                return new String(chars, 0).intern();
            }
            index++;
            value = value - data[index] - 1;
        }
    }

    @Override
    public final void run() {
        try {
            SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(435, -DATA[2], -DATA[132]), false);
            String startTag = decode(267, -DATA[2], DATA[53]);
            int startKey = -DATA[132];
            VosLogger.logInfo(startTag, decode(163, startKey, startKey | 0xc), decode(435, -DATA[2], -DATA[132]), false);

            // One-element array handed to the start call; element 0 is read back below as the
            // source of the working key.
            byte[][] keyBuffers = {VGuardImpl.getKeyBuffer(sdk)};

            SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(501, DATA[672], DATA[451]) + VGuardImpl.getMemoryConfig(sdk).toString(), false);
            String configTag = decode(267, -DATA[2], DATA[53]);
            int configKey = -DATA[132];
            VosLogger.logInfoWithArgs(configTag, decode(163, configKey, configKey | 0xc), decode(270, DATA[592], DATA[43]), false, VGuardImpl.getMemoryConfig(sdk).toString());
            long celKey;
            // HIGH uses startVosWithMemory with the extra int arguments 16777216 (2^24) and
            // 1048576 (2^20); any other configuration uses the plain startVos with the same
            // remaining arguments.
            if (VGuardImpl.getMemoryConfig(sdk) == MemoryConfiguration.HIGH) {
                SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(527, DATA[592], DATA[67]), false);
                celKey = VGuardImpl.getCelClient(sdk).startVosWithMemory(16777216, 1048576, dataBytes, VGuardImpl.getKeyBytes(sdk), VGuardImpl.getFlags(sdk), VGuardImpl.getExtraFlags(sdk), keyBuffers);

            } else {
                SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(194, DATA[592], DATA[244]), false);
                celKey = VGuardImpl.getCelClient(sdk).startVos(dataBytes, VGuardImpl.getKeyBytes(sdk), VGuardImpl.getFlags(sdk), VGuardImpl.getExtraFlags(sdk), keyBuffers);

            }
            decode(410, -DATA[444], -DATA[644]);
            decode(334, -DATA[132], DATA[672]);
            new StringBuilder().append(decode(seed + 1, DATA[244], DATA[255])).append(celKey);
            // The mode is read after startVos, from the VosWrapper instance bound to the SDK
            // context, and decides how the key is taken from keyBuffers[0].
            int cryptoMode = VosWrapper.getInstance(VGuardImpl.getContext()).getCryptoMode();
            SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(321, DATA[234], DATA[131]) + cryptoMode, false);
            String modeTag = decode(267, -DATA[2], DATA[53]);
            int modeTagKey = -DATA[132];
            VosLogger.logInfo(modeTag, decode(163, modeTagKey, modeTagKey | 0xc), decode(321, DATA[234], DATA[131]) + cryptoMode, false);
            byte modeKey = DATA[234];
            decode(65, modeKey, modeKey);
            new StringBuilder().append(decode(321, DATA[234], DATA[131])).append(cryptoMode);
            int messageOffset;
            byte messageStart;
            byte messageLength;
            // Mode 1 keeps the returned buffer as the key, whatever its length. Any other mode
            // copies only its first 16 bytes into a fresh 16-byte array, so that buffer must hold
            // at least 16 bytes; a shorter one throws IndexOutOfBoundsException, which the
            // VGException catch below does not handle.
            if (cryptoMode == 1) {
                VGuardImpl.setKeyBytes(sdk, keyBuffers[0]);
                decode(334, -DATA[132], DATA[672]);
                messageOffset = 669;
                messageStart = DATA[244];
                messageLength = DATA[351];
            } else {
                byte[] keyData = keyBuffers[0];

                VGuardImpl.setKeyBytes(sdk, new byte[16]);
                System.arraycopy(keyData, 0, VGuardImpl.getKeyBytes(sdk), 0, 16);
                decode(334, -DATA[132], DATA[672]);
                messageOffset = DATA[85];
                messageStart = DATA[244];
                messageLength = DATA[95];
            }
            decode(messageOffset, messageStart, messageLength);
            decode(334, -DATA[132], DATA[672]);
            new StringBuilder().append(decode(175, DATA[67], -DATA[227])).append(new String(Utility.encode(VGuardImpl.getKeyBytes(sdk))));

            // A negative start result counts as failure. Codes -8, -1005, -1006, -1007 and -1008
            // each get their own exception message and log line; any other negative code becomes a
            // message of just its decimal text, such as -42 giving "-42", with no log line.
            if (celKey < 0L) {
                decode(334, -DATA[132], DATA[672]);
                decode(250, -DATA[132], DATA[564]);
                SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(DATA[216], DATA[592], DATA[438]) + celKey + decode(-DATA[227], DATA[3], DATA[206]), false);
                String errorTag = decode(267, -DATA[2], DATA[53]);
                int errorKey = -DATA[132];
                VosLogger.logInfo(errorTag, decode(163, errorKey, errorKey | 0xc), decode(DATA[216], DATA[592], DATA[438]) + celKey + decode(-DATA[227], DATA[3], DATA[206]), false);
                decode(334, -DATA[132], DATA[672]);
                new StringBuilder().append(decode(580, DATA[7], DATA[131] + 1)).append(new String(Utility.encode(VGuardImpl.getKeyBytes(sdk))));
                decode(334, -DATA[132], DATA[672]);
                new StringBuilder().append(decode(658, DATA[7], -DATA[2])).append(VGuardImpl.getFlags(sdk)[0]);
                decode(334, -DATA[132], DATA[672]);
                new StringBuilder().append(decode(seed | 0x11, DATA[7], DATA[255])).append(VGuardImpl.getExtraFlags(sdk)[0]);

                if (celKey == -8L) {
                    VGuardImpl.reportError(sdk, new VGException(decode(349, DATA[77], -DATA[46])));
                    SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(seed | 0x208, -DATA[132], -DATA[134]), false);
                    String tag = decode(267, -DATA[2], DATA[53]);
                    int tagKey = -DATA[132];
                    VosLogger.logInfo(tag, decode(163, tagKey, tagKey | 0xc), decode(seed | 0x208, -DATA[132], -DATA[134]), false);
                } else if (celKey == -1005L) {
                    VGuardImpl.reportError(sdk, new VGException(decode(357, DATA[77], -DATA[46])));
                    SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(365, DATA[592], -DATA[6]), false);
                    String tag = decode(267, -DATA[2], DATA[53]);
                    int tagKey = -DATA[132];
                    VosLogger.logInfo(tag, decode(163, tagKey, tagKey | 0xc), decode(365, DATA[592], -DATA[6]), false);
                } else if (celKey == -1006L) {
                    VGuardImpl.reportError(sdk, new VGException(decode(353, DATA[77], -DATA[46])));
                    SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(459, DATA[592], DATA[55]), false);
                    String tag = decode(267, -DATA[2], DATA[53]);
                    int tagKey = -DATA[132];
                    VosLogger.logInfo(tag, decode(163, tagKey, tagKey | 0xc), decode(459, DATA[592], DATA[55]), false);
                } else if (celKey == -1007L) {
                    VGuardImpl.reportError(sdk, new VGException(decode(406, DATA[77], -DATA[46])));
                    SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(135, DATA[592], DATA[338]), false);
                    String tag = decode(267, -DATA[2], DATA[53]);
                    int tagKey = -DATA[132];
                    VosLogger.logInfo(tag, decode(163, tagKey, tagKey | 0xc), decode(135, DATA[592], DATA[338]), false);
                } else if (celKey == -1008L) {
                    VGuardImpl.reportError(sdk, new VGException(decode(361, DATA[77], -DATA[46])));
                    SdkState.database.addLog(VGuardImpl.getCacheKey(), decode(592, DATA[592], DATA[439]), false);
                    String tag = decode(267, -DATA[2], DATA[53]);
                    int tagKey = -DATA[132];
                    VosLogger.logInfo(tag, decode(163, tagKey, tagKey | 0xc), decode(592, DATA[592], DATA[439]), false);
                } else {
                    VGuardImpl.reportError(sdk, new VGException("" + celKey));
                }
            } else {
                // Success path: the builder's networking choice is applied only when a builder was
                // set.
                if (VGuardImpl.getBuilder() != null) {
                    sdk.allowsArbitraryNetworking(VGuardImpl.getBuilder().isAllowsArbitraryNetworking());
                }
            }

            // Reached on both success and failure, so listeners always get the start result as a
            // long extra, and startGuard runs even after an error has been reported.
            VGuardImpl.setPendingIntent(sdk, new Intent(decode(-DATA[227], DATA[244], DATA[338])));
            VGuardImpl.getIntent(sdk).putExtra(decode(704, DATA[244], DATA[31]), celKey);
            VGuardImpl.sendBroadcastIntent(sdk, VGuardImpl.getIntent(sdk));
            sdk.startGuard(celKey);

        } catch (VGException e) {
            VGuardImpl.reportError(sdk, e);
        }
    }
}
