/*
 * Works out, for each result column of a select, whether it comes straight from a table column and
 * from which table. parse uses SqlSplitter to split the select and from clauses into top-level
 * comma-separated entries. Each select entry becomes an Item, and each from entry yields
 * SqlTableDesc entries. resolve then walks the items against the ResultSetMetaData, expanding star
 * items over the result columns left, and builds one SqlColumnDesc per column. parse must run
 * before resolve, which reads the items and tables that parse fills.
 */
package xcnf.core.parser;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import xcnf.core.jdbc.JDBCTypes;

/**
 * Reads the columns and tables of a select statement; {@link #resolve()} joins them with the
 * result set metadata of the statement.
 */
public final class SqlParser {
    /**
     * Words after a table reference that are not its alias: JOIN_WORDS start a join, and NO_ALIAS
     * words start a join condition or the next clause.
     */
    private static final Set<String> JOIN_WORDS = Set.of("JOIN", "INNER", "LEFT", "RIGHT", "FULL", "OUTER", "CROSS", "NATURAL");
    private static final Set<String> NO_ALIAS = Set.of("ON", "USING", "WHERE", "GROUP", "ORDER", "HAVING", "UNION", "MINUS",
            "INTERSECT", "CONNECT", "START");

    /** A select list entry: its column (null for an expression or star), table alias, text and alias. */
    private record Item(String columnName, String tableAlias, String expression, String alias, boolean star) {
    }

    private final String query;
    private final ResultSetMetaData metaData;
    private final List<Item> items = new ArrayList<>();
    private final List<SqlTableDesc> tables = new ArrayList<>();
    /**
     * A LinkedHashMap keeps result columns in select order; a repeated label replaces the earlier
     * value but keeps its position.
     */
    private final Map<String, SqlColumnDesc> columns = new LinkedHashMap<>();

    public SqlParser(final String query, final ResultSetMetaData metaData) {
        this.query = query;
        this.metaData = metaData;
    }

    /** Reads the select list and the tables of the from clause. */
    public void parse() throws LexException {
        // Clearing first lets parse run again on the same instance without duplicating entries.
        items.clear();
        tables.clear();
        final SqlSplitter splitter = new SqlSplitter();
        splitter.parseSql(query);
        final String select = splitter.getSelect(false);
        final String from = splitter.getFrom(false);
        if (select == null || from == null) {
            throw new LexException("not a select statement: " + query);
        }
        final List<List<Symbol>> entries = split(select);
        final List<Symbol> first = entries.get(0);
        // A leading DISTINCT, UNIQUE or ALL is dropped from the first entry only when something
        // follows it, so select distinct a yields the item a.
        if (first.size() > 1 && (first.get(0).is("DISTINCT") || first.get(0).is("UNIQUE") || first.get(0).is("ALL"))) {
            first.remove(0);
        }
        for (final List<Symbol> entry : entries) {
            items.add(item(select, entry));
        }
        for (final List<Symbol> reference : split(from)) {
            readTables(reference);
        }
    }

    /** The symbols of the text split at top-level commas. */
    private static List<List<Symbol>> split(final String text) throws LexException {
        final List<List<Symbol>> parts = new ArrayList<>();
        List<Symbol> part = new ArrayList<>();
        int depth = 0;
        final Stream stream = new Stream(text);
        // The depth counts open parentheses, so commas inside function calls or subqueries, as in
        // NVL(a, b), stay within their entry.
        for (Symbol symbol = stream.nextSymbol(); symbol.getType() != Symbol.END; symbol = stream.nextSymbol()) {
            switch (symbol.getType()) {
                case Symbol.ERROR -> throw new LexException("unexpected character", symbol);
                case Symbol.LEFT_PAREN -> depth++;
                case Symbol.RIGHT_PAREN -> depth--;
                default -> {
                }
            }
            if (depth < 0) {
                throw new LexException("unbalanced parenthesis", symbol);
            }
            if (depth == 0 && symbol.getType() == Symbol.COMMA) {
                parts.add(part);
                part = new ArrayList<>();
            } else {
                part.add(symbol);
            }
        }
        if (depth != 0) {
            throw new LexException("unbalanced parenthesis in: " + text);
        }
        parts.add(part);
        for (final List<Symbol> each : parts) {
            // A leading, trailing or doubled comma leaves an empty entry; it is rejected here
            // because item and readTables read the entry's first symbol.
            if (each.isEmpty()) {
                throw new LexException("empty list entry in: " + text);
            }
        }
        return parts;
    }

    private static boolean isName(final Symbol symbol) {
        return symbol.getType() == Symbol.IDENTIFIER || symbol.getType() == Symbol.QUOTED_IDENTIFIER;
    }

    /** An identifier as the database stores it: unquoted ones in upper case. */
    private static String name(final Symbol symbol) {
        // Quoted identifiers keep their case without the quotes; unquoted ones are upper-cased in
        // the root locale, so name gives NAME.
        return symbol.getType() == Symbol.QUOTED_IDENTIFIER ? symbol.unquoted() : symbol.getText().toUpperCase(Locale.ROOT);
    }

    private static Item item(final String text, final List<Symbol> symbols) {
        int end = symbols.size();
        String alias = null;
        final Symbol last = symbols.get(end - 1);
        // An alias needs at least two symbols ending in a name, placed either after AS or directly
        // after a name, closing parenthesis or literal, as in a x or count(*) n. A trailing END is
        // kept as part of the expression, since it closes a CASE.
        if (end >= 2 && isName(last)) {
            final Symbol before = symbols.get(end - 2);
            if (before.is("AS")) {
                alias = name(last);
                end -= 2;
            } else if (!last.is("END") && (isName(before) || before.getType() == Symbol.RIGHT_PAREN || before.getType() == Symbol.STRING
                    || before.getType() == Symbol.INTEGER || before.getType() == Symbol.DECIMAL)) {
                alias = name(last);
                end -= 1;
            }
        }
        final List<Symbol> expression = symbols.subList(0, end);
        final Symbol lastOfExpression = expression.get(end - 1);
        final String expressionText = text.substring(expression.get(0).getPosition(),
                lastOfExpression.getPosition() + lastOfExpression.getText().length());
        // The star forms are * (one symbol) and t.* (three symbols); a star item carries only the
        // table alias, and its columns come from the metadata in resolve.
        if (lastOfExpression.getType() == Symbol.STAR && (end == 1 || end == 3 && expression.get(1).getType() == Symbol.DOT)) {
            return new Item(null, end == 3 ? name(expression.get(0)) : null, expressionText, null, true);
        }
        // A plain column is name, name.name or name.name.name with dots between, so its length is
        // 1, 3 or 5. For s.t.c the table alias is t, the symbol three before the end.
        boolean plainColumn = end % 2 == 1 && end <= 5;
        for (int i = 0; plainColumn && i < end; i++) {
            plainColumn = i % 2 == 0 ? isName(expression.get(i)) : expression.get(i).getType() == Symbol.DOT;
        }
        if (plainColumn) {
            final String column = name(lastOfExpression);
            return new Item(column, end >= 3 ? name(expression.get(end - 3)) : null, expressionText, alias != null ? alias : column, false);
        }
        // Any other entry is an expression; without an alias, its upper-cased text serves as the
        // alias.
        return new Item(null, null, expressionText, alias != null ? alias : expressionText.toUpperCase(Locale.ROOT), false);
    }

    /** Reads "[schema.]table [[AS] alias]" or "(subquery) [alias]", joined ones included. */
    private void readTables(final List<Symbol> symbols) throws LexException {
        int i = 0;
        while (i < symbols.size()) {
            final Symbol first = symbols.get(i);
            String schema = null;
            String table = null;
            // A subquery is skipped as a whole by counting parentheses and gets no table name; an
            // alias after it is still recorded.
            if (first.getType() == Symbol.LEFT_PAREN) {
                int depth = 0;
                do {
                    depth += symbols.get(i).getType() == Symbol.LEFT_PAREN ? 1 : symbols.get(i).getType() == Symbol.RIGHT_PAREN ? -1 : 0;
                    i++;
                } while (depth > 0);
            } else if (isName(first)) {
                table = name(first);
                i++;
                // For schema.table, the first name moves to schema.
                if (i + 1 < symbols.size() && symbols.get(i).getType() == Symbol.DOT && isName(symbols.get(i + 1))) {
                    schema = table;
                    table = name(symbols.get(i + 1));
                    i += 2;
                }
            } else {
                throw new LexException("table expected", first);
            }
            if (i < symbols.size() && symbols.get(i).is("AS")) {
                i++;
            }
            // Without an explicit alias the table name serves as one, so columns written t.c match
            // a table named T.
            String alias = table;
            if (i < symbols.size() && isName(symbols.get(i)) && !JOIN_WORDS.contains(symbols.get(i).getText().toUpperCase(Locale.ROOT))
                    && !NO_ALIAS.contains(symbols.get(i).getText().toUpperCase(Locale.ROOT))) {
                alias = name(symbols.get(i++));
            }
            tables.add(new SqlTableDesc(schema, table, alias));
            // skip a join condition up to the next joined table
            while (i < symbols.size() && !symbols.get(i).is("JOIN")) {
                i++;
            }
            // Steps past JOIN; an entry with no further JOIN ends here, since i then passes the
            // end of the list.
            i++;
        }
    }

    /** Builds the column descriptions from the parsed select list and the result set metadata. */
    public void resolve() throws SQLException {
        columns.clear();
        final int count = metaData.getColumnCount();
        int column = 1;
        for (int i = 0; i < items.size() && column <= count; i++) {
            final Item item = items.get(i);
            final int itemsAfter = items.size() - i - 1;
            // A star takes all remaining result columns except one for each later item. With 10
            // columns and a, *, b, a takes column 1, the star takes 10 - 2 + 1 - 1 = 8 (columns 2
            // to 9), and b takes column 10.
            int take = item.star() ? Math.max(count - column + 1 - itemsAfter, 0) : 1;
            for (; take > 0; take--, column++) {
                add(item, column);
            }
        }
    }

    private void add(final Item item, final int column) throws SQLException {
        final String label = metaData.getColumnLabel(column);
        String tableAlias = item.tableAlias();
        final String columnName = item.star() ? label : item.columnName();
        // An unqualified column is attributed to the only table when the from clause has exactly
        // one; with several tables its alias stays null.
        if (tableAlias == null && columnName != null && tables.size() == 1) {
            tableAlias = tables.get(0).tableAlias();
        }
        final int type = metaData.getColumnType(column);
        final SqlColumnDesc.SqlColumnDescBuilder builder = SqlColumnDesc.builder(label, column - 1)
                .columnName(columnName)
                .columnExpression(columnName == null ? item.expression() : null)
                .tableAlias(tableAlias)
                .columnType(type)
                .nullable(metaData.isNullable(column) != ResultSetMetaData.columnNoNulls);
        for (final SqlTableDesc table : tables) {
            // Compares the column's table alias with each table's alias; when none matches, table
            // and schema stay unset.
            if (java.util.Objects.equals(table.tableAlias(), tableAlias)) {
                builder.tableName(table.tableName()).schemaName(table.schemaName());
            }
        }
        // A metadata precision of 0 means unknown, so nothing is stored. For character and binary
        // types it becomes the size, e.g. 30 for VARCHAR(30); for numeric ones it is the
        // precision, stored together with the scale.
        final int precision = metaData.getPrecision(column);
        if (precision != 0 && JDBCTypes.isNonNumeric(type)) {
            builder.size(precision);
        } else if (precision != 0 && JDBCTypes.isNumeric(type)) {
            builder.precision(precision).scale(metaData.getScale(column));
        }
        columns.put(label, builder.build());
    }

    /** The columns by result label, in select order (after {@link #resolve()}). */
    public Map<String, SqlColumnDesc> getColumns() {
        return columns;
    }

    /** The tables of the from clause (after {@link #parse()}). */
    public List<SqlTableDesc> getTables() {
        return tables;
    }
}
