/*
 * Packs a list of files into one zip archive. The constructor stores the input paths and the
 * target archive path, and zip() copies each file, in 2048-byte chunks, into an entry named after
 * its last path segment.
 */
package vkey.android.cordova;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Compress {
    public static final int BUFFER = 2048;

    public String[] _files;
    public String _zipFile;

    /**
     * Constructor of Compress Class
     *
     * @param file      files arrays
     * @param compressfile zip compress file
     */
    public Compress(String[] file, String compressfile) {
        _files = file;
        _zipFile = compressfile;
    }

    /**
     * Zip function to compress file
     */
    public void zip() {
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(_zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < _files.length; i++) {
                Log.v("Compress", "Adding: " + _files[i]);
                FileInputStream fi = new FileInputStream(_files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                // Only the text after the last '/' names the entry, so "/data/logs/a.txt" is
                // stored as "a.txt"; two inputs with the same base name make putNextEntry throw.
                ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    // Only count bytes are written, so a final partial chunk is not padded.
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing writes the zip directory, without which the archive is unreadable.
            out.close();
        } catch (Exception e) {
            // Any failure is printed and dropped, so the caller gets no sign of it.
            e.printStackTrace();
        }

    }

}
