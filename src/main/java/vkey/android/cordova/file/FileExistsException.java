/*
 * Checked exception whose sole content is the message passed to its constructor.
 */
package vkey.android.cordova.file;

public class FileExistsException extends Exception {
    public FileExistsException(String msg) {
        super(msg);
    }
}
