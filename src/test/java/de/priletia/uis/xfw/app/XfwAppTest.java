/*
 * Drives the XFW application through its Swing interface as a user would, against an in-memory H2
 * database that is set up once for the class. The tests run in @Order sequence and share static
 * state. frame is set only by the first test. The notes, topic and selection made in the second
 * test are looked up by name in the third and fourth. The helpers post clicks with invokeLater so
 * that modal dialogs can open without blocking the test thread, and then wait for the next window
 * or database row through SwingDriver's await or the local until loop. sa is a separate SA
 * connection used only to seed and read tables directly.
 */
package de.priletia.uis.xfw.app;

import static de.priletia.uis.xfw.gui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.dbconnect.ConnectionFailedError;
import de.priletia.uis.fw.dbconnect.Context;
import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;
import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Schluessel;
import de.priletia.uis.fw.dienste.schluessel.SchluesselProvider;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.go.Zeitraum;
import de.priletia.uis.xfw.go.bdo.BDOEncDec;
import de.priletia.uis.xfw.go.bdo.Benutzerobjekt;
import de.priletia.uis.xfw.go.bdo.BenutzerobjektVerwalter;
import de.priletia.uis.xfw.gui.action.ActionDevInfo;
import de.priletia.uis.xfw.gui.action.ShowObjectsAction;
import de.priletia.uis.xfw.gui.action.TableExportAction;
import de.priletia.uis.xfw.gui.action.TextToClipboardAction;
import de.priletia.uis.xfw.gui.action.VariableMenuAction;
import de.priletia.uis.xfw.gui.action.admin.AdminZone;
import de.priletia.uis.xfw.gui.dialog.AppPasswordChangeDialog;
import de.priletia.uis.xfw.gui.dialog.LoginDialog;
import de.priletia.uis.xfw.gui.window.AppMainFrame;
import de.priletia.uis.xfw.gui.window.InternalFrameManager;
import de.priletia.uis.xfw.gui.window.SplashScreen;
import de.priletia.uis.xfw.service.BsProvider;
import de.priletia.uis.xfw.service.objektzuordnung.ExtOZBrowserInternalFrame;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Die XFW-Anwendung wie ein Anwender sie bedient: Start mit Anmeldung, Menues, Bausteine der Fenster. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class XfwAppTest {
    /**
     * A named in-memory database is shared by every connection to this URL in the JVM, and it
     * lives as long as one of them stays open; sa keeps it open for the whole class.
     */
    static final String URL = "jdbc:h2:mem:xfwapp;MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH";
    static Connection sa;
    static final InternalFrameManager IFM = InternalFrameManager.getInstance();
    /**
     * Set only by the first test; item() and the later tests fail if that test did not reach the
     * main frame.
     */
    static AppMainFrame frame;

    @BeforeAll
    static void db() throws Exception {
        sa = DriverManager.getConnection(URL, "SA", "");
        // Loads the schema, creates the application user with the GWDB_BENUTZER role, office 3,
        // object type 5711 for notes with one attribute, and the relation type Nachbar with one
        // relation between notes 1 and 2 of that type.
        sql("""
                RUNSCRIPT FROM 'classpath:/de/priletia/uis/xfw/app/xfw-schema.sql';
                CREATE USER MEIER PASSWORD 'geheim'; GRANT GWDB_BENUTZER TO MEIER;
                INSERT INTO FW_DIENSTSTELLE VALUES (3, 'S', 'Seeamt');
                INSERT INTO FW_OBJEKTART VALUES (5711, 'N', 'Notiz', 'BDO_NOTIZ', 'BDO_NOTIZ_NR', 'NAME');
                INSERT INTO FW_OBJEKTART_ATTRIBUT VALUES (1, 'B', 'Beschreibung', 5711, 'BESCHREIBUNG');
                INSERT INTO FW_OBJEKTART_ZUORDNUNG (OBJEKTART_ZUORDNUNG_NR, LANGNAME) VALUES (1, 'Nachbar');
                INSERT INTO FW_ZUORDNUNG (ZUORDNUNG_NR, OBJEKTART_ZUORDNUNG_NR, OBJEKTART_NR_1, OBJEKT_NR_1, OBJEKTART_NR_2, OBJEKT_NR_2)
                  VALUES (1, 1, 5711, 1, 5711, 2)""");
        // Points the application at the same in-memory URL and at office 3. The dev action
        // property is on for the Ctrl-click info dialog in the fourth test.
        System.setProperty(AppSettings.DB_URL, URL);
        System.setProperty(AppSettings.DIENSTSTELLE, "3");
        System.setProperty("uisfw.dev.action", "true");
        ActionDevInfo.SHARED = new ActionDevInfo();
    }

    @AfterAll
    static void close() throws Exception {
        System.clearProperty("uisfw.dev.action");
        ActionDevInfo.SHARED = new ActionDevInfo();
        // Windows are disposed on the event thread; the application context disconnects before sa
        // closes, which closes the last connection to the in-memory database.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        Context.current().disconnect();
        sa.close();
    }

    /**
     * The string may hold several statements separated by semicolons, as the third test passes.
     */
    static void sql(String sql) throws SQLException {
        try (Statement st = sa.createStatement()) {
            st.execute(sql);
        }
    }

    /**
     * Returns the first column of the first row as text, or null when there is no row; until
     * conditions use null to detect deleted rows.
     */
    static String query(String sql) throws SQLException {
        try (Statement st = sa.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Searches only the direct entries of the top-level menus. A missing item throws, which until
     * treats as not yet there.
     */
    static JMenuItem item(String menu, String text) {
        return all(frame.getJMenuBar(), JMenu.class).stream().filter(m -> menu.equals(m.getText())).flatMap(m -> Arrays.stream(m.getMenuComponents()))
                .filter(c -> c instanceof JMenuItem i && text.equals(i.getText())).map(JMenuItem.class::cast).findFirst().orElseThrow();
    }

    static void menu(String menu, String text) {
        // invokeLater keeps the test thread free while the action opens a modal dialog.
        SwingUtilities.invokeLater(item(menu, text)::doClick);
    }

    static JDialog dialog(String title) throws Exception {
        return await(JDialog.class, d -> title.equals(d.getTitle()));
    }

    /**
     * Types the text into the input dialog titled GWDB and confirms it with OK.
     */
    static void answer(String text) throws Exception {
        JDialog d = dialog("GWDB");
        fill(d, text);
        click(d, "OK");
    }

    static void choose(Path file) throws Exception {
        // Finds the dialog that contains a file chooser and takes the first chooser in it.
        JFileChooser chooser = all(await(JDialog.class, d -> !all(d, JFileChooser.class).isEmpty()), JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> chooser.setSelectedFile(file.toFile()));
        // Approval is posted with invokeLater, because it can open a modal message that the caller
        // then closes.
        SwingUtilities.invokeLater(chooser::approveSelection);
    }

    static void until(Callable<Boolean> cond) throws Exception {
        // Up to 100 tries with 50 ms sleeps between them, about five seconds. A RuntimeException
        // from the condition counts as not reached yet.
        for (int i = 0; i < 100; i++, Thread.sleep(50)) {
            try {
                if (cond.call()) {
                    return;
                }
            } catch (RuntimeException ex) { // noch nicht so weit
            }
        }
        fail("Zustand nicht erreicht");
    }

    /**
     * Throws when no object has this name, so until(() -> bdo(x) != null) waits until the object
     * exists.
     */
    static Benutzerobjekt bdo(String name) {
        return BenutzerobjektVerwalter.getInstance().getBenutzerobjekte(Benutzerobjekt.class).stream()
                .filter(b -> name.equals(b.getName())).findFirst().orElseThrow();
    }

    static void select(Benutzerobjekt bdo) throws Exception {
        // Selects the object in the object browser on the event thread, so menu actions act on it.
        SwingUtilities.invokeAndWait(() -> IFM.getBdoBrowser().setSelectedBenutzerobjekt(null, bdo));
    }

    @Test
    @Order(1)
    void startRefusesWrongPasswordChangesExpiredOneAndOpensMainFrame() throws Exception {
        // Shows the login dialog; otherwise no dialog could be filled.
        AppUserAuth.getInstance().setHideLoginDialog(false);
        // This context fails every connect with the password geheim, using an SQLException with
        // vendor code 28001, which start-up reports as an expired password. Every other password
        // reaches the real connect.
        XfwApp app = new XfwApp() {
            @Override
            protected Context createContext() {
                return new Context(getSchemaMapping()) {
                    @Override
                    public void connect(String url, String user, String pwd) {
                        if ("geheim".equals(pwd)) { // wie Oracle: das Kennwort ist abgelaufen
                            throw new ConnectionFailedError("abgelaufen", new SQLException("ORA-28001", "99999", 28001));
                        }
                        super.connect(url, user, pwd);
                    }
                };
            }
        };
        // start() runs on its own thread because it waits for the login dialogs that this thread
        // fills; get with a timeout later shows that it ended.
        FutureTask<Void> start = new FutureTask<>(() -> {
            app.start();
            return null;
        });
        new Thread(start).start();
        await(SplashScreen.class, s -> true);
        LoginDialog login = await(LoginDialog.class, d -> true);
        fill(login, "meier", "falsch");
        click(login, "OK");
        assertTrue(closeMessage().startsWith("Der Benutzername oder das Kennwort ist falsch."));
        await(LoginDialog.class, d -> d == login);
        // The second text field holds the password and is cleared after the refusal.
        assertEquals("", texts(login).get(1), "abgelehntes Kennwort geleert");
        click(login, "Kennwort ändern");
        AppPasswordChangeDialog refused = await(AppPasswordChangeDialog.class, d -> true);
        fill(refused, "meier", "falsch", "neu1", "neu1");
        click(refused, "OK");
        assertTrue(closeMessage().startsWith("Das Kennwort konnte nicht geändert werden."));
        // A refused change keeps the change dialog open until it is cancelled.
        assertTrue(refused.isShowing());
        click(refused, "Abbrechen");
        until(() -> !refused.isShowing());
        fill(login, "meier", "geheim");
        click(login, "OK");
        assertTrue(closeMessage().startsWith("Das Kennwort ist abgelaufen."));
        // After the expiry message, the change dialog opens by itself.
        AppPasswordChangeDialog change = await(AppPasswordChangeDialog.class, d -> true);
        fill(change, "meier", "geheim", "neu1", "neu1");
        click(change, "OK");
        // The changed password comes back into the login dialog, and neu1 passes the real connect
        // because only geheim is blocked.
        await(LoginDialog.class, d -> d == login && "neu1".equals(texts(d).get(1)));
        click(login, "OK");

        frame = await(AppMainFrame.class, f -> true);
        start.get(10, TimeUnit.SECONDS);
        until(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof SplashScreen && w.isShowing()));
        // The title shows the user and the database URL.
        assertEquals("GWDB - [MEIER@" + URL + "]", frame.getTitle());
        assertEquals(List.of("Datei", "Objekte", "Recherche", "Fenster"), all(frame.getJMenuBar(), JMenu.class).stream().map(JMenu::getText).toList());
        assertTrue(all(frame, AbstractButton.class).stream().anyMatch(b -> "Die Anwendung beenden".equals(b.getToolTipText())));
        assertTrue(all(frame, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains("verbunden mit TaskManager")));
        assertTrue(all(frame, JLabel.class).stream().anyMatch(l -> String.valueOf(l.getText()).contains(" - Seeamt ")));
        assertTrue(IFM.getBdoBrowserFrame().isShowing());
        menu("Datei", "Beenden");
        // Answering Nein keeps the application running for the tests that follow.
        click(dialog("GWDB"), "Nein");
        // Ctrl+Shift+K, sent through the focus manager to the root pane, opens the command input.
        SwingUtilities.invokeAndWait(() -> KeyboardFocusManager.getCurrentKeyboardFocusManager().redispatchEvent(frame.getRootPane(),
                new KeyEvent(frame.getRootPane(), KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_K, 'K')));
        click(dialog("Kommandoeingabe"), "Abbrechen");
    }

    @Test
    @Order(2)
    void benutzerobjekteUeberMenuesUndBrowser(@TempDir Path dir) throws Exception {
        menu("Objekte", "Neue Notiz");
        // The new note becomes the selected internal frame.
        until(() -> IFM.getSelectedFrame().getTitle().startsWith("Notiz"));
        fill(IFM.getSelectedFrame(), "Brunnen");
        SwingUtilities.invokeAndWait(() -> all(IFM.getSelectedFrame(), JTextArea.class).get(0).setText("alle Brunnen"));
        menu("Objekte", "Speichern");
        until(() -> "Brunnen".equals(query("SELECT NAME FROM BDO_NOTIZ")));
        assertEquals("alle Brunnen", query("SELECT BESCHREIBUNG FROM BDO_NOTIZ"));
        // The saved note takes office 3 from the system property.
        assertEquals("3", query("SELECT DIENSTSTELLE_NR FROM BDO_NOTIZ"));
        menu("Objekte", "Speichern unter...");
        click(dialog("GWDB"), "OK");
        // Save as, confirmed with OK, opens a copy whose title carries the name Kopie von Brunnen.
        until(() -> "Notiz \"Kopie von Brunnen\"".equals(IFM.getSelectedFrame().getTitle()));
        menu("Objekte", "Alle schließen");
        // Closing all leaves one internal frame, the object browser.
        until(() -> IFM.getDesktop().getAllFrames().length == 1);

        menu("Objekte", "Neues Thema...");
        answer("Nord");
        until(() -> "Nord".equals(query("SELECT NAME FROM BDO_ORDNER")));
        Benutzerobjekt brunnen = bdo("Brunnen");
        select(brunnen);
        menu("Objekte", "Zu Thema hinzufügen...");
        click(dialog("GWDB"), "OK");
        // The topic stores its content as class name, colon and object ID.
        until(() -> ("de.priletia.uis.xfw.app.Notiz:" + brunnen.getID()).equals(query("SELECT INHALT FROM BDO_ORDNER")));
        // Renaming acts on the selected note, so Brunnen becomes Quelle.
        menu("Objekte", "Umbenennen...");
        answer("Quelle");
        until(() -> "Quelle".equals(query("SELECT NAME FROM BDO_NOTIZ WHERE BDO_NOTIZ_NR = " + brunnen.getID())));
        menu("Objekte", "Exportieren...");
        click(dialog("Benutzerobjekte exportieren"), "OK");
        // The export adds the .bdo extension, which the import below uses.
        choose(dir.resolve("quelle"));
        assertTrue(closeMessage().startsWith("1 Objekt(e) exportiert"));
        menu("Objekte", "Importieren...");
        choose(dir.resolve("quelle.bdo"));
        JDialog imp = dialog("Benutzerobjekte importieren");
        SwingUtilities.invokeAndWait(() -> all(imp, JList.class).get(0).setSelectedIndex(0));
        click(imp, "OK");
        assertEquals("1 Objekt(e) importiert.", closeMessage());
        // The original Quelle and the imported one.
        assertEquals("2", query("SELECT COUNT(*) FROM BDO_NOTIZ WHERE NAME = 'Quelle'"));
        // The note is written with another user as owner; after import it belongs to the logged-in
        // user.
        Notiz fremd = new Notiz(); // von SCHULZ exportiert: importiert gehoert sie MEIER
        fremd.setName("Fremd");
        fremd.getVerwaltungsinfo().setBenutzer("SCHULZ");
        fremd.setGueltigkeit(Zeitraum.ALWAYS);
        new BDOEncDec().write(List.of(fremd), dir.resolve("fremd.bdo").toFile());
        menu("Objekte", "Importieren...");
        choose(dir.resolve("fremd.bdo"));
        JDialog impFremd = dialog("Benutzerobjekte importieren");
        SwingUtilities.invokeAndWait(() -> all(impFremd, JList.class).get(0).setSelectedIndex(0));
        click(impFremd, "OK");
        assertEquals("1 Objekt(e) importiert.", closeMessage());
        assertEquals("MEIER", query("SELECT BENUTZER FROM BDO_NOTIZ WHERE NAME = 'Fremd'"));
        // Writes a count followed by a list of notes in the form that read must refuse.
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(dir.resolve("liste.bdo")))) {
            out.writeInt(1);
            out.writeObject(new ArrayList<>(List.of(fremd)));
        }
        // a file holding other objects is refused before any of them is made
        assertInstanceOf(InvalidClassException.class,
            assertThrows(FWException.class, () -> new BDOEncDec().read(dir.resolve("liste.bdo").toFile())).getCause());
        select(bdo("Fremd"));
        menu("Objekte", "Umbenennen...");
        answer("Eigen");
        until(() -> "MEIER".equals(query("SELECT BENUTZER FROM BDO_NOTIZ WHERE NAME = 'Eigen'")));
        menu("Objekte", "Löschen...");
        // The imported note now belongs to the current user, so the GWDB confirmation deletes it.
        click(dialog("GWDB"), "Ja");
        until(() -> query("SELECT NAME FROM BDO_NOTIZ WHERE NAME = 'Eigen'") == null);
        // brunnen is still the note now named Quelle, so the copy is named Kopie von Quelle.
        select(brunnen);
        menu("Objekte", "Kopieren");
        until(() -> bdo("Kopie von Quelle") != null);

        // The referring note lives only in the manager and is never saved; it makes brunnen a
        // dependency of another object.
        Notiz verweis = new Notiz() {
            @Override
            public List<Benutzerobjekt> getReferencedBDOs() {
                return List.of(brunnen);
            }
        };
        verweis.setName("Verweis");
        BenutzerobjektVerwalter.getInstance().addBenutzerobjekt(verweis);
        select(brunnen);
        menu("Objekte", "Abhängige Objekte zeigen");
        JDialog deps = dialog("Abhängige Objekte");
        menu("Objekte", "Abhängige Objekte ausblenden");
        until(() -> !deps.isShowing());
        menu("Objekte", "Löschen...");
        // While a dependent object exists, deleting opens the dialog BDOs löschen instead of the
        // plain confirmation; cancelling keeps the note.
        click(dialog("BDOs löschen"), "Abbrechen");
        BenutzerobjektVerwalter.getInstance().removeBenutzerobjekt(verweis);
        menu("Objekte", "Löschen...");
        click(dialog("GWDB"), "Ja");
        until(() -> query("SELECT NAME FROM BDO_NOTIZ WHERE BDO_NOTIZ_NR = " + brunnen.getID()) == null);
        // Deleting the note also removes it from the topic Nord.
        assertNull(query("SELECT INHALT FROM BDO_ORDNER"), "aus dem Thema entfernt");
    }

    @Test
    @Order(3)
    void dateiMenueLaedtNeu() throws Exception {
        // Rows added from outside the application: a note of the current user, a note of another
        // user, and office 7.
        sql("INSERT INTO BDO_NOTIZ (BDO_NOTIZ_NR, NAME, BENUTZER) VALUES (BDO_NOTIZ_SEQ.NEXTVAL, 'von außen', 'MEIER');"
                + "INSERT INTO BDO_NOTIZ (BDO_NOTIZ_NR, NAME, BENUTZER) VALUES (BDO_NOTIZ_SEQ.NEXTVAL, 'von Schulz', 'SCHULZ');"
                + "INSERT INTO FW_DIENSTSTELLE VALUES (7, 'N', 'Neu')");
        int keys = SchluesselProvider.getInstance().loadAlleSchluessel(Dienststelle.class).length;
        menu("Datei", "Schlüssel aktualisieren");
        // Refreshing the keys picks up office 7 from the database.
        until(() -> SchluesselProvider.getInstance().loadAlleSchluessel(Dienststelle.class).length == keys + 1);
        menu("Datei", "Aktualisieren");
        until(() -> bdo("von außen") != null);
        // The copy kept the description of the note it was copied from.
        assertEquals("alle Brunnen", bdo("Kopie von Quelle").getBeschreibung());
        select(bdo("von Schulz"));
        menu("Objekte", "Löschen...");
        String refused = closeMessage();
        // The note of another user cannot be deleted; the message names its owner.
        assertTrue(refused.contains("gehört dem Benutzer SCHULZ"), refused);
        assertEquals("von Schulz [SCHULZ]", bdo("von Schulz").toString());
        Context before = Context.current();
        menu("Datei", "Neu verbinden");
        // Reconnecting installs a new context, and the old one drops its connection.
        until(() -> Context.current() != before && before.connection == null);
    }

    @Test
    @Order(4)
    void rechercheUeberDenStandInUndFenster() throws Exception {
        // An object ID is written as object type, slash, number.
        String aussen = "5711/" + bdo("von außen").getID();
        menu("Recherche", "Suchen...");
        JDialog d = dialog("Selektion (je Zeile Objektart/Nummer)");
        SwingUtilities.invokeAndWait(() -> all(d, JTextArea.class).get(0).setText("5711/1\n" + aussen));
        click(d, "OK");
        // The search puts both IDs, one per line, into the service's selection.
        until(() -> BsProvider.get().fetchUISIDs().size() == 2);
        menu("Recherche", "Karte");
        assertTrue(closeMessage().endsWith("Selektion: [5711/1, " + aussen + "]"));
        ShowObjectsAction show = new ShowObjectsAction();
        show.setUISIDs(BsProvider.get().fetchUISIDs());
        SwingUtilities.invokeLater(() -> show.actionPerformed(new ActionEvent(frame, 0, null)));
        JDialog objekte = dialog("Objektattribute");
        JTable liste = all(objekte, JTable.class).get(0);
        // The last row of the attribute table shows the note read in from outside, with its ID.
        assertEquals("von außen (" + aussen + ")", liste.getValueAt(liste.getRowCount() - 1, 0));
        click(objekte, "Schließen");
        menu("Recherche", "Zuordnungen der Selektion");
        JTable table = all(ExtOZBrowserInternalFrame.getInstance(), JTable.class).get(0);
        // The seeded relation Nachbar between notes 1 and 2 is the one row for the selection.
        until(() -> table.isShowing() && table.getRowCount() == 1 && "Nachbar".equals(String.valueOf(table.getValueAt(0, 2))));

        menu("Fenster", "Anordnen...");
        click(dialog("Fenster anordnen"), "OK");
        // After arranging, the object browser and the relation browser no longer overlap.
        until(() -> !IFM.getBdoBrowserFrame().getBounds().intersects(ExtOZBrowserInternalFrame.getInstance().getBounds()));
        for (String name : List.of("Nimbus", "Metal")) {
            menu("Fenster", "Erscheinungsbild...");
            JDialog laf = dialog("LookAndFeel-Auwahl");
            // Index 1 is taken for Nimbus and index 0 for Metal; the check after OK uses the look
            // and feel actually in use.
            SwingUtilities.invokeAndWait(() -> all(laf, JList.class).get(0).setSelectedIndex(name.equals("Nimbus") ? 1 : 0));
            click(laf, "OK");
            until(() -> name.equals(UIManager.getLookAndFeel().getName()));
        }

        // With dev actions on, Ctrl and mouse button 1 open an info dialog naming the action class
        // and its text, instead of ending the application.
        SwingUtilities.invokeLater(() -> item("Datei", "Beenden").getAction().actionPerformed(
                new ActionEvent(frame, 0, null, InputEvent.CTRL_MASK | InputEvent.BUTTON1_MASK)));
        JDialog info = dialog("Info");
        assertTrue(all(info, JTextArea.class).get(0).getText().endsWith("de.priletia.uis.xfw.gui.action.BeendenAction\nBeenden"));
        click(info, "OK");
    }

    @Test
    @Order(5)
    void bausteineDerFenster(@TempDir Path dir) throws Exception {
        JTextField text = new JTextField("a = ", 20);
        JInternalFrame f = new JInternalFrame();
        f.add(text);
        // The field sits in a shown internal frame, so popups and dialogs have a window to attach
        // to.
        SwingUtilities.invokeAndWait(() -> {
            f.pack();
            IFM.show(f);
        });
        TableExportAction export = new TableExportAction();
        export.setTableModel(new DefaultTableModel(new Object[][] { { "Brunnen; Nord", 12 } }, new Object[] { "Name", "Tiefe" }));
        SwingUtilities.invokeLater(() -> export.actionPerformed(new ActionEvent(text, 0, null)));
        choose(dir.resolve("tabelle"));
        assertTrue(closeMessage().startsWith("Der Export wurde erfolgreich beendet."));
        // The .csv extension is added; the value containing a semicolon is quoted and each line
        // ends with the platform line separator.
        assertEquals(String.format("Name;Tiefe%n\"Brunnen; Nord\";12%n"), Files.readString(dir.resolve("tabelle.csv")));

        VariableMenuAction vars = new VariableMenuAction();
        vars.createVariablePopup(text, new Schluessel[] { AbstractSchluessel.fuerId(Dienststelle.class, 7L) });
        SwingUtilities.invokeAndWait(() -> {
            // The caret goes to the end of "a = ", offset 4. Choosing office 7 inserts "7 ", which
            // gives "a = 7 " with the caret at 6.
            text.setCaretPosition(4);
            vars.actionPerformed(new ActionEvent(text, 0, null));
            all(frame, JMenuItem.class).stream().filter(i -> i.isShowing() && i.getText().contains("Neu (<b>7</b>)")).findFirst().orElseThrow().doClick();
            new TextToClipboardAction(text).actionPerformed(new ActionEvent(text, 0, null));
        });
        assertEquals("a = 7 ", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        assertEquals(6, text.getCaretPosition());

        AdminZone zone = new AdminZone("Verwaltung", "pw");
        for (String pwd : List.of("falsch", "pw")) {
            // enter blocks on its modal password dialog, so it runs on its own thread. The wrong
            // password gives false and pw gives true.
            FutureTask<Boolean> enter = new FutureTask<>(() -> zone.enter(frame));
            new Thread(enter).start();
            JDialog d = dialog("Verwaltung");
            fill(d, pwd);
            click(d, "OK");
            assertEquals(pwd.equals("pw"), enter.get(5, TimeUnit.SECONDS));
        }
        // Once opened, the zone is entered again on the test thread without a dialog.
        assertTrue(zone.enter(frame), "einmal freigegeben: ohne Dialog");
    }
}
