package com.caldefen.android;

import java.util.ArrayList;

/**
 * Receives each list of threats a scan level found, with the level's tag.
 */
public interface EventSink {
    void report(ArrayList threats, String tag);
}
