/*
 * Tests the Import item of a view's context menu. Setup grants the import right to SAMPLE and adds
 * a keylist SITES that translates SITE names into IDs. The item either calls the importer class
 * named in the view's IMPORT_ACTION or opens an import wizard. The wizard tests load their
 * settings as a default profile, step through the pages, run the import, answer the profile
 * question and wait for the end. They then compare the T_SAMPLE rows written, leaving out the
 * seeded ones.
 */
package xcnf.core.view.imports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static xcnf.core.view.frame.ViewFrameTest.button;
import static xcnf.core.view.frame.ViewFrameTest.dialog;
import static xcnf.core.view.frame.ViewFrameTest.edt;
import static xcnf.core.view.frame.ViewFrameTest.find;
import static xcnf.core.view.frame.ViewFrameTest.showDesktop;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ixrevel.ui.importwizard.ImportWizardDialog;
import ixrevel.ui.importwizard.Profile;
import xcnf.core.app.XCNFSettings;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.context.ViewContext;
import xcnf.core.view.TestViews;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;

/** The Import entry of a view's context menu (SAMPLE, import right; dictionary = keylist SITES of view SITE). */
class ViewImportTest {
    private ViewContext context;

    @BeforeEach
    void open() throws Exception {
        XCNFSettings.configurator().configure(); // the default context menu
        context = TestViews.open();
        // Only SAMPLE gets the import right, so SITE's panel has no IMPORT action, as checked in
        // the fixed-width test.
        context.getJdbcTemplate().update("update XCNF_VIEW_CAP set IMPORT_RIGHT='1' where VIEW_NAME='SAMPLE'");
        context.getJdbcTemplate().update("insert into XCNF_KEYLIST (SL_NAME, VIEW_NAME, KEY_COLUMN, VALUE_COLUMN) "
                + "values ('SITES', 'SITE', 'ID', 'LANGNAME')");
        showDesktop();
    }

    private ViewPanel panel(final String view) throws Exception {
        return edt(() -> ViewFrameGenerator.generator(context).viewName(view).findMakeViewFrame(null, false).getViewPanel());
    }

    /** Clicks Import in the panel's context menu. */
    private static void clickImport(final ViewPanel panel) throws Exception {
        edt(() -> {
            // A new context menu is built for the panel each time. Its Import click is queued
            // because the wizard opens as a modal dialog.
            final JMenuItem item = find(StdFunc.createContextMenu(panel), JMenuItem.class).stream().filter(i -> "Import".equals(i.getText()))
                    .findFirst().orElseThrow();
            SwingUtilities.invokeLater(item::doClick);
            return null;
        });
    }

    private static ImportWizardDialog startImport(final ViewPanel panel) throws Exception {
        clickImport(panel);
        return (ImportWizardDialog) dialog("Import-Assistent");
    }

    private static void click(final Component root, final String text) throws Exception {
        edt(() -> {
            SwingUtilities.invokeLater(button(root, text)::doClick);
            return null;
        });
    }

    /** Answers the option pane of that title: input value, or "no" if null. */
    private static void answer(final String title, final Object input) throws Exception {
        final JOptionPane pane = find(dialog(title), JOptionPane.class).get(0);
        edt(() -> {
            // The input value is set before the value, so it is already in place when setting the
            // value closes the dialog. A null input answers NO_OPTION.
            pane.setInputValue(input);
            pane.setValue(input == null ? JOptionPane.NO_OPTION : JOptionPane.OK_OPTION);
            return null;
        });
    }

    private static void awaitEnd(final ImportWizardDialog wizard) throws InterruptedException {
        // Status 0 means the import is still running. The loop polls every 100 ms for at most 200
        // rounds, about 20 seconds, and then requires FINISHED_OPTION.
        for (int i = 0; i < 200 && wizard.getStatus() == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(ImportWizardDialog.FINISHED_OPTION, wizard.getStatus());
    }

    private static void pages(final ImportWizardDialog wizard, final int count, final String... keyValues) throws Exception {
        final Properties props = new Properties();
        // Arguments are read as key, value pairs, so "file", path, "format", "F" gives file=path
        // and format=F. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) {
            props.setProperty(keyValues[i], keyValues[i + 1]);
        }
        edt(() -> {
            wizard.setDefaultProfile(new Profile(null, props));
            for (int i = 0; i < count; i++) {
                // With the profile as the default, each next() moves the current panel forward one
                // page.
                wizard.getWizardComponents().getCurrentPanel().next();
            }
            return null;
        });
    }

    private static String file(final String text) throws Exception {
        final File file = File.createTempFile("import", ".txt");
        file.deleteOnExit();
        Files.writeString(file.toPath(), text);
        return file.getPath();
    }

    private List<String> imported() {
        // The seeded SIDs 10, 11 and 20 are left out so only imported rows remain. Each row is
        // rendered as SID, SITE_ID, VALUE_CM and date, ordered by SID.
        return context.getJdbcTemplate().queryForList(
                "select SID||' '||SITE_ID||' '||VALUE_CM||' '||to_char(TAKEN,'YYYY-MM-DD') from T_SAMPLE where SID not in (10, 11, 20) order by SID",
                String.class);
    }

    /** An importer that an IMPORT_ACTION names, with its params text. */
    public static class Importer extends ConfigTypeImporter {
        /**
         * This field is static so the test can read the result without holding the importer
         * instance.
         */
        static String done;
        private String params;

        public void setParams(final String params) {
            this.params = params;
        }

        @Override
        public void doImport(final ViewPanel viewPanel) {
            done = viewPanel.getViewDesc().getViewName() + " " + params;
        }
    }

    @Test
    void importActionOfTheViewReplacesTheWizard() throws Exception {
        // The expected text "SAMPLE x y" shows that the words after the class name in
        // IMPORT_ACTION reach setParams as "x y".
        context.getJdbcTemplate().update("update XCNF_VIEW set IMPORT_ACTION=? where VIEW_NAME='SAMPLE'", Importer.class.getName() + " x y");
        clickImport(panel("SAMPLE"));
        // The empty task runs only after the queued click has finished, because event dispatch
        // thread tasks run in order.
        edt(() -> null);
        assertEquals("SAMPLE x y", Importer.done);
    }

    @Test
    void fixedWidthFileConvertedIntoTheViewWithoutBadRecords() throws Exception {
        assertNull(StdFunc.getAction(panel("SITE"), StdFunc.ActionType.IMPORT));
        final ViewPanel panel = panel("SAMPLE");
        final ImportWizardDialog wizard = startImport(panel);
        // The widths 4, 10, 9 and 10 cut each line into SID, SITE_ID, VALUE_CM and TAKEN, and the
        // header line is skipped. SID is read as a number with a comma decimal and turned into x +
        // 100 (1 becomes 101). SITE_ID is translated through SITES ("Quelle B" becomes 2), and
        // TAKEN is parsed as dd.MM.yyyy.
        pages(wizard, 5, "file", file("""
                SID SITE_ID   VALUE_CM TAKEN
                1   Brunnen A 12.5     17.05.2023
                2   Quelle B  x1       18.05.2023
                3   Quelle B  -7       19.05.2023
                4   Quelle B  3        20.05.2023
                """), "format", "F", "width", "4,10,9,10", "header", "true", "type0", "N", "type0.N.decimal", ",", "transform0", "E",
                "transform0.E", "x + 100", "transform1", "D", "transform1.D", "SITES", "type3", "D", "type3.D", "dd.MM.yyyy");
        final List<Object> flags = edt(() -> {
            // In each row, the data cells are read before the flag in column 0. The only flag
            // expected is "!" on the row whose VALUE_CM is x1.
            final TableModel preview = find(wizard, JTable.class).stream().filter(Component::isShowing).findFirst().orElseThrow().getModel();
            final List<Object> values = new ArrayList<>();
            for (int row = 0; row < preview.getRowCount(); row++) {
                for (int column = 1; column < preview.getColumnCount(); column++) {
                    preview.getValueAt(row, column);
                }
                values.add(preview.getValueAt(row, 0));
            }
            return values;
        });
        assertEquals(Arrays.asList(null, "!", null, null), flags);
        click(wizard, "Einlesen");
        // The profile question is answered with no.
        answer("Profil", null);
        awaitEnd(wizard);
        // the column takes no x1 (flagged), its checker refuses -7
        assertEquals(List.of("101 1 1250 2023-05-17", "104 2 300 2023-05-20"), imported());
        assertEquals(5, panel.getViewModel().getRowCount());
    }

    @Test
    void regexSplitFileAndItsSavedProfileServesTheNextImport() throws Exception {
        final ViewPanel panel = panel("SAMPLE");
        final ImportWizardDialog first = startImport(panel);
        // (?m) makes ^ and $ match at each line. The four groups give the four columns, and the
        // comma decimal turns "1,5" into 1.5, which is stored as 150.
        pages(first, 5, "file", file("SID;SITE_ID;VALUE_CM;TAKEN\n7;1;1,5;01.06.2023\n"), "format", "R",
                "regex", "(?m)^([^;]*);([^;]*);([^;]*);(.*)$", "header", "true", "type2", "N", "type2.N.decimal", ",", "type3", "D",
                "type3.D", "dd.MM.yyyy");
        click(first, "Profil speichern...");
        // The settings are saved as profile "CSV" before the run, so the next wizard can load
        // them.
        answer("Profil speichern", "CSV");
        click(first, "Einlesen");
        awaitEnd(first);

        final ImportWizardDialog next = startImport(panel);
        click(next, "Profil laden...");
        answer("Profil laden", "CSV");
        final String file = file("SID;SITE_ID;VALUE_CM;TAKEN\n8;2;2;02.06.2023\n");
        edt(() -> {
            // After "CSV" is loaded, only the file path on the current page is replaced before
            // moving on.
            find((Component) next.getWizardComponents().getCurrentPanel(), JTextField.class).get(0).setText(file);
            next.getWizardComponents().getCurrentPanel().next();
            return null;
        });
        click(next, "Einlesen");
        click(next, "Einlesen");
        answer("Profil", null);
        awaitEnd(next);
        // The rows of both runs are present, so the loaded profile converted the second file
        // exactly as the first.
        assertEquals(List.of("7 1 150 2023-06-01", "8 2 200 2023-06-02"), imported());
        assertEquals(5, panel.getViewModel().getRowCount());
    }
}
