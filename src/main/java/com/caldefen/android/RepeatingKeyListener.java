package com.caldefen.android;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;

/**
 * Tells a second shift press within repeatDelay (short press) apart from a lone one that fires
 * after a delay; every other key goes straight to onLongPress.
 */
public abstract class RepeatingKeyListener implements KeyboardView.OnKeyboardActionListener {
    public final static byte[] encodedData = {84, -125, 59, -26, -4, 25, 8, -77, 58, -4, 8, 4, 21, -45, 82, 1, 27, -82, 42, 48, 4, 1, 15, -68, 59, 28, 11, -1, -62, 33, 40, 4, 20, 13, 0, -4, 9, -15, 38, -28, 33, 27, -16, 20, -7, 24, -7, -28, 41, 24, -4, 13, 6, -27, 36, 17, 8, -8, 16, -2, 20};

    /**
     * Starts at 0 and changes only when shift arms the delayed task, so the first shift press
     * always takes the delayed path.
     */
    public long lastKeyTime = 0;
    /**
     * Window in milliseconds for the short-press test; the delay posted in onKey is a fixed 200
     * regardless of this field.
     */
    public long repeatDelay = 200;

    public RepeatRunnable repeatTask = new RepeatRunnable(this);

    public Handler handler = new Handler();
    public int pendingKeyCode;
    public int[] pendingKeyCodes;
    public boolean pressed;

    /**
     * This callback is invoked when the shift key is pressed again within the repeat delay.
     *
     * @param primaryCode this is the key that was pressed
     */
    public abstract void onShortPress(int primaryCode);

    /**
     * This callback is invoked for keys other than shift, and when the delayed repeat task runs
     * while the key is still marked as pressed.
     *
     * @param primaryCode this is the key that was pressed
     */
    public abstract void onLongPress(int primaryCode);

    /**
     * Called when the user presses a key. Dispatches the key to onShortPress or onLongPress,
     * or schedules the repeat task for the shift key.
     *
     * @param primaryCode this is the key that was pressed
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        pendingKeyCode = primaryCode;
        pendingKeyCodes = keyCodes;
        switch (primaryCode) {
            case Keyboard.KEYCODE_SHIFT:
                decodeString(encodedData[15], encodedData[34], encodedData[15]).intern();
                new StringBuilder().append(decodeString(encodedData[34], encodedData[15], encodedData[34]).intern()).append(lastKeyTime);
                long currentTime = System.currentTimeMillis();
                long timeDiff = currentTime - lastKeyTime;

                // Clearing pressed and removing the task keeps the earlier armed task from also
                // firing onLongPress.
                if (timeDiff < repeatDelay) {
                    pressed = false;
                    handler.removeCallbacks(repeatTask);
                    onShortPress(pendingKeyCode);
                } else {
                    // RepeatRunnable calls onLongPress 200 ms later, but only if pressed is still
                    // true then.
                    pressed = true;
                    handler.postDelayed(repeatTask, 200);
                    lastKeyTime = currentTime;
                }
                break;
            default:
                // Any other key cancels a pending shift task and reports immediately.
                pressed = true;
                handler.removeCallbacks(repeatTask);
                onLongPress(pendingKeyCode);
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }

    // Decodes a string stored in encodedData
    public static String decodeString(int start, int offset, int lengthFactor) {
        int index = 29 - offset * 26;
        byte[] data = encodedData;
        byte[] chars = new byte[27 + lengthFactor * 5];
        int pos = -1;
        int last = chars.length - 1;
        int value = 108 - start * 40;

        while (true) {
            pos++;
            chars[pos] = (byte) value;
            if (pos != last) {
                index++;
                value += data[index];
                value -= 7;
            } else {
                return new String(chars, 0);
            }
        }
    }

    public static boolean isPressed(RepeatingKeyListener repeatingKeyListener) {
        return repeatingKeyListener.pressed;
    }

    public static int getPendingKeyCode(RepeatingKeyListener repeatingKeyListener) {
        return repeatingKeyListener.pendingKeyCode;
    }

    public static int[] getPendingKeyCodes(RepeatingKeyListener repeatingKeyListener) {
        return repeatingKeyListener.pendingKeyCodes;
    }
}
