/*
 * Drives the SELDATOR program through its GUI. For each named scenario in turn, run starts a child
 * JVM on this class's main, and fails unless the child exits with 0. All scenarios of one test
 * share a run folder named after the first of them, and every test shares the static temp folder
 * of files. In the child, main starts the program on a thread and calls the scenario method by
 * reflection. It then sleeps until the program ends the JVM, or until a watchdog exits with 3
 * after two minutes. The scenarios use the helpers below to wait for windows and internal frames,
 * pick menu items, answer option panes and file choosers, and read or change the database
 * directly. fixtures writes the sample files once.
 */
package seldator;

import static de.priletia.uis.xfw.gui.SwingDriver.all;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static xcnf.core.view.frame.ViewFrameTest.edt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.MenuElement;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.priletia.uis.gwdb.xcnfext.editor.EditorTransfer;
import de.priletia.uis.gwdb.xcnfext.editor.EditorTransfer.Category;
import de.priletia.uis.gwdb.xcnfext.editor.EditorTransferProperties;
import de.priletia.uis.gwdb.xcnfext.editor.XDEExportConfig;
import xcnf.core.app.XLogin;
import xcnf.core.context.ViewContext;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;

/**
 * SELDATOR as a user works it: each test starts the program in a JVM of its own (quitting ends it by System.exit)
 * over its own run folder, picks menu items and answers the dialogs and file choosers (the scenarios below run there).
 */
class SELDATORTest {
    /**
     * One folder for the whole class: the files fixtures writes there serve every test, which is
     * why fixtures returns early once mst.xde exists.
     */
    @TempDir
    static Path dir;

    @Test
    void startsAndOffersTheLastFileAgain() throws Exception {
        run("start", "restart");
    }

    @Test
    void opensNewDataAndAsksForItsFile() throws Exception {
        run("newData");
    }

    @Test
    void opensEachCategoryAndImportsKeylists() throws Exception {
        run("open");
    }

    @Test
    void editsAndSaves() throws Exception {
        run("edit");
    }

    @Test
    void entersMeasuredValues() throws Exception {
        run("values");
    }

    @Test
    void asksAboutAnExportErrorAtClose() throws Exception {
        run("close", "reopen");
    }

    private static void run(final String... scenarios) throws Exception {
        for (final String scenario : scenarios) {
            // The child uses the same java executable and class path. Its run folder is named
            // after the first scenario, so start and restart see the same program state. Its
            // arguments are the scenario name and the file folder.
            final Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElseThrow(), "-cp",
                    System.getProperty("java.class.path"), "-Dseldator.db.rundir=" + dir.resolve(scenarios[0]),
                    "-Dxcnf.jdbc.url=jdbc:h2:@DBDIR@/seldator;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH",
                    SELDATORTest.class.getName(), scenario, dir.toString()).redirectErrorStream(true).start();
            // The merged output is read to its end before waitFor, so the child cannot stall on a
            // full pipe; the output goes into the assertion message.
            final String out = new String(process.getInputStream().readAllBytes());
            assertEquals(0, process.waitFor(), scenario + ":\n" + out);
        }
    }

    // ---- the scenarios, in the program's JVM ----
    private static Path files;

    /**
     * args[0] names a static no-argument scenario method, args[1] is the folder of files, and
     * SELDATOR.main gets the same array.
     */
    public static void main(final String[] args) {
        files = Path.of(args[1]);
        // As a daemon the watchdog does not keep the JVM alive; on timeout it prints the showing
        // windows and exits with 3.
        final Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(120_000);
            } catch (final InterruptedException exc) {
                return;
            }
            System.err.println("timeout; " + windows());
            System.exit(3);
        });
        watchdog.setDaemon(true);
        watchdog.start();
        try {
            new Thread(() -> SELDATOR.main(args)).start();
            // Any exception from the scenario arrives wrapped in InvocationTargetException and is
            // caught below; the child then prints the windows and exits with 1.
            SELDATORTest.class.getDeclaredMethod(args[0]).invoke(null);
            // The child ends only when the program exits the JVM or the watchdog fires.
            Thread.sleep(Long.MAX_VALUE);
        } catch (final Throwable exc) {
            exc.printStackTrace();
            System.err.println(windows());
            System.exit(1);
        }
    }

    /** Main window with menus and the note; the file opened is offered again on the next start (restart). */
    static void start() throws Exception {
        // Each menuItem call throws if that item is missing from the menu bar.
        await(JFrame.class, main -> main.getTitle().startsWith("GWDB-Editor "));
        frame("Hinweis");
        for (final String item : List.of("Neu (Messstellen)", "Neu Geothermie", "Neu Parameterliste", "Schlüssellisten importieren...",
                "Speichern", "Speichern unter", "Schließen", "Alle schließen", "Fenster anordnen")) {
            menuItem(item);
        }
        fixtures();
        open("mst");
        frame("Messstellen - mst.xde");
        menu("Beenden");
        // The first Beenden is answered No, so the program goes on running.
        answer("wirklich beenden", JOptionPane.NO_OPTION);
        menu("Fenster anordnen");
        final JDialog arrange = await(JDialog.class, dialog -> "Fenster anordnen".equals(dialog.getTitle()));
        all(arrange, JRadioButton.class).get(1).doClick();
        // An empty text matches any shown pane, here the one the arrange dialog leads to.
        answer("", JOptionPane.OK_OPTION);
        final int width = edt(() -> XcnfInternalFrame.getDesktop().getWidth());
        // Waits until every internal frame has the desktop's width.
        until(() -> edt(() -> Arrays.stream(XcnfInternalFrame.getDesktop().getAllFrames()).allMatch(f -> f.getWidth() == width)));
        quit();
    }

    static void restart() throws Exception {
        // Runs in the next JVM over the same run folder as start.
        answer("zuletzt geöffnete Datei wieder geöffnet", JOptionPane.YES_OPTION);
        frame("Messstellen - mst.xde");
        quit();
    }

    /** New data of each category: empty view, asked for the file at once; cancel closes the view. */
    static void newData() throws Exception {
        frame("Hinweis");
        // A site is already in the database, yet the new view must show no rows.
        sql("insert into GW_MESSORT (MO_NR) values (1)");
        menu("Neu (Messstellen)");
        // Cancelling the file chooser closes the new view again, leaving only the note frame.
        choose(null);
        until(() -> titles().equals(List.of("Hinweis")));
        menu("Neu (Messstellen)");
        choose(files.resolve("neu.xde").toFile());
        final ViewFrame neu = (ViewFrame) frame("Messstellen - neu.xde");
        assertEquals(0, edt(() -> neu.getViewPanel().getViewModel().getRowCount()));
        // The new file's properties carry a database build date.
        assertTrue(EditorTransferProperties.getDBBuilddate(EditorTransferProperties.checkFile(files.resolve("neu.xde").toFile()))
                .isPresent());
        menu("Neu Geothermie");
        choose(files.resolve("geo.xde").toFile());
        frame("Erdwärmesonden - geo.xde");
        menu("Neu Parameterliste");
        choose(files.resolve("pl.xde").toFile());
        frame("Parameterlisten - pl.xde");
        menu("Neu Parameterliste");
        // A second parameter list view is refused with No, leaving three frames with the parameter
        // list one first.
        answer("bereits eine Parameterlisten-Ansicht geöffnet", JOptionPane.NO_OPTION);
        until(() -> titles().size() == 3 && titles().get(0).startsWith("Parameterlisten - pl.xde"));
        assertEquals(List.of(Category.MST, Category.EWS, Category.PARAM), Arrays.stream(new String[] {"neu", "geo", "pl"})
                .map(name -> checkFile(files.resolve(name + ".xde").toFile())).toList());
        quit();
    }

    /** A file of each category (order and parameter lists merged or replaced), an invalid one, key lists. */
    static void open() throws Exception {
        fixtures();
        open("mst");
        frame("Messstellen - mst.xde");
        // fixtures cleaned the MST data after exporting, so after opening mst.xde the table holds
        // only its one site.
        assertEquals(List.of("Brunnen 1"), sql("select LANGNAME from GW_MESSORT"));
        open("ews");
        frame("Erdwärmesonden - ews.xde");
        open("mw");
        frame("Messorte - mw.xde");
        open("auftrag");
        frame("Messorte - auftrag.xde");
        open("auftrag");
        // Opening an order file again offers to merge it; Yes merges, and the title then ends in "
        // *" for unsaved changes.
        answer("ergänzt werden?", JOptionPane.YES_OPTION);
        answer("Auftragsänderungen wurden übernommen", JOptionPane.OK_OPTION);
        frame("Messorte - auftrag.xde *");
        assertTrue(((Number) sql("select AUFTRAG_NR from GW_AUFTRAG").get(0)).longValue() < 0);
        open("param");
        frame("Parameterlisten - param.xde");
        // param2.xde holds the list fixtures renamed: Yes merges both lists, and No on the next
        // opening replaces them.
        open("param2");
        answer("Parameterlisten mit dem Inhalt", JOptionPane.YES_OPTION);
        answer("Parameterlisten wurden ergänzt", JOptionPane.OK_OPTION);
        frame("Parameterlisten - param.xde *");
        assertEquals(List.of("Eigene Liste", "Zweite Liste"), sql("select NAME from GW_PARAMLISTE_EDITOR order by 1"));
        open("param2");
        answer("Parameterlisten mit dem Inhalt", JOptionPane.NO_OPTION);
        frame("Parameterlisten - param2.xde");
        assertEquals(List.of("Zweite Liste"), sql("select NAME from GW_PARAMLISTE_EDITOR"));
        // The file content is plain text, not a zip.
        Files.writeString(files.resolve("invalid.xde"), "kein Zip");
        open("invalid");
        answer("Die Datei ist ungültig.", "OK");
        open("keys");
        // Opening a key list file is cancelled; importing mst.xde as key lists reports that it has
        // none.
        answer("Die Datei enthält Schlüssellisten.", JOptionPane.CANCEL_OPTION);
        menu("Schlüssellisten importieren...");
        choose(files.resolve("mst.xde").toFile());
        answer("Die Datei enthält keine Schlüssellisten.", JOptionPane.OK_OPTION);
        sql("update GW_MO_TOPOLOGIE set NAME = 'x'");
        menu("Schlüssellisten importieren...");
        choose(files.resolve("keys.xde").toFile());
        answer("dauerhaft in den Editor geladen", JOptionPane.OK_OPTION);
        // The key lists were exported with the date new Date(0), hence the message about newer key
        // lists; afterwards topology 1 reads Standard again in place of the 'x' set just before.
        answer("bereits neuere Schlüssellisten", JOptionPane.OK_OPTION);
        until(() -> titles().equals(List.of("Messorte - auftrag.xde", "Parameterlisten - param2.xde")));
        assertEquals(List.of("Standard"), sql("select NAME from GW_MO_TOPOLOGIE where MO_TOPOLOGIE_NR = 1"));
        quit();
    }

    /** Edits in the view (a validator refuses, documents added), saves, the sample check, saves under another name. */
    static void edit() throws Exception {
        fixtures();
        final File file = files.resolve("e.xde").toFile();
        // A copy keeps the shared mst.xde unchanged for other tests.
        Files.copy(files.resolve("mst.xde"), file.toPath());
        open("e");
        final ViewFrame frame = (ViewFrame) frame("Messstellen - e.xde");
        final ViewModel model = frame.getViewPanel().getViewModel();
        // Neu adds a second row, and the model must hold two rows before the cells are set.
        click(frame, "Neu");
        until(() -> model.getRowCount() == 2);
        edt(() -> {
            ViewModels.setValueAt(model, "Brunnen 2", 1, "LANGNAME");
            ViewModels.setValueAt(model, 100.0, 1, "RECHTSWERT");
            ViewModels.setValueAt(model, 5400000.0, 1, "HOCHWERT");
            return null;
        });
        click(frame, "Speichern");
        // The first save is refused with a message about coordinates; with RECHTSWERT at 460000,
        // the fixture site's value, the second save passes.
        answer("Koordinaten", JOptionPane.OK_OPTION);
        edt(() -> {
            ViewModels.setValueAt(model, 460000.0, 1, "RECHTSWERT");
            return null;
        });
        click(frame, "Speichern");
        frame("Messstellen - e.xde *");
        assertEquals(List.of("Brunnen 1", "Brunnen 2"), sql("select LANGNAME from GW_MESSORT order by 1"));
        edt(() -> {
            final JTabbedPane tabs = all(frame, JTabbedPane.class).get(0);
            tabs.setSelectedIndex(tabs.indexOfTab("Dokumente"));
            return null;
        });
        // The document file name holds a "#", and the stored long name becomes Plan 1.
        Files.writeString(files.resolve("Plan #1.pdf"), "%PDF");
        click(frame, "Dokument(e) hinzufügen");
        choose(files.resolve("Plan #1.pdf").toFile());
        menu("Speichern");
        frame("Messstellen - e.xde");
        assertEquals(List.of("Plan 1"), sql("select LANGNAME from GW_DOKUMENT"));
        // A sample with no measured values makes each save warn: "OK" leaves the file untouched,
        // "Später korrigieren" writes it anyway.
        sql("insert into GW_PROBENAHME (ANALYSEN_ID, MO_NR) values (6, 1)");
        final long saved = file.lastModified();
        menu("Speichern");
        answer("Proben ohne Messwerte", "OK");
        // An empty task on the event dispatch thread waits for queued events before the file time
        // is compared.
        edt(() -> null);
        assertEquals(saved, file.lastModified());
        menu("Speichern");
        answer("Proben ohne Messwerte", "Später korrigieren");
        until(() -> file.lastModified() != saved);
        // the save ends after its progress dialog (the menus are blocked for a user until then)
        until(() -> edt(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof JDialog && w.isShowing())));
        menu("Speichern unter");
        choose(files.resolve("e2.xde").toFile());
        answer("Proben ohne Messwerte", "Später korrigieren");
        frame("Messstellen - e2.xde");
        assertEquals(Category.MST, checkFile(files.resolve("e2.xde").toFile()));
        quit();
        // Quitting runs the same check once more.
        answer("Proben ohne Messwerte", "Später korrigieren");
    }

    /**
     * Measured values typed into the Messwerte table and mask and into Mengenmesswerte: text in the number column is reported, a
     * negative value where the parameter allows none is refused (the mask then shows the emptied value); the values saved into the
     * file come back on opening it again.
     */
    static void values() throws Exception {
        fixtures();
        // A copy of mw.xde keeps the shared file unchanged.
        Files.copy(files.resolve("mw.xde"), files.resolve("v.xde"));
        open("v");
        final SimpleViewPanel site = (SimpleViewPanel) ((ViewFrame) frame("Messorte - v.xde")).getViewPanel();
        final SimpleViewPanel samples = (SimpleViewPanel) detail(site, 0, "Probenahmen", "GW_PROBENAHME");
        final SimpleViewPanel values = (SimpleViewPanel) detail(samples, 0, "Messwerte", "GW_MESSWERT_GUETE");
        // "4,3" is read with a decimal comma as 4.3.
        type(values, "MESSWERT", "4,3");
        until(() -> Double.valueOf(4.3).equals(edt(() -> ViewModels.getValueAt(values.getViewModel(), 0, "MESSWERT"))));
        type(values, "MESSWERT", "abc");
        answer("keine Zahl: abc", JOptionPane.OK_OPTION);
        final JTextField entry = mask(values, "5,25");
        until(() -> edt(() -> Double.valueOf(5.25).equals(ViewModels.getValueAt(values.getViewModel(), 0, "MESSWERT"))
                && entry.getText().startsWith("5,25")));
        click(values, "Speichern");
        until(() -> List.of(5.25).equals(sql("select cast(MESSWERT as double) from GW_MESSWERT_GUETE")));
        final SimpleViewPanel series = (SimpleViewPanel) detail(site, 0, "Messreihen", "GW_MESSREIHENKOPF");
        final SimpleViewPanel quantities = (SimpleViewPanel) detail(series, 0, "Mengenmesswerte", "GW_MESSWERT_MENGE");
        // A negative quantity is refused with a message, and the mask field and model value are
        // emptied.
        final JTextField mask = mask(quantities, "-3");
        answer("keine negativen Werte erlaubt", JOptionPane.OK_OPTION);
        until(() -> edt(() -> mask.getText().isEmpty() && ViewModels.getValueAt(quantities.getViewModel(), 0, "MESSWERT") == null));
        type(quantities, "MESSWERT", "7,5");
        until(() -> Double.valueOf(7.5).equals(edt(() -> ViewModels.getValueAt(quantities.getViewModel(), 0, "MESSWERT"))));
        click(quantities, "Speichern");
        until(() -> List.of(7.5).equals(sql("select cast(MESSWERT as double) from GW_MESSWERT_MENGE")));
        menu("Speichern");
        menu("Alle schließen");
        until(() -> titles().isEmpty());
        // The values are deleted from the database, so only reading the file back can restore
        // them.
        sql("delete from GW_MESSWERT_GUETE");
        sql("delete from GW_MESSWERT_MENGE");
        open("v");
        frame("Messorte - v.xde");
        assertEquals(List.of(5.25), sql("select cast(MESSWERT as double) from GW_MESSWERT_GUETE"));
        assertEquals(List.of(7.5), sql("select cast(MESSWERT as double) from GW_MESSWERT_MENGE"));
        quit();
    }

    /** The detail panel of the link, shown in the tab of that title for the master's row. */
    static ViewPanel detail(final SimpleViewPanel master, final int row, final String tab, final String linkName) throws Exception {
        return edt(() -> {
            // The master row is selected first, so the detail panel shows that row's details.
            ViewPanels.selectModelRowOf(master, row);
            final JTabbedPane tabs = master.getHorizontalTabbedPane().getTabbedPane().orElseThrow();
            tabs.setSelectedIndex(tabs.indexOfTab(tab));
            return master.getDetailPanel(linkName);
        });
    }

    /** Types the text into the column's cell of the first row and presses Enter. */
    static void type(final SimpleViewPanel panel, final String column, final String text) throws Exception {
        final JTextField field = edt(() -> {
            final JTable table = panel.getCnfTable();
            // editCellAt takes a view index, so the model column found by name is converted first.
            table.editCellAt(0, table.convertColumnIndexToView(ViewModels.findColumn(panel.getViewModel(), column)));
            return (JTextField) table.getEditorComponent();
        });
        // Queued rather than awaited, so a modal message raised by the edit does not block the
        // test thread.
        SwingUtilities.invokeLater(() -> {
            field.setText(text);
            field.postActionEvent();
        });
    }

    /** Types the text into the mask's field "Messwert" and presses Enter; returns the field. */
    static JTextField mask(final SimpleViewPanel panel, final String text) throws Exception {
        final JTextField field = edt(() -> {
            // The entry field is taken as the component right after the label "Messwert" in the
            // label's parent.
            final Component label = all(panel.getHorizontalTabbedPane(), JLabel.class).stream().filter(l -> "Messwert".equals(l.getText()))
                    .findFirst().orElseThrow();
            final List<Component> parts = Arrays.asList(label.getParent().getComponents());
            return (JTextField) parts.get(parts.indexOf(label) + 1);
        });
        SwingUtilities.invokeLater(() -> {
            field.setText(text);
            field.postActionEvent();
        });
        return field;
    }

    /** An export error at close keeps the view open and is asked about at quitting; the next start offers the changes again. */
    static void close() throws Exception {
        fixtures();
        final Path file = files.resolve("c.xde");
        // A copy keeps the shared mst.xde unchanged.
        Files.copy(files.resolve("mst.xde"), file);
        open("c");
        final ViewFrame frame = (ViewFrame) frame("Messstellen - c.xde");
        edt(() -> {
            ViewModels.setValueAt(frame.getViewPanel().getViewModel(), "Brunnen 3", 0, "LANGNAME");
            return null;
        });
        click(frame, "Speichern");
        frame("Messstellen - c.xde *");
        Files.delete(file);
        // Replacing the file by a directory of the same name, holding a subfolder, makes every
        // later write to it fail.
        Files.createDirectories(file.resolve("x"));
        menu("Schließen");
        answer("Fehler bei Zugriff auf Datei", "OK");
        menu("Beenden");
        answer("wirklich beenden", JOptionPane.YES_OPTION);
        answer("Fehler bei Zugriff auf Datei", "OK");
        // Quitting anyway with Yes; the next JVM, running reopen, then offers the changes again.
        answer("möglicherweise nicht in die Datei geschrieben", JOptionPane.YES_OPTION);
    }

    static void reopen() throws Exception {
        // Runs in the next JVM over the same run folder as close.
        answer("konnten die Änderungen nicht zurück in die Datei", JOptionPane.YES_OPTION);
        frame("Messstellen - c.xde *");
        assertEquals(List.of("Brunnen 3"), sql("select LANGNAME from GW_MESSORT"));
        menu("Alle schließen");
        answer("Fehler bei Zugriff auf Datei", "OK");
        final Path file = files.resolve("c.xde");
        // Once the directory is gone, the next close can write the file.
        Files.delete(file.resolve("x"));
        Files.delete(file);
        menu("Alle schließen");
        until(() -> titles().isEmpty());
        assertEquals(Category.MST, checkFile(file.toFile()));
        quit();
    }

    static void open(final String name) throws Exception {
        menu("Öffnen...");
        choose(files.resolve(name + ".xde").toFile());
    }

    /** The files of each category (and key lists) from a site with an ordered sample, a parameter list. */
    static void fixtures() throws Exception {
        // Waiting for the note frame makes sure the program has started before the database is
        // used.
        frame("Hinweis");
        if (files.resolve("mst.xde").toFile().exists()) {
            return;
        }
        // The statements are split at each ";", so none of the values may contain one.
        for (final String row : ("insert into GW_MESSORT (MO_NR, LANGNAME, RECHTSWERT, HOCHWERT) values (1, 'Brunnen 1', 460000, 5400000);"
                + "insert into GW_PROBENAHME (ANALYSEN_ID, MO_NR) values (5, 1);"
                + "insert into GW_MESSWERT_GUETE (ANALYSEN_ID, PARAMETER_NR, MESSWERT) values (5, 4, 1.5); insert into GW_PARAMETERLISTE values (7, 'Grundprogramm');"
                + "insert into GW_ZUORD_PL_PARAMETER (PARLISTE_NR, PARAMETER_NR) values (7, 4);"
                + "insert into GW_AUFTRAG (AUFTRAG_NR, MO_NR, PARLISTE_NR) values (8, 1, 7);"
                + "insert into GW_PARAMLISTE_EDITOR values (9, 'Eigene Liste'); insert into GW_MESSREIHENKOPF values (6, 1, 3, 1);"
                + "insert into GW_MESSWERT_MENGE (MESSREIHEN_ID, DATZEIT, MESSWERT) values (6, timestamp '2024-01-01 08:00:00', 2.5)")
                .split(";")) {
            sql(row);
        }
        // A login of its own for the exports, destroyed at the end.
        final ViewContext context = XLogin.doLogin(0, "seldator", "seldator");
        // The array is indexed by each category's ordinal.
        final String[] names = {"mst", "ews", "mw", "auftrag", "param"};
        for (final Category category : Category.values()) {
            if (category != Category.KEYS) {
                final EditorTransfer transfer = EditorTransfer.fromEditor();
                final XDEExportConfig config = transfer.createExportConfig(category);
                transfer.exportFile(files.resolve(names[category.ordinal()] + ".xde").toFile(),
                        ViewModelGenerators.generateViewModel(context, config.getConfig().getName()), config);
            }
        }
        // The renamed list is exported as param2.xde.
        sql("update GW_PARAMLISTE_EDITOR set PARLISTE_NR = 10, NAME = 'Zweite Liste'");
        final XDEExportConfig config = EditorTransfer.fromEditor().createExportConfig(Category.PARAM);
        EditorTransfer.fromEditor().exportFile(files.resolve("param2.xde").toFile(),
                ViewModelGenerators.generateViewModel(context, config.getConfig().getName()), config);
        final Properties properties = EditorTransferProperties.createProperties();
        // The date new Date(0) makes these key lists older than those in the database.
        EditorTransferProperties.setDBKeylistsdate(properties, new Date(0));
        EditorTransfer.fromEditor().exportKeylists(files.resolve("keys.xde").toFile(), context,
                EditorTransfer.fromEditor().getEditorKeylistViewNames(context), properties);
        // After the export the MST and PARAM data is cleaned from the database.
        EditorTransfer.fromEditor().cleanData(context, Category.MST);
        EditorTransfer.fromEditor().cleanData(context, Category.PARAM);
        context.destroy();
    }

    // ---- the user's hands ----
    /** Beenden, answered yes. */
    static void quit() throws Exception {
        menu("Beenden");
        answer("wirklich beenden", JOptionPane.YES_OPTION);
    }

    static void menu(final String text) throws Exception {
        // The item is looked up on the test thread, and only its click is queued on the event
        // dispatch thread.
        SwingUtilities.invokeLater(menuItem(text)::doClick);
    }

    static JMenuItem menuItem(final String text) throws Exception {
        // The main window is the first showing JFrame that has a menu bar.
        final JFrame main = await(JFrame.class, frame -> frame.getJMenuBar() != null);
        return items(main.getJMenuBar()).stream().filter(i -> text.equals(i.getText())).findFirst().orElseThrow();
    }

    static Category checkFile(final File file) {
        try {
            // Checked exceptions are turned into AssertionError so the method can be used inside a
            // stream.
            return EditorTransfer.fromApplication().checkFile(file);
        } catch (final Exception exc) {
            throw new AssertionError(exc);
        }
    }

    static void until(final Callable<Boolean> test) throws Exception {
        // Polls up to 400 times at 50 ms, about 20 seconds; a failure reports the titles of the
        // frames then shown.
        for (int i = 0; !test.call(); i++) {
            assertTrue(i < 400, titles().toString());
            Thread.sleep(50);
        }
    }

    /** Clicks the last showing button of that text. */
    static void click(final Container container, final String text) throws Exception {
        // all lists in preorder, so the last match is the deepest or latest of the showing
        // buttons; with none, get(-1) throws.
        final List<AbstractButton> buttons = edt(() -> all(container, AbstractButton.class).stream()
                .filter(b -> b.isShowing() && text.equals(b.getText())).toList());
        SwingUtilities.invokeLater(buttons.get(buttons.size() - 1)::doClick);
    }

    private static List<JMenuItem> items(final MenuElement element) {
        final List<JMenuItem> result = new ArrayList<>();
        // JMenu is itself a JMenuItem, so menus are listed as well as their items, and every
        // submenu and popup is searched.
        for (final MenuElement sub : element.getSubElements()) {
            if (sub instanceof final JMenuItem item) {
                result.add(item);
            }
            result.addAll(items(sub));
        }
        return result;
    }

    /** Answers the message whose text holds the words with the value (an option's text or number). */
    static void answer(final String words, final Object value) throws Exception {
        final JOptionPane pane = all(await(JDialog.class, dialog -> all(dialog, JOptionPane.class).stream()
                .anyMatch(p -> text(p).contains(words))), JOptionPane.class).get(0);
        // When the pane has its own options, value must equal one of them, such as the text
        // "Später korrigieren"; otherwise value, for example OK_OPTION, is set as it is.
        final Object option = pane.getOptions() == null ? value
                : Arrays.stream(pane.getOptions()).filter(o -> o.equals(value)).findFirst().orElseThrow();
        SwingUtilities.invokeLater(() -> pane.setValue(option));
    }

    private static String text(final JOptionPane pane) {
        // A message given as an array is joined with line breaks, so the searched words may lie in
        // any of its lines.
        return pane.getMessage() instanceof final Object[] lines
                ? Arrays.stream(lines).map(String::valueOf).collect(Collectors.joining("\n")) : String.valueOf(pane.getMessage());
    }

    /** Chooses the file (null: cancels) in the file chooser shown. */
    static void choose(final File file) throws Exception {
        // The chooser is searched inside a showing dialog, and the selection is made on the event
        // dispatch thread.
        final JFileChooser chooser = all(await(JDialog.class, dialog -> !all(dialog, JFileChooser.class).isEmpty()), JFileChooser.class)
                .get(0);
        SwingUtilities.invokeLater(() -> {
            if (file == null) {
                chooser.cancelSelection();
            } else {
                chooser.setSelectedFiles(new File[] {file});
                chooser.approveSelection();
            }
        });
    }

    /** The frame on the desktop of that title. */
    static JInternalFrame frame(final String title) throws Exception {
        // Tries 600 times at 50 ms, about 30 seconds. The desktop is null until the program
        // creates it, and the title must match exactly, so " *" counts.
        for (int i = 0; i < 600; i++) {
            final JInternalFrame frame = edt(() -> XcnfInternalFrame.getDesktop() == null ? null : Arrays.stream(XcnfInternalFrame
                    .getDesktop().getAllFrames()).filter(f -> f.getTitle().equals(title)).findFirst().orElse(null));
            if (frame != null) {
                return frame;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no frame " + title);
    }

    static List<String> titles() throws Exception {
        return edt(() -> Arrays.stream(XcnfInternalFrame.getDesktop().getAllFrames()).map(JInternalFrame::getTitle).toList());
    }

    static <T extends Window> T await(final Class<T> type, final Predicate<T> test) throws Exception {
        for (int i = 0; i < 600; i++) {
            // The window list is read on the event dispatch thread, and the wait lasts up to 30
            // seconds.
            final List<T> found = edt(() -> Arrays.stream(Window.getWindows()).filter(w -> type.isInstance(w) && w.isShowing())
                    .map(type::cast).filter(test).toList());
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The first column of the query's rows. */
    static List<Object> sql(final String query) throws Exception {
        // Opens a new connection for each call. Queries return their first column; updates return
        // an empty list, and with autocommit on they are visible at once.
        try (Connection connection = DriverManager.getConnection(System.getProperty("xcnf.jdbc.url"), "seldator", "seldator");
                Statement statement = connection.createStatement()) {
            final List<Object> result = new ArrayList<>();
            if (statement.execute(query)) {
                final ResultSet rows = statement.getResultSet();
                while (rows.next()) {
                    result.add(rows.getObject(1));
                }
            }
            return result;
        }
    }

    private static String windows() {
        // Lists each showing window with its panes' texts and internal frame titles, for timeout
        // and failure output.
        return Arrays.stream(Window.getWindows()).filter(Window::isShowing).map(w -> w.getClass().getSimpleName() + " "
                + all(w, JOptionPane.class).stream().map(SELDATORTest::text).toList() + " " + all(w, JInternalFrame.class).stream()
                .map(JInternalFrame::getTitle).toList()).collect(Collectors.joining("; "));
    }
}
