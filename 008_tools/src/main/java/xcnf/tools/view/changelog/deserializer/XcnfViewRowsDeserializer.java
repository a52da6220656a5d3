/*
 * Replaces a view's rows in one of a fixed set of XCNF tables, and a master view's links in
 * XCNF_LINK. Each entry point first deletes the stored rows of that view, then collects one
 * name-to-value map per described element or link and hands it to insert. insert maps the names to
 * column names and checks them against the table's column types. Those types are read from
 * database metadata once per table and cached in columnTypes. The counts returned are the sums of
 * the rows each insert reports.
 */
package xcnf.tools.view.changelog.deserializer;

import com.google.common.base.CaseFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import xcnf.core.jdbc.SqlTools;
import xcnf.tools.view.changelog.ViewDescription;

/**
 * Replaces a view's rows of an XCNF table, and its links, by the described ones. A row's attributes
 * and child elements name its columns in camel case (or as the serializer's pojos rename them).
 */
final class XcnfViewRowsDeserializer extends XcnfViewDeserializer {

    /** The tables a description may hold rows of, each with a VIEW_NAME column. */
    private static final Set<String> TABLES = Set.of("XCNF_VIEW", "XCNF_COLUMN", "XCNF_COLUMN_CAP", "XCNF_TABLE", "XCNF_KEY",
        "XCNF_KEYLIST", "XCNF_VIEW_CAP", "XCNF_PROPERTY", "XCNF_PARAMETER");

    /** Names the pojos give to columns. */
    private static final Map<String, String> COLUMN_NAMES = Map.ofEntries(Map.entry("tableAlias", "TABLE_SYN"),
        Map.entry("columnAlias", "COLUMN_SYN"), Map.entry("keylistName", "SL_NAME"), Map.entry("packageName", "SRC_PACKAGE"),
        Map.entry("admin", "ADMIN_RIGHT"), Map.entry("privileged", "PRIVILEGED_RIGHT"), Map.entry("insert", "INSERT_RIGHT"),
        Map.entry("update", "UPDATE_RIGHT"), Map.entry("delete", "DELETE_RIGHT"), Map.entry("import", "IMPORT_RIGHT"),
        Map.entry("export", "EXPORT_RIGHT"), Map.entry("select", "SELECT_RIGHT"), Map.entry("configTable", "C_TABLE_RIGHT"),
        Map.entry("configFilter", "C_FILTER_RIGHT"), Map.entry("ignoreAccessControl", "C_SELECT_RIGHT"),
        Map.entry("layout", "LAYOUT_RIGHT"), Map.entry("tooltip", "TOOL_TIP"));

    /** Per table: the SQL types of its columns. */
    private final Map<String, Map<String, Integer>> columnTypes = new HashMap<>();

    XcnfViewRowsDeserializer(final XcnfDeserializer.ChangeLogDeserializer changeLogDeserializer) {
        super(changeLogDeserializer);
    }

    /** @return the number of rows stored */
    int deserialize(final String viewName, final ViewDescription.Rows rows) {
        // The table name ends up in SQL text, so only names in TABLES pass. For example, rows of
        // table "xcnf_column" become XCNF_COLUMN and pass, while any other name throws before
        // anything is deleted.
        final String table = rows.getTable().toUpperCase();
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("no XCNF view table: " + table);
        }
        // All of the view's rows go first, so rows absent from the description do not survive. An
        // empty rows list leaves the table without rows for this view and returns 0.
        getJdbcTemplate().update("delete from " + table + " where VIEW_NAME=?", viewName);
        int count = 0;
        for (final Element row : rows.getAny()) {
            final Map<String, Object> values = new LinkedHashMap<>();
            final NamedNodeMap attributes = row.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                values.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
            // Child elements are read after the attributes, so a child named like an attribute
            // overwrites that value. The LinkedHashMap keeps the key at its first position.
            for (Node child = row.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child instanceof final Element element) {
                    values.put(element.getTagName(), element.getTextContent());
                }
            }
            count += insert(table, "VIEW_NAME", viewName, values);
        }
        return count;
    }

    /** Replaces the links of the master view; their columns are left to the link columns deserializer. */
    int deserialize(final String masterViewName, final ViewDescription.Links links) {
        getJdbcTemplate().update("delete from XCNF_LINK where MASTER_VIEW=?", masterViewName);
        int count = 0;
        for (final ViewDescription.Links.Link link : links.getLink()) {
            final Map<String, Object> values = new LinkedHashMap<>();
            // Each non-static declared field of the link becomes a value named after the field,
            // except the nested link columns. A field holding null is inserted as SQL null.
            for (final Field field : ViewDescription.Links.Link.class.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && field.getType() != ViewDescription.Links.Link.LinkColumns.class) {
                    try {
                        field.setAccessible(true);
                        values.put(field.getName(), field.get(link));
                    } catch (final IllegalAccessException exc) {
                        throw new IllegalStateException(exc);
                    }
                }
            }
            count += insert("XCNF_LINK", "MASTER_VIEW", masterViewName, values);
        }
        return count;
    }

    /**
     * The view name column always comes first, so the placeholder list matches the column list.
     * For example, three values give four columns and SQL ending in values(?,?,?,?).
     */
    private int insert(final String table, final String viewNameColumn, final String viewName, final Map<String, Object> values) {
        // Types are looked up once per table and reused across calls on this instance.
        final Map<String, Integer> types = columnTypes.computeIfAbsent(table, this::columnTypesOf);
        final List<String> columns = new ArrayList<>(List.of(viewNameColumn));
        final List<Object> args = new ArrayList<>(List.of(viewName));
        values.forEach((name, value) -> {
            // Names in COLUMN_NAMES win, and others go from lower camel to upper underscore, so
            // columnName becomes COLUMN_NAME. A name with no such column in the table throws,
            // which stops the remaining inserts of this call.
            final String column = COLUMN_NAMES.getOrDefault(name, CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, name));
            final Integer type = types.get(column);
            if (type == null) {
                throw new IllegalArgumentException("no column " + table + "." + column);
            }
            columns.add(column);
            // flags written as true/false
            final boolean flag = type == Types.CHAR && (value instanceof Boolean || "true".equals(value) || "false".equals(value));
            // Only CHAR columns get converted, and only when the value is a Boolean or exactly the
            // text true or false. Other values, TRUE in capitals among them, go in unchanged.
            args.add(flag ? SqlTools.toUniversalCharTypedBooleanValue(Boolean.valueOf(value.toString())) : value);
        });
        return getJdbcTemplate().update("insert into " + table + "(" + String.join(",", columns) + ")values("
            + "?,".repeat(columns.size() - 1) + "?)", args.toArray());
    }

    private Map<String, Integer> columnTypesOf(final String table) {
        // The false condition returns no rows but still yields the result set metadata, so names
        // and java.sql.Types codes come without reading data. Names are upper-cased to match the
        // keys insert builds.
        return getJdbcTemplate().query("select * from " + table + " where 1=0", resultSet -> {
            final ResultSetMetaData metaData = resultSet.getMetaData();
            final Map<String, Integer> types = new HashMap<>();
            for (int column = 1; column <= metaData.getColumnCount(); column++) {
                types.put(metaData.getColumnName(column).toUpperCase(), metaData.getColumnType(column));
            }
            return types;
        });
    }
}
