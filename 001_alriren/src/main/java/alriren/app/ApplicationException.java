/*
 * Checked exception for front-end failures, carrying a message and, optionally, the underlying
 * cause.
 */
package alriren.app;

/** Failure of the application front-end. */
public class ApplicationException extends Exception {
    private static final long serialVersionUID = 1L;

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
