package xcnf.core.swing;

import javax.swing.JTable;

/**
 * Selection of a JTable in model rows.
 */
public final class JTables {

    private JTables() {
    }

    /** The model row of the selected row, -1 if none. */
    public static int selectedModelRowOf(final JTable table) {
        final int row = table.getSelectedRow();
        return row < 0 ? -1 : table.convertRowIndexToModel(row);
    }

    /** Selects the model row and scrolls it into view. */
    public static void selectModelRowOf(final JTable table, final int modelRow) {
        final int row = table.convertRowIndexToView(modelRow);
        if (row >= 0) {
            table.setRowSelectionInterval(row, row);
            table.scrollRectToVisible(table.getCellRect(row, 0, true));
        }
    }
}
