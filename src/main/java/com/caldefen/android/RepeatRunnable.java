/*
 * RepeatingKeyListener posts this task to its Handler for the shift key. When the task runs while
 * the listener is still marked pressed, it calls onLongPress with the listener's pending key code.
 */
package com.caldefen.android;

public final class RepeatRunnable implements Runnable {
    public RepeatingKeyListener onRepeatingKeyListener;

    public RepeatRunnable(RepeatingKeyListener repeatingKeyListener) {
        this.onRepeatingKeyListener = repeatingKeyListener;
    }

    @Override
    public final void run() {
        if (RepeatingKeyListener.isPressed(this.onRepeatingKeyListener)) {
            RepeatingKeyListener listener = this.onRepeatingKeyListener;
            int keyCode = RepeatingKeyListener.getPendingKeyCode(listener);
            RepeatingKeyListener.getPendingKeyCodes(this.onRepeatingKeyListener);
            listener.onLongPress(keyCode);
        }

    }
}
