package com.caldefen.android;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.support.permission.PermissionResultCallback;

/**
 * Adapter for firing results of permission checking operation.
 * Results will either be passed to individually-set callback, or to main app if not set.
 */
public final class PermissionCallbackAdapter implements PermissionResultCallback {

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResult(PermissionResponse response) {
        if (null != VGuardImpl.getPermissionCallback()) {
            VGuardImpl.getPermissionCallback().onPermissionResult(response, null);
        } else {
            VGuardImpl.handlePermission(response);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(String message) {
        if (null != VGuardImpl.getPermissionCallback()) {
            VGuardImpl.getPermissionCallback().onPermissionResult(null, message);
        } else {
            VGuardImpl.handleMessage(message);
        }
    }
}
