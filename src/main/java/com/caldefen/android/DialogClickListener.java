package com.caldefen.android;

import android.content.DialogInterface;

/**
 * Listener for dialog on-click event.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public DialogDisplayTask owner;

    public DialogClickListener(DialogDisplayTask task) {
        owner = task;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }

        if (ServerRequest.getHandler(owner.info) != null) {
            ServerRequest.getHandler(owner.info).removeCallbacks(ServerRequest.getDismissTask(owner.info));
        }

        ServerRequest.clearHandler(owner.info, null);
        ServerRequest.clearDismissTask(owner.info, null);
        if (ServerRequest.getListener(owner.info) != null) {
            ServerRequest.getListener(owner.info);
        }
    }
}
