/*
 * Keeps two transparent overlay windows for this service: a full-screen one created not focusable,
 * not touchable and watching outside touches, and a 20-pixel strip at the bottom. It sends a
 * broadcast when a touch on the main view lands at (0,0) or less while no input method accepts
 * text. onCreate builds the window parameters and views and, on API 31 or later with a live
 * activity in SdkState.listenerRef, registers layoutListener on that activity's root view.
 * onStartCommand adds the views, and onDestroy broadcasts, unregisters the listener and removes
 * the views. Each broadcast is also logged to SdkState.database when that is set.
 */
package com.caldefen.android.secure.overlay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.caldefen.android.OverlayLayoutListener;
import com.caldefen.android.SdkState;
import com.caldefen.android.internal.vguard.cache.DatabaseHandler;
import com.caldefen.android.vguard.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * OverlayService manages the lifecycle and UI of overlay views.
 */
public class OverlayService extends Service implements View.OnTouchListener {
    public static final String TAG = "OverlayService";
    public LinearLayout bottomView;
    public LinearLayout overlayView;

    public WindowManager.LayoutParams overlayParams;
    public WindowManager.LayoutParams bottomParams;

    public View rootView;
    public OverlayLayoutListener layoutListener;
    public boolean listening = false;

    public Activity hostActivity;

    /**
     * Creates one layout listener per service and hands it this service; onCreate registers and
     * onDestroy removes this same instance, which is why removal matches registration.
     */
    public OverlayService() {
        this.layoutListener = new OverlayLayoutListener(this);
    }

    /**
     * Reads heightPixels from the given activity's default display; the service argument is not
     * used, and a null activity throws.
     */
    public static int getScreenHeight(OverlayService service, Activity activity) {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        defaultDisplay.getMetrics(metrics);
        return metrics.heightPixels;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only driven through
        // onStartCommand and onDestroy.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
        text = decode(encodedStrings[48], encodedStrings[11], 594);

        int windowType;
        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26; older versions use
        // TYPE_SYSTEM_ALERT, and both windows share the chosen type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // main overlay
        overlayParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT
        );

        // bottom overlay - 20px high
        bottomParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                20,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        // Gravity.BOTTOM pins the strip to the screen bottom; its height of 20 is in raw pixels,
        // so its physical size varies with display density.
        bottomParams.gravity = Gravity.BOTTOM;

        // Host activity reference from SdkState
        WeakReference<?> ref = SdkState.listenerRef;
        text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
        text = decode(encodedStrings[48], encodedStrings[20], 612) + ref;
        text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
        text = decode(encodedStrings[48], encodedStrings[60], 55) + Build.VERSION.SDK_INT;

        // The listener is only attached on API 31 or later and only while the weak reference is
        // set; on other versions rootView stays null and listening stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ref != null) {
            hostActivity = (Activity) ref.get();
            if (hostActivity != null) {
                try {
                    // Get root view
                    rootView = hostActivity.getWindow().getDecorView().getRootView();

                    // Register listener
                    rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                    // listening records that registration succeeded, so onDestroy only removes the
                    // listener when it was actually added.
                    listening = true;
                    text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
                    text = decode(encodedStrings[48], -encodedStrings[664], 114) + hostActivity;
                    text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
                    text = decode(encodedStrings[48], encodedStrings[172], 401) + rootView;
                    text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
                    text = decode(encodedStrings[48], -encodedStrings[322], 478) + layoutListener;
                } catch (Exception e) {
                    text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
                    text = decode(encodedStrings[48], encodedStrings[79], encodedStrings[79] | 0x100) + e.getMessage();
                    // Any failure while reaching the decor view or registering is caught, and the
                    // service continues without the layout listener.
                    e.printStackTrace();
                }
            }
        }

        // Both views are plain transparent layouts; nothing is drawn, and only overlayView later
        // receives a touch listener.
        overlayView = new LinearLayout(this);
        overlayView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        bottomView = new LinearLayout(this);
        bottomView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // re-attach when the service starts
        reattachViews();

        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent; the intent is not read here.
        return START_STICKY;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Coordinates are relative to the view and cast to int, which truncates toward zero.
        int x = (int) event.getX();
        int y = (int) event.getY();

        String text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
        text = decode(encodedStrings[127] - 1, encodedStrings[78], 579) + x
                + decode(encodedStrings[78], encodedStrings[48], encodedStrings[48] | 0xb6) + y;

        // Report a touch at or beyond the top-left corner while no text input is active
        if (x <= 0 && y <= 0) {
            if (!isTextInputActive()) {
                broadcast(decode(encodedStrings[50] - 1, encodedStrings[23] + 1, 654));
            }
        }

        // Every event is consumed, whether or not a broadcast was sent.
        return true;
    }

    /**
     * Sends the action through the SDK's LocalBroadcastManager, then, only if SdkState.database is
     * set, logs a decoded prefix plus the action under the current SdkState.lastScanId.
     */
    private void broadcast(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        DatabaseHandler database = SdkState.database;
        if (database != null) {
            String lastScanID = SdkState.lastScanId;
            database.addLog(lastScanID, decode(encodedStrings[172], encodedStrings[123], 531) + intent.getAction(), true);
        }
    }

    @Override
    public void onDestroy() {
        // The destroy broadcast is sent first, before the listener and views are torn down.
        String text = decode(encodedStrings[50] - 1, 45, 160);
        broadcast(text);

        text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
        text = decode(encodedStrings[48], encodedStrings[78], encodedStrings[78] | 0x192);

        if (listening && rootView != null) {
            text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
            text = decode(encodedStrings[48], -encodedStrings[63], 522) + hostActivity;
            text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
            text = decode(encodedStrings[48], encodedStrings[92], encodedStrings[92] | 0xdc) + rootView;
            text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
            text = decode(encodedStrings[48], encodedStrings[48] | 0x35, mask | 0x102) + layoutListener;
            // Removes the same listener instance that onCreate added; clearing rootView and
            // hostActivity drops this service's strong references to the host activity.
            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            rootView = null;
            hostActivity = null;
        }

        // The views are removed after the listener is gone, and super.onDestroy runs last.
        removeOverlays();
        super.onDestroy();
    }

    private void removeOverlays() {
        // Detach listener before removing views
        overlayView.setOnTouchListener(null);

        // The system service name comes from decode and the result is cast to WindowManager.
        String text = decode(encodedStrings[50], encodedStrings[318], encodedStrings[65]);
        WindowManager windowManager = (WindowManager) getSystemService(text);
        // One try covers both removals, so if the first removeView throws, for example because the
        // overlay was never added, the bottom strip's removal is skipped as well.
        try {
            if (windowManager != null) {
                text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
                text = decode(encodedStrings[8] - 1, encodedStrings[6], encodedStrings[6] | 0xa1);

                if (overlayView != null) {
                    windowManager.removeView(overlayView);
                }

                if (bottomView != null) {
                    windowManager.removeView(bottomView);
                }
            } else {
                text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
                text = decode(encodedStrings[8] - 1, encodedStrings[55], -encodedStrings[7]);
            }
        } catch (Exception e) {
            text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
            text = decode(encodedStrings[8] - 1, encodedStrings[225] + 1, 366) + e.getMessage();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void reattachViews() {
        // Re-attach listener
        overlayView.setOnTouchListener(this);

        // Looks up the window manager with the same decoded name that removeOverlays uses.
        String text = decode(encodedStrings[50], encodedStrings[318], encodedStrings[65]);
        WindowManager windowManager = (WindowManager) getSystemService(text);
        // Without the draw-over-other-apps permission addView throws, so no overlay is added.
        if (windowManager != null && Settings.canDrawOverlays(this)) {
            // Re-add main overlay
            if (overlayView != null && overlayParams != null) {
                // Removing before adding avoids the exception addView throws for a view that is
                // already attached; removing a view that is not attached throws, which is
                // swallowed, so repeated starts leave one copy of each window.
                try {
                    windowManager.removeView(overlayView);
                } catch (Exception e) {
                    text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
                    text = decode(encodedStrings[136], -encodedStrings[74], 219) + e.getMessage();
                }
                // addView sits outside the try, so a failure here propagates out of
                // onStartCommand.
                windowManager.addView(overlayView, overlayParams);
            }

            // Re-add bottom overlay
            if (bottomView != null && bottomParams != null) {
                try {
                    windowManager.removeView(bottomView);
                } catch (Exception e) {
                    text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
                    text = decode(encodedStrings[136], encodedStrings[658], 45) + e.getMessage();
                }
                windowManager.addView(bottomView, bottomParams);
            }
            text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
            text = decode(encodedStrings[172] - 1, encodedStrings[20], 566);
        } else {
            text = decode(encodedStrings[127] - 1, encodedStrings[78], encodedStrings[48]);
            text = decode(encodedStrings[172] - 1, -encodedStrings[30], 548);
        }
    }


    /**
     * Static entry point to the private text-input check for callers holding a service instance.
     */
    public static boolean hasTextInput(OverlayService service) {
        return service.isTextInputActive();
    }

    /**
     * Reports whether the input method manager says a view is accepting text; returns false when
     * that manager cannot be obtained.
     */
    private boolean isTextInputActive() {
        String text = decode(encodedStrings[64], encodedStrings[3], 425);
        InputMethodManager imm = (InputMethodManager) getSystemService(text);
        if (imm != null) {
            return imm.isAcceptingText();
        }
        return false;
    }

    /**
     * Static wrappers expose the private removal and reattach steps and the host activity to other
     * classes.
     */
    public static void clearOverlays(OverlayService service) {
        service.removeOverlays();
    }

    public static void reattachOverlays(OverlayService service) {
        service.reattachViews();
    }

    public static Activity getActivity(OverlayService service) {
        return service.hostActivity;
    }

    /**
     * Public and mutable; onDestroy ORs it with 0x102 as a decode offset (77 | 0x102 = 335), so
     * changing it changes which part of encodedStrings that log text is read from.
     */
    public static int mask = 77;
    /**
     * Signed byte deltas read by decode; some entries also serve as arguments to decode, so
     * editing one element can change several strings and the positions they are read from.
     */
    public static final byte[] encodedStrings = new byte[] { 93, -115, 69, 10, -11, -6, 20, -75, 51, 13, -10, 14, -3, -6, -5, -54, 72, -15, 14, -20, 17, -14, -54, 40, -15, 14, -20, 17, -14, 27, -16, 7, -17, 13, -6, -11, 24, 6, -27, 1, 15, -15, -2, 17, -15, -1, 65, 3, 0, -68, 87, -18, -4, 10, -25, 19, 1, -1, 13, -13, 9, -11, 2, -43, 73, 5, -5, 11, -40, 21, 24, -10, 6, -1, -36, 17, 17, -17, 12, 25, -71, 11, 40, 27, 6, -18, 5, -72, 77, -8, -43, -26, 35, 0, -68, 76, -11, 24, -10, 6, -1, -1, -83, 83, 2, -18, 0, 2, 14, 0, 35, 0, -68, 76, -11, 24, -10, 6, -1, -1, -83, 70, -5, 8, 3, -7, -1, 48, -3, -14, 3, -1, -2, 18, 1, -84, 82, -13, 8, 2, 7, -17, -25, 21, 24, -10, 6, -1, -1, -83, 82, -13, 8, 2, 7, -17, -69, 84, -12, -3, -69, 84, -5, 1, -26, 19, 10, -10, -7, 10, -7, -36, 34, 17, -11, 13, -13, 11, 5, -63, 73, 5, -5, 11, -40, 21, 24, -10, 6, -1, -36, 17, 17, -17, 12, -77, 65, 3, 0, -68, 84, -12, -3, -69, 78, -13, 19, -11, 13, -17, -26, 26, 20, -23, 13, -14, 17, -14, -24, 21, 24, -10, 6, -1, -40, 29, 10, 1, -15, 9, -9, 13, -56, 5, 2, 5, -1, -21, 14, -8, 15, -12, 7, -11, 82, -13, 8, 2, 7, -17, -25, 21, 24, -10, 6, -1, -1, 73, 5, -5, 11, -40, 21, 24, -10, 6, -1, -36, 17, 17, -17, 12, -77, 65, 3, 0, -68, 84, -12, -3, -69, 82, -3, 0, 5, -40, 21, 24, -10, 6, -1, -58, 19, 8, 2, 7, -17, -69, 76, -11, 24, -10, 6, -1, -1, -83, 70, -5, 8, 3, -7, -1, -68, 37, 51, -21, 2, 11, 4, -11, 6, -1, -52, 82, -13, 8, 2, 7, -17, -25, 21, 24, -10, 6, -1, -1, -83, 82, -13, 8, 2, 7, -17, -69, 84, -12, -3, -69, 78, -13, 19, -11, 13, -17, -26, 26, 20, -23, 13, -14, 17, -14, -24, 21, 24, -10, 6, -1, -40, 29, 10, 1, -15, 9, -9, 13, -56, 73, 5, -5, 11, -40, 21, 24, -10, 6, -1, -36, 17, 17, -17, 12, -77, 37, 51, -21, 2, 11, 4, -11, 6, -1, -52, 82, -13, 8, 2, 7, -17, -25, 21, 24, -10, 6, -1, -1, -83, 82, -13, 8, 2, 7, -17, -69, 84, -12, -3, -69, 82, -3, 0, 5, -40, 21, 24, -10, 6, -1, -58, -13, 8, 2, 7, -17, -15, 19, -4, 18, -87, 76, -11, 24, -10, 6, -1, -1, -83, 79, 7, -17, 13, -6, -11, 24, -35, 19, -4, 18, -87, 70, -5, 8, 3, -7, -1, -42, -12, 19, 8, 2, 7, -17, -69, 76, -11, 24, -10, 6, -1, -1, -83, 83, 2, -18, 0, 2, 14, 0, -11, -6, 20, -75, 51, 13, -10, 14, -3, -6, -5, -54, 72, -15, 14, -20, 17, -14, -54, 40, -15, 14, -20, 17, -14, 27, -12, 1, -5, 1, 15, -16, 7, -17, 13, -6, -11, 24, 6, -12, -14, 13, 4, -13, -6, 2, 73, 5, -5, 11, -40, 21, 24, -10, 6, -1, -36, 17, 17, -17, 12, -77, 65, 3, 0, -68, 84, -5, 1, -26, 19, 10, -10, -7, 10, -7, -36, 34, 17, -11, 13, -13, 11, 5, -63, 19, 8, 2, 7, -17, -69, 76, -11, 24, -10, 6, -1, -1, -83, 70, -5, 8, 3, -7, -1, 14, 37, -15, 7, 20, -22, 5, 6, -52, 26, -13, 8, 2, 7, -17, -15, 19, -4, 18, -87, 76, -11, 24, -10, 6, -1, -1, -83, 78, -13, 21, -13, -2, -6, 19, -11, 6, -1, -24, 19, -4, 18, -87, 70, -5, 8, 3, -7, -1, -42, -14, 5, -10, 11, 8, 39, -17, 13, -6, -11, 24, -38, 18, 13, 4, -13, -6, 2 };

    // Rebuilds a string whose characters are running sums of the deltas in encodedStrings
    public static String decode(int start, int length, int offset) {
        // The index is incremented before each read, so the first delta used is data[658 -
        // offset]; offset must keep every read inside the array or an index exception is thrown.
        int index = 657 - offset;
        // The first character is start + 32; for example, start 33 gives 65, and if the next two
        // deltas read were 1 and 2 the bytes would be 65, 66 and 68.
        int value = start + 32;
        byte[] data = encodedStrings;
        // length + 2 characters are produced; length -1 yields one character, length -2 fails on
        // the first store, and anything lower throws on array creation.
        int size = length + 2;
        byte[] array = new byte[size];
        int pos = 0;
        while (true) {
            index++;
            int next = pos + 1;
            // The running sum stays an int, and the byte cast keeps only its low 8 bits.
            array[pos] = (byte) value;
            if (next == size) {
                // The hibyte constructor with 0 maps each byte directly to a character from U+0000
                // to U+00FF without a charset; intern returns the pooled instance, so equal
                // results share one object.
                return new String(array, 0).intern();
            }
            // The last character is stored before any further delta is read, so exactly size - 1
            // deltas are consumed.
            value += data[index];
            pos = next;
        }
    }
}
