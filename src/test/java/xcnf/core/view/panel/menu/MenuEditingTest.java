/*
 * Tests which context-menu entries a view's panel is offered and what the editing entries do to
 * its rows. Before each test the database is opened anew through MenuTests.open. Each test builds
 * a panel with MenuTests.panel and clicks entries by their German label with click. Any dialogs an
 * entry opens are answered in order by handlers such as OK, read or answer, and the test then
 * checks the view model or the text that was read.
 */
package xcnf.core.view.panel.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.core.view.panel.menu.MenuTests.OK;
import static xcnf.core.view.panel.menu.MenuTests.all;
import static xcnf.core.view.panel.menu.MenuTests.click;
import static xcnf.core.view.panel.menu.MenuTests.labels;
import static xcnf.core.view.panel.menu.MenuTests.panel;
import static xcnf.core.view.panel.menu.MenuTests.read;
import static xcnf.core.view.panel.menu.MenuTests.select;
import static xcnf.core.view.panel.menu.MenuTests.value;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.SimpleViewPanel;

/** The entries a view is offered, and the editing actions. */
class MenuEditingTest {
    /**
     * Set again before each test, so every test works on the context that MenuTests.open returned
     * for it.
     */
    private ViewContext context;

    @BeforeEach
    void openDatabase() throws Exception {
        context = MenuTests.open();
    }

    @Test
    void offersWhatRightsSettingsAndViewAllow() throws Exception {
        final SimpleViewPanel au = panel(context, "AU");
        final List<String> labels = labels(au);
        // With the default rights and settings, AU's menu has no insert, delete, CSV-export or
        // import entry, while refresh and cross table are present.
        assertFalse(labels.contains("Neu") || labels.contains("Löschen") || labels.contains("Export (CSV)") || labels.contains("Import"));
        assertTrue(labels.contains("Aktualisieren") && labels.contains("Kreuztabelle"), labels.toString());
        // Insert is enabled for the view, and the menu is then configured with separators at the
        // start, doubled and at the end, with cross tables switched off.
        ViewDescs.enableActionsForView(au.getViewDesc(), ActionType.INSERT);
        XCNFSettings.configurator().crossTable(false).contextMenuEntries(new ContextMenuEntry[] {Separator.of(), ActionEntry.of(ActionType.INSERT),
            Separator.of(), Separator.of(), CrossTableMenu.of(), ActionEntry.of(ActionType.IMPORT), Separator.of()}).configure();
        // Only "Neu" remains, and the popup holds a single component: the surplus separators are
        // dropped, and the cross-table and import entries are not shown.
        assertEquals(List.of("Neu"), labels(au));
        assertEquals(1, MenuTests.menu(au).getComponentCount());
    }

    @Test
    void insertsDeletesAndListsTheChanges() throws Exception {
        final SimpleViewPanel site = panel(context, "SITE");
        // Adds a row, then deletes row 0 after confirming with OK, so the count after one insert
        // and one delete is the three rows SITE starts with.
        click(site, "Neu");
        select(site, 0);
        click(site, "Löschen", OK);
        assertEquals(3, site.getViewModel().getRowCount());
        final StringBuilder history = new StringBuilder();
        // The change list is shown as text: the deleted row appears as "Gelöscht:" with its ID,
        // name and type text, and the inserted row appears as a "Neu:" line.
        click(site, "Änderungen", read(history));
        assertTrue(history.toString().contains("Gelöscht: 1 | Brunnen A | GW-Stand") && history.toString().contains("Neu: "), history.toString());
    }

    @Test
    void copiesPastesAndEditsSeveralRows() throws Exception {
        // Row 0 is selected from the start, so "Kopieren" takes Brunnen A, and "Einfügen" then
        // overwrites the values of the selected row 2.
        final SimpleViewPanel site = panel(context, "SITE", 0);
        click(site, "Kopieren");
        select(site, 2);
        click(site, "Einfügen");
        assertEquals("Brunnen A", value(site, 2, "LANGNAME"));
        assertEquals(2, value(site, 2, "MESSWERTTYP_NR"));
        select(site, 1);
        // Inserting as a copy with row 1 selected appends a new row 3 holding Quelle B with ID
        // null, so the copy does not take the key.
        click(site, "Als Kopie einfügen");
        assertEquals("Quelle B", value(site, 3, "LANGNAME"));
        assertNull(value(site, 3, "ID"));
        select(site, 0, 1);
        // Changes both selected rows at once: the first combo box is set to its second entry and
        // the first text field to X, and both rows end with LANGNAME X.
        click(site, "Mehrfach ändern", dialog -> {
            all(dialog, JComboBox.class).get(0).setSelectedIndex(1);
            all(dialog, JTextField.class).get(0).setText("X");
            OK.accept(dialog);
        });
        assertEquals("X", value(site, 0, "LANGNAME"));
        assertEquals("X", value(site, 1, "LANGNAME"));
    }

    @Test
    void validatesChangedOrAllRowsAndRefreshDropsChanges() throws Exception {
        // Makes TAKEN mandatory in the column metadata before the panel is built. "Prüfen" checks
        // only changed rows, of which there are none, while "Alle Zeilen prüfen" finds the third
        // row missing TAKEN.
        SqlExecutor.executeCmd(context, "update XCNF_COLUMN set NOT_NULL=1 where VIEW_NAME='SAMPLE' and COLUMN_NAME='TAKEN'");
        final SimpleViewPanel sample = panel(context, "SAMPLE");
        final StringBuilder changed = new StringBuilder();
        final StringBuilder full = new StringBuilder();
        click(sample, "Prüfen", read(changed));
        click(sample, "Alle Zeilen prüfen", read(full));
        assertEquals("Keine Fehler gefunden.", changed.toString());
        assertEquals("Zeile 3: TAKEN fehlt", full.toString());

        final SimpleViewPanel site = panel(context, "SITE");
        // Writes a value containing a slash into column 1 of row 0. The check names the row
        // counted from 1, and refreshing with option 1 answered discards the edit, so Brunnen A is
        // back.
        site.getViewModel().setValueAt("a/b", 0, 1);
        final StringBuilder invalid = new StringBuilder();
        click(site, "Prüfen", read(invalid));
        assertTrue(invalid.toString().startsWith("Zeile 1: Dokumentname \"a/b\""), invalid.toString());
        click(site, "Aktualisieren", MenuTests.answer(1));
        assertEquals("Brunnen A", value(site, 0, "LANGNAME"));
    }
}
