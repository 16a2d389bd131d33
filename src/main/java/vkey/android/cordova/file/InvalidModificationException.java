/*
 * Checked exception holding just a message; it adds no state or behaviour.
 */
package vkey.android.cordova.file;

public class InvalidModificationException extends Exception {
    public InvalidModificationException(String message) {
        super(message);
    }
}
