package com.caldefen.android.support.permission;

/**
 * Receives the answer to a permission request, or the error that ended it.
 */
public interface PermissionResultCallback {
    void onResult(PermissionResponse response);

    void onError(String message);
}
