/*
 * Drives view frames, dialogs and file choosers through real Swing on the test database. Each test
 * shows a JFrame whose content pane becomes the desktop for internal frames, and then builds the
 * SITE frame with ViewFrameGenerator. Every component access happens in edt, which hands a task to
 * the event dispatch thread and waits for its result. Anything that opens a modal dialog is queued
 * with invokeLater inside an edt task, so the test thread can return, wait for the dialog by
 * title, and then act on it in a later edt call. The static helpers are shared with the import
 * tests.
 */
package xcnf.core.view.frame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import de.priletia.uis.gwdb.xcnfext.editor.GwEditorBaseViewCmdPanel;
import de.priletia.uis.gwdb.xcnfext.editor.XCNFUtil;
import de.priletia.uis.xfw.gui.SwingDriver;
import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.view.TestViews;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.export.FileDialog;
import xcnf.core.view.export.OpenFileDialog;
import xcnf.core.view.export.SaveFileDialog;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/** Views in frames and dialogs on the test views (SITE with its link SAMPLES), and the file dialogs; Swing helpers for tests. */
public class ViewFrameTest {
    private ViewContext context;

    @BeforeEach
    void open() throws Exception {
        context = TestViews.open();
        showDesktop();
    }

    /** A shown main window whose content is the view frames' desktop. */
    public static void showDesktop() throws Exception {
        edt(() -> {
            final JFrame window = new JFrame();
            window.setContentPane(new JDesktopPane());
            window.setSize(1200, 900);
            window.setVisible(true);
            // The desktop and main window go into static holders, so each test's setup replaces
            // those left by the previous test.
            XcnfInternalFrame.setDesktop((JDesktopPane) window.getContentPane());
            Global.setMainFrame(window);
            return null;
        });
    }

    /**
     * Runs the task on the event dispatch thread and waits up to 20 seconds. An exception or
     * AssertionError thrown in the task completes the future exceptionally, so get rethrows it
     * wrapped on the test thread and the test fails there. This must not be called on the event
     * dispatch thread: the queued task would wait behind the caller until the timeout, and a task
     * that blocks in a modal dialog also ends in a TimeoutException.
     */
    public static <T> T edt(final Callable<T> task) throws Exception {
        final CompletableFuture<T> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            try {
                result.complete(task.call());
            } catch (final Exception | AssertionError exc) {
                result.completeExceptionally(exc);
            }
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    public static <T> List<T> find(final Component root, final Class<T> type) {
        return SwingDriver.all(root, type);
    }

    public static AbstractButton button(final Component root, final String text) {
        // Matches the text exactly and takes the first button found. If none matches, orElseThrow
        // fails with NoSuchElementException, which is why returning a button also checks that it
        // exists.
        return find(root, AbstractButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().orElseThrow();
    }

    /** The showing dialog of that title, waited for. */
    public static JDialog dialog(final String title) throws Exception {
        return SwingDriver.await(JDialog.class, dialog -> title.equals(dialog.getTitle()));
    }

    private SimpleViewPanel openSite() throws Exception {
        final ViewFrame frame = edt(() -> {
            final ViewFrame made = ViewFrameGenerator.generator(context).viewName("SITE")
                    .viewModifier((ctx, desc) -> {
                        desc.setCmdPanelType(GwEditorBaseViewCmdPanel.class.getName());
                        desc.setStdButtons(true);
                        ViewDescs.enableActionsForView(desc, StdFunc.ActionType.CONFIG_FILTER);
                    }).findMakeViewFrame("T", false);
            made.setVisible(true);
            return made;
        });
        // A second request with the same view, the same "T" and false returns the same frame,
        // without the modifier. Passing true instead gives a new panel, as the first test checks.
        assertSame(frame, edt(() -> ViewFrameGenerator.generator(context).viewName("SITE").findMakeViewFrame("T", false)));
        return (SimpleViewPanel) frame.getViewPanel();
    }

    @Test
    void opensViewFrameWithRowsMaskLinksAndCmdPanel() throws Exception {
        final SimpleViewPanel panel = openSite();
        final ViewPanel samples = panel.getDetailPanel("SAMPLES");
        assertEquals(3, panel.getViewModel().getRowCount());
        edt(() -> {
            // Selecting master row 0 fills the mask with name "Brunnen A" and type 2 and loads the
            // two samples of ID 1. Row 1 then leaves one sample.
            ViewPanels.selectModelRowOf(panel, 0);
            assertTrue(find(panel.getHorizontalTabbedPane(), JTextField.class).stream().anyMatch(field -> "Brunnen A".equals(field.getText())));
            assertTrue(find(panel.getHorizontalTabbedPane(), JComboBox.class).stream().anyMatch(box -> Integer.valueOf(2).equals(box.getSelectedItem())));
            assertEquals(2, samples.getViewModel().getRowCount());
            ViewPanels.selectModelRowOf(panel, 1);
            assertEquals(1, samples.getViewModel().getRowCount());
            assertSame(samples, panel.getVerticalTabbedPane().getPanelByName("SAMPLES"));
            return button(find(panel, GwEditorBaseViewCmdPanel.class).get(0), "Speichern");
        });
        assertNotSame(panel, edt(() -> ViewFrameGenerator.generator(context).viewName("SITE").findMakeViewFrame("T", true)).getViewPanel());
    }

    @Test
    void editsInsertsDeletesSavesAndKeepsRefusedEdits() throws Exception {
        final SimpleViewPanel panel = openSite();
        final ViewModel model = panel.getViewModel();
        edt(() -> {
            ViewPanels.selectModelRowOf(panel, 0);
            final JTextField name = find(panel.getHorizontalTabbedPane(), JTextField.class).stream()
                    .filter(field -> "Brunnen A".equals(field.getText())).findFirst().orElseThrow();
            name.setText("Brunnen Neu");
            // postActionEvent hands the typed text to the model, as pressing Enter would, before
            // the next steps change the selection.
            name.postActionEvent();
            final int row = panel.doInsert();
            ViewModels.setValueAt(model, 4L, row, "ID");
            ViewModels.setValueAt(model, "Neu", row, "LANGNAME");
            // The editor of cell (1, 2) is a combo box. Choosing 4 sets the type of ID 2, which is
            // checked later as MESSWERTTYP_NR 4.
            panel.getCnfTable().editCellAt(1, 2);
            final JComboBox<?> type = (JComboBox<?>) panel.getCnfTable().getEditorComponent();
            type.setSelectedItem(4);
            ViewPanels.selectModelRowOf(panel, 2);
            // Row 2 is ID 3. The delete button opens a modal confirmation, so the click is queued
            // and the confirmation is answered below, outside this task.
            SwingUtilities.invokeLater(() -> button(panel, "Löschen").doClick());
            return null;
        });
        final JDialog ask = dialog("Löschen");
        edt(() -> {
            button(ask, "Löschen").doClick();
            return null;
        });
        edt(() -> {
            ViewPanels.selectModelRowOf(panel, 0);
            final ViewPanel samples = panel.getDetailPanel("SAMPLES");
            // The sample inserted under master row 0 gets SITE_ID 1. A single save click then
            // commits the master and link edits together, as the three queries below show.
            ViewModels.setValueAt(samples.getViewModel(), 30L, samples.doInsert(), "SID");
            button(find(panel, GwEditorBaseViewCmdPanel.class).get(0), "Speichern").doClick();
            return null;
        });
        assertEquals(List.of("Brunnen Neu", "Quelle B", "Neu"), context.getJdbcTemplate().queryForList("select LANGNAME from T_SITE order by ID", String.class));
        assertEquals(4, context.getJdbcTemplate().queryForObject("select MESSWERTTYP_NR from T_SITE where ID=2", Integer.class));
        assertEquals(1, context.getJdbcTemplate().queryForObject("select count(*) from T_SAMPLE where SID=30 and SITE_ID=1", Integer.class));
        edt(() -> {
            ViewModels.setValueAt(model, "A/B", 0, "LANGNAME");
            // The commit is queued because its error dialog is modal. The message is read from
            // that dialog's option pane before it is disposed, and afterwards the model is still
            // modified while the table still holds the old name.
            SwingUtilities.invokeLater(panel::doCommit);
            return null;
        });
        final JDialog error = dialog("Fehler");
        final String message = edt(() -> find(error, JOptionPane.class).get(0).getMessage().toString());
        edt(() -> {
            error.dispose();
            return null;
        });
        assertTrue(message.contains("Dokumentname \"A/B\""), message);
        assertTrue(model.isModified());
        assertEquals("Brunnen Neu", context.getJdbcTemplate().queryForObject("select LANGNAME from T_SITE where ID=1", String.class));
    }

    @Test
    void filtersByTheConfiguredColumns() throws Exception {
        final SimpleViewPanel panel = openSite();
        assertFalse(panel.getPanelAction(StdFunc.ActionType.CONFIG_MASK).isEnabled());
        edt(() -> {
            SwingUtilities.invokeLater(() -> panel.getPanelAction(StdFunc.ActionType.CONFIG_FILTER).actionPerformed(null));
            return null;
        });
        // The configuration dialog is found by the label of its action.
        final JDialog config = dialog(StdFunc.ActionType.CONFIG_FILTER.getLabel());
        edt(() -> {
            // Only the "Name" box stays checked. Setting OK on the option pane closes the dialog
            // as if OK had been pressed.
            find(config, JCheckBox.class).forEach(box -> box.setSelected("Name".equals(box.getText())));
            find(config, JOptionPane.class).get(0).setValue(JOptionPane.OK_OPTION);
            return null;
        });
        edt(() -> {
            final JTextField filter = find((Component) panel.getFilterPanel(), JTextField.class).get(0);
            // "b" matches "Brunnen A" but not "Quelle B", so plain text matches from the start of
            // the name, ignoring case. With the configured wildcard in front, "c" also matches
            // later in the text and gives "Anlage C".
            filter.setText("b");
            assertEquals(List.of("Brunnen A"), names(panel));
            filter.setText(XCNFSettings.get().getWildcard().getCharacter() + "c");
            assertEquals(List.of("Anlage C"), names(panel));
            XCNFUtil.deactivateAnyFilter(panel);
            assertEquals(3, names(panel).size());
            return null;
        });
    }

    private static List<Object> names(final ViewPanel panel) {
        final List<Object> names = new ArrayList<>();
        for (int row = 0; row < panel.getViewModel().getRowCount(); row++) {
            // Reads LANGNAME for each row of the panel's current model, so the filter's effect is
            // visible.
            names.add(ViewModels.getValueAt(panel.getViewModel(), row, "LANGNAME"));
        }
        return names;
    }

    @Test
    void opensViewDialogAndXdeFileDialogs() throws Exception {
        // The dialog is generated over SITE with all three rows loaded but is not shown, as the
        // isVisible check confirms.
        final ViewDialog dialog = edt(() -> ViewDialogGenerator.generator(context).viewName("SITE").makeViewDialog(Global.getMainFrame(), false, true));
        assertEquals(3, dialog.getViewPanel().getViewModel().getRowCount());
        assertFalse(dialog.isVisible());
        assertTrue(FileDialog.XDE_FILE_FILTER.accept(new File("daten.xde")));
        assertFalse(FileDialog.XDE_FILE_FILTER.accept(new File("daten.txt")));
        final File directory = Files.createTempDirectory("xde").toFile();
        final FileDialog save = edt(() -> new SaveFileDialog(context));
        // The save dialog adds .xde to the name "export". The open dialog made afterwards starts
        // in the directory that was just chosen.
        assertEquals(new File(directory, "export.xde").getPath(), choose(save, new File(directory, "export")));
        final OpenFileDialog open = edt(() -> new OpenFileDialog(context));
        assertEquals(directory, open.getCurrentDirectory());
        assertEquals(new File(directory, "export.xde").getPath(), choose(open, new File(directory, "export.xde")));
    }

    /** The path the dialog returns when the file is chosen in it. */
    private static String choose(final FileDialog fileDialog, final File file) throws Exception {
        // Swaps the accept-all filter for the XDE filter and queues the call that shows the dialog
        // and returns the path. The test thread polls every 50 ms until the dialog shows, then
        // selects and approves the file in a later edt call, which completes the future with the
        // returned path.
        final CompletableFuture<String> path = new CompletableFuture<>();
        edt(() -> {
            fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
            fileDialog.addChoosableFileFilter(FileDialog.XDE_FILE_FILTER);
            SwingUtilities.invokeLater(() -> path.complete(fileDialog instanceof final OpenFileDialog open ? open.getImportFilePath()
                    : fileDialog.getFilePath()));
            return null;
        });
        while (!fileDialog.isShowing()) {
            Thread.sleep(50);
        }
        edt(() -> {
            fileDialog.setSelectedFile(file);
            fileDialog.approveSelection();
            return null;
        });
        return path.get(20, TimeUnit.SECONDS);
    }
}
