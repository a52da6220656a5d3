/*
 * Brings one view's metadata rows in XCNF_KEY, XCNF_TABLE, XCNF_COLUMN and XCNF_COLUMN_CAP up to
 * date with the SQL metadata taken from the view's query, then builds a view-keys string from
 * those rows. upgrade runs the steps in a fixed order, because later steps read what earlier ones
 * wrote: key rows get their resolved table alias, column and result-set index first, and
 * XCNF_TABLE and the keys string are derived from them. XCNF_COLUMN statements come from memoized
 * SQL strings generated from static column arrays. The position of each column in those arrays
 * must match the order of the argument lists built here. An SQLException caused by an
 * InterruptedIOException ends the run by setting the thread's interrupt flag instead of throwing.
 */
package xcnf.tools.view.panel.cmd;

import com.google.common.base.Suppliers;

import java.io.InterruptedIOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.Profile;
import xcnf.core.context.ViewContext;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.SqlTools;
import xcnf.core.jdbc.query.Column;
import xcnf.core.jdbc.query.ColumnMapper;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlTableDesc;
import xcnf.core.util.Loggers;
import xcnf.core.util.Throwables;

/**
 * Supplies its own metadata extractor and the upgrade steps to the base class, which holds the
 * view context, view name and query passed to the constructor.
 */
final class UpgradeTask extends AbstractUpgradeTask {

  private static final Logger logger = LoggerFactory.getLogger(UpgradeTask.class);

  private static final Table XCNF_COLUMN_TABLE = Table.dualBackedSourceOf("xcnf_column");

  /**
   * Array order fixes placeholder order in the generated SQL and must match
   * upgradeXcnfColumnArgsOf: ten value columns, then VIEW_NAME and COLUMN_NAME (marked true),
   * which are exactly the values the exists query is bound with.
   */
  private static final Column[] XCNF_COLUMN_COLUMNS_TO_UPGRADE = {
        Column.of(XCNF_COLUMN_TABLE, "TABLE_SYN"),
        Column.of(XCNF_COLUMN_TABLE, "DB_COLUMN"),
        Column.of(XCNF_COLUMN_TABLE, "COLUMN_EXPRESSION"),
        Column.of(XCNF_COLUMN_TABLE, "RS_INDEX"),
        Column.builder(XCNF_COLUMN_TABLE, "DATA_TYPE")
                .qualify()
                .mapper(ColumnMapper.Scope.UPDATE, col -> "DATA_TYPE=coalesce(DATA_TYPE,?)")
                .mapper(ColumnMapper.Scope.MERGE_UPDATE, col -> "d.DATA_TYPE=coalesce(d.DATA_TYPE,s.DATA_TYPE)")
                .build(),
        Column.of(XCNF_COLUMN_TABLE, "SQL_TYPE"),
        Column.of(XCNF_COLUMN_TABLE, "DATA_SIZE"),
        Column.of(XCNF_COLUMN_TABLE, "DATA_PRECISION"),
        Column.of(XCNF_COLUMN_TABLE, "DATA_SCALE"),
        Column.of(XCNF_COLUMN_TABLE, "NOT_NULL"),
        Column.of(XCNF_COLUMN_TABLE, "VIEW_NAME", null, true),
        Column.of(XCNF_COLUMN_TABLE, "COLUMN_NAME", null, true)
        };

  /**
   * Target of the default-profile capability rows, which are only inserted when missing, so no
   * merge or update SQL is built for it.
   */
  private static final Table XCNF_COLUMN_CAP_TABLE = Table.dualBackedSourceOf("xcnf_column_cap");

  /**
   * Four value columns followed by the three columns bound by the exists query; this order must
   * match upgradeXcnfColumnAccessArgsOf.
   */
  private static final Column[] XCNF_COLUMN_CAP_COLUMNS_TO_UPGRADE = {
        Column.of(XCNF_COLUMN_CAP_TABLE, "READABLE"),
        Column.of(XCNF_COLUMN_CAP_TABLE, "VIEWABLE"),
        Column.of(XCNF_COLUMN_CAP_TABLE, "EDITABLE"),
        Column.of(XCNF_COLUMN_CAP_TABLE, "WRITEABLE"),
        Column.of(XCNF_COLUMN_CAP_TABLE, "PROFILE_NR", null, true),
        Column.of(XCNF_COLUMN_CAP_TABLE, "VIEW_NAME", null, true),
        Column.of(XCNF_COLUMN_CAP_TABLE, "COLUMN_NAME", null, true)
      };

  /**
   * Each SQL text is generated lazily on the first get and then shared by every task instance,
   * since the column arrays never change.
   */
  private static final Supplier<String> XCNF_COLUMN_UPGRADE_MERGE_SQL_SUPPLIER = Suppliers.memoize(
          () -> Queries.mergeFromDualQueryOf(XCNF_COLUMN_TABLE, XCNF_COLUMN_COLUMNS_TO_UPGRADE));
  private static final Supplier<String> XCNF_COLUMN_UPGRADE_EXISTS_SQL_SUPPLIER = Suppliers.memoize(
          () -> Queries.existsQueryOf(XCNF_COLUMN_TABLE, XCNF_COLUMN_COLUMNS_TO_UPGRADE));
  private static final Supplier<String> XCNF_COLUMN_UPGRADE_INSERT_SQL_SUPPLIER = Suppliers.memoize(
          () -> Queries.insertQueryOf(XCNF_COLUMN_TABLE, XCNF_COLUMN_COLUMNS_TO_UPGRADE));
  private static final Supplier<String> XCNF_COLUMN_UPGRADE_UPDATE_SQL_SUPPLIER = Suppliers.memoize(
          () -> Queries.updateQueryOf(XCNF_COLUMN_TABLE, XCNF_COLUMN_COLUMNS_TO_UPGRADE));
  private static final Supplier<String> XCNF_COLUMN_CAP_EXISTS_SQL_SUPPLIER = Suppliers.memoize(
          () -> Queries.existsQueryOf(XCNF_COLUMN_CAP_TABLE, XCNF_COLUMN_CAP_COLUMNS_TO_UPGRADE));
  private static final Supplier<String> XCNF_COLUMN_CAP_INSERT_SQL_SUPPLIER = Suppliers.memoize(
          () -> Queries.insertQueryOf(XCNF_COLUMN_CAP_TABLE, XCNF_COLUMN_CAP_COLUMNS_TO_UPGRADE));


  UpgradeTask(final ViewContext viewContext, final String viewName, final Query query) {
    super(viewContext, viewName, query);
  }

  /**
   * Factory hook that binds the extractor to this task's query.
   */
  @Override
  protected final AbstractToSqlMetaDataExtractor createToSqlMetaDataExtractor(final XCNFDataSource dataSource) {
    return new ToSqlMetaDataExtractor(dataSource, getQuery());
  }

  @Override
  protected final void upgrade(final ViewContext viewContext) throws UpgradeException {
    try {
      // The metadata describes every selected column and table alias of the query, keyed by alias,
      // and drives all steps below.
      SqlMetaData sqlMetaData = getSqlMetaData(viewContext.getDataSource());

      // upgradeXcnfKey must come first: it replaces '*' placeholders in XCNF_KEY that
      // upgradeXcnfTable and the key-index queries then read back.
      upgradeXcnfKey(sqlMetaData);
      upgradeXcnfTable(sqlMetaData);
      upgradeXcnfColumn(sqlMetaData);
      upgradeContainsWhere();

      // The keys string is built after upgradeXcnfColumn because getWritableColumnIndices reads
      // the XCNF_COLUMN and XCNF_COLUMN_CAP rows written there.
      upgradeViewKeys(buildViewKeys(sqlMetaData));
      upgradeProperties();
    } catch (SQLException failure) {
      // On an interrupted JDBC read the run stops with no exception, and steps already done stay
      // applied. Re-setting the flag lets the caller detect the interruption.
      if (Throwables.isCausedBy(failure, InterruptedIOException.class)) { // JDBC thread sensitiveness
        Loggers.logHandledThrowable(logger, failure);
        if (Thread.currentThread().isInterrupted()) {
          return; // thread already interrupted
        } else {
          Thread.currentThread().interrupt();
        }
      } else {
        // Other SQL failures are wrapped. NoSuchElementException from the key checks is unchecked
        // and passes through unwrapped.
        throw new UpgradeException(failure);
      }
    }
  }

  /**
   * Every key alias of the view must be a selected column. The first one missing aborts the whole
   * upgrade.
   */
  private void upgradeXcnfKey(final SqlMetaData sqlMetaData) throws SQLException {
    List<String> keyColumnAliases = SqlExecutor.selectList(getViewContext()
                                                          ,"select COLUMN_SYN from XCNF_KEY where VIEW_NAME=?"
                                                          ,String.class
                                                          ,getViewName());

    for (String columnAlias : keyColumnAliases) {
      SqlColumnDesc columnDesc = sqlMetaData.columnNameToColumnDescMap().get(columnAlias);
      if (columnDesc == null) {
        throw new NoSuchElementException("can't find view key column '" + columnAlias +
                                         "' in the query's select clause (either add the column to the query or remove it from the view Keys definition to fix the problem).");
      }
      // TABLE_SYN and DB_COLUMN are overwritten only when they hold '*'; RS_INDEX is always
      // refreshed. Example: a row ('*','*') for alias ID resolving to table T, column ID_NR, index
      // 3 becomes ('T','ID_NR',3).
      SqlExecutor.executeCmd(getViewContext()
                           ,"update XCNF_KEY set TABLE_SYN=(case when TABLE_SYN='*' then ? else TABLE_SYN end),DB_COLUMN=(case when DB_COLUMN='*' then ? else DB_COLUMN end),RS_INDEX=? where VIEW_NAME=? and COLUMN_SYN=?"
                           ,columnDesc.getTableAlias()
                           ,columnDesc.getColumnName()
                           ,columnDesc.getColumnIndex()
                           ,getViewName()
                           ,columnAlias);
    }
  }

  /**
   * Rebuilds XCNF_TABLE from scratch. Key table aliases that the query does not know are skipped
   * silently.
   */
  private void upgradeXcnfTable(final SqlMetaData sqlMetaData) throws SQLException {
    SqlExecutor.executeCmd(getViewContext(), "delete from XCNF_TABLE where VIEW_NAME=?", getViewName());
    List<String> distinctKeyTableAliases = SqlExecutor.selectList(getViewContext(),
            "select distinct TABLE_SYN from XCNF_KEY where VIEW_NAME=?", String.class, getViewName());
    for (String tableAlias : distinctKeyTableAliases) {
      SqlTableDesc tableDesc = sqlMetaData.tableNameToTableDescMap().get(tableAlias);
      if (tableDesc != null) {
        SqlExecutor.executeCmd(getViewContext(),
                "insert into XCNF_TABLE(VIEW_NAME,TABLE_SYN,DB_TABLE,DB_SCHEMA)values(?,?,?,?)",
                getViewName(), tableAlias, tableDesc.tableName(), tableDesc.schemaName());
      }
    }
  }

  private void upgradeXcnfColumn(final SqlMetaData sqlMetaData) throws SQLException {
    // Aliases are in select-list order; this list drives the delete conditions and both write
    // loops.
    List<String> aliases = sqlMetaData.toColumnDescsSortedByIndex().stream().map(SqlColumnDesc::getColumnAlias).toList();
    // quote each alias as an SQL string literal, doubling embedded quotes
    UnaryOperator<String> mapToQuotedAlias = alias -> String.format("'%s'", String.valueOf(alias).replace("'", "''"));

    // The IN condition over the quoted aliases is built by SqlTools, which also receives the
    // trailing flag. The bound parameter is only the view name.
    SqlExecutor.executeCmd(getViewContext(), SqlTools
        .appendInCondition(new StringBuilder("delete from XCNF_COLUMN where VIEW_NAME=? and "), "COLUMN_NAME", aliases, mapToQuotedAlias, true)
        .toString(), getViewName());

    // Set form for the per-column contains checks in both loops.
    Set<String> writableTableAliases = new HashSet<>(getDistinctWritableKeyTableAliases());

    for (String column : aliases) {
      // Never null here, since each alias came from the same metadata map.
      SqlColumnDesc columnDesc = sqlMetaData.columnNameToColumnDescMap().get(column);

      // Columns without a direct database column, such as expressions, may still resolve through
      // the query's db spec. If that finds nothing, the table alias and column name stay unset.
      if (columnDesc.getColumnName() == null) {
        getQuery().analyseDbSpec(column).ifPresent(result -> {
          columnDesc.setTableAlias(result.tableAlias);
          columnDesc.setColumnName(result.dbColumn);
        });

      }
      // Example: a non-nullable column of table X, where X has no write key, gets adjustNotNull
      // true, so NOT_NULL is stored as null rather than 1. The same happens to a column with no
      // table alias.
      boolean adjustNotNull = columnDesc.getTableAlias() == null || !writableTableAliases.contains(columnDesc.getTableAlias());

      if (getViewContext().getDataSource().getDatabaseProduct() == XCNFDataSource.DatabaseProduct.ORACLE) {
        // Oracle: single MERGE statement; other databases check for an existing row first
        SqlExecutor.executeCmd(getViewContext(), XCNF_COLUMN_UPGRADE_MERGE_SQL_SUPPLIER.get(), upgradeXcnfColumnArgsOf(columnDesc, adjustNotNull));
      } else {
        // The count query is bound only with the view name and alias. A result of 1 selects
        // update, anything else selects insert.
        boolean exists = SqlExecutor.selectSingleValue(getViewContext(), XCNF_COLUMN_UPGRADE_EXISTS_SQL_SUPPLIER.get()
                                                     ,Integer.class, upgradeXcnfColumnKeyArgsOf(columnDesc).toArray()) == 1;
        if (!exists) {
          SqlExecutor.executeCmd(getViewContext(), XCNF_COLUMN_UPGRADE_INSERT_SQL_SUPPLIER.get(), upgradeXcnfColumnArgsOf(columnDesc, adjustNotNull));
        } else {
          SqlExecutor.executeCmd(getViewContext(), XCNF_COLUMN_UPGRADE_UPDATE_SQL_SUPPLIER.get(), upgradeXcnfColumnArgsOf(columnDesc, adjustNotNull));
        }
      }
    }

    // Only default-profile capability rows are touched; rows of other profiles are left as they
    // are.
    SqlExecutor.executeCmd(getViewContext(), SqlTools.appendInCondition(
            new StringBuilder("delete from XCNF_COLUMN_CAP where PROFILE_NR=? and VIEW_NAME=? and "),
            "COLUMN_NAME", aliases, mapToQuotedAlias, true).toString(), Profile.defaultAccessProfile().id(), getViewName());
    // Existing capability rows keep their values. Only missing ones are created with defaults.
    for (String column : aliases) {// inserts with non-null attributes, e.g.: READABLE etc...
      SqlColumnDesc columnDesc = sqlMetaData.columnNameToColumnDescMap().get(column);
      boolean exists = SqlExecutor.selectSingleValue(getViewContext(), XCNF_COLUMN_CAP_EXISTS_SQL_SUPPLIER.get()
                                                  ,Integer.class, upgradeXcnfColumnAccessKeyArgsOf(columnDesc).toArray()) == 1;
      if (!exists) {
        // A null table alias is never contained in the set, so such columns get EDITABLE and
        // WRITEABLE 0.
        boolean writable = writableTableAliases.contains(columnDesc.getTableAlias());
        SqlExecutor.executeCmd(getViewContext(), XCNF_COLUMN_CAP_INSERT_SQL_SUPPLIER.get(), upgradeXcnfColumnAccessArgsOf(columnDesc, writable));
      }
    }
  }

  /**
   * Writable tables are those with a key row whose WRITE_KEY is non-zero and not null, listed once
   * each and sorted by TABLE_SYN. That order is the order of table blocks in the keys string.
   */
  private List<String> getDistinctWritableKeyTableAliases() throws SQLException {
    return SqlExecutor
        .selectList(getViewContext(),
                    "select distinct TABLE_SYN from XCNF_KEY"
                          + " where VIEW_NAME=? and nvl(WRITE_KEY,0)!=0 order by TABLE_SYN",
                    String.class, getViewName())
        .stream().toList();
  }

  /**
   * Value order follows XCNF_COLUMN_COLUMNS_TO_UPGRADE, and the key arguments are appended last to
   * fill the trailing placeholders.
   */
  private Object[] upgradeXcnfColumnArgsOf(final SqlColumnDesc columnDesc, final boolean maskNotNull) {
    List<Object> args = new ArrayList<>(XCNF_COLUMN_COLUMNS_TO_UPGRADE.length);
    args.add(columnDesc.getTableAlias());// XCNF_COLUMN.TABLE_SYN
    args.add(columnDesc.getColumnName());
    args.add(columnDesc.getColumnExpression());
    args.add(columnDesc.getColumnIndex());
    // Missing precision or scale is passed as 0, so an unsized NUMERIC maps to Integer.
    args.add(toDataType(columnDesc.getColumnType(),
                        columnDesc.getPrecision().orElse(0),
                        columnDesc.getScale().orElse(0)));
    args.add(columnDesc.getColumnType());
    args.add(columnDesc.getSize().orElse(null));
    args.add(columnDesc.getPrecision().orElse(null));
    args.add(columnDesc.getScale().orElse(null));
    // NOT_NULL is either 1 or null, never 0: 1 only for a non-nullable column whose table is
    // writable.
    args.add(!maskNotNull && !columnDesc.isNullable() ? 1 : null);
    args.addAll(upgradeXcnfColumnKeyArgsOf(columnDesc));
    return args.toArray();
  }

  private List<Object> upgradeXcnfColumnKeyArgsOf(final SqlColumnDesc columnDesc) {
    List<Object> args = new ArrayList<>();
    args.add(getViewName());// XCNF_COLUMN.VIEW_NAME
    args.add(columnDesc.getColumnAlias());// XCNF_COLUMN.COLUMN_NAME
    return args;
  }

  /**
   * Returns column's data type.
   * @see java.sql.JDBCType
   * 
   * @param columnType column's JDBC type
   * @param precision column's precision
   * @param scale column's scale
   * 
   * @return column's data type
   */
  private static String toDataType(int columnType, int precision, int scale) {
    // CHAR always maps to Boolean. VARCHAR maps by precision: VARCHAR(1) gives Boolean,
    // VARCHAR(20) gives String.
    Class<?> dataTypeClass = switch (columnType) {
      case Types.BOOLEAN, Types.BIT, Types.CHAR -> Boolean.class;
      case Types.NVARCHAR, Types.VARCHAR -> precision == 1 ? Boolean.class : String.class;
      case Types.NUMERIC, Types.DECIMAL, Types.DOUBLE, Types.FLOAT, Types.REAL -> toNumberDataTypeClass(precision, scale);
      case Types.TINYINT, Types.SMALLINT, Types.INTEGER -> Integer.class;
      case Types.BIGINT -> Long.class;
      case Types.DATE, Types.TIME, Types.TIMESTAMP -> Date.class;
      default -> String.class;
    };

    // The stored value is the simple name, e.g. "Date" for java.util.Date or "Long".
    return dataTypeClass.getSimpleName();
  }

  /**
   * Traced cases: NUMBER(10,2) gives Double (scale > 0), NUMBER(1,0) gives Boolean, NUMBER(8,0)
   * gives Integer, NUMBER(12,0) gives Long, and a precision of 126 or more gives Double.
   */
  private static Class<?> toNumberDataTypeClass(int precision, int scale) {
    if (scale > 0 || precision >= 126) {
      return Double.class;
    } else if (precision == 1) {
      return Boolean.class;
    } else if (precision <= 8) {
      return Integer.class;
    } else {
      return Long.class;
    }
  }

  /**
   * READABLE is true only when the alias resolved to a database column. VIEWABLE is always true.
   * EDITABLE and WRITEABLE are 2 for columns of writable tables, otherwise 0.
   */
  private Object[] upgradeXcnfColumnAccessArgsOf(final SqlColumnDesc columnDesc, final boolean writeable) {
    List<Object> args = new ArrayList<>(XCNF_COLUMN_CAP_COLUMNS_TO_UPGRADE.length);
    args.add(SqlTools.toUniversalBooleanValue(columnDesc.getColumnName() != null));// XCNF_COLUMN_CAP.READABLE
    args.add(SqlTools.toUniversalBooleanValue(Boolean.TRUE));// XCNF_COLUMN_CAP.VIEWABLE
    args.add(Integer.valueOf(writeable ? 2 : 0));// XCNF_COLUMN_CAP.EDITABLE
    args.add(Integer.valueOf(writeable ? 2 : 0));// XCNF_COLUMN_CAP.WRITEABLE
    args.addAll(upgradeXcnfColumnAccessKeyArgsOf(columnDesc));
    return args.toArray();
  }

  /**
   * Shared by the exists check and as the tail of the insert arguments, so profile, view and alias
   * stay in the same order in both.
   */
  private List<Object> upgradeXcnfColumnAccessKeyArgsOf(final SqlColumnDesc columnDesc) {
    List<Object> args = new ArrayList<>(XCNF_COLUMN_CAP_COLUMNS_TO_UPGRADE.length);
    args.add(Integer.valueOf(Profile.defaultAccessProfile().id()));// XCNF_COLUMN_CAP.PROFILE_NR
    args.add(getViewName());// XCNF_COLUMN_CAP.VIEW_NAME
    args.add(columnDesc.getColumnAlias());// XCNF_COLUMN_CAP.COLUMN_NAME
    return args;
  }

  /**
   * Layout: the id-key indices, then a table count, then one block per writable table.
   */
  private String buildViewKeys(final SqlMetaData sqlMetaData) throws SQLException {
    StringBuilder viewKeys = new StringBuilder();
    appendIdKeys(viewKeys, sqlMetaData);
    appendWritableTableKeys(viewKeys, sqlMetaData);
    return viewKeys.toString();
  }

  private void appendIdKeys(final StringBuilder viewKeys, final SqlMetaData sqlMetaData) {
    addIndizes(viewKeys, getIdKeyColumnIndices(sqlMetaData));
  }

  private int[] getIdKeyColumnIndices(final SqlMetaData sqlMetaData) {
    String idKeysSql = "select VIEW_NAME,TABLE_SYN,DB_COLUMN,COLUMN_SYN,RS_INDEX from XCNF_KEY" +
                  " where VIEW_NAME=? and coalesce(cast(ID_KEY as INTEGER),0)!=0 and RS_INDEX is not null order by RS_INDEX";

    // The row mapper both validates and extracts: each id key must be a selected column, and its
    // table alias must agree ignoring case. A column with no table alias is accepted for any
    // TABLE_SYN.
    List<Integer> idKeys = new JdbcTemplate(getViewContext().getDataSource()).query(idKeysSql, (resultSet, rowNum) -> {
      int columnIndex = 1;
      String viewName = resultSet.getString(columnIndex++);
      String tableSyn = resultSet.getString(columnIndex++);
      String dbColumn = resultSet.getString(columnIndex++);
      String columnSyn = resultSet.getString(columnIndex++);
      SqlColumnDesc sqlColumnDesc = sqlMetaData.columnNameToColumnDescMap().get(columnSyn);
      // Example: key (T,ID_NR,ID) fails if ID is not selected or resolves to table alias U. The
      // exception stops the whole query.
      if (sqlColumnDesc == null || !Objects.requireNonNullElse(sqlColumnDesc.getTableAlias(), tableSyn).equalsIgnoreCase(tableSyn)) {
        throw new NoSuchElementException(String.format("Can't find view id key with (TABLE_SYN,DB_COLUMN,COLUMN_SYN)=('%s','%s','%s') in view query. " +
                "Note that id keys must appear in selected columns. Either delete or edit keys of view '%s'.", tableSyn, dbColumn, columnSyn, viewName));
      }
      // After four reads the index is 5, i.e. RS_INDEX.
      return resultSet.getInt(columnIndex);
    }, getViewName());
    return idKeys.stream().mapToInt(Integer::intValue).toArray();
  }

  private void appendWritableTableKeys(final StringBuilder viewKeys, final SqlMetaData pSqlMetaData) throws SQLException {
    // Aliases missing from the query or lacking a table name are dropped before counting, so the
    // count written next equals the number of blocks appended.
    List<SqlTableDesc> filteredTablesDescs = getDistinctWritableKeyTableAliases()
            .stream().map(alias -> pSqlMetaData.tableNameToTableDescMap().get(alias))
            .filter(Objects::nonNull)
            .filter(tableDesc -> tableDesc.tableName() != null)
            .toList();
    // For two writable tables this appends " 2", followed by each table's header and index lists.
    viewKeys.append(' ').append(filteredTablesDescs.size());
    for (SqlTableDesc tableDesc : filteredTablesDescs) {
      appendTableHeader(viewKeys, tableDesc);
      addIndizes(viewKeys, getWriteKeyColumnIndices(tableDesc.tableAlias()));
      addIndizes(viewKeys, getWritableColumnIndices(tableDesc.tableAlias()));
    }
  }

  /**
   * Produces " T SCHEMA TABLE", or " T - TABLE" when no schema is known, keeping the field count
   * fixed.
   */
  private static void appendTableHeader(final StringBuilder tableKeys, final SqlTableDesc tableDesc) {
    tableKeys.append(' ').append(tableDesc.tableAlias()).append(' ');
    if (tableDesc.schemaName() != null) {
      tableKeys.append(tableDesc.schemaName());
    } else {
      tableKeys.append('-');// '-' marks a missing schema
    }
    tableKeys.append(' ').append(tableDesc.tableName());
  }

  /**
   * Indices of this table's write-key columns in result-set order, skipping keys with no resolved
   * RS_INDEX.
   */
  private int[] getWriteKeyColumnIndices(final String tableAlias) throws SQLException {
    return SqlExecutor
        .selectList(getViewContext(),
                    "select RS_INDEX from XCNF_KEY"
                          + " where VIEW_NAME=? and TABLE_SYN=? and coalesce(cast(WRITE_KEY as INTEGER),0)!=0 and RS_INDEX is not null order by RS_INDEX",
                    Integer.class, getViewName(), tableAlias)
        .stream().mapToInt(Integer::intValue).toArray();
  }

  /**
   * Indices of this table's columns that have a database column and a default-profile capability
   * row, excluding write-key columns. WRITEABLE is not part of the filter.
   */
  private int[] getWritableColumnIndices(final String tableAlias) throws SQLException {
    return SqlExecutor
        .selectList(getViewContext(),
                    "select RS_INDEX from XCNF_COLUMN C join XCNF_COLUMN_CAP A on C.VIEW_NAME=A.VIEW_NAME and C.COLUMN_NAME=A.COLUMN_NAME and A.PROFILE_NR=?"
                          + " where C.VIEW_NAME=? and C.TABLE_SYN=? and C.DB_COLUMN is not null /*and coalesce(WRITEABLE,0)!=0*/ and not exists(select 1 from XCNF_KEY"
                          + " K where K.VIEW_NAME=C.VIEW_NAME and K.TABLE_SYN=C.TABLE_SYN and K.COLUMN_SYN=C.COLUMN_NAME and coalesce(cast(WRITE_KEY as INTEGER),0)!=0)order by 1",
                    Integer.class, Profile.defaultAccessProfile().id(), getViewName(), tableAlias)
        .stream().mapToInt(Integer::intValue).toArray();
  }
}
