/*
 * Tests the context menu's table-layout entries on SITE. The test sets the columns through the
 * table dialog, the filter mask's columns and the optimal widths, saves the layout and reads it
 * back from XCNF_VIEW_LAYOUT. A fresh panel loads the saved layout, then deletes it. A row added
 * for profile 0 is then loaded in its place.
 */
package xcnf.core.view.panel.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.core.view.panel.menu.MenuTests.OK;
import static xcnf.core.view.panel.menu.MenuTests.all;
import static xcnf.core.view.panel.menu.MenuTests.click;
import static xcnf.core.view.panel.menu.MenuTests.panel;

import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.filter.SimpleFilterPanel;

/** Table settings, and table and filter layouts in XCNF_VIEW_LAYOUT per view and profile (the test login's is 2). */
class MenuLayoutTest {
    /**
     * The saved layout of the test login's profile 2 for SITE in context '*', or null when no row
     * exists.
     */
    private static final String SAVED = "select COLUMN_LAYOUT from XCNF_VIEW_LAYOUT where VIEW_NAME='SITE' and PROFILE_NR=2 and CONTEXT='*'";

    /**
     * The model column names in the order the table's column model shows them, leaving out hidden
     * columns.
     */
    private static List<String> columns(final SimpleViewPanel panel) {
        return Collections.list(panel.getCnfTable().getColumnModel().getColumns()).stream().map(column -> panel.getViewModel().getColumnName(column.getModelIndex()))
                .toList();
    }

    @Test
    void configuresSavesLoadsAndDeletesTheTableLayout() throws Exception {
        final ViewContext context = MenuTests.open();
        // Grants the rights that make the table-setup and layout entries appear.
        SqlExecutor.executeCmd(context, "update XCNF_VIEW_CAP set C_TABLE_RIGHT='1', LAYOUT_RIGHT='1' where VIEW_NAME='SITE'");
        final SimpleViewPanel site = panel(context, "SITE");
        // Unchecking the first row hides ID. Selecting the third row and pressing "Nach oben" once
        // moves MESSWERTTYP_NR above LANGNAME.
        click(site, "Tabelle einrichten", dialog -> {
            final JTable list = all(dialog, JTable.class).get(0);
            list.setValueAt(false, 0, 0);
            list.setRowSelectionInterval(2, 2);
            all(dialog, JButton.class).stream().filter(button -> button.getText().equals("Nach oben")).findFirst().orElseThrow().doClick(0);
            OK.accept(dialog);
        });
        assertEquals(List.of("MESSWERTTYP_NR", "LANGNAME"), columns(site));
        click(site, "Maske einrichten", OK);
        SwingUtilities.invokeAndWait(() -> ((SimpleFilterPanel) site.getFilterPanel()).setColumns(List.of("LANGNAME")));
        // Width of LANGNAME, now at view index 1, before the optimal widths are applied, so that a
        // change can be detected.
        final int width = site.getCnfTable().getColumnModel().getColumn(1).getPreferredWidth();
        click(site, "Optimale Spaltenbreiten");
        assertTrue(site.getCnfTable().getColumnModel().getColumn(1).getPreferredWidth() != width);
        click(site, "Layout speichern");
        // Saved as comma-separated NAME:width pairs in view order; the hidden ID is left out.
        assertTrue(SqlExecutor.selectSingleValue(context, SAVED, String.class).matches("MESSWERTTYP_NR:\\d+,LANGNAME:\\d+"));

        // A fresh panel starts with the default layout. Loading restores both the column order and
        // the filter panel's columns.
        final SimpleViewPanel other = panel(context, "SITE");
        click(other, "Layout laden");
        assertEquals(List.of("MESSWERTTYP_NR", "LANGNAME"), columns(other));
        assertEquals(List.of("LANGNAME"), ((SimpleFilterPanel) other.getFilterPanel()).getColumns());
        // Deleting removes the profile-2 row and resets the table to all three columns in model
        // order.
        click(other, "Layout löschen");
        assertNull(SqlExecutor.selectSingleValue(context, SAVED, String.class));
        assertEquals(List.of("ID", "LANGNAME", "MESSWERTTYP_NR"), columns(other));
        // With the profile-2 row gone, loading picks up this profile-0 row, whose ID entry has no
        // width and follows a space.
        SqlExecutor.executeCmd(context, "insert into XCNF_VIEW_LAYOUT (PROFILE_NR, VIEW_NAME, CONTEXT, COLUMN_LAYOUT) values (0, 'SITE', '*', 'LANGNAME:90, ID')");
        click(other, "Layout laden");
        assertEquals(List.of("LANGNAME", "ID"), columns(other));
    }
}
