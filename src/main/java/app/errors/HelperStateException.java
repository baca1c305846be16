/*
 * Unchecked IllegalStateException subtype that carries a message and its underlying cause.
 */
package app.errors;

public class HelperStateException extends IllegalStateException {
    public HelperStateException(String message, Throwable cause) {
        super(message, cause);
    }
}
