/*
 * Runs a runtime permission request for callers that may hold any Context: it checks the requested
 * permissions, and if some are missing it launches VGuardPermissionActivity with a
 * PermissionResultReceiver that later hands the outcome to the callback. Invalid input and a
 * missing activity declaration are reported through onError, and permissions already held are
 * answered at once with a granted response. The activity's extras are keyed by strings rebuilt by
 * decodeRequestString, so those keys must come out equal to the ones the activity reads.
 */
package com.caldefen.android.support.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionRequest {
    public static final String TAG = PermissionRequest.class.getSimpleName();
    public static PermissionRequest sInstance;
    
    public static final byte[] encodedBytes = {0, -128, 124, -59, -14, 10, -14, 4, 3, -11, -1, 9, -7, 0, -6, 19, -3, -18, -1, 16, -25, 1, 3, -6, 19, -3, -3, -18, 10, -14, 12, -12, -6, 25, -16, -2, -6, 20, -8, -10, -7, 6, 9, 12, -13, -5, 15, -15, -2, 20, -5, -13, 10, -2, -6, -9, 20, -12, 2, 4, 4, -3, -18, 10, -13, 12, -15, -3, 8, -9, 20, -20, 12, 1, -3, -5, -14, 16, -14};
    public static int seed = 16;

    /** Decodes an obfuscated string from encodedBytes. */
    public static String decodeRequestString(int seedKey, int offset, int lengthKey) {
        // Here index is read before it advances, so the first difference is data[offset + 5]; each
        // later byte is the previous one minus that difference minus 1, starting at 116 - seedKey,
        // and lengthKey 0 gives 23 characters.
        int index = offset + 5;
        int length = 23 - lengthKey;
        byte[] data = encodedBytes;
        int value = 116 - seedKey;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (data == null) {
            int start = index;
            index++;
            value = start + -last - 1;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0).intern();
            }
            byte step = data[index];
            pos++;
            index++;
            value = value + -step - 1;
        }
    }

    /**
     * Lazily creates the single shared instance, checking again inside the class lock so that two
     * threads racing on the first call build only one.
     */
    public static PermissionRequest getInstance() {
        if (sInstance == null) {
            synchronized (PermissionRequest.class) {
                if (sInstance == null) {
                    sInstance = new PermissionRequest();
                }
            }
        }
        return sInstance;
    }

    /**
     * Synchronized on the instance, but it returns right after startActivity, so the lock does not
     * span the user's answer.
     */
    public synchronized void getPermission(Context ctx, String[] permissions, PermissionResultCallback callback) {
        if (ctx == null) {
            if (callback != null) {
                callback.onError(decodeRequestString(-encodedBytes[9], seed | 33, encodedBytes[9] * -1));
            }
            return;
        }
        if (permissions == null) {
            if (callback != null) {
                callback.onError(decodeRequestString(-encodedBytes[9], seed | 33, encodedBytes[9] * -1));
            }
            return;
        }
        if (Util.hasPermission(ctx, permissions)) {
            if (callback != null) {
                // The grant array holds one GRANTED entry whatever the number of permissions, so
                // PermissionResponse.isGranted reports true for it.
                callback.onResult(new PermissionResponse(permissions, new int[]{PackageManager.PERMISSION_GRANTED}));
            }
            return;
        }
        PermissionResultReceiver resultReceiver = 
        		new PermissionResultReceiver(this, new Handler(), callback);
        ArrayList<String> permlist = new ArrayList<>();
        if (permissions.length > 0) {
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                    permlist.add(perm);
                }
            }
        }
        if (permlist.size() > 0) {
            if (Util.isActivityExists(ctx, VGuardPermissionActivity.class)) {
                String[] missing = permlist.toArray(new String[0]);
                Intent intent = new Intent(ctx, VGuardPermissionActivity.class);
                // NEW_TASK is needed because ctx may be an application or service context, which
                // cannot start an activity without it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 127 must match what VGuardPermissionActivity and
                // PermissionResultReceiver accept. Other codes are never answered.
                intent.putExtra(decodeRequestString(encodedBytes[58], encodedBytes[58] | 36, encodedBytes[9] * -1), Const.DEFAULT_CODE);
                intent.putExtra(decodeRequestString(encodedBytes[7], encodedBytes[0], encodedBytes[41]), missing);
                intent.putExtra(decodeRequestString(encodedBytes[58], seed | 44, encodedBytes[68]), resultReceiver);
                ctx.startActivity(intent);
                return;
            }
            if (callback != null) {
                callback.onError(decodeRequestString(encodedBytes[0], seed, encodedBytes[0]));
            }
            return;
        }
        if (callback != null) {
            callback.onResult(new PermissionResponse(permissions, new int[]{PackageManager.PERMISSION_GRANTED}));
        }
    }

}
