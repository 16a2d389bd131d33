/*
 * Callback for start and stop events and for integer level updates.
 */
package com.caldefen.android;

public interface StatusListener {

    void start();

    void stop();

    void setLevel(int level);
}
