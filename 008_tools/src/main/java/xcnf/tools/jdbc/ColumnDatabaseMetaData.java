package xcnf.tools.jdbc;

/**
 * Column labels of the result of {@link java.sql.DatabaseMetaData#getColumns}.
 */
public enum ColumnDatabaseMetaData {
    TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, DATA_TYPE, COLUMN_SIZE, DECIMAL_DIGITS, IS_NULLABLE, ORDINAL_POSITION;

    /** The label to read the value by. */
    public String getValue() {
        return name();
    }
}
