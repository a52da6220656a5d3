package xcnf.core.view.generator;

/**
 * A view description or model could not be made.
 */
public class ViewGeneratorException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ViewGeneratorException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
