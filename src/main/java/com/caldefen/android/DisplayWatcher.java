package com.caldefen.android;

import android.content.Context;
import android.hardware.display.DisplayManager;

/**
 * Listens for display events and acts only on additions, passing DisplayMonitor the current
 * displays of one category plus whether the added display could be looked up.
 */
public final class DisplayWatcher implements DisplayManager.DisplayListener {
    public DisplayMonitor callback;
    public DisplayManager displayManager;
    public Context context;

    // Holds the encoded display category passed to getDisplays
    public static final byte[] encodedData = {
            111, 58, -4, -113, -21, 2, -22, -5, -2, -3, 46, -66, -1, -25, 6, -27, 14, -25, 5, 47, -62, -13, -18,
            -5, -4, 3, -32, 67, -61, -6, -27, 7, -10, -16, -11, -15, 67, -42, -10, 5, -22, 6, -17, -14, 11, -27,
            3, -14, -7
    };

    public DisplayWatcher(DisplayMonitor callback, DisplayManager displayManager, Context context) {
        this.callback = callback;
        this.displayManager = displayManager;
        this.context = context;
    }

    @Override
    public final void onDisplayAdded(int displayId) {
        // getDisplay returns null when no valid display has this id; that null check is the
        // boolean forwarded as addedDisplayIsDozing.
        boolean addedDisplayIsDozing = displayManager.getDisplay(displayId) == null;

        // Decode the display category from encodedData
        int base = encodedData[12] + 1;
        // The name is 2*base+46 bytes long, read from index 2*base+4. Each byte after the first is
        // the previous one minus the table entry minus 8, so the table must hold length-1 entries
        // from that index.
        int doubled = base * 2;
        int index = doubled + 4;
        int length = doubled + 46;
        int value = 97 - base * 3;
        byte[] chars = new byte[length];
        int pos = -1;
        int last = length - 1;
        while (true) {
            pos++;
            chars[pos] = (byte) value;
            if (pos == last) {
                break;
            }
            value = value - encodedData[index] - 8;
            index++;
        }

        DisplayMonitor.notifyDisplays(callback, this.displayManager.getDisplays(new String(chars, 0).intern()), context, addedDisplayIsDozing);
    }

    /**
     * Removal and change events are ignored; only additions trigger a report.
     */
    @Override
    public final void onDisplayRemoved(int displayId) { }

    @Override
    public final void onDisplayChanged(int displayId) { }
}
