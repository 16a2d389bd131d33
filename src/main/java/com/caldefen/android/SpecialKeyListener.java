/*
 * Callback interface with one method, which reports a clicked special key by its primary code.
 */
package com.caldefen.android;

public interface SpecialKeyListener {
    void onSpecialKeyClicked(int primaryCode);
}
