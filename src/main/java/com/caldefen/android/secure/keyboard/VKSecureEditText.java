package com.caldefen.android.secure.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.caldefen.android.DeferredLayoutListener;
import com.caldefen.android.FocusResetTask;
import com.caldefen.android.LayoutRefreshTask;
import com.caldefen.android.PopupPositionUpdater;
import com.caldefen.android.ScrollToInputTask;
import com.caldefen.android.SdkState;
import com.caldefen.android.SecureKeypadController;
import com.caldefen.android.SpecialKeyListener;
import com.caldefen.android.TextRefreshTask;

/**
 * An EditText that shows the secure keypad (SecureKeypadController's view, in a popup at the bottom of the screen)
 * instead of the system keyboard while it has focus, unless VKeySecureKeypad.setEnableKeyboard(false).
 * Attributes: randomized (shuffled digits), adjustMode (the screen moves up when the keypad covers the field),
 * inDialog (the keypad spans the dialog instead of the screen).
 */
public class VKSecureEditText extends EditText implements SpecialKeyListener {
    public boolean randomized;
    public boolean adjustMode;
    public boolean inDialog;
    public boolean showPending;
    public boolean refreshPending;
    public boolean relayoutPending;
    public CapsLockState capsLockState = CapsLockState.CAPS_LOCK_STATE_LOWER;
    public KeyboardView keyboardView;
    public PopupWindow keyboardPopup;
    public DeferredLayoutListener relayoutListener;

    public VKSecureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, VKeySecureKeypad.VKSecureEditTextAttrs);
        randomized = attributes.getBoolean(VKeySecureKeypad.VKSecureEditTextRandomizedIdx, false);
        adjustMode = attributes.getBoolean(VKeySecureKeypad.VKSecureEditTextAdjustModeIdx, false);
        inDialog = attributes.getBoolean(VKeySecureKeypad.VKSecureEditTextInDialogIdx, false);
        attributes.recycle();
        setShowSoftInputOnFocus(!SdkState.cacheEnabled);
    }

    /** Types the keypad's text over the selection (the field's filters apply). */
    public void addText(String text) {
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        getText().replace(start, end, text);
    }

    /** A special key (enter) goes to the app's listener. */
    @Override
    public void onSpecialKeyClicked(int primaryCode) {
        if (VKeySecureKeypad.onVKSecureKeyboardListener != null) {
            VKeySecureKeypad.onVKSecureKeyboardListener.onSpecialKeyClicked(primaryCode);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused && SdkState.cacheEnabled) {
            showPending = true;
            post(new FocusResetTask(this));
        } else if (!focused) {
            hideKeyboard();
        }
    }

    /** A tap on the focused field brings back a keypad that was closed. */
    @Override
    public boolean performClick() {
        if (hasFocus() && SdkState.cacheEnabled && (keyboardPopup == null || !keyboardPopup.isShowing())) {
            post(new TextRefreshTask(this));
        }
        return super.performClick();
    }

    /** A turned screen gets a keypad made for its new size. */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (keyboardPopup != null && keyboardPopup.isShowing()) {
            hideKeyboard();
            refreshPending = true;
            post(new LayoutRefreshTask(this));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        hideKeyboard();
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void hideKeyboard() {
        if (keyboardPopup != null) {
            keyboardPopup.dismiss();
        }
        keyboardPopup = null;
        keyboardView = null;
        if (relayoutPending) {
            offsetContent(this, 0);
            relayoutPending = false;
        }
    }

    public Point getAppUsableScreenSize() {
        Point size = new Point();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(size);
        return size;
    }

    public static int convertDpToPixel(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** Opens the keypad in a popup over the anchor's window, 220 dp high at the bottom of the screen. */
    public static void showKeyboardPopup(VKSecureEditText editText, View anchor) {
        editText.refreshPending = false;
        if (editText.keyboardPopup != null && editText.keyboardPopup.isShowing()) {
            return;
        }
        editText.keyboardView = new SecureKeypadController(editText, editText.randomized, editText, editText.capsLockState).createKeyboardView();
        editText.keyboardPopup = new PopupWindow(editText.keyboardView, getPopupWidth(editText, anchor), convertDpToPixel(220.0F));
        int[] rootLocation = new int[2];
        editText.getRootView().getLocationOnScreen(rootLocation);
        int y = editText.getAppUsableScreenSize().y - rootLocation[1] - convertDpToPixel(220.0F);
        editText.keyboardPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, getPopupX(editText, anchor), y);
        anchor.addOnLayoutChangeListener(new PopupPositionUpdater(editText, anchor));
        if (editText.adjustMode) {
            editText.post(new ScrollToInputTask(editText));
        }
    }

    public static View getPopupAnchor(VKSecureEditText editText) {
        return editText.getRootView();
    }

    /** In a dialog the keypad starts at the dialog's left edge, else at the screen's. */
    public static int getPopupX(VKSecureEditText editText, View anchor) {
        if (!editText.inDialog) {
            return 0;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        return location[0];
    }

    /** In a dialog the keypad is as wide as the dialog, else as the screen. */
    public static int getPopupWidth(VKSecureEditText editText, View anchor) {
        return editText.inDialog ? anchor.getWidth() : editText.getAppUsableScreenSize().x;
    }

    /** Moves the screen's content by dy (0: back in place); the field is laid out again once it moved. */
    public static void offsetContent(VKSecureEditText editText, int dy) {
        editText.getRootView().setTranslationY(dy);
        editText.relayoutPending = dy != 0;
        if (editText.relayoutListener == null) {
            editText.relayoutListener = new DeferredLayoutListener(editText);
            editText.addOnLayoutChangeListener(editText.relayoutListener);
        }
    }

    public static boolean isShowPending(VKSecureEditText editText) {
        return editText.showPending;
    }

    public static void setShowPending(VKSecureEditText editText, boolean pending) {
        editText.showPending = pending;
    }

    public static boolean isRefreshPending(VKSecureEditText editText) {
        return editText.refreshPending;
    }

    public static boolean isRelayoutPending(VKSecureEditText editText) {
        return editText.relayoutPending;
    }

    public static KeyboardView getKeyboardView(VKSecureEditText editText) {
        return editText.keyboardView;
    }

    public static PopupWindow getKeyboardPopup(VKSecureEditText editText) {
        return editText.keyboardPopup;
    }
}
