/*
 * Compares every installed package name with the keys of the server profile held in
 * SdkState.responseJson. For each package the profile names, it returns the ThreatInfo parsed from
 * that name.
 */
package com.caldefen.android;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps the server's profile names as threats: each gives its profile entry,
 * when that entry reads.
 */
public final class CustomAppSource implements ThreatCheck {
    public final Context context;

    public CustomAppSource(Context context) {
        this.context = context;
    }

    @Override
    public final List scan() {
        ArrayList threats = new ArrayList();
        // With no profile loaded, the scan returns an empty list, not null.
        if (SdkState.responseJson != null) {
            for (PackageInfo packageInfo : this.context.getPackageManager().getInstalledPackages(0)) {
                if (SdkState.responseJson.has(packageInfo.packageName)) {
                    ThreatInfo threat = ThreatInfo.parse(packageInfo.packageName);
                    // A package the profile names is still left out when ThreatInfo.parse returns
                    // null for it.
                    if (threat != null) {
                        threats.add(threat);
                    }
                }
            }
        }
        return threats;
    }
}
