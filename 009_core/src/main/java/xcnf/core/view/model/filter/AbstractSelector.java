package xcnf.core.view.model.filter;

/**
 * A row filter on one column; off until enabled with a value and an operation.
 */
public abstract class AbstractSelector {
    /** Operation: the cell equals the value. */
    public static final int EQUAL = -1;

    private final int column;
    private boolean enabled;
    private Object value;
    private int operation;

    protected AbstractSelector(final int column) {
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    void enable(final Object newValue, final int newOperation) {
        enabled = true;
        value = newValue;
        operation = newOperation;
    }

    boolean isEnabled() {
        return enabled;
    }

    /** Whether the cell value passes the operation with the value. */
    protected abstract boolean evaluate(Object cellValue, Object selectorValue, int selectorOperation);

    boolean accepts(final Object cellValue) {
        return !enabled || evaluate(cellValue, value, operation);
    }
}
