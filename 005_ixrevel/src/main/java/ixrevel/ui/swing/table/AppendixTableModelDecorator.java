/*
 * Table model decorator that appends columns after those of the wrapped model. Indices below the
 * wrapped column count go to the wrapped model; higher ones map to the names and values lists, so
 * with 4 wrapped columns index 5 is the second added column. Setting a value in an added column
 * changes it for every row at once.
 */
package ixrevel.ui.swing.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Adds columns after those of the wrapped model; an added column holds one value for all rows.
 */
public class AppendixTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {

    private static final long serialVersionUID = 1L;

    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public AppendixTableModelDecorator(final T tableModel) {
        super(tableModel);
    }

    /** @return the model index of the new column */
    public int addColumn(final String name) {
        names.add(name);
        values.add(null);
        fireTableStructureChanged();
        // The new column is last, so its index is the total count minus one: with 4 wrapped
        // columns and none added it returns 4.
        return getColumnCount() - 1;
    }

    private int appendixIndex(final int columnIndex) {
        // Negative results mean a column of the wrapped model; 0 is the first added column.
        return columnIndex - getTableModel().getColumnCount();
    }

    @Override
    public int getColumnCount() {
        return super.getColumnCount() + names.size();
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return appendixIndex(columnIndex) < 0 ? super.getColumnName(columnIndex) : names.get(appendixIndex(columnIndex));
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // Added columns hold arbitrary values, so they report Object.
        return appendixIndex(columnIndex) < 0 ? super.getColumnClass(columnIndex) : Object.class;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return appendixIndex(columnIndex) < 0 ? super.getValueAt(rowIndex, columnIndex) : values.get(appendixIndex(columnIndex));
    }

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
        if (appendixIndex(columnIndex) < 0) {
            super.setValueAt(value, rowIndex, columnIndex);
        } else {
            values.set(appendixIndex(columnIndex), value);
            // One value backs every row of the column, so the data of the whole table is reported
            // as changed.
            fireTableDataChanged();
        }
    }
}
