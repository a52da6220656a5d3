/*
 * Wraps a view query template. Annotations are parsed at construction, while the PL/SQL parse and
 * the search for the first query block run lazily. noDataSelectSql turns the template into
 * runnable SQL returning no rows. The table, column and where-clause methods read the parse tree,
 * and analyseDbSpec reads dbspec annotations.
 */
package xcnf.tools.view.panel.cmd;

import com.google.common.base.Suppliers;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import xcnf.core.context.ViewContext;
import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlTableDesc;
import xcnf.core.view.query.Annotation;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.ViewQueries;
import xcnf.core.view.query.ViewQuery;
import xcnf.tools.sql.SqlColumnDescs;
import xcnf.tools.sql.SqlSelectQueryProcessors;
import xcnf.tools.sql.parser.PlSqlParser;

/**
 * A view query (annotation lines, ${name} placeholders), parsed on first need: its tables and columns
 * are those of the major select's first query block.
 */
final class Query {

  /** Where a column without database column is stored: annotation line "--@dbspec COLUMN ALIAS.DB_COLUMN". */
  static final class DbSpec {
    public final String tableAlias;
    public final String dbColumn;

    private DbSpec(final String tableAlias, final String dbColumn) {
      this.tableAlias = tableAlias;
      this.dbColumn = dbColumn;
    }
  }

  private final ViewContext viewContext;
  private final String template;
  private final List<Annotation> annotations;
  /** Parsed on first get, which throws IllegalArgumentException if the query can't be parsed. */
  private final Supplier<PlSqlParser.Sql_select_queryContext> selectQuery;
  private final Supplier<PlSqlParser.Query_blockContext> queryBlock;

  Query(final ViewContext viewContext, final String template) {
    this.viewContext = viewContext;
    this.template = template;
    annotations = Annotations.parseAnnotationsOf(template);
    // memoize keeps the first successful parse, and queryBlock reuses it through selectQuery, so
    // the two share one parse tree.
    selectQuery = Suppliers.memoize(() -> SqlSelectQueryProcessors.parseSelectQuery(template));
    queryBlock = Suppliers.memoize(() -> {
      PlSqlParser.Subquery_basic_elementsContext elements = selectQuery.get().subquery().subquery_basic_elements();
      // Nested subqueries can hold basic elements without a query block; the loop descends into
      // each first subquery until a query block appears.
      while (elements.query_block() == null) {
        elements = elements.subquery().subquery_basic_elements();
      }
      return elements.query_block();
    });
  }

  List<Annotation> getAnnotations() {
    return annotations;
  }

  /** The query selecting no rows, its placeholders put in as literals. */
  String noDataSelectSql() {
    // The condition 1=0 keeps the select's columns but returns no rows.
    final ViewQuery query = ViewQueries.selectOf(viewContext, template, Condition.of("1=0"), null);
    final StringBuilder sql = new StringBuilder();
    int binding = 0;
    boolean quoted = false;
    for (final char c : query.getSQL().toCharArray()) {
      // The flag toggles at each apostrophe, so a doubled '' inside a literal leaves it unchanged.
      // Question marks inside literals are copied as they are.
      quoted ^= c == '\'';
      if (c == '?' && !quoted) {
        final Object value = query.getBindings().get(binding++);
        // Nulls and numbers are written bare, and anything else becomes a quoted literal with
        // apostrophes doubled. For example, it's becomes 'it''s' and 5 stays 5.
        sql.append(value == null || value instanceof Number ? String.valueOf(value) : "'" + value.toString().replace("'", "''") + "'");
      } else {
        sql.append(c);
      }
    }
    return sql.toString();
  }

  boolean containsWhere() {
    return queryBlock.get().WHERE() != null;
  }

  /** The tables of the from clause and its joins (alias: the table name if none is given). */
  List<SqlTableDesc> getTableDescList() {
    // Tables come in from-clause order, each followed by the tables of its joins.
    final List<SqlTableDesc> tables = new ArrayList<>();
    for (final PlSqlParser.Table_refContext reference : queryBlock.get().table_ref()) {
      addTable(tables, reference.table_ref_aux());
      reference.join_clause().forEach(join -> addTable(tables, join.table_ref_aux()));
    }
    return tables;
  }

  private static void addTable(final List<SqlTableDesc> tables, final PlSqlParser.Table_ref_auxContext reference) {
    String schema = null;
    String table = null;
    final PlSqlParser.Tableview_nameContext name = reference.tableview_name();
    // A two-part name S.T gives schema S and table T, upper-cased. XMLTABLE sources and references
    // without a table view name have no table and are kept only if they carry an alias.
    if (name != null && name.xmltable() == null) {
      table = (name.id_expression() != null ? name.id_expression() : name.identifier()).getText().toUpperCase();
      schema = name.id_expression() != null ? name.identifier().getText().toUpperCase() : null;
    }
    final String alias = reference.identifier() != null ? reference.identifier().getText().toUpperCase() : table;
    if (alias != null) {
      tables.add(new SqlTableDesc(schema, table, alias));
    }
  }

  List<SqlColumnDesc> getColumnDescList() {
    return SqlColumnDescs.toColumnDescList(selectQuery.get());
  }

  Optional<DbSpec> analyseDbSpec(final String column) {
    // The value is split on whitespace and dots and needs exactly three parts, the first matching
    // the column ignoring case. For example, NAME t.full_name for column name yields alias T and
    // column FULL_NAME. The first matching annotation wins.
    return annotations.stream().filter(annotation -> "dbspec".equals(annotation.name()))
        .map(annotation -> annotation.value().split("[\\s.]+"))
        .filter(spec -> spec.length == 3 && spec[0].equalsIgnoreCase(column))
        .map(spec -> new DbSpec(spec[1].toUpperCase(), spec[2].toUpperCase()))
        .findFirst();
  }
}
