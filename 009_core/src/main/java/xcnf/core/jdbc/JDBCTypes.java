/*
 * Sorts java.sql.Types codes into three groups: datetime, numeric, and character or binary. Each
 * test is a switch that answers false for any code it does not list. SqlParser uses the numeric
 * and non-numeric tests to decide whether a column's metadata precision is stored as a size or as
 * a precision with scale.
 */
package xcnf.core.jdbc;

import java.sql.Types;

/**
 * Groups of {@link java.sql.Types}.
 */
public final class JDBCTypes {

    /**
     * Not instantiable; only the static tests are meant to be used.
     */
    private JDBCTypes() {
    }

    public static boolean isDatetime(final int type) {
        return switch (type) {
            case Types.DATE, Types.TIME, Types.TIMESTAMP, Types.TIME_WITH_TIMEZONE, Types.TIMESTAMP_WITH_TIMEZONE -> true;
            default -> false;
        };
    }

    public static boolean isNumeric(final int type) {
        return switch (type) {
            case Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL, Types.FLOAT, Types.DOUBLE, Types.NUMERIC,
                    Types.DECIMAL -> true;
            default -> false;
        };
    }

    /** Character and binary types, the ones with a size. */
    public static boolean isNonNumeric(final int type) {
        return switch (type) {
            case Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR, Types.CLOB, Types.NCLOB,
                    Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB -> true;
            default -> false;
        };
    }
}
