package com.caldefen.android;

import android.app.AlertDialog;
import android.view.WindowManager;

/**
 * The Runnable used to display dialog.
 */
public final class DialogDisplayTask implements Runnable {
    public final ServerRequest info;

    public DialogDisplayTask(final ServerRequest info) {
        this.info = info;
    }

    public static final byte[] keyBytes = {
    };

    public static String decodeTaskString(int offset, int seed, int extra) {
        final byte[] keyBytes = DialogDisplayTask.keyBytes;
        final byte[] array = new byte[18];
        int index = 4;
        int value = 45;
        int position = 0;
        while(true) {
            array[position] = (byte) value;
            if (position == 17) {
                return new String(array, 0);
            }
            position++;
            final int next = value - keyBytes[index];
            index++;
            value = next - 5;
        }
    }

    @Override
    public final void run() {
        if (ServerRequest.getContext(info) == null) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(ServerRequest.getContext(info));
        builder.setPositiveButton(ServerRequest.getButtonText(info), new DialogClickListener(this));
        final AlertDialog dialog = builder.setTitle(ServerRequest.getTitle(info)).setMessage(ServerRequest.getMessage(info)).create();
        dialog.setCancelable(false);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
        try {
            dialog.show();
        }
        catch (Exception e) {
            ServerRequest.getTag();
            new StringBuilder().append(decodeTaskString(0, 0, 0).intern()).append(e.getMessage());
        }
        if (ServerRequest.getHandler(info) != null) {
            ServerRequest.getHandler(info).postDelayed(ServerRequest.getDismissTask(info), 3500L);
        }
    }
}
