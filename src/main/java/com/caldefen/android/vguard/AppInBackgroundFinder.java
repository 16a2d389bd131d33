package com.caldefen.android.vguard;

/**
 * Process-wide record of whether the app went to the background.
 */
public class AppInBackgroundFinder {
    public static AppInBackgroundFinder instance;
    public boolean inBackground;

    public static synchronized AppInBackgroundFinder getInstance() {
        if (instance == null) {
            instance = new AppInBackgroundFinder();
        }
        return instance;
    }

    public boolean wasInBackground() {
        return inBackground;
    }
}
