package xcnf.core.parser;

/**
 * A table of a select's from clause: schema (null if not given), table name (null for a subquery)
 * and alias (the table name if no alias is given).
 */
public record SqlTableDesc(String schemaName, String tableName, String tableAlias) {
}
