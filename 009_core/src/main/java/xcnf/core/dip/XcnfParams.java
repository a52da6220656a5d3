package xcnf.core.dip;

import javax.swing.table.TableModel;

/**
 * The table row (and cell) a DIP expression is evaluated for: "$NAME" reads the column NAME of
 * the row, a lone "$" the current cell.
 */
public final class XcnfParams {
    private final TableModel model;
    private int row = -1;
    private int column = -1;

    /** @param model a view model; its columns are found by {@link TableModel#getColumnName(int)} */
    public XcnfParams(final TableModel model) {
        this.model = model;
    }

    public void setRow(final int row) {
        this.row = row;
    }

    public void setColumn(final int column) {
        this.column = column;
    }

    /** The index of the named column (ignoring case), -1 if there is none. */
    int findColumn(final String name) {
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (name.equalsIgnoreCase(model.getColumnName(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The value in the given column of the current row; a negative column means the current cell. */
    Object getValue(final int columnIndex) {
        if (row < 0) {
            throw new IllegalStateException("no row set");
        }
        return model.getValueAt(row, columnIndex < 0 ? column : columnIndex);
    }
}
