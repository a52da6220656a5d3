/*
 * Drives the view list panel on the Swing event thread, with AdminTests answering the dialogs. The
 * tests insert, copy, delete, rename and edit views, then check the database. rowsOf reduces a
 * view's presence in 16 tables to one string of counts, so the effect of each command can be
 * checked in a single comparison.
 */
package xcnf.tools.view.panel;

import static javax.swing.JOptionPane.OK_OPTION;
import static javax.swing.SwingUtilities.invokeLater;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static xcnf.core.view.frame.ViewFrameTest.button;
import static xcnf.core.view.frame.ViewFrameTest.edt;
import static xcnf.core.view.frame.ViewFrameTest.find;
import static xcnf.tools.AdminTests.DB;
import static xcnf.tools.AdminTests.answer;
import static xcnf.tools.AdminTests.onEdt;
import static xcnf.tools.AdminTests.q;
import static xcnf.tools.AdminTests.select;
import static xcnf.tools.AdminTests.waitFor;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import xcnf.tools.AdminTests;
import xcnf.tools.view.panel.cmd.CmdPanelView;

/** The view list (view XView, the XCNF_VIEW editor): insert, insert as copy, delete and rename views; query and options. */
class ViewPanelViewTest {
    /**
     * An entry with a dot names the column that holds the view; a bare table name uses VIEW_NAME.
     */
    private static final List<String> TABLES = List.of("XCNF_BUTTON", "XCNF_COLUMN", "XCNF_COLUMN_CAP", "XCNF_KEY", "XCNF_KEYLIST",
        "XCNF_LINK.MASTER_VIEW", "XCNF_LINK.DETAIL_VIEW", "XCNF_LINK_COLUMN.MASTER_VIEW", "XCNF_PROPERTY", "XCNF_SELECT", "XCNF_TAB",
        "XCNF_TABLE", "XCNF_VIEW", "XCNF_VIEW_CAP", "XCNF_VIEW_LAYOUT", "XCNF_PARAMETER");

    /** Rows per table (of TABLES) naming the view. */
    private static String rowsOf(final String view) {
        // Appending ".VIEW_NAME" before splitting gives the default column. For example,
        // "XCNF_TAB" gives [XCNF_TAB, VIEW_NAME], and "XCNF_LINK.DETAIL_VIEW" gives [XCNF_LINK,
        // DETAIL_VIEW, VIEW_NAME], where only the first two parts are used. The counts are joined
        // without separators, so a count of 10 or more takes two characters.
        return TABLES.stream().map(table -> (table + ".VIEW_NAME").split("\\."))
            .map(table -> DB.queryForObject("select count(*) from " + table[0] + " where " + table[1] + "=?", String.class, view))
            .reduce(String::concat).orElseThrow();
    }

    private static ViewPanelView views() throws Exception {
        return (ViewPanelView) AdminTests.open("Views", "XView");
    }

    @Test
    void insertsAViewWithDefaultRightsAndLayoutAfterAValidName() throws Exception {
        final ViewPanelView views = views();
        // doInsert is posted to the event thread because it waits on modal name dialogs that this
        // thread answers.
        invokeLater(views::doInsert);
        // A name containing a space and the name of an existing view are each rejected with an
        // input-error dialog, after which the name is asked for again.
        for (final String name : new String[] {"NEU X", "XView"}) {
            answer("Name", name, OK_OPTION);
            answer("Eingabe-Fehler", null, OK_OPTION);
        }
        // The surrounding blanks are trimmed, so the view is stored as NEU.
        answer("Name", " NEU ", OK_OPTION);
        onEdt(() -> views.doCommit());
        // After saving, the new view has rows in XCNF_VIEW, XCNF_VIEW_CAP and XCNF_VIEW_LAYOUT
        // only.
        assertEquals("0000000000001110", rowsOf("NEU"));
        assertEquals("4", q("select EXPERT_LEVEL from XCNF_VIEW_LAYOUT where VIEW_NAME='NEU' and PROFILE_NR=0"));
    }

    @Test
    void insertsACopyOfTheSelectedView() throws Exception {
        final ViewPanelView views = views();
        invokeLater(() -> {
            select(views, "VIEW_NAME", "XCNF_LINK");
            views.doInsertCopy();
        });
        answer("Name", "XCNF_LINK_KOPIE", OK_OPTION);
        // The copy is written asynchronously, so the test waits for the XCNF_VIEW digits before
        // comparing the whole string.
        waitFor(() -> rowsOf("XCNF_LINK_KOPIE").endsWith("11110"));
        assertEquals("01102010200011110", rowsOf("XCNF_LINK_KOPIE"));
    }

    @Test
    void deletesTheViewFromAll16TablesAndClosesTheButtonGap() throws Exception {
        final ViewPanelView views = views();
        // Before deletion, V_DEL has rows in every table, with two in XCNF_VIEW_LAYOUT.
        assertEquals("1111111111111121", rowsOf("V_DEL"));
        invokeLater(() -> {
            select(views, "VIEW_NAME", "V_DEL");
            views.doDelete(true);
        });
        answer("Löschen", null, "Löschen");
        waitFor(() -> rowsOf("V_DEL").equals("0000000000000000"));
        assertEquals("0000000000000000", rowsOf("V_DEL"));
        // q joins the rows with ", ": view C keeps no link columns for link L, and the button
        // 'Bleibt' stands at pane position 7.
        assertEquals("0, 7", q("select count(*) from XCNF_LINK_COLUMN where MASTER_VIEW='C' and LINK_NAME='L' union all"
            + " select PANE_POS from XCNF_BUTTON where BUTTON_LABEL='Bleibt'"));
    }

    @Test
    void renamesTheViewInAllTables() throws Exception {
        final ViewPanelView views = views();
        invokeLater(() -> {
            select(views, "VIEW_NAME", "R");
            button(find(views, CmdPanelView.class).get(0), "Rename").doClick();
        });
        answer("Name", "R2", OK_OPTION);
        waitFor(() -> rowsOf("R").equals("0000000000000000"));
        // Rows move from R to R2 in XCNF_BUTTON, XCNF_COLUMN, XCNF_LINK as master and XCNF_VIEW.
        assertEquals("0000000000000000 1100010000001000", rowsOf("R") + " " + rowsOf("R2"));
    }

    @Test
    void editsTheQueryInPartsAndTheOptionsAsBits() throws Exception {
        final ViewPanelView views = views();
        // The 4100-character literal makes the query longer than a single part can hold.
        final String query = "--@param x 1\nselect 1 A, 2 B from dual where '" + "x".repeat(4100) + "' is not null";
        edt(() -> {
            select(views, "VIEW_NAME", "C");
            final JTextField field = find(views.getHorizontalTabbedPane(), JTextField.class).stream()
                .filter(text -> text.getText().startsWith("select 1 A")).findFirst().orElseThrow();
            field.setText(query);
            // Firing the action event hands the new text to the panel as pressing Enter would.
            field.postActionEvent();
            find(views.getHorizontalTabbedPane(), JComboBox.class).get(1).setSelectedItem(2);
            views.doCommit();
            return null;
        });
        // Joining VQ2 to VQ5 and then VQ1 gives back the whole query; the first of these, VQ2, is
        // filled to 4000 characters. Choosing 2 in the second combo box is stored as PROPERTIES 2.
        assertEquals(query + " 4000 2", q("select VQ2||VQ3||VQ4||VQ5||VQ1||' '||length(VQ2)||' '||PROPERTIES from XCNF_VIEW where VIEW_NAME='C'"));
    }
}
