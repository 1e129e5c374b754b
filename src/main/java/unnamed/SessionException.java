package unnamed;

/**
 * Signals a failed session operation.
 */
public final class SessionException extends Throwable {
    /**
     * Basic constructor with message passing.
     *
     * @param message given by caller
     */
    public SessionException(String message) {
        // Extends Throwable directly, so a catch of Exception does not catch it.
        super(message);
    }
}
