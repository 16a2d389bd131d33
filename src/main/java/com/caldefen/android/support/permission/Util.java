package com.caldefen.android.support.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Permission and activity checks for PermissionRequest.
 */
public class Util {
    /** Whether every one of the permissions is granted. */
    public static boolean hasPermission(Context ctx, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Whether the app declares the activity, so that it can be started. */
    public static boolean isActivityExists(Context ctx, Class<?> activity) {
        return new Intent(ctx, activity).resolveActivityInfo(ctx.getPackageManager(), 0) != null;
    }
}
