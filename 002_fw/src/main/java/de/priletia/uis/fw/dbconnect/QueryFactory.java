package de.priletia.uis.fw.dbconnect;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Baut die Abfragen einer {@link EntityFactory} und merkt sich, ausser bei {@link #withoutCaching()},
 * die Schluessel ihrer Ergebnisse, bis die Fabrik schreibt oder ein Ergebnisobjekt den Cache verlaesst.
 */
public class QueryFactory {
    private final Map<String, List<Object>> mResults;

    public QueryFactory() {
        this(true);
    }

    private QueryFactory(boolean caching) {
        mResults = caching ? new HashMap<>() : null;
    }

    public static QueryFactory withoutCaching() {
        return new QueryFactory(false);
    }

    String select(EntityAdaptor adaptor, String where) {
        return where == null || where.isBlank() ? adaptor.selectSql() : adaptor.selectSql() + " " + where;
    }

    synchronized List<Object> cached(String sql, Object[] params) {
        return mResults == null ? null : mResults.get(sql + '\0' + Arrays.deepToString(params));
    }

    synchronized void remember(String sql, Object[] params, List<Object> keys) {
        if (mResults != null) {
            mResults.put(sql + '\0' + Arrays.deepToString(params), keys);
        }
    }

    synchronized void clear() {
        if (mResults != null) {
            mResults.clear();
        }
    }
}
