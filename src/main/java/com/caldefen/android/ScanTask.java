/*
 * Runnable that goes through the lifecycle hook's guard object to request a scan and then to ask
 * for the signature from the web service, in that order.
 */
package com.caldefen.android;

import com.caldefen.android.vguard.ActivityLifecycleHook;

public final class ScanTask implements Runnable {
    public static final byte[] encodedStrings = {};
    public ActivityLifecycleHook hook;

    public ScanTask(ActivityLifecycleHook hook) {
        this.hook = hook;
    }

    // Decodes an obfuscated string from the encoded table.
    public static String decodeString(int valueKey, int indexKey, int lengthKey) {
        // The result is 53*lengthKey + 16 bytes long, so lengthKey 0 gives 16. The first byte is
        // 4*valueKey + 82, and each later byte adds the table byte at the next index (starting at
        // 15*indexKey + 4) and subtracts 2.
        int length = (lengthKey * 53) + 16;
        int index = (indexKey * 15) + 4;
        int value = (valueKey * 4) + 82;
        byte[] bytes = new byte[length];
        int position = 0;
        while (true) {
            int next = position + 1;
            bytes[position] = (byte) value;
            // Checking next against length stops the loop after exactly length bytes have been
            // written.
            if (next == length) {
                return new String(bytes, 0);
            }
            value = (value + encodedStrings[index]) - 2;
            index++;
            position = next;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        ActivityLifecycleHook.getVGuard(this.hook).requestScan();
        decodeString(encodedStrings[13], encodedStrings[14], encodedStrings[14]).intern();
        decodeString(encodedStrings[14], encodedStrings[13], encodedStrings[13]).intern();
        ActivityLifecycleHook.getVGuard(this.hook).getSignatureFromWebService();
    }
}
