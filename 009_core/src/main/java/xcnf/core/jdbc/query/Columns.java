package xcnf.core.jdbc.query;

import org.springframework.jdbc.core.SqlTypeValue;

/**
 * Column helpers.
 */
public final class Columns {

    private Columns() {
    }

    /** The java.sql.Types of the columns, for binding; unknown types as {@link SqlTypeValue#TYPE_UNKNOWN}. */
    public static int[] sqlTypesOf(final Column[] columns) {
        final int[] types = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            types[i] = columns[i].getJdbcType() == null ? SqlTypeValue.TYPE_UNKNOWN : columns[i].getJdbcType().getVendorTypeNumber();
        }
        return types;
    }
}
