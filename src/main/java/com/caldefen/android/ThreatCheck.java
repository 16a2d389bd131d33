package com.caldefen.android;

import java.util.List;

/**
 * One detector of a scan: each scan returns the threats it found (ThreatInfo), empty when none.
 */
public interface ThreatCheck {
    List scan();
}
