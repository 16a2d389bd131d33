/*
 * Logs through one VosWrapper held by a lazily created static instance. init must run first; until
 * it does, log drops every message. log turns each of three strings into a tag by formatting it
 * into a pattern made of a decoded prefix, a number and a decoded suffix, then hands the tags to
 * VosWrapper.log. The level helpers choose a level and a type of 3 or 0 and fill in a decoded
 * header.
 */
package com.caldefen.android;

import android.content.Context;

import com.caldefen.vos.vslogger.LogLevel;

import vkey.android.vos.VosWrapper;

public final class VosLogger {
    /**
     * Written only by init and read by log, so any state is shared across all callers.
     */
    public static VosLogger instance = null;
    public VosWrapper vosWrapper;
    public static final byte[] encodedTable = { 83, -84, 52, -26, 28, 3, 25,
            63, 16, -64, 64, 50, 13, 21, 1, 14, 33, 5, 22, 15 };
    /**
     * log masks it with 0x7f, so only 167 & 127 = 39 reaches decode.
     */
    public static int module_mask = 167;
    /**
     * logTagA, logTagB and logTagC are the numbers placed in the patterns for the
     * logContentHeader, logHeader and logContent tags, in that order.
     */
    public static int logTagA = 9;
    public static int logTagB = 14;
    public static int logTagC = 24;

    public VosLogger(Context vosContext) {
        vosWrapper = VosWrapper.getInstance(vosContext);
    }

    // Decodes an obfuscated string from encodedTable
    public static String decode(int start, int lastIndex, int offset) {
        // Builds lastIndex + 1 bytes. The first is 37 + 2 * start; each later one adds
        // encodedTable[index] - 16, reading entries from 4 + offset on. For example, lastIndex 2
        // uses entries 4 + offset and 5 + offset. Unlike the handlers, it does not intern; callers
        // do.
        int index = 4 + offset;
        int current = 37 + 2 * start;
        byte[] bytes = new byte[1 + lastIndex];
        int last = -1 + lastIndex + 1;
        int position = 0;
        while (true) {
            bytes[position] = (byte) current;
            if (position == last) {
                return new String(bytes, 0);
            }
            current = current + encodedTable[index] - 16;
            index++;
            position++;
        }
    }

    /**
     * Only the first call creates the wrapper. Later calls keep it even if they pass a different
     * Context.
     */
    public static void init(Context vosContext) {
        if (instance == null) {
            instance = new VosLogger(vosContext);
        }
    }

    public static void log(LogLevel logLevel, short logType, String logHeader,
            String logContent, String logContentHeader,
            String placeholderLogString, Object... objects) {
        // Without init, or with a null wrapper, the call returns silently.
        if (instance == null || instance.vosWrapper == null) {
            return;
        }
        // The prefix and suffix are decoded with the same arguments in all three tags, so only the
        // number differs. String.format then applies that pattern to logContentHeader alone.
        String formattedLogContentTag = String.format((decode(encodedTable[14] - 1,
                encodedTable[5], encodedTable[5] - 3)).intern() + logTagA
                + decode(module_mask & (0x7f + 0), encodedTable[14] - 1,
                        encodedTable[8]).intern(), logContentHeader);

        String formattedLogTypeTag = String.format((decode(encodedTable[14] - 1,
                encodedTable[5], encodedTable[5] - 3)).intern() + logTagB
                + decode(module_mask & (0x7f + 0), encodedTable[14] - 1,
                        encodedTable[8]).intern(), logHeader);

        String formattedLogHeaderTag = String.format((decode(encodedTable[14] - 1,
                encodedTable[5], encodedTable[5] - 3)).intern() + logTagC
                + decode(module_mask & (0x7f + 0), encodedTable[14] - 1,
                        encodedTable[8]).intern(), logContent);

        // The order differs from the parameters: the logHeader tag goes first, then the logContent
        // tag, then the logContentHeader tag.
        instance.vosWrapper.log(logLevel, logType, formattedLogTypeTag,
                formattedLogHeaderTag, formattedLogContentTag, placeholderLogString,
                objects);
    }

    public static void logInfo(String logMessage, String logContent,
            String logHeader, boolean writeToLocalFile) {
        // writeToLocalFile picks type 3 or 0. The decoded string becomes log's logHeader,
        // logMessage becomes logContentHeader, and the caller's logHeader becomes
        // placeholderLogString, with no format objects.
        log(LogLevel.LOG_LEVEL_INFO, writeToLocalFile ? (short) 3 : 0,
                (decode(encodedTable[15], encodedTable[12],
                        encodedTable[5])).intern(), logContent,
                logMessage, logHeader);
    }

    public static void logError(String logMessage, String logContent,
            String logHeader, boolean writeToLocalFile) {
        // Same mapping as logInfo, only at error level.
        log(LogLevel.LOG_LEVEL_ERROR, writeToLocalFile ? (short) 3 : 0,
                (decode(encodedTable[15], encodedTable[12],
                        encodedTable[5])).intern(), logContent,
                logMessage, logHeader);
    }

    public static void logWarning(String logMessage, String logContent,
            String logHeader, boolean writeToLocalFile) {
        // Same mapping as logInfo, only at warning level.
        log(LogLevel.LOG_LEVEL_WARN, writeToLocalFile ? (short) 3 : 0,
                (decode(encodedTable[15], encodedTable[12],
                        encodedTable[5])).intern(), logContent,
                logMessage, logHeader);
    }

    public static void logInfoWithArgs(String objects, String format,
            String logMessage, boolean writeToLocalFile, Object... arg) {
        // Here format is formatted into the logContent tag, objects into the logContentHeader tag,
        // logMessage becomes placeholderLogString, and arg passes through as the format objects.
        log(LogLevel.LOG_LEVEL_INFO, writeToLocalFile ? (short) 3 : 0,
                (decode(encodedTable[15], encodedTable[12],
                        encodedTable[5])).intern(), format, objects,
                logMessage, arg);
    }
}
