package xcnf.core.view.query;

import java.util.Arrays;
import java.util.stream.Stream;

/**
 * A where term of a view query with the values bound to its '?'.
 */
public final class Condition {
    private static final Condition NONE = new Condition(null, new Object[0]);

    private final String term;
    private final Object[] values;

    private Condition(final String term, final Object[] values) {
        this.term = term;
        this.values = values;
    }

    /** No condition. */
    public static Condition of() {
        return NONE;
    }

    /** A blank term is no condition. */
    public static Condition of(final String term, final Object... values) {
        return term == null || term.isBlank() ? NONE : new Condition(term, values);
    }

    public String getTerm() {
        return term;
    }

    public Object[] getValues() {
        return values.clone();
    }

    public boolean isEmpty() {
        return term == null;
    }

    /** Both conditions; an empty one drops out. */
    public Condition and(final Condition other) {
        if (other.isEmpty()) {
            return this;
        }
        if (isEmpty()) {
            return other;
        }
        return new Condition("(" + term + ") and (" + other.term + ")",
                Stream.concat(Arrays.stream(values), Arrays.stream(other.values)).toArray());
    }
}
