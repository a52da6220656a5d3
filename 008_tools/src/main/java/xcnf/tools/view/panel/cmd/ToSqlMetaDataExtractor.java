/*
 * Builds SqlMetaData for a select or table statement by merging column descriptions read from JDBC
 * result set metadata with those parsed from the query text. Each driver column takes its name,
 * expression, table alias and schema from the parsed select item with the same alias, plain or
 * double-quoted. It then gets its table name from the query's table list, either through its table
 * alias or, when that is missing, by choosing the only table or a candidate whose database
 * metadata lists the column. The inherited query and dataSource fields supply the parsed statement
 * and the connection source.
 */
package xcnf.tools.view.panel.cmd;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.lang.NonNull;

import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlTableDesc;
import xcnf.core.util.Lambdas;
import xcnf.tools.sql.SqlColumnDescs;

/**
 * handles sql statements like: <code>select ...</code> or <code>table ...</code>
 *
 */
final class ToSqlMetaDataExtractor extends AbstractToSqlMetaDataExtractor
{

    ToSqlMetaDataExtractor( DataSource dataSource, Query query )
    {

        super( dataSource, query );
    }

    @NonNull
    @Override
    protected final SqlMetaData extractData( ResultSetMetaData resultSetMetaData ) throws SQLException
    {

        final List<SqlColumnDesc> extractedColumnDescs = SqlColumnDescs.toColumnDescList( resultSetMetaData );

        // Keyed by the alias the driver reports; two result columns with the same alias, such as
        // two ID columns, throw IllegalArgumentException.
        final Map<String, SqlColumnDesc> columnNameToColumnDescMap = extractedColumnDescs.stream()
            .collect( Collectors.toMap( SqlColumnDesc::getColumnAlias, Function.identity(),
                (SqlColumnDesc columnDesc1, SqlColumnDesc columnDesc2) ->
                {

                    throw new IllegalArgumentException( "non-unique column: " + columnDesc1.getColumnAlias() );
                } ) );

        // The default toMap merge throws IllegalStateException if the query's table list repeats
        // an alias.
        final Map<String, SqlTableDesc> tableNameToTableDescMap = query.getTableDescList().stream()
            .collect( Collectors.toMap( SqlTableDesc::tableAlias, Function.identity() ) );

        // check whether the columnDesc could determine the column sources (tablename etc) using the simple tablelist from the query only
        final boolean columnSourcesCouldBeDetermined = query.getColumnDescList().size() == 1
            || query.getColumnDescList().stream().noneMatch( columnDesc -> "*".equals( columnDesc.getColumnAlias() ) && columnDesc.getTableAlias() != null );

        // Select items without an alias are left out, and repeated aliases throw
        // IllegalStateException.
        final Map<String, SqlColumnDesc> parsedColumnDescs = query.getColumnDescList().stream()
            .filter( columnDesc -> columnDesc.getColumnAlias() != null )
            .collect( Collectors.toMap( SqlColumnDesc::getColumnAlias, Function.identity() ) );

        // The descriptions are changed in place, so the map returned at the end carries the merged
        // values; rethrowConsumer lets the SQLException from the metadata lookup pass out of the
        // lambda.
        columnNameToColumnDescMap.values().stream().forEach( Lambdas.rethrowConsumer( extractedColumnDesc ->
        {

            // Tries the exact alias, then the alias in double quotes, for example a select item
            // written as "ORDER_NO", and falls back to the driver description itself.
            final SqlColumnDesc parsedColumnDesc = parsedColumnDescs.getOrDefault( extractedColumnDesc.getColumnAlias(),
                parsedColumnDescs.getOrDefault( "\"" + extractedColumnDesc.getColumnAlias() + "\"",
                    extractedColumnDesc ) );

            // Identity comparison: a differing object means a parsed select item was found and its
            // source details win over the driver's.
            if ( extractedColumnDesc != parsedColumnDesc )
            {
                extractedColumnDesc.setColumnName( parsedColumnDesc.getColumnName() );
                extractedColumnDesc.setColumnExpression( parsedColumnDesc.getColumnExpression() );
                extractedColumnDesc.setTableAlias( parsedColumnDesc.getTableAlias() );
                extractedColumnDesc.setSchemaName( parsedColumnDesc.getSchemaName() );
            }

            // auto complete tablename for columns with missing tableNames
            if ( extractedColumnDesc.getColumnName() == null || query.getTableDescList().isEmpty() )
            {
                // Columns without a known column name, and queries without any table, get no table
                // name.
                return;
            }

            SqlTableDesc parsedTableDesc = tableNameToTableDescMap.get( extractedColumnDesc.getTableAlias() );

            // if possible determine the source table of the query having only a single table
            // e.g. select <columnname> from <singletable>
            if ( columnSourcesCouldBeDetermined && parsedTableDesc == null && extractedColumnDesc.getTableAlias() == null )
            {
                // Guessing is allowed only if no select item is a table-qualified star such as
                // t.*, unless that item is the only one, and the column carries no table alias.
                parsedTableDesc = getTableDescForColumn( query.getTableDescList(), extractedColumnDesc ).orElse( null );
            }

            // Also reached when the alias names no table of the query or no candidate could be
            // chosen.
            if ( parsedTableDesc == null )
            {
                // columnname not found in sql statement
                return;
            }

            extractedColumnDesc.setTableName( parsedTableDesc.tableName() );

            if ( extractedColumnDesc.getTableName() == null )
            {
                // view only
                extractedColumnDesc.setColumnName( null );
            }

            // The alias is taken from the table description so it matches the key of
            // tableNameToTableDescMap.
            extractedColumnDesc.setTableAlias( parsedTableDesc.tableAlias() );
        } ) );

        return new SqlMetaData( tableNameToTableDescMap, columnNameToColumnDescMap );
    }

    /**
     * With several candidates the first one in list order whose database metadata reports exactly
     * one matching column wins; candidates without a table name are skipped, and each check is a
     * separate metadata lookup through the data source.
     */
    private Optional<SqlTableDesc> getTableDescForColumn( List<SqlTableDesc> candidates, SqlColumnDesc column ) throws SQLException
    {

        if ( candidates.size() == 1 )
        {
            return Optional.of( query.getTableDescList().get( 0 ) );
        }

        // check whether the column belongs to exactly one table candidate
        for ( SqlTableDesc table : candidates )
        {
            if ( table.tableName() == null )
            {
                continue;
            }

            if ( SqlColumnDescs.getColumnDescsFromDatabaseMetaData( dataSource, null, column.getSchemaName(), table.tableName(), column.getColumnName() ).size() == 1 )
            {
                return Optional.of( table );
            }
        }

        // No candidate or several ambiguous ones leave the column's table unresolved.
        return Optional.empty();
    }
}
