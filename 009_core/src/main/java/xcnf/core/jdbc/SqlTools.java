package xcnf.core.jdbc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * Pieces of SQL text and the values flags are stored as.
 */
public final class SqlTools {

    private SqlTools() {
    }

    /**
     * Appends "column [not] in (literal,...)"; for no values a condition that is always false
     * (resp. true for not in).
     */
    public static <T> StringBuilder appendInCondition(final StringBuilder sql, final String column, final Collection<T> values,
            final Function<T, String> literal, final boolean negate) {
        if (values.isEmpty()) {
            return sql.append(negate ? "1=1" : "1=0");
        }
        sql.append(column).append(negate ? " not in (" : " in (");
        String separator = "";
        for (final T value : values) {
            sql.append(separator).append(literal.apply(value));
            separator = ",";
        }
        return sql.append(')');
    }

    /** Appends "column in (...)"; numbers as they are, anything else as quoted string. */
    public static StringBuilder appendInCondition(final StringBuilder sql, final String column, final Iterable<?> values) {
        final List<Object> list = new ArrayList<>();
        values.forEach(list::add);
        return appendInCondition(sql, column, list,
                value -> value instanceof Number ? value.toString() : "'" + String.valueOf(value).replace("'", "''") + "'", false);
    }

    /** 1, 0 or null. */
    public static Object toUniversalBooleanValue(final Boolean value) {
        return value == null ? null : value ? 1 : 0;
    }

    /** "1", "0" or null, for CHAR(1) flags. */
    public static Object toUniversalCharTypedBooleanValue(final Boolean value) {
        return value == null ? null : value ? "1" : "0";
    }
}
