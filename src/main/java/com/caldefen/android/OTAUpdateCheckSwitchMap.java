/*
 * Maps each OTAUpdateCheck constant's ordinal to a fixed case number from 1 to 3, so switches keep
 * their cases if the enum order changes; other ordinals stay 0.
 */
package com.caldefen.android;

import com.caldefen.android.vguard.OTAUpdateCheck;

/** Maps {@link OTAUpdateCheck} constants to switch case indices. */
public final class OTAUpdateCheckSwitchMap {
    public static final int[] caseByOrdinal = new int[OTAUpdateCheck.values().length];

    static {
        // Each lookup is guarded on its own, so a missing constant leaves only its slot at 0.
        try {
            caseByOrdinal[OTAUpdateCheck.FIRMWARE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            caseByOrdinal[OTAUpdateCheck.SIGNATURE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            caseByOrdinal[OTAUpdateCheck.PROFILE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
