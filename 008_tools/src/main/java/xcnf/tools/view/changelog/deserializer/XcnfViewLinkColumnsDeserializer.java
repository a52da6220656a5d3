/*
 * Compares, clears and writes the xcnf_link_column rows that belong to one link of a master view.
 * existsSame first compares the stored row count for the master view and link with the described
 * count, then checks each described column with a matches query. The public clear removes the rows
 * of links missing from the description, then for each described link the rows of detail columns
 * missing from it. deserialize hands each described column to the subclass and adds up the
 * affected rows. The query texts are built in the static block at the end.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.Suppliers;

import java.sql.JDBCType;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.Columns;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.tools.view.changelog.ViewDescription;

//--------------------------------------------------------------------------------------------------
/*
 * xcnf_link_column deserializer base
**/
abstract class XcnfViewLinkColumnsDeserializer 
   extends XcnfViewDeserializer
{
//--------------------------------------------------------------------------------------------------
private static final String COUNT_XCNF_LINK_COLUMN_SQL; 
/**
 * Bound only by the master view name; both clear methods append further AND conditions to this
 * text, so the master view stays the first bound argument.
 */
private static final String DELETE_XCNF_LINK_COLUMN_SQL; 
/**
 * Built once, on first get(), from TABLE and COLUMNS.
 */
private static final Supplier<String> MATCHES_XCNF_LINK_COLUMN_SQL;
//--------------------------------------------------------------------------------------------------
protected static final Table TABLE;
/**
 * Shared by COLUMNS and the count and delete queries.
 */
protected static final Column MASTER_VIEW_KEYCOLUMN;
protected static final Column LINK_NAME_KEYCOLUMN;
/**
 * The order matches linkColumnValuesOf position by position: master_column, key_link, then the
 * three key columns.
 */
protected static final Column[] COLUMNS;
//--------------------------------------------------------------------------------------------------
XcnfViewLinkColumnsDeserializer(XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) 
{
   super(changeLogDeserializer);
}
//--------------------------------------------------------------------------------------------------
public final boolean existsSame(
      String masterViewName, 
      String linkName, 
      ViewDescription.Links.Link.LinkColumns linkColumns
   )
{
   // The count comes first because per-column matching alone cannot detect stored rows that are no
   // longer described.
   int linkColumnCount = getJdbcTemplate().queryForObject(
      COUNT_XCNF_LINK_COLUMN_SQL, 
      Integer.class, 
      new Object[]{masterViewName, linkName}
   );
   // A missing column list matches only when no row is stored for the link.
   if (linkColumns == null) {
      return linkColumnCount == 0;
   }
   List<ViewDescription.Links.Link.LinkColumns.LinkColumn> columns = linkColumns.getLinkColumn();
   // Example: two described columns and three stored rows give false without running any matches
   // query.
   if (columns.size() != linkColumnCount) {
      return false;
   }
   for (ViewDescription.Links.Link.LinkColumns.LinkColumn column : columns) {
   // Stops at the first described column with no identical stored row.
   if (!existsSame(masterViewName, linkName, column)) {
      return false;
   }}
   return true;
}
//--------------------------------------------------------------------------------------------------
private boolean existsSame(
      String masterViewName, 
      String linkName, 
      ViewDescription.Links.Link.LinkColumns.LinkColumn linkColumn
   )
{
   Object[] sqlArgs = linkColumnValuesOf(masterViewName, linkName, linkColumn);
   // Values and SQL types pass through the doubling helpers together so they stay paired by
   // position.
   return getJdbcTemplate().queryForObject(
      MATCHES_XCNF_LINK_COLUMN_SQL.get(),
      doubleElementsOf(sqlArgs),
      doubleIntElementsOf(Columns.sqlTypesOf(COLUMNS)),
      Integer.class
   ) == 1;
}
//--------------------------------------------------------------------------------------------------
public void clear(String masterViewName, ViewDescription.Links viewLinks) 
{
   // && binds tighter than ||, so this reads "null, or a non-null and empty list"; either case
   // deletes every link column of the master view.
   if (viewLinks == null || viewLinks.getLink() != null && viewLinks.getLink().isEmpty()) {
      getJdbcTemplate().update(
         DELETE_XCNF_LINK_COLUMN_SQL, new Object[]{
            Objects.requireNonNull(masterViewName)
         } 
      );
      return;
   }
   List<ViewDescription.Links.Link> links = viewLinks.getLink();
   // Removes the link columns of links no longer described, then the stale columns of each link.
   String sql = SqlTools.appendInCondition(
      new StringBuilder(DELETE_XCNF_LINK_COLUMN_SQL).append("\nAND "), 
      "link_name", 
      viewLinks.getLink(), 
      link -> String.format("'%s'", String.valueOf(link.getLinkName()).replace("'", "''")), 
      true
   )
   .toString();
   // Link names go into the SQL text as quoted literals with single quotes doubled, a'b becoming
   // 'a''b', and a null name becomes the text 'null'; only the master view is bound.
   getJdbcTemplate().update(
      sql, new Object[]{
         Objects.requireNonNull(masterViewName)
      } 
   );
   // Each described link then loses the rows of its detail columns that are not in its
   // description.
   for (ViewDescription.Links.Link link : links) {
      ViewDescription.Links.Link.LinkColumns linkColumns = link.getLinkColumns();
      clear(masterViewName, link.getLinkName(), linkColumns);
   }
}
//--------------------------------------------------------------------------------------------------
private void clear(
      String masterViewName, 
      String linkName,
      ViewDescription.Links.Link.LinkColumns linkColumns
   )
{
   // Narrows the delete to one link; the link name is the second bound argument.
   StringBuilder sqlBuilder = new StringBuilder(DELETE_XCNF_LINK_COLUMN_SQL)
   .append("\nAND ")
   .append("link_name=?");
   // Same precedence as in the public clear: a null or empty column list deletes every row of the
   // link.
   if (linkColumns == null || linkColumns.getLinkColumn() != null && linkColumns.getLinkColumn().isEmpty()) {
      getJdbcTemplate().update(
         sqlBuilder.toString(), new Object[]{
            Objects.requireNonNull(masterViewName),
            linkName
         } 
      );
      return;
   }
   // Detail column names are put into the text as quoted literals in the same way as link names.
   String sql = SqlTools.appendInCondition(
      sqlBuilder.append("\nAND "), 
      "detail_column", 
      linkColumns.getLinkColumn(), 
      linkColumn -> String.format("'%s'", String.valueOf(linkColumn.getDetailColumn()).replace("'", "''")), 
      true
   )
   .toString();
   // masterViewName is checked for null here, but linkName is bound without a check.
   getJdbcTemplate().update(
      sql, new Object[]{
         Objects.requireNonNull(masterViewName),
         linkName
      }
   );
}
//--------------------------------------------------------------------------------------------------
public final int deserialize(
      String masterViewName, 
      String linkName, 
      ViewDescription.Links.Link.LinkColumns linkColumns
   )
{
   int numberOfRowsAffected = 0;
   // A missing column list writes nothing, while existsSame treats it as meaning that no rows are
   // stored.
   if (linkColumns == null) {
      return numberOfRowsAffected;
   }
   List<ViewDescription.Links.Link.LinkColumns.LinkColumn> columns = linkColumns.getLinkColumn();
   for (ViewDescription.Links.Link.LinkColumns.LinkColumn column : columns) {
   // Sums what the subclass reports for each column; the method itself does not check for
   // duplicate detail columns.
   numberOfRowsAffected += deserialize(masterViewName, linkName, column);
   }
   return numberOfRowsAffected;
}
//--------------------------------------------------------------------------------------------------
protected abstract int deserialize(
      String masterViewName, 
      String linkName, 
      ViewDescription.Links.Link.LinkColumns.LinkColumn linkColumn
   );
//--------------------------------------------------------------------------------------------------
protected Object[] linkColumnKeyValuesOf(
      String masterViewName, 
      String linkName, 
      ViewDescription.Links.Link.LinkColumns.LinkColumn linkColumn
   )
{
   // Only the detail column is checked for null; the master view and link name pass through
   // unchecked.
   return new Object[]{
      masterViewName,
      linkName,
      Objects.requireNonNull(linkColumn.getDetailColumn())
   };
}
//--------------------------------------------------------------------------------------------------
protected Object[] linkColumnValuesOf(
      String masterViewName, 
      String linkName, 
      ViewDescription.Links.Link.LinkColumns.LinkColumn linkColumn
   )
{
   // Five values in COLUMNS order, with key_link converted by SqlTools for its CHAR column.
   return new Object[]{
      linkColumn.getMasterColumn(),
      SqlTools.toUniversalCharTypedBooleanValue(linkColumn.isKeyLink()),
      masterViewName,
      linkName,
      Objects.requireNonNull(linkColumn.getDetailColumn())
   };
}
//--------------------------------------------------------------------------------------------------
static {
   TABLE = Table.dualBackedSourceOf("xcnf_link_column");
   MASTER_VIEW_KEYCOLUMN = 
   Column.of(TABLE, "master_view", JDBCType.VARCHAR, true);
   LINK_NAME_KEYCOLUMN = 
   Column.of(TABLE, "link_name", JDBCType.VARCHAR, true);
   COLUMNS = new Column[]{
      Column.of(TABLE, "master_column"),
      Column.of(TABLE, "key_link", JDBCType.CHAR),
      MASTER_VIEW_KEYCOLUMN,
      LINK_NAME_KEYCOLUMN,
      Column.of(TABLE, "detail_column", JDBCType.VARCHAR, true)
   };
   // Counts the rows of one link, bound by master view and link name in that order.
   COUNT_XCNF_LINK_COLUMN_SQL = 
   Queries.countQueryOf(
      TABLE, new Column[]{
         MASTER_VIEW_KEYCOLUMN,
         LINK_NAME_KEYCOLUMN
      }
   );
   DELETE_XCNF_LINK_COLUMN_SQL = 
   Queries.deleteQueryOf(
      TABLE, new Column[]{
         MASTER_VIEW_KEYCOLUMN
      }
   );
   MATCHES_XCNF_LINK_COLUMN_SQL = 
   Suppliers.memoize(() -> Queries.matchesQueryOf(TABLE, COLUMNS));
}
//--------------------------------------------------------------------------------------------------
}
//--------------------------------------------------------------------------------------------------
