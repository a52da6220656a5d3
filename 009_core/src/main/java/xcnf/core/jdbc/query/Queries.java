package xcnf.core.jdbc.query;

import java.util.Arrays;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * SQL statements over the columns of a table. Parameters bind in the order of the given columns
 * (for statements with a where part: the key columns last, as the callers list them).
 */
public final class Queries {

    private Queries() {
    }

    private static String join(final Column[] columns, final Predicate<Column> filter, final Function<Column, String> sql,
            final String separator) {
        return Arrays.stream(columns).filter(filter).map(sql).collect(Collectors.joining(separator));
    }

    private static String where(final Column[] columns, final Predicate<Column> filter) {
        final String conditions = join(columns, filter, column -> column.getName() + "=?", " and ");
        return conditions.isEmpty() ? "" : " where " + conditions;
    }

    /** "delete from T where c=? and ..." over all given columns; all rows without columns. */
    public static String deleteQueryOf(final Table table, final Column... columns) {
        return "delete from " + table.getName() + where(columns, column -> true);
    }

    /** Number of rows matching all given columns. */
    public static String countQueryOf(final Table table, final Column[] columns) {
        return "select count(*) from " + table.getName() + where(columns, column -> true);
    }

    /** Number of rows matching the key columns (1 if the row exists). */
    public static String existsQueryOf(final Table table, final Column[] columns) {
        return "select count(*) from " + table.getName() + where(columns, Column::isKey);
    }

    /** Number of rows whose columns all equal the values, null equal to null; each value binds twice in a row. */
    public static String matchesQueryOf(final Table table, final Column[] columns) {
        return "select count(*) from " + table.getName() + " where "
                + join(columns, column -> true, column -> "(" + column.getName() + "=? or (" + column.getName() + " is null and ? is null))",
                        " and ");
    }

    public static String insertQueryOf(final Table table, final Column[] columns) {
        return "insert into " + table.getName() + "(" + join(columns, column -> true, Column::getName, ",") + ")values("
                + join(columns, column -> true, column -> "?", ",") + ")";
    }

    /** Sets the non-key columns of the row with the key columns' values. */
    public static String updateQueryOf(final Table table, final Column[] columns) {
        return "update " + table.getName() + " set "
                + join(columns, column -> !column.isKey(), column -> column.sqlFor(ColumnMapper.Scope.UPDATE, column.getName() + "=?"), ",")
                + where(columns, Column::isKey);
    }

    /** Inserts or updates (by the key columns) one row given as parameters, read from dual (Oracle). */
    public static String mergeFromDualQueryOf(final Table table, final Column[] columns) {
        return "merge into " + table.getName() + " d using (select "
                + join(columns, column -> true, column -> "? " + column.getName(), ",") + " from dual) s on ("
                + join(columns, Column::isKey, column -> "d." + column.getName() + "=s." + column.getName(), " and ")
                + ") when matched then update set "
                + join(columns, column -> !column.isKey(),
                        column -> column.sqlFor(ColumnMapper.Scope.MERGE_UPDATE, column.qualifiedName("d") + "=s." + column.getName()), ",")
                + " when not matched then insert(" + join(columns, column -> true, Column::getName, ",") + ")values("
                + join(columns, column -> true, column -> "s." + column.getName(), ",") + ")";
    }
}
