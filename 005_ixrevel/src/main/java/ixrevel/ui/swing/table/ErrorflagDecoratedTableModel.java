/*
 * Adds a leading flag column to a wrapped table model, so column c here shows wrapped column c -
 * 1; with 3 wrapped columns this model has 4, column 2 showing wrapped column 1. A row whose flag
 * object is non-null shows "!" in column 0.
 */
package ixrevel.ui.swing.table;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.TableModel;

/**
 * Puts a flag column "!" before the wrapped model's columns; a row with a flag shows "!" there.
 */
public class ErrorflagDecoratedTableModel<T extends TableModel> extends TableModelDecorator<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Keyed by row index; any non-null object marks the row, and setting null clears the mark
     * again.
     */
    private final Map<Integer, Object> errorflags = new HashMap<>();

    public ErrorflagDecoratedTableModel(final T tableModel) {
        super(tableModel);
    }

    public Object getErrorflagAt(final int rowIndex) {
        return errorflags.get(rowIndex);
    }

    public void setErrorflagAt(final Object errorflag, final int rowIndex) {
        errorflags.put(rowIndex, errorflag);
        fireTableCellUpdated(rowIndex, 0);
    }

    @Override
    public int getColumnCount() {
        return super.getColumnCount() + 1;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return columnIndex == 0 ? "!" : super.getColumnName(columnIndex - 1);
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return columnIndex == 0 ? String.class : super.getColumnClass(columnIndex - 1);
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return columnIndex > 0 ? super.getValueAt(rowIndex, columnIndex - 1) : getErrorflagAt(rowIndex) == null ? null : "!";
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        // Edits aimed at the flag column are dropped; flags change only through setErrorflagAt.
        if (columnIndex > 0) {
            super.setValueAt(aValue, rowIndex, columnIndex - 1);
        }
    }
}
