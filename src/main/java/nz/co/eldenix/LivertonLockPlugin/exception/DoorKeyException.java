/*
 * Checked exception that carries a message and, through the second constructor, the underlying
 * cause.
 */
package nz.co.eldenix.LivertonLockPlugin.exception;

public class DoorKeyException extends Exception {
    public DoorKeyException(String message) {
        super(message);
    }

    public DoorKeyException(String message, final Throwable thrown) {
        super(message, thrown);
    }
}
