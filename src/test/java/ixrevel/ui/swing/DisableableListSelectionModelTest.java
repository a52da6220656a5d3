/*
 * Checks that a disabled DisableableListSelectionModel sends no selection events and keeps its
 * selected column while a JTable rebuilds its columns after a structure change.
 */
package ixrevel.ui.swing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

class DisableableListSelectionModelTest {

    /** The column type page rebuilds its columns with the selection disabled; the selected column stays. */
    @Test
    void keepsTheSelectionSilentlyWhileATableRebuildsItsColumns() {
        final DefaultTableModel model = new DefaultTableModel(1, 3);
        final JTable table = new JTable(model);
        final DisableableListSelectionModel selection = new DisableableListSelectionModel();
        table.getColumnModel().setSelectionModel(selection);
        // Column selection must be allowed for getSelectedColumns to report the column selection.
        table.setColumnSelectionAllowed(true);
        selection.setSelectionInterval(1, 1);
        final List<ListSelectionEvent> events = new ArrayList<>();
        // The listener is added after column 1 is selected, so it records only events from the
        // rebuild or from enabling again.
        selection.addListSelectionListener(events::add);
        selection.setDisabled(true);
        // With autoCreateColumnsFromModel on by default, JTable removes and re-adds all its
        // columns here.
        model.fireTableStructureChanged();
        selection.setDisabled(false);
        assertEquals(List.of(), events);
        assertArrayEquals(new int[] {1}, table.getSelectedColumns());
    }
}
