package xcnf.tools;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.core.view.frame.ViewFrameTest.button;
import static xcnf.core.view.frame.ViewFrameTest.dialog;
import static xcnf.core.view.frame.ViewFrameTest.edt;
import static xcnf.core.view.frame.ViewFrameTest.find;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.tools.main.MainAdmin;

/** MainAdmin started once on an in-memory admin database (xcnf/tools/admin-test.sql), and a user's steps in it. */
public final class AdminTests {
    private static final String URL = "jdbc:h2:mem:admin;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;DB_CLOSE_DELAY=-1";
    public static final JdbcTemplate DB = new JdbcTemplate(new DriverManagerDataSource(URL, "sa", ""));
    private static JFrame frame;

    /** The main frame; the program started on first call, its desktop and settings put in force again. */
    public static synchronized JFrame start() throws Exception {
        if (frame == null) {
            DB.execute("runscript from 'classpath:xcnf/tools/admin-test.sql'");
            System.setProperty("xcnf.jdbc.url", URL);
            System.setProperty("xcnf.user", "XCNF_ADMIN");
            System.setProperty("xcnf.password", "xcnf_admin");
            MainAdmin.main(new String[0]);
            waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JFrame f && f.getTitle().startsWith("XCNF")));
            frame = (JFrame) Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JFrame).findFirst().get();
        }
        XcnfInternalFrame.setDesktop(find(frame, JDesktopPane.class).get(0));
        Global.setMainFrame(frame);
        XCNFSettings.configurator().viewCacheEnabled(false).saveSel(true).crossTable(true).configure();
        return frame;
    }

    /** The first column of the rows, joined by ", ". */
    public static String q(final String sql) {
        return String.join(", ", DB.queryForList(sql, String.class));
    }

    /** Runs the step on the event thread and waits for it. */
    public static void onEdt(final Runnable step) throws Exception {
        edt(() -> {
            step.run();
            return null;
        });
    }

    /** Fails when the condition doesn't hold within 15 s. */
    public static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), "Zustand nicht erreicht");
    }

    /** The panel (rows loaded anew) of the view that the left-hand button opens. */
    public static SimpleViewPanel open(final String buttonLabel, final String viewName) throws Exception {
        final JFrame main = start();
        return edt(() -> {
            button(main, buttonLabel).doClick();
            final SimpleViewPanel panel = Arrays.stream(XcnfInternalFrame.getDesktop().getAllFrames())
                .map(f -> (SimpleViewPanel) ((ViewFrame) f).getViewPanel()).filter(p -> p.getViewDesc().getViewName().equals(viewName))
                .findFirst().orElseThrow();
            panel.refresh(false, false, null);
            return panel;
        });
    }

    /** The detail tab of the link (shown, loaded) for the view selected in the view list. */
    public static SimpleViewPanel detail(final String view, final String link) throws Exception {
        final SimpleViewPanel views = open("Views", "XView");
        return edt(() -> {
            select(views, "VIEW_NAME", view);
            final SimpleViewPanel detail = (SimpleViewPanel) views.getDetailPanel(link);
            views.getVerticalTabbedPane().setSelectedComponent(detail);
            return detail;
        });
    }

    /** Selects the rows having one of the values in the column (on the event thread). */
    public static void select(final ViewPanel panel, final String column, final Object... values) {
        final List<String> wanted = Arrays.stream(values).map(String::valueOf).toList();
        final JTable table = panel.getOptionalJTable().orElseThrow();
        table.clearSelection();
        for (int row = 0; row < panel.getViewModel().getRowCount(); row++) {
            if (wanted.contains(String.valueOf(ViewModels.getValueAt(panel.getViewModel(), row, column)))) {
                table.addRowSelectionInterval(table.convertRowIndexToView(row), table.convertRowIndexToView(row));
            }
        }
    }

    /** Answers the option pane of that title: the input (if not null), then the value (option, or e.g. OK_OPTION). */
    public static void answer(final String title, final Object input, final Object value) throws Exception {
        final JDialog dialog = dialog(title);
        edt(() -> {
            final JOptionPane pane = find(dialog, JOptionPane.class).get(0);
            if (input != null) {
                pane.setInputValue(input);
            }
            pane.setValue(value);
            return null;
        });
        waitFor(() -> !dialog.isShowing());
    }

    /** Picks the rows with those values in the column of the view dialog (XSrcData) of that title. */
    public static void pick(final String title, final String column, final Object... values) throws Exception {
        final JDialog dialog = dialog(title);
        edt(() -> {
            select(find(dialog, SimpleViewPanel.class).get(0), column, values);
            button(dialog, "OK").doClick();
            return null;
        });
    }

    /** Chooses the file in the file chooser that shows up; returns when the event thread is free again. */
    public static void choose(final File file) throws Exception {
        final JFileChooser[] chooser = new JFileChooser[1];
        waitFor(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing).flatMap(w -> find(w, JFileChooser.class).stream())
            .peek(found -> chooser[0] = found).findFirst().isPresent());
        edt(() -> {
            chooser[0].setSelectedFile(file);
            chooser[0].setSelectedFiles(new File[] {file});
            chooser[0].approveSelection();
            return null;
        });
        edt(() -> null);
    }

    /** Closes the progress dialog of that title once its work is done, and returns its log. */
    public static String closeProgress(final String title) throws Exception {
        final JDialog dialog = dialog(title);
        waitFor(() -> find(dialog, JButton.class).stream().anyMatch(button -> button.getText().equals("Schließen")));
        return edt(() -> {
            button(dialog, "Schließen").doClick();
            return find(dialog, JTextArea.class).get(0).getText();
        });
    }
}
