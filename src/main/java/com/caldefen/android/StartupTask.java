package com.caldefen.android;

import android.content.Context;
import android.text.TextUtils;

import com.caldefen.android.support.permission.PermissionResponse;

/**
 * Runnable that builds the VGuardImpl singleton once: it creates and initializes the instance,
 * copies the builder's exception handler and retry time, opens private shared preferences under a
 * name derived from the byte table and installs an EnvironmentChecker. It then handles exactly one
 * pending item, taking a permission response first, then a non-empty URL, and otherwise triggers a
 * check. If an instance already exists, run does nothing.
 */
public final class StartupTask implements Runnable {

    public static final byte[] DATA = {};

    public PermissionResultHandler holder;

    public String pendingUrl;

    public PermissionResponse pendingResponse;

    public StartupTask(PermissionResultHandler permissionResultHandler, PermissionResponse permissionResponse, String urlLoaded) {
        holder = permissionResultHandler;
        pendingResponse = permissionResponse;
        pendingUrl = urlLoaded;
    }

    @Override
    public final void run() {
        if (VGuardImpl.getInstance() == null) {
            // The instance is stored before initialize2 so the getInstance calls that follow in
            // this method return it.
            VGuardImpl.setInstance(new VGuardImpl(holder.context, true));
            VGuardImpl.initialize2(holder.context);

            if (VGuardImpl.getBuilder() != null) {
                if (VGuardImpl.getBuilder().getVgExceptionHandler() != null) {
                    VGuardImpl.setExceptionHandler(VGuardImpl.getInstance(), VGuardImpl.getBuilder().getVgExceptionHandler());
                }
                // The retry time is copied whenever a builder exists, even if it has no exception
                // handler.
                VGuardImpl.getInstance().setMaximumNetworkRetryTime(VGuardImpl.getBuilder().getNetworkRetry());
            }

            // Decode the preferences file name from the data table.
            byte[] data = DATA;
            // The text is derived inline from data[25]: with scaled = 3 * (data[25] + 1) the name
            // is 40 - scaled chars long and starts at 118 - scaled, each next char being the
            // previous one minus data[index] minus 1, index beginning at data[25] + 5.
            int first = data[25] + 1;
            byte base = data[25];
            int scaled = first * 3;
            int value = 118 - scaled;
            int length = 40 - scaled;
            int index = base + 4;
            byte[] chars = new byte[length];
            int pos = 0;
            while (true) {
                index++;
                int next = pos + 1;
                chars[pos] = (byte) value;
                // The loop stops once next reaches length, so exactly length chars are written; a
                // length of 0 or less would fail on the first write.
                if (next == length) {
                    break;
                }
                value = value - data[index] - 1;
                pos = next;
            }

            VGuardImpl.setPreferences(holder.context.getSharedPreferences(new String(chars, 0).intern(), Context.MODE_PRIVATE));

            VGuardImpl.setGuardConfig(new EnvironmentChecker(holder.context));

            // Only one path runs: a non-null permission response takes priority over the URL, and
            // a null or empty URL falls through to triggerCheck.
            if (pendingResponse != null){
                VGuardImpl.handlePermission(pendingResponse);
            } else if (!TextUtils.isEmpty(pendingUrl)){
                VGuardImpl.handleMessage(pendingUrl);
            } else {
                VGuardImpl.triggerCheck(VGuardImpl.getInstance());
            }
        }
    }
}
