/*
 * Unchecked exception pairing a message with an underlying cause Throwable.
 */
package unnamed;

public final class WrappedException extends RuntimeException {
    public WrappedException(String message, Throwable cause) {
        super(message, cause);
    }
}
