package xcnf.core.view.panel;

import java.util.Arrays;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import xcnf.core.swing.JTables;

/**
 * The table selection of view panels in rows of the panel's model, and the loading of details.
 */
public final class ViewPanels {

    private ViewPanels() {
    }

    public static int getSelectedRowCount(final ViewPanel panel) {
        return panel.getOptionalJTable().map(JTable::getSelectedRowCount).orElse(0);
    }

    public static boolean isSelectionEmpty(final ViewPanel panel) {
        return getSelectedRowCount(panel) == 0;
    }

    /** The first selected row, -1 if none. */
    public static int selectedModelRowOf(final ViewPanel panel) {
        return panel.getOptionalJTable().map(JTables::selectedModelRowOf).orElse(-1);
    }

    /** The selected rows, ascending. */
    public static int[] selectedModelRowsOf(final ViewPanel panel) {
        return panel.getOptionalJTable().map(table -> Arrays.stream(table.getSelectedRows()).map(table::convertRowIndexToModel).sorted()
                .toArray()).orElse(new int[0]);
    }

    /** Selects only this row and scrolls to it. */
    public static void selectModelRowOf(final ViewPanel panel, final int row) {
        selectModelRowOf(panel, row, false);
    }

    /** @param focus the table gets the focus too */
    public static void selectModelRowOf(final ViewPanel panel, final int row, final boolean focus) {
        panel.getOptionalJTable().ifPresent(table -> {
            if (row >= 0 && row < table.getRowCount()) {
                JTables.selectModelRowOf(table, row);
                if (focus) {
                    table.requestFocusInWindow();
                }
            }
        });
    }

    /** Loads the detail panel's rows for its master's selection (offering to save its changes first). */
    public static void reloadDetail(final ViewPanel detail) {
        final String title = detail.getViewDesc().getViewTitle();
        if (detail.isModified() && JOptionPane.showConfirmDialog(detail.getComponent(), "Änderungen in " + title + " speichern?", title,
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            detail.doCommit();
        }
        detail.getViewModel().setMasterRows();
        detail.refresh();
    }
}
