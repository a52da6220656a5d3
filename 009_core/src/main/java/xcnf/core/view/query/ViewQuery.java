/*
 * Pairs an SQL string with its bound values. Only code of this package can build one.
 */
package xcnf.core.view.query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ready-to-run SQL with the values for its '?' in order.
 */
public final class ViewQuery {
    private final String sql;
    private final List<Object> bindings;

    ViewQuery(final String sql, final List<Object> bindings) {
        this.sql = sql;
        // The list is copied and then wrapped read-only, so later changes to the caller's list
        // don't reach the query.
        this.bindings = Collections.unmodifiableList(new ArrayList<>(bindings));
    }

    public String getSQL() {
        return sql;
    }

    public List<Object> getBindings() {
        return bindings;
    }
}
