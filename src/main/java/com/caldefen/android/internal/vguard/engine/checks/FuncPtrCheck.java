/*
 * Runs one threat check: scan logs an entry under the current scan id, has the native checker
 * validate function pointers into this instance's list, and returns that list as the findings.
 */
package com.caldefen.android.internal.vguard.engine.checks;

import com.caldefen.android.SdkState;
import com.caldefen.android.ThreatCheck;
import com.caldefen.android.internal.vguard.engine.NativeThreatsChecker;

import java.util.ArrayList;
import java.util.List;

public final class FuncPtrCheck implements ThreatCheck {
    /**
     * Filled by the native checker and returned as-is from scan; nothing here clears it, so each
     * scan on the same instance adds to the earlier results.
     */
    public final ArrayList entries;
    public static final byte[] stringTable;

    static {
        stringTable = new byte[]{};
    }

    public FuncPtrCheck() {
        super();
        this.entries = new ArrayList();
    }

    /**
     * Builds 27 - lengthKey bytes: the first is 115 - 39 * valueKey, and each later one subtracts
     * the table byte at 29 - 25 * index onward, plus 3.
     */
    public static String decodeString(int valueKey, int lengthKey, int index) {
        int value = 115 - valueKey * 39;
        index = 29 - index * 25;
        int last = 27 - lengthKey;
        byte[] bytes = new byte[last];
        last += -1;
        int pos = 0;
        while (true) {
            bytes[pos] = ((byte)value);
            if (pos == last) {
                break;
            }

            ++pos;
            value -= FuncPtrCheck.stringTable[index] + 3;
            ++index;
        }

        return new String(bytes, 0);
    }

    @Override
    public final List scan() {
        SdkState.database.addLog(SdkState.lastScanId, decodeString(FuncPtrCheck.stringTable[26], -FuncPtrCheck.stringTable[5], -FuncPtrCheck.stringTable[5]).intern(), true);
        this.validateFunctionPointer();
        // The decoded string is interned and then dropped; scan's result is only the entries list.
        decodeString(-FuncPtrCheck.stringTable[5], FuncPtrCheck.stringTable[26], FuncPtrCheck.stringTable[26]).intern();
        return this.entries;
    }

    public final void validateFunctionPointer() {
        NativeThreatsChecker.validateFunctionPointer(this.entries);
    }
}
