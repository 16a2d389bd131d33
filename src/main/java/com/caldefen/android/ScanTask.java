package com.caldefen.android;

import com.caldefen.android.vguard.ActivityLifecycleHook;

public final class ScanTask implements Runnable {
    public static final byte[] encodedStrings = {};
    public ActivityLifecycleHook hook;

    public ScanTask(ActivityLifecycleHook activityLifecycleHook) {
        this.hook = activityLifecycleHook;
    }

    // Decodes an obfuscated string from the encoded table.
    public static String decodeString(int i, int i2, int i3) {
        int i4 = (i3 * 53) + 16;
        byte[] bArr = encodedStrings;
        int i5 = (i2 * 15) + 4;
        int i6 = (i * 4) + 82;
        byte[] bArr2 = new byte[i4];
        int i7 = 0;
        while (true) {
            int i8 = i7 + 1;
            bArr2[i7] = (byte) i6;
            if (i8 == i4) {
                return new String(bArr2, 0);
            }
            i6 = (i6 + bArr[i5]) - 2;
            i5++;
            i7 = i8;
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        ActivityLifecycleHook.getVGuard(this.hook).requestScan();
        byte[] bArr = encodedStrings;
        decodeString(bArr[13], bArr[14], bArr[14]).intern();
        byte[] bArr2 = encodedStrings;
        decodeString(bArr2[14], bArr2[13], bArr2[13]).intern();
        ActivityLifecycleHook.getVGuard(this.hook).getSignatureFromWebService();
    }
}
