/*
 * Builds lists of SqlColumnDesc from three sources: the column rows of JDBC DatabaseMetaData, the
 * ResultSetMetaData of a query, and the select list of a parsed PL/SQL query. The DatabaseMetaData
 * path opens and closes its own connection. The ResultSetMetaData path maps each 1-based column
 * index through an extractor and turns wrapped SQLExceptions back into checked ones. The
 * parse-tree path uses a stateful visitor that appends one descriptor per select element, so a new
 * visitor is created for each call.
 */
package xcnf.tools.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.IntStream;

import javax.sql.DataSource;

import org.antlr.v4.runtime.misc.Interval;
import org.antlr.v4.runtime.tree.ParseTree;

import xcnf.core.jdbc.JDBCTypes;
import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.util.Lambdas;
import xcnf.core.util.Throwables;
import xcnf.tools.jdbc.ColumnDatabaseMetaData;
import xcnf.tools.sql.parser.PlSqlParser;

/**
 * Implementation of PL SQL table and column descriptor extraction utilities.
 */
public final class SqlColumnDescs {

    private SqlColumnDescs() {
        // utility class
    }


    /**
     * Returns one descriptor per getColumns row, in the driver's order; try-with-resources closes
     * the result set and connection on return or on an exception.
     */
    public static final List<SqlColumnDesc> getColumnDescsFromDatabaseMetaData(DataSource dataSource, String catalog, String schemaPattern,
        String tableNamePattern, String columnNamePattern)
      throws SQLException {
        try (
            Connection connection = dataSource.getConnection();
            ResultSet attributes = connection.getMetaData().getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
        ) {
            List<SqlColumnDesc> result = new ArrayList<>();
            while (attributes.next()) {
                // The label is null and the index is the 1-based ORDINAL_POSITION, unlike the
                // zero-based index used by the ResultSetMetaData path.
                final SqlColumnDesc.SqlColumnDescBuilder columnDescBuilder = SqlColumnDesc.builder(null,
                     attributes.getInt(ColumnDatabaseMetaData.ORDINAL_POSITION.getValue()));
                columnDescBuilder.columnName(attributes.getString(ColumnDatabaseMetaData.COLUMN_NAME.getValue()));
                columnDescBuilder.tableName(attributes.getString(ColumnDatabaseMetaData.TABLE_NAME.getValue()));
                columnDescBuilder.schemaName(attributes.getString(ColumnDatabaseMetaData.TABLE_SCHEM.getValue()));
                final int columnType = attributes.getInt(ColumnDatabaseMetaData.DATA_TYPE.getValue());
                columnDescBuilder.columnType(columnType);
                // Only the literal "YES" is nullable; "NO" and the empty "unknown" value both give
                // false.
                columnDescBuilder.nullable("YES".equals(attributes.getString(ColumnDatabaseMetaData.IS_NULLABLE.getValue())));
                final int size = attributes.getInt(ColumnDatabaseMetaData.COLUMN_SIZE.getValue());
                final int scale = attributes.getInt(ColumnDatabaseMetaData.DECIMAL_DIGITS.getValue());
                // wasNull refers to the DECIMAL_DIGITS read just above, since getInt returns 0 for
                // SQL NULL; e.g. a numeric column reporting size 10 and digits 2 gets precision 10
                // and scale 2, with null digits only precision 10, a non-datetime text column gets
                // size 10, and datetime columns get none of these.
                if (!attributes.wasNull() && JDBCTypes.isNumeric(columnType)) {
                    columnDescBuilder.precision(size);
                    columnDescBuilder.scale(scale);
                } else if (JDBCTypes.isNumeric(columnType)) {
                    columnDescBuilder.precision(size);
                } else if (!JDBCTypes.isDatetime(columnType)) {
                    columnDescBuilder.size(size);
                }
                result.add(columnDescBuilder.build());
            }
            return result;
        }
    }


    /**
     * Columns 1 to getColumnCount are mapped in order, so zero columns give an empty list;
     * Stream.toList returns an unmodifiable list.
     */
    public static final List<SqlColumnDesc> toColumnDescList(final ResultSetMetaData resultSetMetaData) throws SQLException {
        try {
            final ToColumnDescExtractor columnDescExtractor = new ToColumnDescExtractor(resultSetMetaData);
            return IntStream.rangeClosed(1, resultSetMetaData.getColumnCount())
                    .mapToObj(Lambdas.rethrowIntFunction(columnDescExtractor::toColumnDesc))
                    .toList();
        } catch (IllegalStateException rethrownSQLException) {
            // If an SQLException is found in the cause chain of the IllegalStateException, it is
            // rethrown as checked; otherwise the IllegalStateException itself propagates.
            throw (SQLException) Throwables.getCausalCause(rethrownSQLException, SQLException.class)
                    .orElseThrow(() -> rethrownSQLException);
        }
    }


    /**
     * Binds one ResultSetMetaData so that a method reference taking only a column index can be
     * streamed.
     */
    private static final class ToColumnDescExtractor {

        final ResultSetMetaData resultSetMetaData;


        ToColumnDescExtractor(final ResultSetMetaData resultSetMetaData) {
            this.resultSetMetaData = resultSetMetaData;
        }


        /**
         * The column index is 1-based and the descriptor index is column - 1. Label, schema, table
         * and column names are upper-cased. A precision of 0 is taken as unreported, so no size or
         * precision is set. For example, a VARCHAR precision of 30 becomes size 30, and a DECIMAL
         * precision of 8 with scale 2 becomes precision 8 and scale 2.
         */
        public SqlColumnDesc toColumnDesc(final int column) throws SQLException {
            final SqlColumnDesc.SqlColumnDescBuilder columnDescBuilder = SqlColumnDesc.builder(
                resultSetMetaData.getColumnLabel(column).toUpperCase(), (column - 1));
            columnDescBuilder.schemaName(resultSetMetaData.getSchemaName(column).toUpperCase());
            columnDescBuilder.tableName(resultSetMetaData.getTableName(column).toUpperCase());
            columnDescBuilder.columnName(resultSetMetaData.getColumnLabel(column).toUpperCase());
            final int columnType = resultSetMetaData.getColumnType(column);
            columnDescBuilder.columnType(columnType);
            // columnNullableUnknown counts as not nullable.
            columnDescBuilder.nullable(resultSetMetaData.isNullable(column) == ResultSetMetaData.columnNullable);
            final int precision = resultSetMetaData.getPrecision(column);
            if (precision != 0 && JDBCTypes.isNonNumeric(columnType)) {
                columnDescBuilder.size(precision);
            }
            if (precision != 0 && JDBCTypes.isNumeric(columnType)) {
                columnDescBuilder.precision(precision);
                // A scale of 0 is not passed on, leaving the builder's own default.
                if (resultSetMetaData.getScale(column) != 0) {
                    columnDescBuilder.scale(resultSetMetaData.getScale(column));
                }
            }
            return columnDescBuilder.build();
        }

    }


    /**
     * A fresh processor is needed because it keeps per-query state and never clears its result
     * list.
     */
    public static List<SqlColumnDesc> toColumnDescList(final PlSqlParser.Sql_select_queryContext selectQuery) {
        return new ToColumnDescListProcessor().visit(selectQuery);
    }


    /**
     * Child visits communicate through the four fields below rather than through return values.
     * The descriptors pile up in result, and the values returned by defaultResult are ignored.
     */
    private static final class ToColumnDescListProcessor
        extends SqlSelectQueryProcessors.AbstractPlSqlParserMajorSelectVisitor<List<SqlColumnDesc>> {

        /**
         * The number of general_element_part or id_expression entries for a bare column, versus
         * table.column.
         */
        private static final int COLUMN_ID = 1;
        private static final int TABLE_COLUMN_ID = 2;

        private final List<SqlColumnDesc> result = new ArrayList<>();
        private String tableNameOrAlias;
        private String columnName;
        private String columnExpression;
        private String columnAlias;

        @Override
        public List<SqlColumnDesc> visit(ParseTree tree) {
            // Returns a read-only view of the list that is shared with later appends on this
            // instance.
            super.visit(tree);
            return Collections.unmodifiableList(result);
        }

        @Override
        public List<SqlColumnDesc> visitSubquery(PlSqlParser.SubqueryContext ctx) {
            // Only subquery_basic_elements is visited, so any other children of the subquery
            // contribute no columns.
            return visitSubquery_basic_elements(ctx.subquery_basic_elements());
        }

        @Override
        public List<SqlColumnDesc> visitQuery_block(PlSqlParser.Query_blockContext ctx) {
            // Only the select list is visited, so a table name comes only from a qualifier written
            // on the column, never from FROM.
            return visitSelected_list(ctx.selected_list());
        }

        @Override
        public List<SqlColumnDesc> visitSelected_list(PlSqlParser.Selected_listContext ctx) {
            List<PlSqlParser.Select_list_elementsContext> selectListElements = ctx.select_list_elements();
            // An absent or empty element list is recorded as a single "*" descriptor with no
            // table.
            if (selectListElements == null || selectListElements.isEmpty()) {
                result.add(SqlColumnDesc.builder("*").build());
            } else {
                super.visitSelected_list(ctx);
            }
            return defaultResult();
        }

        @Override
        public List<SqlColumnDesc> visitSelect_list_elements(PlSqlParser.Select_list_elementsContext ctx) {
            try {
                // The qualified-asterisk form stores its qualifier as both the table alias and the
                // table name, since the alias cannot be resolved without FROM.
                if (ctx.tableview_name() != null) { // tableview_name . ASTERISK
                    visitTableview_name(ctx.tableview_name());
                    result.add(SqlColumnDesc.builder("*").tableAlias(tableNameOrAlias).tableName(tableNameOrAlias).build());
                } else { // expression column_alias?
                    super.visitSelect_list_elements(ctx);
                    // The label is the alias when there is one, otherwise the column name, which
                    // stays null for anything other than a plain column reference.
                    result.add(SqlColumnDesc.builder(columnAlias == null ? columnName : columnAlias)
                        .columnExpression(
                                (columnName == null && columnAlias != null) || isColumnNameQuoted() ? columnExpression : null)
                        .columnName(columnName)
                        .tableAlias(tableNameOrAlias)
                        .tableName(tableNameOrAlias)
                        .build());
                }
                return defaultResult();
            } finally {
                // Resetting in finally keeps one element's values from leaking into the next, even
                // if a visit throws.
                tableNameOrAlias = null;
                columnName = null;
                columnExpression = null;
                columnAlias = null;
            }
        }

        private boolean isColumnNameQuoted() {
            // The column name text keeps its double quotes, so a quoted identifier starts with
            // one.
            return columnName != null && columnName.startsWith("\"");
        }

        @Override
        public List<SqlColumnDesc> visitTableview_name(PlSqlParser.Tableview_nameContext ctx) {
            // For an xmltable, the qualifier stays null.
            if (ctx.xmltable() == null) {
                final PlSqlParser.Id_expressionContext idExpressionCtx = ctx.id_expression();
                tableNameOrAlias = (idExpressionCtx != null ? idExpressionCtx.getText() : ctx.identifier().getText()).toUpperCase();
            }
            return defaultResult();
        }

        @Override
        public List<SqlColumnDesc> visitExpression(PlSqlParser.ExpressionContext ctx) {
            // The slice is taken from the raw input stream, so original case and inner whitespace
            // are kept, unlike getText.
            columnExpression = ctx.getStart()
                .getInputStream().getText(new Interval(ctx.getStart().getStartIndex(), ctx.getStop().getStopIndex()));
            // This and the following gates follow only the path down to a plain general_element;
            // any other shape leaves columnName null.
            return ctx.logical_expression() != null ? super.visitExpression(ctx) : defaultResult();
        }

        @Override
        public List<SqlColumnDesc> visitLogical_expression(PlSqlParser.Logical_expressionContext ctx) {
            return ctx.unary_logical_expression() != null ? super.visitLogical_expression(ctx) : defaultResult();
        }

        @Override
        public List<SqlColumnDesc> visitUnary_expression(PlSqlParser.Unary_expressionContext ctx) {
            return ctx.atom() != null ? super.visitUnary_expression(ctx) : defaultResult();
        }

        @Override
        public List<SqlColumnDesc> visitConcatenation(PlSqlParser.ConcatenationContext ctx) {
            // Binary concatenations, AT time-zone forms and interval forms are expressions, not
            // columns.
            return ctx.model_expression() != null && ctx.AT() == null && ctx.interval_expression() == null
                ? super.visitConcatenation(ctx) : defaultResult();
        }

        @Override
        public List<SqlColumnDesc> visitAtom(PlSqlParser.AtomContext ctx) {
            return ctx.general_element() != null ? super.visitAtom(ctx) : defaultResult();
        }

        @Override
        public List<SqlColumnDesc> visitGeneral_element(PlSqlParser.General_elementContext ctx) {
            // A general_element with more than one part yields no column name.
            return ctx.general_element_part().size() == COLUMN_ID ? super.visitGeneral_element(ctx) : defaultResult();
        }

        @Override
        public List<SqlColumnDesc> visitGeneral_element_part(PlSqlParser.General_element_partContext ctx) {
            // A part with function arguments is a call, not a column.
            if (ctx.function_argument() == null) {
                recordIdExpressionsAsColumnInfo(ctx.id_expression());
            }
            return defaultResult();
        }

        private void recordIdExpressionsAsColumnInfo(List<PlSqlParser.Id_expressionContext> idExpressions) {
            // One id gives the column, two give the qualifier and the column, and three or more
            // leave both unset.
            if (idExpressions.size() == COLUMN_ID) {
                columnName = idExpressions.get(0).getText().toUpperCase();
            } else if (idExpressions.size() == TABLE_COLUMN_ID) {
                tableNameOrAlias = idExpressions.get(0).getText().toUpperCase();
                columnName = idExpressions.get(1).getText().toUpperCase();
            }
        }

        @Override
        public List<SqlColumnDesc> visitColumn_alias(PlSqlParser.Column_aliasContext ctx) {
            if (ctx.identifier() != null) {
                // An identifier alias is upper-cased, while a quoted string alias is kept
                // verbatim, quotes included.
                columnAlias = ctx.identifier().getText().toUpperCase();
            } else if (ctx.quoted_string() != null) {
                columnAlias = ctx.quoted_string().getText();
            }
            return defaultResult();
        }

    }

}
