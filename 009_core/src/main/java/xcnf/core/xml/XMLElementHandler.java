package xcnf.core.xml;

/**
 * Handles one element read from an XML stream.
 *
 * @param <T> the element type
 */
@FunctionalInterface
public interface XMLElementHandler<T> {

    void handle(T element) throws XMLHandlingException;

    /** The content of an element could not be handled. */
    class XMLHandlingException extends Exception {
        private static final long serialVersionUID = 1L;

        public XMLHandlingException(final String message) {
            super(message);
        }

        public XMLHandlingException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
