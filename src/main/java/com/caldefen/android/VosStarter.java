/*
 * Starts V-OS through the VosWrapper instance for a context. Both start methods first get the
 * device fingerprint hash; when it is exactly 32 bytes they look up a declared method by a decoded
 * name taking license data, sizes, offsets and provider data, and return its Integer result;
 * otherwise, or if that call throws anything, they fall back to startVOS.
 */
package com.caldefen.android;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import vkey.android.vos.VosWrapper;

public final class VosStarter {

    public static final byte[] table = {};

    public final VosWrapper vos;

    public VosStarter(Context context) {
        vos = VosWrapper.getInstance(context);
    }

    public final long startVos(byte[] engineDat, byte[] licenseDat, int[] sizes, int[] offsets, byte[][] providerDatas) {
        byte[] deviceFingerprint = vos.getDeviceFingerprintHashWithError();
        if (deviceFingerprint != null && deviceFingerprint.length == 32) {
            try {
                Class VosClass = vos.getClass();
                Method m = VosClass.getDeclaredMethod(buildString(-table[6],-table[6],-table[6]).intern(),byte[].class,int[].class,int[].class,byte[][].class);
                // engineDat is not passed here; a null return makes the Integer unboxing throw,
                // which the catch turns into the fallback.
                long result = (Integer) m.invoke(vos, licenseDat, sizes, offsets, providerDatas);

                return result;
            } catch (Exception e) {
                // The exception is not rethrown, so control continues to startVOS below.
                buildString(table[6] + 1, table[6] + 1, table[6] + 1).intern();
                Log.getStackTraceString(e);
            }
        }
        return vos.startVOS(engineDat, licenseDat, sizes, offsets, providerDatas);
    }

    /**
     * memorySize and stackHeapMin reach V-OS only on the fallback startVOS path.
     */
    public final long startVosWithMemory(int memorySize, int stackHeapMin, byte[] engineDat, byte[] licenseDat, int[] sizes, int[] offsets, byte[][] providerDatas) {
        byte[] deviceFingerprint = vos.getDeviceFingerprintHashWithError();
        if (deviceFingerprint != null && deviceFingerprint.length == 32) {
            try {
                Class VosClass = vos.getClass();
                Method m = VosClass.getDeclaredMethod(buildString(-table[6],-table[6],-table[6]).intern(),byte[].class,int[].class, int[].class,byte[][].class);

                return (Integer) m.invoke(vos, licenseDat, sizes, offsets, providerDatas);
            } catch (Exception e) {
                buildString(table[6] + 1, table[6] + 1, table[6] + 1).intern();
                Log.getStackTraceString(e);
            }
        }
        return vos.startVOS(memorySize, stackHeapMin, engineDat, licenseDat, sizes, offsets, providerDatas);
    }

    // Decodes a string from the table.
    public static String buildString(int size, int offset, int seed) {
        // Each later byte adds the next table entry minus 1; size 0 gives 3 bytes, starting at
        // seed*17+86 and reading table[offset*2+4] and the entry after it.
        int length = size * 11 + 3;
        int value = seed * 17 + 86;
        int index = offset * 2 + 4;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos = 0;
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                return new String(out, 0);
            }
            pos++;
            byte step = table[index];
            index++;
            value = value + step - 1;
        }
    }
}
