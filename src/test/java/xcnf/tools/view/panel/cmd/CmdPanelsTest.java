/*
 * Drives the command panels of view details, the keylist view and the DIP test through the event
 * thread. The test thread picks values in chooser dialogs and waits on database or model state.
 * click selects rows and presses a command without waiting, so that dialogs raised by the command
 * can be answered afterwards. values turns model cells into one space-separated string for
 * comparison.
 */
package xcnf.tools.view.panel.cmd;

import static javax.swing.SwingUtilities.invokeLater;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static xcnf.core.view.frame.ViewFrameTest.button;
import static xcnf.core.view.frame.ViewFrameTest.edt;
import static xcnf.core.view.frame.ViewFrameTest.find;
import static xcnf.tools.AdminTests.DB;
import static xcnf.tools.AdminTests.detail;
import static xcnf.tools.AdminTests.onEdt;
import static xcnf.tools.AdminTests.open;
import static xcnf.tools.AdminTests.pick;
import static xcnf.tools.AdminTests.q;
import static xcnf.tools.AdminTests.select;
import static xcnf.tools.AdminTests.waitFor;

import java.util.Arrays;
import java.util.stream.IntStream;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import xcnf.core.context.ViewContexts;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.tools.AdminTests;

/** The cmd panels of the view details (columns, keys, links), of the keylists and of the DIP test. */
class CmdPanelsTest {

    /** Selects the rows with the values in the column and clicks the command of the panel's cmd panel (not waiting). */
    private static void click(final SimpleViewPanel panel, final String column, final Object value, final String command) {
        invokeLater(() -> {
            select(panel, column, value);
            // The first AbstractCmdPanel in the panel is taken as the one holding the command.
            button(find(panel, AbstractCmdPanel.class).get(0), command).doClick();
        });
    }

    private static String values(final ViewModel model, final int row, final String... columns) {
        // String.valueOf prints missing cells as "null" instead of failing.
        return String.join(" ", Arrays.stream(columns).map(column -> String.valueOf(ViewModels.getValueAt(model, row, column))).toList());
    }

    private static void commit(final SimpleViewPanel panel) throws Exception {
        // The commit runs on the event thread because it changes Swing models.
        onEdt(() -> panel.doCommit());
    }

    @Test
    void columnCommandsSetKeylistTreelistDataTypeAndEditorRenameAndCopyFromAView() throws Exception {
        final SimpleViewPanel columns = detail("C", "Columns");
        // Each step lists the command, the chooser title, the chooser column, the value to pick,
        // and the expected data type, type parameters, editor and editor parameters of column B.
        final String[][] steps = {{"Set keylist", "Schlüssellisten", "SL_NAME", "XCNF_SL_OPTION",
            "Keylist XCNF_SL_OPTION xcnf.core.keylist.KeylistEditor XCNF_SL_OPTION"}, {"Set treelist", "Schlüssellisten", "SL_NAME",
            "XCNF_SL_OPTION", "Treelist XCNF_SL_OPTION xcnf.core.view.column.editor.TreeEditor XCNF_SL_OPTION  <parentColumn> <width> <height>"},
            {"Set data type/editor", "Datentypen und Editoren", "NAME", "Spaltenname", "KeylistString XCNF_SL_COLUMN xcnf.core.keylist.KeylistEditor XCNF_SL_COLUMN"}};
        for (final String[] step : steps) {
            click(columns, "COLUMN_NAME", "B", step[0]);
            pick(step[1], step[2], step[3]);
            // The model is read on the event thread after the pick; each step overwrites the
            // previous step's settings.
            assertEquals(step[4], edt(() -> values(columns.getViewModel(), ViewModels.findRowByStringValue(columns.getViewModel(), "COLUMN_NAME", "B"),
                "DATA_TYPE", "TYPE_PARAMS", "EDITOR_TYPE", "EDITOR_PARAMS")));
        }
        // The column settings are saved before the rename, which acts on the stored row.
        commit(columns);
        click(columns, "COLUMN_NAME", "A", "Rename");
        AdminTests.answer("Name", "A2", JOptionPane.OK_OPTION);
        waitFor(() -> q("select count(*) from XCNF_COLUMN where COLUMN_NAME='A2'").equals("1"));
        click(columns, "COLUMN_NAME", "A2", "Copy from view");
        pick("Views", "VIEW_NAME", "XButton");
        // Column A2 takes its settings from XButton's BUTTON_LABEL column, chosen in a second
        // chooser.
        pick("Spalten:  A2", "COLUMN_NAME", "BUTTON_LABEL");
        commit(columns);
        // Ordered descending, A2's String comes before B's KeylistString, which is left from the
        // last step.
        assertEquals("String, KeylistString", q("select DATA_TYPE from XCNF_COLUMN where VIEW_NAME='C' order by 1 desc"));
    }

    @Test
    void keysAreSetUpAndAddedFromThePrimaryKeysAndUpgradeTheViewWhenSaved() throws Exception {
        final SimpleViewPanel keys = detail("K", "Keys");
        edt(() -> {
            // Adding the keys twice and then setting them up leaves one key, so the primary key is
            // not duplicated.
            for (final String command : new String[] {"Add Key(s) from DB", "Add Key(s) from DB", "Setup Key(s) from DB"}) {
                button(keys, command).doClick();
            }
            assertEquals("1 T ID ID", keys.getViewModel().getRowCount() + " " + values(keys.getViewModel(), 0, "TABLE_SYN", "DB_COLUMN", "COLUMN_SYN"));
            // without a query, setting up again keeps the keys
            final ViewModel views = keys.getMaster().getViewModel();
            final int view = ViewModels.findRowByStringValue(views, "VIEW_NAME", "K");
            final Object query = ViewModels.getValueAt(views, view, "QUERY");
            // With the query removed, setting up the keys again keeps the existing key; the query
            // is then put back before saving.
            ViewModels.setValueAt(views, null, view, "QUERY");
            button(keys, "Setup Key(s) from DB").doClick();
            ViewModels.setValueAt(views, query, view, "QUERY");
            assertEquals(1, keys.getViewModel().getRowCount());
            ViewModels.setValueAt(keys.getViewModel(), true, 0, "WRITE_KEY");
            return null;
        });
        commit(keys);
        // Saving the keys also upgrades view K, whose view keys are set from the new write key.
        assertEquals("T ID 0 1: 0 1 T - T 1 0 1 1", q("select TABLE_SYN||' '||DB_COLUMN||' '||RS_INDEX||' '||WRITE_KEY||':'||VIEW_KEYS"
            + " from XCNF_KEY k join XCNF_VIEW v on v.VIEW_NAME=k.VIEW_NAME where k.VIEW_NAME='K'"));
    }

    @Test
    void keylistsOpenTheirViewAndTheColumnsKeylistIsReloaded() throws Exception {
        final SimpleViewPanel keylists = open("Schlüssellisten", "XCNF_KEYLIST");
        click(keylists, "SL_NAME", "XCNF_SL_COLUMN", "Open");
        waitFor(() -> Arrays.stream(XcnfInternalFrame.getDesktop().getAllFrames())
            .anyMatch(frame -> "XCNF_SL_COLUMN".equals(((ViewFrame) frame).getViewPanel().getViewDesc().getViewName())));
        // At first the column keylist does not know NEW_COL.
        assertNull(ViewContexts.getKeylist(keylists.getViewContext(), "XCNF_SL_COLUMN").getValue("NEW_COL"));
        DB.update("insert into XCNF_COLUMN (VIEW_NAME, COLUMN_NAME) values ('K', 'NEW_COL')");
        // Only the reload command makes the keylist read the newly inserted column.
        click(keylists, "SL_NAME", "XCNF_SL_COLUMN", "Columns-Schlüsselliste aktualisieren");
        waitFor(() -> ViewContexts.getKeylist(keylists.getViewContext(), "XCNF_SL_COLUMN").getValue("NEW_COL") != null);
        assertEquals("NEW_COL", ViewContexts.getKeylist(keylists.getViewContext(), "XCNF_SL_COLUMN").getValue("NEW_COL"));
    }

    @Test
    void linkIsCopiedFromAViewWithItsColumns() throws Exception {
        final SimpleViewPanel links = detail("C", "Links");
        // doInsert returns the index of the new row, which is named Kopie so that it can be
        // selected.
        onEdt(() -> ViewModels.setValueAt(links.getViewModel(), "Kopie", links.doInsert(), "LINK_NAME"));
        click(links, "LINK_NAME", "Kopie", "Copy from view");
        // The link Columns is picked from the chooser, and its detail view, label and columns are
        // copied into Kopie.
        pick("Links", "LINK_NAME", "Columns");
        final String sql = "select DETAIL_VIEW||' '||BUTTON_LABEL||' '||DETAIL_COLUMN from XCNF_LINK l join XCNF_LINK_COLUMN c"
            + " on c.MASTER_VIEW=l.MASTER_VIEW and c.LINK_NAME=l.LINK_NAME where l.MASTER_VIEW='C' and l.LINK_NAME='Kopie'";
        // The copied link rows appear asynchronously, so the test waits before comparing.
        waitFor(() -> !q(sql).isEmpty());
        assertEquals("XCNF_COLUMN Spalten VIEW_NAME", q(sql));
    }

    @Test
    void dipTestRunsTheExpressionsAndMarksEachResult() throws Exception {
        final SimpleViewPanel dip = open("DIP-Test", "XDipTest");
        click(dip, "EXPR_NR", "-", "Test");
        invokeLater(() -> {
            select(dip, "EXPR_NR", 1, 2, 3, 4);
            button(dip, "Test").doClick();
        });
        // Row 3 is the last of the four selected, so its result marks the end of the run.
        waitFor(() -> ViewModels.getValueAt(dip.getViewModel(), 3, "NEW_SUCCESS") != null);
        // Each row shows both results with their types, and marks the comparison as true.
        assertEquals("[Integer: 7 Integer: 7 true, String: DIP2 String: DIP2 true, Long: 6 Long: 6 true, Boolean: false Boolean: false true]",
            edt(() -> IntStream.range(0, 4).mapToObj(row -> values(dip.getViewModel(), row, "NEW_RES1", "NEW_RES2", "NEW_SUCCESS")).toList()).toString());
        onEdt(() -> dip.refresh(false, false, null));
    }
}
