/*
 * Checked exception that only wraps a message string for its caller.
 */
package vkey.android.cordova.file;

public class NoModificationAllowedException extends Exception {
    public NoModificationAllowedException(String msg) {
        super(msg);
    }
}
