/*
 * Writes file entries into the app's files directory as a background job, replacing any file of
 * the same name. doInBackground casts its arguments to FileEntry, and saveFiles writes each
 * entry's bytes and collects the entries that were written. The callback receives the result
 * before it is returned, and a rejection reports its exception with a null list.
 */
package com.caldefen.android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public final class FileSaveTask extends AsyncJob {

    public final FileTaskCallback callback;

    public final Context context;

    public FileSaveTask(final Context context, final FileTaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }


    /**
     * Save Files .
     *
     * @throws NullPointerException if {@code context} or {@code fileEntries} is null.
     */
    private FileTaskResult saveFiles (final FileEntry... fileEntries) {
        // Only the last IOException is kept; an entry is added only after its write and flush
        // succeed.
        IOException exception = null;
        ArrayList<FileEntry> writtenFiles = new ArrayList<>();
        for (FileEntry spFileEntry : fileEntries) {
            // The name is taken as a path relative to the files directory, so a name with
            // separators needs its parent directories to exist.
            File file = new File(this.context.getFilesDir(), spFileEntry.name);
            try (OutputStream outputStream = new FileOutputStream(file)) {
                outputStream.write(spFileEntry.data);
                outputStream.flush();
                writtenFiles.add(spFileEntry);
            } catch (IOException e) {
                exception = e;

            }
        }

        FileTaskResult filesResult = new FileTaskResult(exception, writtenFiles);
        this.callback.onResult(filesResult);
        return filesResult;
    }


    @Override
    public final FileTaskResult doInBackground(Object[] fileEntries) {
        // The array must be a FileEntry[] at runtime or the cast throws.
        return saveFiles((FileEntry[]) fileEntries);
    }


    @Override
    public final void onRejected(RejectedExecutionException e) {
        this.callback.onResult(new FileTaskResult(e, null));
    }
}
