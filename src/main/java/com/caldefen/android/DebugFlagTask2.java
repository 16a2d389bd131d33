package com.caldefen.android;

public final class DebugFlagTask2 implements Runnable {
    public boolean enabled;

    public DebugFlagTask2(boolean enabled) {
        this.enabled = enabled;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PinningTrustManager2.setSkipCustomCheck(this.enabled);
    }
}
