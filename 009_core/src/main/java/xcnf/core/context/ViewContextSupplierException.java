package xcnf.core.context;

/**
 * A view context could not be supplied (no database URL, login refused, database unreachable).
 */
public class ViewContextSupplierException extends Exception {
    private static final long serialVersionUID = 1L;

    public ViewContextSupplierException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
