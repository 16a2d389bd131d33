/*
 * Checked exception carrying a message and nothing else.
 */
package vkey.android.cordova.file;

public class TypeMismatchException extends Exception {
    public TypeMismatchException(String message) {
        super(message);
    }

}
