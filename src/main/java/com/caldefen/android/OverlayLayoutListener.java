/*
 * Layout listener that, on each global layout pass of the observed view tree, schedules an overlay
 * visibility check 100 ms later. new Handler() binds to the calling thread's Looper.
 */
package com.caldefen.android;

import android.os.Handler;
import android.view.ViewTreeObserver;

import com.caldefen.android.secure.overlay.OverlayService;

public final class OverlayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final OverlayService service;

    public OverlayLayoutListener(OverlayService overlayService) {
        this.service = overlayService;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        new Handler().postDelayed(new OverlayVisibilityChecker(this), 100L);
    }
}
