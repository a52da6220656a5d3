/*
 * Stores one column of a master view's link over JDBC. A count query over the key values picks the
 * statement: an update when it finds exactly one row, else an insert. All three statements are
 * built once from the inherited table and columns, and are bound with those columns' SQL types.
 */
package xcnf.tools.view.changelog.deserializer;

import xcnf.core.jdbc.query.Columns;
import xcnf.core.jdbc.query.Queries;
import xcnf.tools.view.changelog.ViewDescription;

/**
 * Inserts a link column or updates the existing one.
 */
final class XcnfViewLinkColumnsJdbcDeserializer extends XcnfViewLinkColumnsDeserializer {

    private static final String EXISTS_SQL = Queries.existsQueryOf(TABLE, COLUMNS);
    private static final String INSERT_SQL = Queries.insertQueryOf(TABLE, COLUMNS);
    private static final String UPDATE_SQL = Queries.updateQueryOf(TABLE, COLUMNS);

    XcnfViewLinkColumnsJdbcDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    @Override
    protected int deserialize(final String masterViewName, final String linkName,
        final ViewDescription.Links.Link.LinkColumns.LinkColumn linkColumn) {
        // Any count other than exactly 1, zero included, leads to the insert statement.
        final boolean exists = getJdbcTemplate().queryForObject(EXISTS_SQL, Integer.class,
            linkColumnKeyValuesOf(masterViewName, linkName, linkColumn)) == 1;
        return getJdbcTemplate().update(exists ? UPDATE_SQL : INSERT_SQL, linkColumnValuesOf(masterViewName, linkName, linkColumn),
            Columns.sqlTypesOf(COLUMNS));
    }
}
