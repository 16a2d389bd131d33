/*
 * Builds the on-screen keyboard for a VKSecureEditText and turns its key codes into edits.
 * createKeyboardView inflates the KeyboardView, picks a numeric keyboard or four text keyboards
 * from the edit text's input class, optionally shuffles the digit keys, and registers this
 * controller as the view's action listener. It must run before either key callback, since both
 * read keyboardView. onLongPress handles typing, Enter, backspace and page switching, while
 * onShortPress only toggles caps lock. Both re-read the shown keyboard from the view, compare it
 * by identity with the stored keyboards, and can change capsLockState.
 */
package com.caldefen.android;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.EditorInfo;

import com.caldefen.android.secure.keyboard.CapsLockState;
import com.caldefen.android.secure.keyboard.VKSecureEditText;
import com.caldefen.android.secure.keyboard.VKeySecureKeypad;

import java.util.Collections;

// SecureKeypadController: Manages keyboard views, shift/caps lock, and key listeners
public final class SecureKeypadController extends RepeatingKeyListener {

    public final Context context;
    public final VKSecureEditText editText;
    /**
     * When true, the digit keys of the numeric keyboard get a random arrangement each time
     * createKeyboardView builds it.
     */
    public final boolean shuffleDigits;
    public KeyboardView keyboardView;
    /**
     * Receives Enter (code 10) before the editor action runs; the constructor fills it with a
     * VKSecureEditText, which must therefore implement SpecialKeyListener.
     */
    public SpecialKeyListener listener;
    /**
     * Only the keyboards for the edit text's input class are created, and the rest stay null;
     * currentKeyboard caches the keyboard last read from the view.
     */
    public Keyboard upperKeyboard, lowerKeyboard, numericKeyboard, symbolsKeyboard, symbols2Keyboard, currentKeyboard;
    /**
     * Character codes of '0' to '9', indexed by digit, used to give a shuffled key the code
     * matching its new label.
     */
    public static final int[] DIGIT_CODES = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57};
    /**
     * LOWER types lowercase, UPPER is a one-shot shift dropped after the next key, and UPPER_ALL
     * is caps lock; the constructor overwrites this default.
     */
    public CapsLockState capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;

    public SecureKeypadController(VKSecureEditText editText, boolean shuffleDigits, VKSecureEditText listener, CapsLockState capsLockState) {
        this.editText = editText;
        this.context = editText.getContext();
        this.shuffleDigits = shuffleDigits;
        this.listener = listener;
        this.capsLockState = capsLockState;
    }

    /**
     * Deals the digits 0 to 9 out to the numeric keyboard's digit keys without repeats. For each
     * key whose code is 48 to 57, the pool is shuffled, an index is drawn as
     * FileIntReader.normalizedValue(0.0, 1.0) times size - 1, truncated, and that digit is removed
     * from the pool. With 10 digits left and a value of 0.5, the index is (int) 4.5 = 4. Label and
     * code are both rewritten so the key types what it shows.
     */
    private void shuffleDigitKeys() {
        ArrayListHolder arrayListHolder = new ArrayListHolder();
        for (int i = 0; i <= 9; i++) {
            arrayListHolder.items.add(i);
        }
        currentKeyboard = keyboardView.getKeyboard();
        if (currentKeyboard == numericKeyboard) {
            for (Keyboard.Key key : currentKeyboard.getKeys()) {
                int code = key.codes[0];
                if (code >= 48 && code <= 57) {
                    int selectedIndex = -1;
                    if (!arrayListHolder.items.isEmpty()) {
                        Collections.shuffle(arrayListHolder.items);
                        int randomIndex = (int) (0.0 + FileIntReader.normalizedValue(0.0D, 1.0D) * (arrayListHolder.items.size() - 1));
                        selectedIndex = (Integer) arrayListHolder.items.get(randomIndex);
                        arrayListHolder.items.remove(randomIndex);
                    }
                    key.label = "" + selectedIndex;
                    key.codes[0] = DIGIT_CODES[selectedIndex];
                }
            }
        }
    }

    public final KeyboardView createKeyboardView() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(decodeString(71, lookupBytes[14] - 1, -lookupBytes[82]));
        if (inflater != null) {
            keyboardView = (KeyboardView) inflater.inflate(VKeySecureKeypad.VKSecureKeyboardLayout, null);
        }
        keyboardView.setPreviewEnabled(false);
        int inputType = editText.getInputType();
        
        // Masking with TYPE_MASK_CLASS drops variation and flag bits, so TYPE_CLASS_NUMBER |
        // TYPE_NUMBER_VARIATION_PASSWORD still gets the numeric keyboard. Any class other than
        // number, datetime, phone or text sets no keyboard here.
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER || 
            (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_DATETIME || 
            (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {
            numericKeyboard = new Keyboard(this.context, VKeySecureKeypad.numbersLayout);
            keyboardView.setKeyboard(numericKeyboard);
            // Shuffling runs after setKeyboard because shuffleDigitKeys reads the keyboard back
            // from the view and does nothing unless it is numericKeyboard.
            if (shuffleDigits) {
                shuffleDigitKeys();
            }
        } else if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
            lowerKeyboard = new Keyboard(this.context, VKeySecureKeypad.qwertyLayout);
            upperKeyboard = new Keyboard(this.context, VKeySecureKeypad.qwertyCapsLayout);
            symbolsKeyboard = new Keyboard(this.context, VKeySecureKeypad.numbersSymbolsLayout);
            symbols2Keyboard = new Keyboard(this.context, VKeySecureKeypad.numbersSymbolsLayout2);
            
            if (capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER || capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER_ALL) {
                keyboardView.setKeyboard(upperKeyboard);
            } else {
                keyboardView.setKeyboard(lowerKeyboard);
            }
        }
        currentKeyboard = keyboardView.getKeyboard();
        keyboardView.setOnKeyboardActionListener(this);
        return keyboardView;
    }

    private void performEnterAction() {
        listener.onSpecialKeyClicked(10);
        // Only the action bits are passed on; for example, IME_ACTION_DONE |
        // IME_FLAG_NO_EXTRACT_UI yields IME_ACTION_DONE.
        int actionId = editText.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        editText.onEditorAction(actionId);
    }

    /**
     * Turns a key code into an edit or a page switch, choosing the branch by which keyboard the
     * view shows. On the letter and symbol pages, codes 10, -1, -5 and -2 are control keys, and
     * the numeric keyboard handles only 10 and -5. Any other code is cast to a char and appended
     * to the edit text, upper-cased on the capital page.
     */
    @Override
    public final void onLongPress(int keyCode) {

        decodeString(31, -lookupBytes[4], lookupBytes[77]);
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(65, -lookupBytes[76], lookupBytes[11])).append(keyCode);
        decodeString(31, -lookupBytes[4], lookupBytes[77]);
        StringBuilder builder2 = new StringBuilder();
        builder2.append(decodeString(44, -lookupBytes[76], lookupBytes[4] + 1)).append(capsLockState);

        currentKeyboard = keyboardView.getKeyboard();

        if (currentKeyboard == lowerKeyboard) {
            switch (keyCode) {
                case 10: // Enter
                    performEnterAction();
                    break;

                case -1: // Shift/Caps lock
                    keyboardView.setKeyboard(upperKeyboard);
                    capsLockState = CapsLockState.CAPS_LOCK_STATE_UPPER;
                    break;

                case -5: // Backspace
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;

                case -2: // Numbers & symbols
                    keyboardView.setKeyboard(symbolsKeyboard);
                    break;

                default:
                    char keyChar = (char) keyCode;
                    editText.addText(String.valueOf(keyChar));
                    break;
            }
            // Pressing -1 here moves to the capital page in UPPER state; the reset skips code -1,
            // so the shift lasts until the next key.
            resetShiftAfterKey(keyCode);
        } else if (currentKeyboard == upperKeyboard) {
            switch (keyCode) {
                case 10: // Enter
                    performEnterAction();
                    break;

                case -1: // Shift/Caps lock
                    keyboardView.setKeyboard(lowerKeyboard);
                    capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
                    break;

                case -5: // Backspace
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;

                case -2: // Numbers & symbols
                    keyboardView.setKeyboard(symbolsKeyboard);
                    break;

                default:
                    editText.addText(String.valueOf((char) Character.toUpperCase(keyCode)));
                    break;
            }
            // Here a letter or Enter in UPPER state drops back to the lower page, while under
            // UPPER_ALL the capital page stays.
            resetShiftAfterKey(keyCode);
        } else if (currentKeyboard == symbolsKeyboard) {
            switch (keyCode) {
                case 10: // Enter
                    performEnterAction();
                    break;

                case -1: // Shift: second symbols page
                    keyboardView.setKeyboard(symbols2Keyboard);
                    break;

                case -5: // Backspace
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;

                case -2: // Letter keyboard
                    // Returning from symbols goes to the capital page only under caps lock
                    // (UPPER_ALL); a one-shot UPPER lands on the lower page.
                    if (capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER_ALL) {
                        keyboardView.setKeyboard(upperKeyboard);
                    } else {
                        keyboardView.setKeyboard(lowerKeyboard);
                    }
                    break;

                default:
                    char keyChar = (char) keyCode;
                    editText.addText(String.valueOf(keyChar));
                    break;
            }
        } else if (currentKeyboard == symbols2Keyboard) {
            switch (keyCode) {
                case 10: // Enter
                    performEnterAction();
                    break;

                case -1: // Shift: first symbols page
                    keyboardView.setKeyboard(symbolsKeyboard);
                    break;

                case -5: // Backspace
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;

                case -2: // Letter keyboard
                    if (capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER_ALL) {
                        keyboardView.setKeyboard(upperKeyboard);
                    } else {
                        keyboardView.setKeyboard(lowerKeyboard);
                    }
                    break;

                default:
                    char keyChar = (char) keyCode;
                    editText.addText(String.valueOf(keyChar));
                    break;
            }
        } else if (currentKeyboard == numericKeyboard) {
            switch (keyCode) {
                case 10: // Enter
                    performEnterAction();
                    break;

                case -5: // Backspace
                    editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                    break;

                default:
                    char keyChar = (char) keyCode;
                    editText.addText(String.valueOf(keyChar));
                    break;
            }
        }
    }

    /**
     * Ends a one-shot shift. Only in UPPER state, only for keys other than -1 and -2, and only
     * while the capital page is still shown does it switch to the lower page and set LOWER.
     */
    private void resetShiftAfterKey(int keyCode) {
        if (keyCode != -1 && keyCode != -2 && capsLockState == CapsLockState.CAPS_LOCK_STATE_UPPER) {
            currentKeyboard = keyboardView.getKeyboard();
            if (currentKeyboard == upperKeyboard) {
                keyboardView.setKeyboard(lowerKeyboard);
                capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
            }
        }
    }
    
    /**
     * Acts only on code -1. From the lower page it turns on caps lock (capital page, UPPER_ALL);
     * from any other page, including the symbol pages, it returns to the lower page in LOWER
     * state.
     */
    @Override
    public final void onShortPress(int keyCode) {

        decodeString(31, -lookupBytes[4], lookupBytes[77]);
        StringBuilder builder = new StringBuilder();
        builder.append(decodeString(lookupBytes[4] + 1, -lookupBytes[76], lookupBytes[83])).append(keyCode);
        currentKeyboard = keyboardView.getKeyboard();
        if (keyCode == -1) {
            if (currentKeyboard == lowerKeyboard) {
                decodeString(31, -lookupBytes[4], lookupBytes[77]);
                decodeString(85, lookupBytes[14] - 1, lookupBytes[10]);
                keyboardView.setKeyboard(upperKeyboard);
                capsLockState = CapsLockState.CAPS_LOCK_STATE_UPPER_ALL;
            } else {
                decodeString(31, -lookupBytes[4], lookupBytes[77]);
                decodeString(lookupBytes[11], lookupBytes[4] + 1, lookupBytes[10]);
                keyboardView.setKeyboard(lowerKeyboard);
                capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
            }
        }
    }
    public static final byte[] lookupBytes = {};

    // Decodes a string from the lookup table.
    public static String decodeString(int lookupStart, int lookupStart2, int length) {
        // Reads start at lookupStart + 4, and the first byte is 85 + lookupStart2. The result has
        // 22 - length bytes, so length 10 gives 12, and each next byte subtracts the table byte
        // plus 2.
        int lookupPos = lookupStart + 4;
        int decodedByteCount = 85 + lookupStart2;
        int stringLength = 22 - length;
        byte[] lookupBytes2 = lookupBytes;

        byte[] decodedByteArray = new byte[stringLength];
        int decodedByteArrayLength = stringLength - 1;

        for (int i = 0; ; i++) {
            decodedByteArray[i] = (byte) decodedByteCount;
            if (i == decodedByteArrayLength) { // Stop when the array is filled
                break;
            }
            decodedByteCount -= lookupBytes2[lookupPos]; // Decrement by the byte value at lookupPos
            lookupPos++;
            decodedByteCount -= 2;
        }

        return new String(decodedByteArray, 0).intern();
    }
}
