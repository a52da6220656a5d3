/*
 * Holds the table descriptions keyed by table alias and the column descriptions keyed by column
 * alias, and can list the columns in column index order.
 */
package xcnf.tools.view.panel.cmd;

import java.util.List;
import java.util.Map;

import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlTableDesc;

record SqlMetaData(Map<String, SqlTableDesc> tableNameToTableDescMap,
    Map<String, SqlColumnDesc> columnNameToColumnDescMap)
{

    /**
     * Builds a new unmodifiable list from the map's values and leaves the map untouched.
     */
    final List<SqlColumnDesc> toColumnDescsSortedByIndex()
    {

        return this.columnNameToColumnDescMap().values().stream()
            // sort the columnDescs according to their columnIndex
            .sorted( (value1, value2) -> value1.getColumnIndex() < value2.getColumnIndex() ? -1 : 1 )
            .toList();
    }
}
