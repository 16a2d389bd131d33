/*
 * Copies bundled assets into the app's private files directory as a background job and hands back
 * each copy's bytes. doInBackground casts its arguments to strings and passes them to copyAssets.
 * For each asset, copyAssets streams the asset through copyStream into a file of the same name,
 * reads that file back and collects an entry. The callback receives the result before it is
 * returned. A rejected submission reports its exception to the same callback with no file list.
 */
package com.caldefen.android;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

public final class AssetCopyTask extends AsyncJob {

    /** Table from which {@link #decodeLiteral(int, int, int)} builds its text. */
    public static final byte[] keyTable = {104, -95, 125, -12, -3, 10, 5, -5, 1, -66, 86, -3, -77, 69, 14, 3, 11, -87, 67, 20,
            2, -12, 17, -82, 72, 5, 5, -5, -41, -24, 46, 3, 11, -54, 52, 2, -12, 17, -44, 37, 5, -5, -15, 29, -39, 37,
            5, -5, 16, -45, 39, 11, -28, 15, 20, -6};

    public final FileTaskCallback callback;

    public final Context context;

    public AssetCopyTask(final Context context, final FileTaskCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Copies each named asset into this app's files directory and reads the
     * copied bytes back.
     *
     * @throws NullPointerException if {@code context} or {@code assets} is null.
     */
    private FileTaskResult copyAssets(final String... assets) {
        // Only the last failure survives, because each catch overwrites it; the loop carries on,
        // so one bad asset does not stop the rest, and failed assets are simply absent from the
        // list.
        Exception exception = null;
        ArrayList<FileEntry> loadedFiles = new ArrayList<>();
        AssetManager assetManager = context.getAssets();
        for (String asset : assets) {
            // The output stream is opened before the input stream, so the target file is created
            // or truncated before it is opened for reading; a name with a missing parent directory
            // fails here with an IOException.
            try (InputStream in = assetManager.open(asset);
                 FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), asset));
                 FileInputStream fileInputStream = new FileInputStream(new File(context.getFilesDir(), asset))) {
                copyStream(in, out);
                out.flush();

                // The buffer is sized from available(), and one read call is made into it with its
                // returned count not checked.
                byte[] buf = new byte[fileInputStream.available()];
                //noinspection ResultOfMethodCallIgnored
                fileInputStream.read(buf);

                loadedFiles.add(new FileEntry(asset, buf));
            } catch (IOException e) {
                exception = e;
                // A message is decoded and built here but never used.
                byte seed = keyTable[8];
                int index = seed - 1;
                decodeLiteral(seed, index, index).intern();
                StringBuilder message = new StringBuilder();
                int messageIndex = keyTable[8] - 1;
                message.append(decodeLiteral(messageIndex, messageIndex, keyTable[8]).intern()).append(asset);
            } catch (Exception e) {
                exception = e;
            }
        }

        FileTaskResult result = new FileTaskResult(exception, loadedFiles);
        this.callback.onResult(result);
        return result;
    }

    /**
     * The method starts at table index offsetSeed*-26+29, builds lengthSeed*2+27 bytes, and begins
     * with charSeed*-35+102; each later byte adds the next table entry minus 2 and is narrowed to
     * a byte. For example, seeds (0,0,0) give 27 bytes drawn from entries 30 to 55, the last of
     * the 56 entries, so other seeds can run past the table.
     */
    public static String decodeLiteral(int charSeed, int lengthSeed, int offsetSeed) {
        int tableIndex = (offsetSeed * -26) + 29;
        int length = (lengthSeed * 2) + 27;
        int value = (charSeed * -35) + 102;
        byte[] decoded = new byte[length];
        byte step = 1;
        int pos = 0;
        while (true) {
            tableIndex++;
            decoded[pos] = (byte) value;
            if (pos == length - 1) {
                return new String(decoded, 0);
            }
            pos += step;
            value = value + keyTable[tableIndex] + -2;
        }
    }

    /**
     * Copies all bytes from the input stream to the output stream.
     */
    public static void copyStream(InputStream in, FileOutputStream out) throws IOException {
        // Only the count actually read is written, so a short final chunk is not padded; the
        // caller owns and closes both streams.
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    @Override
    public final FileTaskResult doInBackground(Object[] assets) {
        // The array's runtime type must be String[]; a plain Object[] holding strings throws
        // ClassCastException.
        return copyAssets((String[]) assets);
    }

    @Override
    public final void onRejected(RejectedExecutionException e) {
        // The files list is null here, so callbacks must check it before use.
        this.callback.onResult(new FileTaskResult(e, null));
    }
}
