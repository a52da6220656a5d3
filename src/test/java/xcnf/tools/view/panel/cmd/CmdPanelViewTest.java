/*
 * Runs the commands of the view list's command panel against test views and checks the frames,
 * database rows or progress logs they produce. run selects views and clicks a command on the event
 * thread without waiting. Dialogs, file choosers and progress windows are then handled from the
 * test thread through AdminTests helpers.
 */
package xcnf.tools.view.panel.cmd;

import static javax.swing.SwingUtilities.invokeLater;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.core.view.frame.ViewFrameTest.button;
import static xcnf.core.view.frame.ViewFrameTest.edt;
import static xcnf.core.view.frame.ViewFrameTest.find;
import static xcnf.tools.AdminTests.DB;
import static xcnf.tools.AdminTests.choose;
import static xcnf.tools.AdminTests.closeProgress;
import static xcnf.tools.AdminTests.onEdt;
import static xcnf.tools.AdminTests.q;
import static xcnf.tools.AdminTests.waitFor;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.tools.AdminTests;

/** The view commands of the view list (CmdPanelView). */
class CmdPanelViewTest {

    /** Selects the views in the view list and clicks the command (not waiting). */
    private static void run(final String command, final Object... view) throws Exception {
        final SimpleViewPanel views = AdminTests.open("Views", "XView");
        // The click is posted to the event thread, because many commands open modal dialogs that
        // the test thread must answer afterwards.
        invokeLater(() -> {
            // Passing several views selects all of them, as in the upgrade of V and BAD.
            AdminTests.select(views, "VIEW_NAME", view);
            button(find(views, CmdPanelView.class).get(0), command).doClick();
        });
    }

    @Test
    void showOpensTheViewToDesignAndDataWithItsRows() throws Exception {
        for (final String command : new String[] {"Show", "Data"}) {
            // The frames open before the command are recorded, so that the one opened by it can be
            // picked out afterwards.
            final List<Object> before = edt(() -> List.of(XcnfInternalFrame.getDesktop().getAllFrames()));
            run(command, "XButton");
            waitFor(() -> XcnfInternalFrame.getDesktop().getAllFrames().length > before.size());
            final ViewPanel shown = edt(() -> ((ViewFrame) Arrays.stream(XcnfInternalFrame.getDesktop().getAllFrames())
                .filter(frame -> !before.contains(frame)).findFirst().orElseThrow()).getViewPanel());
            // Show opens the view for design, with no rows and the table configuration enabled.
            // Data opens it with all rows of XCNF_BUTTON and the table configuration disabled.
            assertEquals(command.equals("Show") ? "0 true" : q("select count(*)||' false' from XCNF_BUTTON"), shown.getViewModel().getRowCount()
                + " " + shown.getViewDesc().getEnabledActions().contains(StdFunc.ActionType.CONFIG_TABLE));
        }
    }

    @Test
    void resetLayoutDeletesTheUserLayoutsOnly() throws Exception {
        run("Reset Layout", "XButton");
        AdminTests.answer("Achtung", null, "OK");
        // Only the layout with profile 0 remains; q would list more rows if other profiles were
        // kept.
        waitFor(() -> q("select PROFILE_NR from XCNF_VIEW_LAYOUT where VIEW_NAME='XButton'").equals("0"));
        assertEquals("0", q("select PROFILE_NR from XCNF_VIEW_LAYOUT where VIEW_NAME='XButton'"));
    }

    @Test
    void upgradeSetsColumnsTablesKeysAndViewKeysFromTheQueryAndReportsFailures() throws Exception {
        run("Upgrade", "V", "BAD");
        // BAD is logged before V. Its failure is counted, and the upgrade goes on with V.
        assertTrue(closeProgress("Upgrade").contains("Upgrade BAD ...\n  -> failed.\nUpgrade V ...\n\nFinished with 1 failures!"));
        // A failed upgrade leaves the view with no columns.
        assertEquals("0", q("select count(*) from XCNF_COLUMN where VIEW_NAME='BAD'"));
        // Each column's table, database column, result-set index, data type and not-null flag are
        // taken from V's query.
        assertEquals("ID T ID 0 Long 1, NAME T NAME 1 String 1, KIND T KIND 2 Integer , LABEL T NAME 3 String 1", q("select COLUMN_NAME"
            + "||' '||TABLE_SYN||' '||DB_COLUMN||' '||RS_INDEX||' '||DATA_TYPE||' '||NOT_NULL from XCNF_COLUMN where VIEW_NAME='V' order by RS_INDEX"));
        // This one row combines V's key, its table, its view settings and the number of its column
        // caps, so a single comparison checks everything the upgrade set.
        assertEquals("T T - ID 0 1 4: 1 0 1 T - T 1 0 3 1 2 3", q("select k.TABLE_SYN||' '||t.DB_TABLE||' '||nvl(t.DB_SCHEMA,'-')||' '"
            + "||k.DB_COLUMN||' '||k.RS_INDEX||' '||v.CONTAINS_WHERE||' '||(select count(*) from XCNF_COLUMN_CAP where VIEW_NAME='V')||':'||VIEW_KEYS"
            + " from XCNF_KEY k, XCNF_TABLE t, XCNF_VIEW v where k.VIEW_NAME='V' and t.VIEW_NAME='V' and v.VIEW_NAME='V'"));
    }

    @Test
    void checkViewReportsAnEditableViewWithoutWriteKeys() throws Exception {
        run("Check View", "W");
        final String log = closeProgress("Check View");
        assertTrue(log.contains("W\nView is editable and doesn't specify any write keys"), log);
    }

    @Test
    void xdeExportAndImportTheViewsRows(@TempDir final Path directory) throws Exception {
        final File file = directory.resolve("dip.xde").toFile();
        // The export asks for a file, which choose answers; the same file is given to the import
        // below.
        run("XDE-Export", "XDipTest");
        choose(file);
        DB.update("update XCNF_DIP_TEST set EXPR='x' where EXPR_NR=1");
        DB.update("delete from XCNF_DIP_TEST where EXPR_NR=2");
        run("XDE-Import", "XDipTest");
        choose(file);
        // The import restores the deleted row, bringing the count back to 4.
        waitFor(() -> q("select count(*) from XCNF_DIP_TEST").equals("4"));
        // Row 1, changed to 'x', is also back to its exported value.
        assertEquals("1 + 2 * 3, upper('dip') + len([1, 2])", q("select EXPR from XCNF_DIP_TEST where EXPR_NR<3 order by 1"));
    }

    /** A new view's data: upgraded before it had keys, its columns are written only after their rights are set in the tab. */
    @Test
    void xdeImportOfANewViewWritesTheColumnsWhoseRightsWereSet(@TempDir final Path directory) throws Exception {
        AdminTests.start();
        // A new table and a view with only a query and a caps row are set up, with no columns or
        // keys yet.
        DB.execute("create table MESS_STELLE (ID number(10) primary key, NAME varchar2(50) not null);"
            + "insert into MESS_STELLE values (1, 'eins'), (2, 'zwei');"
            + "insert into XCNF_VIEW (VIEW_NAME, VQ1) values ('V_STELLE', 'select s.ID, s.NAME from MESS_STELLE s');"
            + "insert into XCNF_VIEW_CAP values ('V_STELLE', 0, '1', '1', null, null, '1', '1', '1', '1', '1', '1', '1', '1', '1', '1', null)");
        run("Upgrade", "V_STELLE");
        // The upgrade creates one column cap per selected column, ID and NAME.
        waitFor(() -> q("select count(*) from XCNF_COLUMN_CAP where VIEW_NAME='V_STELLE'").equals("2"));
        final SimpleViewPanel keys = AdminTests.detail("V_STELLE", "Keys");
        onEdt(() -> {
            // Keys are set up from the database's primary key, and the first key is marked as the
            // write key.
            button(keys, "Setup Key(s) from DB").doClick();
            ViewModels.setValueAt(keys.getViewModel(), true, 0, "WRITE_KEY");
            keys.doCommit();
        });
        final SimpleViewPanel rights = AdminTests.detail("V_STELLE", "Rights-Columns");
        onEdt(() -> {
            final int name = ViewModels.findRowByStringValue(rights.getViewModel(), "COLUMN_NAME", "NAME");
            // After the upgrade, NAME is not writeable, so the import would not write it yet.
            assertEquals(0, ViewModels.getValueAt(rights.getViewModel(), name, "WRITEABLE"));
            ViewModels.setValueAt(rights.getViewModel(), 2, name, "EDITABLE");
            // The value 2 is set for both EDITABLE and WRITEABLE, which lets the import write
            // NAME.
            ViewModels.setValueAt(rights.getViewModel(), 2, name, "WRITEABLE");
            rights.doCommit();
        });
        final File file = directory.resolve("stelle.xde").toFile();
        run("XDE-Export", "V_STELLE");
        choose(file);
        DB.update("update MESS_STELLE set NAME='x' where ID=1");
        DB.update("delete from MESS_STELLE where ID=2");
        run("XDE-Import", "V_STELLE");
        choose(file);
        // Both the changed name and the deleted row come back from the file.
        waitFor(() -> q("select NAME from MESS_STELLE order by ID").equals("eins, zwei"));
        assertEquals("eins, zwei", q("select NAME from MESS_STELLE order by ID"));
    }

    @Test
    void xmlExportAndImportTheViewsMetadataAfterADryRun(@TempDir final Path directory) throws Exception {
        final File file = directory.resolve("W.zip").toFile();
        run("XML-Export", "W");
        choose(file);
        closeProgress("XML-Export");
        DB.update("delete from XCNF_COLUMN where VIEW_NAME='W'");
        for (final String command : new String[] {"XML-Import (Dry-Run)", "XML-Import"}) {
            run(command, "W");
            choose(file);
            closeProgress(command);
            // Only "XML-Import (Dry-Run)" is longer than 10 characters: the dry run leaves the
            // deleted column missing, and the real import restores it.
            assertEquals(command.length() > 10 ? "0" : "1", q("select count(*) from XCNF_COLUMN where VIEW_NAME='W'"));
        }
    }
}
