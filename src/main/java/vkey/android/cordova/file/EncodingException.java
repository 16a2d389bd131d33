/*
 * Checked exception that carries only a message string, with no extra fields.
 */
package vkey.android.cordova.file;

public class EncodingException extends Exception {
    public EncodingException(String message) {
        super(message);
    }
}
