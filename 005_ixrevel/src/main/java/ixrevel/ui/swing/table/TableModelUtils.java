/*
 * Collects a table model's column names, in column order, into a new array sized by its column
 * count.
 */
package ixrevel.ui.swing.table;

import javax.swing.table.TableModel;

public final class TableModelUtils {

    private TableModelUtils() {
    }

    public static String[] getColumnNamesFor(final TableModel tableModel) {
        final String[] names = new String[tableModel.getColumnCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = tableModel.getColumnName(i);
        }
        return names;
    }
}
