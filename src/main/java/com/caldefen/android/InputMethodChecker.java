/*
 * Reports a single threat when any enabled input method's ID contains a decoded substring. scan
 * decodes that substring and the threat text, and isInputMethodEnabled gets the system service
 * through the Context given to the constructor and walks its list of enabled input methods.
 */
package com.caldefen.android;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public final class InputMethodChecker implements ThreatCheck {
    public static final byte[] stringData = {};
    public final Context context;

    public InputMethodChecker(Context context) {
        this.context = context;
    }

    private boolean isInputMethodEnabled(String idPart) {
        byte[] data = stringData;
        List<InputMethodInfo> enabledInputMethodList = ((InputMethodManager) this.context.getSystemService(decodeInputString(data[4], data[32], data[28]).intern())).getEnabledInputMethodList();
        int size = enabledInputMethodList.size();
        for (int i = 0; i < size; i++) {
            // Matching is a plain substring test on the ID, so the first enabled method containing
            // idPart ends the search; an empty list yields false.
            if (enabledInputMethodList.get(i).getId().contains(idPart)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final List scan() {
        ArrayList threats = new ArrayList();
        byte[] data = stringData;
        if (isInputMethodEnabled(decodeInputString(data[5], data[28], data[28] | 30).intern())) {
            threats.add(ThreatInfo.parse(decodeInputString(data[28], data[28], data[33]).intern()));
        }

        return threats;
    }

    /**
     * Decodes an obfuscated string from the byte table.
     */
    public static String decodeInputString(int lengthKey, int valueKey, int offset) {
        int index = offset + 4;
        int length = 20 - lengthKey;
        byte[] data = stringData;
        // The first byte is valueKey * 22 + 83, e.g. 105 for valueKey 1, and the length is 20 -
        // lengthKey; each later byte adds the table byte read from offset + 4 onward, minus 3.
        int current = valueKey * 22 + 83;
        byte[] chars = new byte[length];
        int last = length - 1;
        int position = 0;
        while (true) {
            chars[position] = (byte) current;
            if (position == last) {
                return new String(chars, 0);
            }
            position++;
            current = current + data[index] - 3;
            index++;
        }
    }

}
