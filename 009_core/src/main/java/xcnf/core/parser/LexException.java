package xcnf.core.parser;

/**
 * A text could not be read as the expected language.
 */
public class LexException extends Exception {
    private static final long serialVersionUID = 1L;

    public LexException(final String message) {
        super(message);
    }

    /** Names the symbol where reading failed. */
    public LexException(final String message, final Symbol symbol) {
        super(message + " (position " + (symbol.getPosition() + 1) + ": '" + symbol.getText() + "')");
    }
}
