/*
 * Runnable that shows the edit text's keyboard popup at the anchor VKSecureEditText reports for
 * it, with no pending-flag check.
 */
package com.caldefen.android;

import com.caldefen.android.secure.keyboard.VKSecureEditText;

public final class TextRefreshTask implements Runnable {

    public VKSecureEditText editText;

    public TextRefreshTask(VKSecureEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        VKSecureEditText editText = this.editText;
        VKSecureEditText.showKeyboardPopup(editText, VKSecureEditText.getPopupAnchor(editText));
    }
}
