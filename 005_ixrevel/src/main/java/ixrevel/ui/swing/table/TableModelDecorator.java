/*
 * Wraps one table model and answers each call by forwarding it, while a listener on the current
 * wrapped model re-announces its changes from this model. Replacing the wrapped model moves that
 * listener from the old model to the new one and announces a structure change, so views rebuild
 * their columns.
 */
package ixrevel.ui.swing.table;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Forwards to a wrapped table model and passes its changes on; subclasses change single methods.
 * Setting another model is announced as a structure change.
 */
public abstract class TableModelDecorator<T extends TableModel> extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private T tableModel;

    /**
     * Re-fires coarse events instead of the original ones, which stays correct for subclasses that
     * shift, add or multiply rows and columns; an event whose first row is HEADER_ROW marks a
     * structure change.
     */
    private final TableModelListener relay = event -> {
        if (event.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    };

    protected TableModelDecorator() {
    }

    protected TableModelDecorator(final T tableModel) {
        setTableModel(tableModel);
    }

    public T getTableModel() {
        return tableModel;
    }

    public void setTableModel(final T tableModel) {
        // Without this removal the replaced model would keep firing into this one.
        if (this.tableModel != null) {
            this.tableModel.removeTableModelListener(relay);
        }
        this.tableModel = tableModel;
        tableModel.addTableModelListener(relay);
        fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        // A decorator built without a model reports an empty table until setTableModel is called.
        return tableModel == null ? 0 : tableModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return tableModel == null ? 0 : tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return tableModel.getColumnName(columnIndex);
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return tableModel.getColumnClass(columnIndex);
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return tableModel.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public void setValueAt(final Object value, final int rowIndex, final int columnIndex) {
        tableModel.setValueAt(value, rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return tableModel.isCellEditable(rowIndex, columnIndex);
    }
}
