/*
 * Checked exception for a failed updater, carrying the cause and, if given, a message.
 */
package xcnf.core.view.updater;

/**
 * An updater failed.
 */
public class UpdaterException extends Exception {
    private static final long serialVersionUID = 1L;

    public UpdaterException(final Throwable cause) {
        super(cause);
    }

    public UpdaterException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
