/*
 * Runnable that compares the service activity's visible window frame with the screen height and
 * then either clears or reattaches the service's overlays. It reaches the service through the
 * layout listener that scheduled it, and it does nothing when the service has no activity.
 */
package com.caldefen.android;

import android.graphics.Rect;

import com.caldefen.android.secure.overlay.OverlayService;

public final class OverlayVisibilityChecker implements Runnable {
    public static final byte[] encodedStrings = {};
    public static int key = 95;
    public OverlayLayoutListener listener;

    public OverlayVisibilityChecker(OverlayLayoutListener overlayLayoutListener) {
        this.listener = overlayLayoutListener;
    }

    // Decodes an obfuscated string from the encoded table.
    public static String decodeString(int i, int i2, int i3) {
        // Builds i + 14 bytes, so i = 0 gives 14. The first byte is 79 - 47*i2, and each later
        // byte is the previous one minus the table byte at the next index (starting at i3 + 4),
        // minus 4.
        int i4 = i3 + 4;
        int i5 = 79 - (i2 * 47);
        int i6 = i + 14;
        byte[] bArr = encodedStrings;
        byte[] bArr2 = new byte[i6];
        int i7 = i6 - 1;
        int i8 = 0;
        int i9 = i5;
        int i10 = i4;
        while (true) {
            int i11 = i8 + 1;
            bArr2[i8] = (byte) i9;
            if (i8 == i7) {
                // new String(bytes, 0) uses the hibyte constructor, so each char is its byte with
                // a zero high byte.
                return new String(bArr2, 0);
            }
            i9 = (i9 - bArr[i10]) - 4;
            i10++;
            i8 = i11;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        decodeString(encodedStrings[13], encodedStrings[13], -encodedStrings[31]).intern();
        StringBuilder sb = new StringBuilder();
        sb.append(decodeString(encodedStrings[18], encodedStrings[78], encodedStrings[13]).intern()).append(this.listener.service.listening);
        if (OverlayService.getActivity(this.listener.service) != null) {
            Rect rect = new Rect();
            OverlayService.getActivity(this.listener.service).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int height = OverlayService.getScreenHeight(this.listener.service, OverlayService.getActivity(this.listener.service));
            // Height not covered by the visible frame. With a screen height of 2000 and a frame
            // bottom of 1200 this is 800, so overlays are cleared. With a frame bottom of 2000 it
            // is 0, so they are reattached.
            int hiddenHeight = height - rect.bottom;
            decodeString(encodedStrings[13], encodedStrings[13], -encodedStrings[31]).intern();
            new StringBuilder().append(decodeString(key & 48, encodedStrings[78], 48).intern()).append(hiddenHeight);
            // Any positive hidden height clears the overlays; zero or a negative value reattaches
            // them.
            if (hiddenHeight > 0) {
                OverlayService.clearOverlays(this.listener.service);
            } else {
                OverlayService.reattachOverlays(this.listener.service);
            }
        }
    }
}
