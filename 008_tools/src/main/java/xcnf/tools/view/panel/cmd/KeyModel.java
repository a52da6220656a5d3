/*
 * Passes every edit through to the wrapped view model at the mapped row, upper-casing values
 * written to COLUMN_SYN, and then fills a wildcard TABLE_SYN with the table alias of that column.
 * The alias is found from the QUERY text of the single row selected in the master model linked
 * through the satellite. That text is cut down to a select and from clause with "where 1=0" and
 * run through JdbcTemplate on the view context's data source. The query text and the returned
 * result set metadata are then parsed together into a map from column name to column description.
 */
package xcnf.tools.view.panel.cmd;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import jakarta.annotation.Nonnull;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;

import xcnf.core.parser.LexException;
import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlParser;
import xcnf.core.parser.SqlSplitter;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.SimpleFilterModel;
import xcnf.core.view.query.Annotation;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.query.ViewQueries;
import xcnf.core.view.query.ViewQuery;

/**
 * FilterModel benötigt einen mit einem Masterviewobject verbundenen
 * ViewSatellite zum Ermitteln der Tabelleninformationen zu einer Spalte.
 *
 * Die Tabelle wird aus der Spalte "QUERY" der ausgewählten Zeile des
 * Masterviewobjects ermittelt.
 */
@Deprecated( since = "11.1", forRemoval = true )
public final class KeyModel extends SimpleFilterModel
{
    private static final long serialVersionUID = 1L;
    private static final String ASTERIX_WILDCARD = "*";

    @ConfigurableConstructor
    public KeyModel( @ConfigurableParameter( jsonField = "filteredViewModel" ) ViewModel viewModelToFilter )
    {

        super( viewModelToFilter );
    }

    @Override
    public void setValueAt( Object value, int rowIndex, int columnIndex )
    {

        // all changes should affect underlying orginal columns
        final boolean isColumnSyn = ViewModels.isColumnIndexAnyOf( this, columnIndex, "COLUMN_SYN" );
        // myRowMap turns the filtered row index into the wrapped model's row, so rowIndex here is
        // always a row of this filtered view.
        filteredViewModel.setValueAt( isColumnSyn && value instanceof String stringValue ? stringValue.toUpperCase()
            : value, myRowMap[rowIndex], columnIndex );

        // auto update tablename
        if ( isColumnSyn )
        {
            // Upper-cased the same way as the stored value so it matches the keys of the attribute
            // map; a non-string value becomes null and later yields "*".
            final String columnSyn = (value instanceof String stringValue) ? stringValue.toUpperCase() : null;
            final String tableSyn = ViewModels.getValueAt( this, rowIndex, "TABLE_SYN", String.class );

            // Only a wildcard table synonym is replaced, so an explicit one is kept. Example:
            // entering "name" looks up "NAME"; a match with alias "T" sets TABLE_SYN to "T", no
            // match sets it to null, and no usable map leaves "*".
            if ( "*".equals( tableSyn ) )
            {
                ViewModels.setValueAt( this, getTableSyn( columnSyn ), rowIndex, "TABLE_SYN" );
            }
        }
    }

    /**
     * Returns "*" when no lookup is possible, null when the lookup ran but found no such column,
     * otherwise the column's table alias.
     */
    private String getTableSyn( String columnSyn )
    {

        if ( columnSyn == null )
        {
            return ASTERIX_WILDCARD;
        }

        Map<String, SqlColumnDesc> attributeToSqlColumnDescMap = makeAttributeMap();

        if ( attributeToSqlColumnDescMap.isEmpty() )
        {
            return ASTERIX_WILDCARD;
        }

        SqlColumnDesc sqlColumnDesc = attributeToSqlColumnDescMap.get( columnSyn );

        if ( sqlColumnDesc == null )
        {
            return null; // kein treffer innerhalb der Tabellenattribute
        }

        return sqlColumnDesc.getTableAlias();
    }

    @Nonnull
    private Map<String, SqlColumnDesc> makeAttributeMap()
    {

        final ViewSatellite sat = getSatellite();
        if ( sat == null )
        {
            return Collections.emptyMap();
        }

        final int[] baseRow = sat.getBaseRowIndizes();
        // With no selected master row or several selected rows, an empty map is returned, which
        // makes getTableSyn answer "*".
        if ( baseRow.length != 1 )
        {
            return Collections.emptyMap();
        }

        final String queryTemplate = buildQuery( sat.getMasterBaseModel(), baseRow[0] );
        // Annotations come from the full QUERY text, while the SQL to execute is the shortened
        // template from buildQuery.
        final List<Annotation> queryAnnotations = Annotations.parseAnnotationsOf( ViewModels.getValueAt( sat.getMasterBaseModel(), baseRow[0], "QUERY", String.class ) );

        final ViewQuery query = ViewQueries.resolveQueryParameters( getViewContext(), queryAnnotations, queryTemplate );

        // Parsing uses the unresolved template text together with the metadata of the executed,
        // parameter-resolved statement.
        final ResultSetExtractor<Map<String, SqlColumnDesc>> columnDescExtractor = resultSet -> extractColumnDescs( resultSet, queryTemplate );

        // Because of "where 1=0" no rows come back; only the result set metadata is used. The
        // bindings are passed as varargs in the order the resolver produced them.
        return new JdbcTemplate( getViewContext().getDataSource() )
            .query( query.getSQL(), columnDescExtractor, query.getBindings().toArray() );
    }

    @Nonnull
    private static Map<String, SqlColumnDesc> extractColumnDescs( ResultSet resultSet, String queryTemplate ) throws SQLException
    {

        try
        {
            return parseColumnDescs( resultSet, queryTemplate );
        }
        catch ( LexException exc )
        {
            // ResultSetExtractor may throw only SQLException, so lexer errors are wrapped and
            // reach the caller through JdbcTemplate's exception translation.
            throw new SQLException( exc );
        }
    }

    @Nonnull
    private static Map<String, SqlColumnDesc> parseColumnDescs( ResultSet resultSet, String queryTemplate ) throws SQLException, LexException
    {

        final ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
        final SqlParser parser = new SqlParser( queryTemplate, resultSetMetaData );
        // parse must run before resolve, and getColumns is read only after both.
        parser.parse();
        parser.resolve();

        return parser.getColumns();
    }

    private static String buildQuery( ViewModel viewModel, int rowIndex )
    {

        SqlSplitter sql = new SqlSplitter();

        sql.parseSql( ViewModels.getValueAt( viewModel, rowIndex, "QUERY", String.class ) );

        // Any where, group or order clauses of the original query are dropped; "1=0" keeps the
        // statement returning no rows while the driver still describes its columns.
        return sql.getSelect( true ) + "\nfrom " + sql.getFrom( false ) + " where 1=0";
    }
}
