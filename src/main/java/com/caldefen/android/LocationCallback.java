package com.caldefen.android;

import java.util.List;

/**
 * Receives the location fence's result: the threats found (a mock location, a fix outside the fence) or an error.
 */
public interface LocationCallback {
    void onResult(List<ThreatInfo> threats, String error);
}
