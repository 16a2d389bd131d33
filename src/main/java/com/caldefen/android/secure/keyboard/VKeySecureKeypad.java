/*
 * Holds the secure keyboard's resource ids, its listener slot and its error codes. The static
 * initializer resolves each id once from the app's R class: the keyboard view layout, the
 * VKSecureEditText styleable with its attribute indexes, and six key layouts in XML.
 * setEnableKeyboard writes straight into shared SdkState.
 */
package com.caldefen.android.secure.keyboard;

import com.caldefen.android.SdkState;
import com.zalrinix.digx.mobile.android.R;

public class VKeySecureKeypad {
    public static int VKSecureKeyboardLayout;
    public static int VKSecureEditTextAdjustModeIdx;
    public static int VKSecureEditTextInDialogIdx;
    /**
     * The *Idx fields are indexes into this array.
     */
    public static int[] VKSecureEditTextAttrs;
    public static int VKSecureEditTextRandomizedIdx;
    public static int qwertyLayout;
    public static int numbersLayout;
    public static int qwertyCapsLayout;
    public static int numbersSymbolsLayout;
    public static int numbersLayoutHorizontal;
    public static int numbersSymbolsLayout2;
    /**
     * One static slot shared by every keyboard; assigning it replaces the previous listener.
     */
    public static OnVKSecureKeyboardListener onVKSecureKeyboardListener;
    /**
     * Codes run from 20090 to 20096 as strings; 20095 and 20096 are declared out of numeric order.
     */
    public final static String UN_SUPPORT_APP_CONTEXT_ERROR = "20090";
    public final static String ADD_TEXT_ERROR = "20091";
    public static final String VK_SECURE_KEYBOARD_NOT_SHOWN_ERROR = "20092";
    public static final String MISSING_VK_STYLE_ERROR = "20093";
    public static final String MISSING_DECLARE_VK_LAYOUT_ERROR = "20094";
    public static final String DECRYPTED_DATA_ERROR = "20096";
    public static final String ACCESS_DATA_FROM_CLIPBOARD_ERROR = "20095";

    public static final byte[] stringTable;

    static {
        stringTable = new byte[]{};
        VKSecureKeyboardLayout = R.layout.vk_keyboard_view;
        VKSecureEditTextAttrs = R.styleable.VKSecureEditText;
        VKSecureEditTextRandomizedIdx = R.styleable.VKSecureEditText_randomized;
        VKSecureEditTextAdjustModeIdx = R.styleable.VKSecureEditText_adjustMode;
        VKSecureEditTextInDialogIdx = R.styleable.VKSecureEditText_inDialog;
        qwertyLayout = R.xml.vk_qwerty;
        qwertyCapsLayout = R.xml.vk_qwerty_caps;
        numbersLayout = R.xml.vk_numbers;
        numbersLayoutHorizontal = R.xml.vk_numbers_horizontal;
        numbersSymbolsLayout = R.xml.vk_symbols;
        numbersSymbolsLayout2 = R.xml.vk_symbols2;
    }

    public VKeySecureKeypad() {
        super();
    }

    /**
     * Stores the flag in SdkState.cacheEnabled, so any code reading that field sees this setting.
     */
    public static void setEnableKeyboard(boolean enableKeyboard) {
        SdkState.cacheEnabled = enableKeyboard;
    }
}
