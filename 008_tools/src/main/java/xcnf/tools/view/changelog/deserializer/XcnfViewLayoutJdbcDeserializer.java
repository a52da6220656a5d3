/*
 * Stores one layout of a view over JDBC. It asks the inherited exists check, then inserts the row,
 * updates it when the caller allows, or leaves it alone. Both statements are built once from the
 * inherited table and column list and bound with the SQL types of those columns.
 */
package xcnf.tools.view.changelog.deserializer;

import xcnf.core.jdbc.query.Columns;
import xcnf.core.jdbc.query.Queries;
import xcnf.tools.view.changelog.ViewLayouts;

/**
 * Inserts a layout, or updates the existing one when asked to.
 */
final class XcnfViewLayoutJdbcDeserializer extends XcnfViewLayoutDeserializer {

    private static final String INSERT_SQL = Queries.insertQueryOf(TABLE, COLUMNS);
    private static final String UPDATE_SQL = Queries.updateQueryOf(TABLE, COLUMNS);

    XcnfViewLayoutJdbcDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    @Override
    protected int deserialize(final String viewName, final ViewLayouts.Layout layout, final boolean updateLayout) {
        final boolean exists = exists(viewName, layout);
        // An existing layout without permission to update counts as zero rows stored, and no
        // statement is sent.
        if (exists && !updateLayout) {
            return 0;
        }
        return getJdbcTemplate().update(exists ? UPDATE_SQL : INSERT_SQL, layoutValuesOf(viewName, layout), Columns.sqlTypesOf(COLUMNS));
    }
}
