/*
 * Receives task results; a rejected task's result has null files.
 */
package com.caldefen.android;

public interface FileTaskCallback {

    void onResult(final FileTaskResult fileResult);
}
