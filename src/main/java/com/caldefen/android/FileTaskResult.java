package com.caldefen.android;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the loaded {@link FileEntry} instances and an optional Exception encountered.
 */
public final class FileTaskResult {

    /**
     * Holds the last failure, or null when every item succeeded.
     */
    public Exception error;

    /**
     * Null if the task was rejected.
     */
    public List<FileEntry> files;

    public FileTaskResult(final Exception e, final ArrayList<FileEntry> files) {
        this.error = e;
        this.files = files;
    }
}
