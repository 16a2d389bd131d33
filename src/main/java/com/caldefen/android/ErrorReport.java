/*
 * Turns a throwable into a JSON error report. It follows the cause chain to the root, then
 * collects Utility's report info, the OS release, the current time in milliseconds and the root
 * cause's stack trace capped at 1000 characters. These go into an inner object whose keys come
 * from decodeString over encodedBytes, and that object is wrapped under one more key. A
 * JSONException gives null.
 */
package com.caldefen.android;

import android.os.Build;
import android.text.format.Time;

import com.caldefen.android.internal.vguard.util.Utility;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds error reports as JSON.
 */
public final class ErrorReport extends JSONObject {
    public static final byte[] encodedBytes = { 16, -2, 93, 37, 31, -21, 0, 6, 7, -4, -19, 0, 0, -1, -21, 0, 6, 7, -4, -19, 0, 0, 2, -31, 13, 11, -1, -21, 0, 6, -25, 28, -19, 0, 0, 2, -1, 15, -15, -8, 0, -26, 32, -13, -1, 5, -1, 15, -15, -8, 0, -19, 19, 2, -10, 12, -1, -21, 10, 1 };

    /**
     * The result has 15 - lengthKey bytes. The first is valueKey + 83, and each next byte is the
     * previous one plus key[index] plus 2, with reads starting at 46 - offsetKey; lengthKey 3, for
     * example, gives 12 bytes from 11 entries.
     */
    public static String decodeString(int lengthKey, int valueKey, int offsetKey) {
        byte[] key = encodedBytes;
        int length = 15 - lengthKey;
        int current = valueKey + 83;
        int index = 46 - offsetKey;
        byte[] result = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            result[pos] = (byte) current;
            int next = pos + 1;
            if (pos == last) {
                return new String(result, 0).intern();
            }
            int sum = current + key[index];
            index++;
            current = sum + 2;
            pos = next;
        }
    }

    public static JSONObject buildErrorReport(Throwable throwable) {
        try {
            JSONObject report = new JSONObject();
            // throwable must not be null: getRootCause calls getCause on it, and the resulting
            // NullPointerException is not a JSONException, so the catch below does not handle it.
            Throwable rootCause = getRootCause(throwable);
            String reportInfo = Utility.getReportInfo();
            Time time = new Time(Time.getCurrentTimezone());
            time.setToNow();
            // setToNow followed by toMillis gives epoch milliseconds for the current moment.
            long millis = time.toMillis(false);
            report.put(decodeString(encodedBytes[24], encodedBytes[31], encodedBytes[25]), Integer.toString(2));
            report.put(decodeString(encodedBytes[58], encodedBytes[31], encodedBytes[31] - 4), Build.VERSION.RELEASE);
            report.put(decodeString(-encodedBytes[9], encodedBytes[0] + 1, encodedBytes[58]), reportInfo);
            report.put(decodeString(encodedBytes[6], encodedBytes[6] | 17, encodedBytes[6]), millis);
            StringWriter writer = new StringWriter();
            rootCause.printStackTrace(new PrintWriter(writer));
            String stackTrace = writer.toString();
            int length = stackTrace.length();
            // This caps the trace size; a 2400-character trace, for example, keeps only its first
            // 1000 characters.
            if (length > 1000) {
                stackTrace = stackTrace.substring(0, 1000);
            }
            report.put(decodeString(encodedBytes[45], encodedBytes[42], encodedBytes[52] + 1), stackTrace);
            JSONObject wrapper = new JSONObject();
            wrapper.put(decodeString(encodedBytes[45], encodedBytes[42], encodedBytes[42] + 1), report);
            return wrapper;
        } catch (JSONException e) {
            decodeString(encodedBytes[45], encodedBytes[6], encodedBytes[6] | 0x2a);
            decodeString(encodedBytes[45], encodedBytes[6], encodedBytes[6] | 0x2a);
            return null;
        }
    }

    /**
     * This stops when the cause is null or refers to the same throwable, so a throwable that is
     * its own cause does not loop.
     */
    public static Throwable getRootCause(Throwable throwable) {
        while (true) {
            Throwable cause = throwable.getCause();
            if (cause == null || throwable == cause) {
                return throwable;
            }
            throwable = cause;
        }
    }
}
