package com.caldefen.android.vguard;

/**
 * Process-wide record of whether the app went to the background.
 */
public class AppInBackgroundFinder {
    public static AppInBackgroundFinder instance;
    public boolean inBackground;
    /** Told when the app is found in the background. */
    public Runnable listener;

    public static synchronized AppInBackgroundFinder getInstance() {
        if (instance == null) {
            instance = new AppInBackgroundFinder();
        }
        return instance;
    }

    public boolean wasInBackground() {
        return inBackground;
    }

    public static boolean setInBackground(AppInBackgroundFinder finder, boolean inBackground) {
        finder.inBackground = inBackground;
        return inBackground;
    }

    public static Runnable getListener(AppInBackgroundFinder finder) {
        return finder.listener;
    }

    public static void notifyListener(AppInBackgroundFinder finder, Runnable listener) {
        if (listener != null) {
            listener.run();
        }
    }
}
