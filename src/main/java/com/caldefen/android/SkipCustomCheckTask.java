/*
 * Runnable that hands its stored flag to PinningTrustManager.setSkipCustomCheck, so the change can
 * be posted to another thread.
 */
package com.caldefen.android;

public final class SkipCustomCheckTask implements Runnable {
    public boolean enabled;

    public SkipCustomCheckTask(boolean enabled) {
        this.enabled = enabled;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PinningTrustManager.setSkipCustomCheck(this.enabled);
    }
}
