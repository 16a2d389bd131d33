package com.caldefen.android;

import com.caldefen.android.support.permission.PermissionResponse;
import com.caldefen.android.support.permission.PermissionResultCallback;

import java.util.ArrayList;

/**
 * Answers PermissionRequestTask's location permission request: once it is granted the fence locates
 * the device, and what it finds goes to the library's threat report.
 */
public final class PermissionCallback implements PermissionResultCallback {

    public final LocationFence fence;
    public final VGuardImpl owner;

    public PermissionCallback(LocationFence fence, VGuardImpl owner) {
        this.fence = fence;
        this.owner = owner;
    }

    @Override
    public void onResult(PermissionResponse response) {
        if (response.isGranted()) {
            LocationFence.requestLocation(fence, (threats, error) -> {
                if (threats != null) {
                    owner.report(new ArrayList<>(threats), "location");
                }
            });
        }
    }

    @Override
    public void onError(String message) {
        VGuardImpl.handleMessage(message);
    }
}
