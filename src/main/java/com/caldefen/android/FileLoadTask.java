/*
 * Reads named files from the app's private storage as a background job. doInBackground casts its
 * arguments to strings, and loadFiles opens each one with openFileInput, reads it into a buffer
 * sized by available() and collects the entries. The callback gets the result before it is
 * returned, and a rejection reports its exception with no file list.
 */
package com.caldefen.android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public final class FileLoadTask extends AsyncJob {

    public final FileTaskCallback callback;

    public final Context context;

    public FileLoadTask(final Context context, final FileTaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * Load Files .
     *
     * @throws NullPointerException if {@code context} or {@code paths} is null.
     */
    private FileTaskResult loadFiles(final String... paths) {
        // Only the last IOException is kept, and paths that failed are missing from the list, so
        // callers find them by comparing the list against the input.
        IOException exception = null;
        ArrayList<FileEntry> loadedFiles = new ArrayList<>();
        for (String path : paths) {
            try (InputStream inputStream = this.context.openFileInput(path)) {
                byte[] buffer = new byte[inputStream.available()];
                //noinspection ResultOfMethodCallIgnored
                inputStream.read(buffer);
                loadedFiles.add(new FileEntry(path, buffer));
            } catch (IOException e) {
                exception = e;

            }
        }

        FileTaskResult filesResult = new FileTaskResult(exception, loadedFiles);
        this.callback.onResult(filesResult);
        return filesResult;
    }

    @Override
    public final FileTaskResult doInBackground(Object[] paths) {
        // The array must be a String[] at runtime or the cast throws.
        return loadFiles((String[]) paths);
    }

    @Override
    public final void onRejected(RejectedExecutionException e) {
        this.callback.onResult(new FileTaskResult(e, null));
    }
}
