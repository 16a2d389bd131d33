package com.caldefen.android.support.permission;

import android.content.Context;

/**
 * Asks the user for permissions; the answer reaches the callback.
 */
public class VGuardPermissionManager {
    public static void requestPermission(Context ctx, String[] permissions, PermissionResultCallback callback) {
        PermissionRequest.getInstance().getPermission(ctx, permissions, callback);
    }
}
