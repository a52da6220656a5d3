package xcnf.core.view;

/**
 * A table a view writes: the alias's XCNF_TABLE row, its write keys (XCNF_KEY) and writeable columns.
 */
public final class AccessDesc {
    private final String tableName;
    private final int[] pkIndex;
    private final String[] pkColumns;
    private final int[] columnIndex;

    AccessDesc(final String tableName, final int[] pkIndex, final String[] pkColumns, final int[] columnIndex) {
        this.tableName = tableName;
        this.pkIndex = pkIndex;
        this.pkColumns = pkColumns;
        this.columnIndex = columnIndex;
    }

    /** With schema if given. */
    public String getTableName() {
        return tableName;
    }

    /** The model columns of the write keys. */
    public int[] getPkIndex() {
        return pkIndex.clone();
    }

    /** The database columns of the write keys. */
    public String[] getPkColumns() {
        return pkColumns.clone();
    }

    /** The other model columns written to the table. */
    public int[] getColumnIndex() {
        return columnIndex.clone();
    }
}
