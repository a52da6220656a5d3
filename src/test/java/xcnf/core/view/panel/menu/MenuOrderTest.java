/*
 * Tests context-menu entries for the order and selection of SITE's rows, AU's cross table, and the
 * help, query and rename entries. Before each test the database is opened anew, which also sets
 * '*' as wildcard. Dialogs are filled in by handlers: the enter handler writes one text field and
 * presses OK.
 */
package xcnf.core.view.panel.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.core.view.panel.menu.MenuTests.OK;
import static xcnf.core.view.panel.menu.MenuTests.all;
import static xcnf.core.view.panel.menu.MenuTests.click;
import static xcnf.core.view.panel.menu.MenuTests.panel;
import static xcnf.core.view.panel.menu.MenuTests.read;
import static xcnf.core.view.panel.menu.MenuTests.select;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;

/** Order and selection of rows, the cross table, and what the menu tells of the view. */
class MenuOrderTest {
    /**
     * Set again before each test from MenuTests.open.
     */
    private ViewContext context;

    @BeforeEach
    void openDatabase() throws Exception {
        context = MenuTests.open();
    }

    /**
     * LANGNAME of each row in model order, which is what the sort and selection entries change.
     */
    private static List<Object> names(final SimpleViewPanel panel) {
        return IntStream.range(0, panel.getViewModel().getRowCount()).mapToObj(row -> ViewModels.getValueAt(panel.getViewModel(), row, "LANGNAME")).toList();
    }

    /** Enters the text into the n-th text field, then OK. */
    private static Consumer<JDialog> enter(final int field, final String text) {
        return dialog -> {
            all(dialog, JTextField.class).get(field).setText(text);
            OK.accept(dialog);
        };
    }

    @Test
    void sortsStepsAndSelects() throws Exception {
        final SimpleViewPanel site = panel(context, "SITE");
        // Picking the second combo-box entry and checking the first box gives the names in
        // descending order.
        click(site, "Sortieren", dialog -> {
            all(dialog, JComboBox.class).get(0).setSelectedIndex(1);
            all(dialog, JCheckBox.class).get(0).setSelected(true);
            OK.accept(dialog);
        });
        assertEquals(List.of("Quelle B", "Brunnen A", "Anlage C"), names(site));
        // From row 2, two steps up reach row 0 and one step down gives row 1, as the table's
        // selected row shows.
        select(site, 2);
        click(site, "Nach oben");
        click(site, "Nach oben");
        assertEquals(0, site.getCnfTable().getSelectedRow());
        click(site, "Nach unten");
        assertEquals(1, site.getCnfTable().getSelectedRow());
        // The second field with the '*' wildcard keeps only Quelle B. The first field with 3 then
        // keeps only Anlage C, so each selection replaces the one before rather than narrowing it.
        click(site, "Auswählen", enter(1, "*e B"));
        assertEquals(List.of("Quelle B"), names(site));
        click(site, "Auswählen", enter(0, "3"));
        assertEquals(List.of("Anlage C"), names(site));
    }

    @Test
    void crossTableCountsOrSums() throws Exception {
        final List<Object> cells = new ArrayList<>();
        // Fixes the first two combo boxes, then reads the whole cross table twice: with the third
        // box's entry 0 and with entry 4.
        click(panel(context, "AU"), "Kreuztabelle", dialog -> {
            final List<JComboBox> boxes = all(dialog, JComboBox.class);
            boxes.get(0).setSelectedIndex(1);
            boxes.get(1).setSelectedIndex(2);
            for (final int values : new int[] {0, 4}) {
                boxes.get(2).setSelectedIndex(values);
                final JTable table = all(dialog, JTable.class).get(0);
                IntStream.range(0, table.getRowCount()).forEach(row -> IntStream.range(0, table.getColumnCount())
                        .forEach(column -> cells.add(table.getValueAt(row, column) + "")));
            }
            OK.accept(dialog);
        });
        // Both passes give a two-row, three-column table with empty cells as "null". The second
        // pass changes one cell from 2 to 4, showing a sum where the first showed a count.
        assertEquals(List.of("100", "2", "null", "200", "null", "1", "100", "4", "null", "200", "null", "1"), cells);
    }

    @Test
    void describesTheViewAndRenamesItsFrame() throws Exception {
        // The tooltip is set before the panel is built, so the help lists it under the column
        // label "Name".
        SqlExecutor.executeCmd(context, "update XCNF_COLUMN set TOOL_TIP='Name der Messstelle' where VIEW_NAME='SITE' and COLUMN_NAME='LANGNAME'");
        final SimpleViewPanel site = panel(context, "SITE");
        final StringBuilder help = new StringBuilder();
        final StringBuilder query = new StringBuilder();
        click(site, "Hilfe", read(help));
        click(site, "Abfrage", read(query));
        assertTrue(help.toString().startsWith("SITE (SITE)") && help.toString().contains("\nName: Name der Messstelle\n"), help.toString());
        // The query shows the generated select with alias s and its ordering by ID on its own
        // line.
        assertEquals("select s.ID, s.LANGNAME, s.MESSWERTTYP_NR from T_SITE s\norder by s.ID", query.toString());
        // The panel is put into an internal frame so that "Umbenennen" has a frame to rename. The
        // input pane is answered with the new name and OK_OPTION.
        final JInternalFrame frame = new JInternalFrame("SITE");
        frame.add(site);
        click(site, "Umbenennen", dialog -> {
            final JOptionPane pane = all(dialog, JOptionPane.class).get(0);
            pane.setInputValue("Messstellen");
            pane.setValue(JOptionPane.OK_OPTION);
        });
        assertEquals("Messstellen", frame.getTitle());
    }
}
