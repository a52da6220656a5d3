/*
 * Describes one result column of a parsed select, as SqlParser builds it from a select-list entry
 * and the result set metadata. Alias, index, JDBC type, nullability and the size figures are fixed
 * when built. The source fields (column name, expression, table alias, schema, table) can still be
 * set afterwards. A builder collects the values; precision, scale and size are kept as Integer, so
 * an unset one reads as an empty Optional rather than as zero.
 */
package xcnf.core.parser;

import java.util.Optional;

/**
 * A column of a select: its alias (the name in the result), 0-based index, source (table alias,
 * table, schema, column name or expression) and JDBC type details.
 */
public final class SqlColumnDesc {
    /**
     * The result label, which SqlParser also uses as the key of its column map.
     */
    private final String columnAlias;
    /**
     * Zero-based: SqlParser passes the 1-based metadata column minus one, so the third result
     * column gets 2.
     */
    private final int columnIndex;
    private final int columnType;
    private final boolean nullable;
    /**
     * SqlParser fills precision and scale for numeric types and size for character or binary
     * types, and only when the reported precision is not 0; otherwise they stay null.
     */
    private final Integer precision;
    private final Integer scale;
    private final Integer size;
    /**
     * SqlParser sets exactly one of columnName and columnExpression: the name for a plain or star
     * column, the expression text otherwise.
     */
    private String columnName;
    private String columnExpression;
    private String tableAlias;
    private String schemaName;
    private String tableName;

    private SqlColumnDesc(final SqlColumnDescBuilder builder) {
        columnAlias = builder.columnAlias;
        columnIndex = builder.columnIndex;
        columnType = builder.columnType;
        nullable = builder.nullable;
        precision = builder.precision;
        scale = builder.scale;
        size = builder.size;
        columnName = builder.columnName;
        columnExpression = builder.columnExpression;
        tableAlias = builder.tableAlias;
        schemaName = builder.schemaName;
        tableName = builder.tableName;
    }

    public static SqlColumnDescBuilder builder(final String columnAlias, final int columnIndex) {
        return new SqlColumnDescBuilder(columnAlias, columnIndex);
    }

    /** Without index (-1). */
    public static SqlColumnDescBuilder builder(final String columnAlias) {
        return builder(columnAlias, -1);
    }

    public String getColumnAlias() {
        return columnAlias;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    /** A {@link java.sql.Types} value, 0 if unknown. */
    public int getColumnType() {
        return columnType;
    }

    public boolean isNullable() {
        return nullable;
    }

    public Optional<Integer> getPrecision() {
        return Optional.ofNullable(precision);
    }

    public Optional<Integer> getScale() {
        return Optional.ofNullable(scale);
    }

    public Optional<Integer> getSize() {
        return Optional.ofNullable(size);
    }

    /** The database column, null for an expression. */
    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(final String columnName) {
        this.columnName = columnName;
    }

    public String getColumnExpression() {
        return columnExpression;
    }

    public void setColumnExpression(final String columnExpression) {
        this.columnExpression = columnExpression;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public void setTableAlias(final String tableAlias) {
        this.tableAlias = tableAlias;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public void setSchemaName(final String schemaName) {
        this.schemaName = schemaName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(final String tableName) {
        this.tableName = tableName;
    }

    @Override
    public String toString() {
        // Prints the alias and index followed by the source, e.g. NAME[0]=E.NAME for a column or
        // TOTAL[2]=SUM(X) for an expression.
        return columnAlias + "[" + columnIndex + "]=" + (columnName != null ? tableAlias + "." + columnName : columnExpression);
    }

    /** Builds a {@link SqlColumnDesc}. */
    public static final class SqlColumnDescBuilder {
        private final String columnAlias;
        private final int columnIndex;
        /**
         * Stays 0 unless set, which getColumnType reports as unknown.
         */
        private int columnType;
        /**
         * Columns count as nullable unless nullable(false) is called; SqlParser passes false only
         * for columnNoNulls, so an unknown nullability stays true.
         */
        private boolean nullable = true;
        private Integer precision;
        private Integer scale;
        private Integer size;
        private String columnName;
        private String columnExpression;
        private String tableAlias;
        private String schemaName;
        private String tableName;

        private SqlColumnDescBuilder(final String columnAlias, final int columnIndex) {
            this.columnAlias = columnAlias;
            this.columnIndex = columnIndex;
        }

        public SqlColumnDescBuilder columnName(final String name) {
            this.columnName = name;
            return this;
        }

        public SqlColumnDescBuilder columnExpression(final String expression) {
            this.columnExpression = expression;
            return this;
        }

        public SqlColumnDescBuilder tableAlias(final String alias) {
            this.tableAlias = alias;
            return this;
        }

        public SqlColumnDescBuilder schemaName(final String name) {
            this.schemaName = name;
            return this;
        }

        public SqlColumnDescBuilder tableName(final String name) {
            this.tableName = name;
            return this;
        }

        public SqlColumnDescBuilder columnType(final int type) {
            this.columnType = type;
            return this;
        }

        public SqlColumnDescBuilder nullable(final boolean value) {
            this.nullable = value;
            return this;
        }

        /**
         * The int is boxed, so calling this even with 0 makes the Optional present.
         */
        public SqlColumnDescBuilder precision(final int value) {
            this.precision = value;
            return this;
        }

        public SqlColumnDescBuilder scale(final int value) {
            this.scale = value;
            return this;
        }

        public SqlColumnDescBuilder size(final int value) {
            this.size = value;
            return this;
        }

        /**
         * Each build copies the builder's current values, so one builder can yield several
         * descriptions.
         */
        public SqlColumnDesc build() {
            return new SqlColumnDesc(this);
        }
    }
}
