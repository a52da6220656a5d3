package ixrevel.ui.swing.table;

import javax.swing.table.TableModel;

/**
 * Shows the wrapped model's columns in another order: with n redirections each wrapped row gives n
 * rows, row r using redirection r % n, whose entry c names the wrapped column shown in column c
 * (-1 for none).
 */
public class RedirectorTableModelDecorator<T extends TableModel> extends TableModelDecorator<T> {

    private static final long serialVersionUID = 1L;

    private String[] columnNames = {};
    private int[][] redirections = {};

    public RedirectorTableModelDecorator() {
    }

    public void setColumnNames(final String[] columnNames) {
        this.columnNames = columnNames.clone();
        fireTableStructureChanged();
    }

    public void setRedirections(final int[][] redirections) {
        this.redirections = redirections.clone();
        fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        return super.getRowCount() * redirections.length;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return Object.class;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final int[] redirection = redirections[rowIndex % redirections.length];
        final int sourceColumn = columnIndex < redirection.length ? redirection[columnIndex] : -1;
        return sourceColumn < 0 || sourceColumn >= super.getColumnCount() ? null
                : super.getValueAt(rowIndex / redirections.length, sourceColumn);
    }
}
