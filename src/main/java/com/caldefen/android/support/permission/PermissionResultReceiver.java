/*
 * Receives the bundle VGuardPermissionActivity sends when it finishes and turns it into a
 * PermissionResponse for the caller's callback, on the thread of the Handler given at
 * construction.
 */
package com.caldefen.android.support.permission;

import android.os.Bundle;
import android.os.Handler;

import android.os.ResultReceiver;

public class PermissionResultReceiver extends ResultReceiver {
    public static final byte[] encodedBytes = {105, 116, 67, 27, 12, -12, 6, 5, -9, 1, 11, -5, 2, -4, 21, -1, -16, 1, 18, -23, -10, 18, -12, -5, 22, -18, 14, -13, -1, 10, -7};
    public static int seed = 191; 
    
    public final PermissionResultCallback callback;

    public final PermissionRequest permissionRequest;

    /** Decodes an obfuscated string from encodedBytes. */
    public static String decodeResultString(int offsetKey, int lengthKey, int seedKey) {
        // Output has 17 - lengthKey * 5 characters starting at seedKey * 9 + 103; index starts at
        // 19 - offsetKey * 16 and advances before each read, and each next byte is the previous
        // one minus data[index] plus 1.
        int length = 17 - lengthKey * 5;
        int value = seedKey * 9 + 103;
        byte[] data = encodedBytes;
        int index = 19 - offsetKey * 16;
        byte[] out = new byte[length];
        int pos = -1;
        int last = length - 1;
        if (data == null) {
            pos = -1;
            value = value - last + 1;
        }
        while (true) {
            pos++;
            out[pos] = (byte) value;
            index++;
            if (pos == last) {
                return new String(out, 0);
            }
            value = value - data[index] + 1;
        }
    }
    
    public PermissionResultReceiver(PermissionRequest permissionRequest, Handler handler, PermissionResultCallback callback) {
        super(handler);
        this.permissionRequest = permissionRequest;
        this.callback = callback;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        // Only request code 127 is forwarded; any other code is dropped and the callback never
        // fires, and resultData must be non-null for this code.
        if (resultCode == Const.DEFAULT_CODE) {
            int[] results = resultData.getIntArray(
            		decodeResultString(encodedBytes[9] - 1, 
            				encodedBytes[9], encodedBytes[9] - 1).intern());
            // The two lookups pass different key arguments, so the arrays are read under
            // separately decoded names that must match the ones onComplete writes.
            String[] permissions = resultData.getStringArray(
            		decodeResultString(encodedBytes[9], 
            				encodedBytes[9] - 1, encodedBytes[9]).intern());
            if (this.callback != null) {
                this.callback.onResult(new PermissionResponse(permissions, results));
            }
        }
    }
}
