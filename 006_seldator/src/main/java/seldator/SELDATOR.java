/*
 * Runs a desktop editor as one shared instance. Startup unpacks or reuses the database run
 * directory, configures the UI framework and its context menu, and logs in to obtain the
 * ViewContext; the builder callbacks then wire up the desktop, the window list and an info frame,
 * and offer to reopen the files remembered from the last run. Opening a file classifies it by
 * category and sends it down one of three paths: a keylist import, a merge into an already open
 * view (parameter lists and the MW categories), or a default path. The default path closes
 * overlapping frames, cleans that category's data and imports the file in a cancellable background
 * transaction. Saving exports the selected file-based panel after checking for samples without
 * measured values. Each open and each save records the file path and any pending-export category
 * in database variables, and these drive the recovery prompt on the next start.
 */
package seldator;

import de.priletia.uis.gwdb.xcnfext.editor.EditorTransfer;
import de.priletia.uis.gwdb.xcnfext.editor.EditorTransferProperties;
import de.priletia.uis.gwdb.xcnfext.editor.EditorXDEImporter;
import de.priletia.uis.gwdb.xcnfext.editor.FileBasedViewPanel;
import de.priletia.uis.gwdb.xcnfext.editor.GwEditorEnvironment;
import de.priletia.uis.gwdb.xcnfext.editor.NegativeKeyValueGenerator;
import de.priletia.uis.gwdb.xcnfext.editor.XCNFSaveAction;
import de.priletia.uis.gwdb.xcnfext.editor.XDEExportConfig;
import de.priletia.uis.seldator.h2.H2DatabaseResources;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.util.FileUtils;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Path;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.function.Function;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XApplicationModel;
import xcnf.core.app.XCNFSettings;
import xcnf.core.app.XCNFSettingsConfigurator;
import xcnf.core.app.XCNFSettingsConfigurator.Wildcard;
import xcnf.core.app.XLogin;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFProperties;
import xcnf.core.swing.Cancellable;
import xcnf.core.swing.DesktopWorkspaceManager;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.view.dialog.ViewDialog;
import xcnf.core.view.export.FileDialog;
import xcnf.core.view.export.OpenFileDialog;
import xcnf.core.view.export.SaveFileDialog;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewDialogGenerator;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.StdFunc.ActionType;
import xcnf.core.view.panel.menu.ActionEntry;
import xcnf.core.view.panel.menu.ContextMenuEntry;
import xcnf.core.view.panel.menu.CrossTableMenu;
import xcnf.core.view.panel.menu.ExpertMenu;
import xcnf.core.view.panel.menu.LinkEntries;
import xcnf.core.view.panel.menu.Separator;
import xcnf.core.view.panel.menu.SubMenuEntry;
import xcnf.core.xml.XMLElementHandler;

import alriren.app.ApplicationException;
import alriren.build.Builder;
import de.priletia.uis.xfw.gui.window.WindowsListManager;

/**
 * Singleton application model that overrides seven XApplicationModel hooks: getUI, postBuild,
 * postOpen, closeAll, closeSelected, close and arrange. The start method calls init on the
 * singleton and only then the inherited open, so the context exists before any view is built.
 */
public final class SELDATOR extends XApplicationModel {

    private static final Logger LOGGER = LoggerFactory.getLogger(SELDATOR.class);

    /**
     * Created eagerly when the class loads. Its constructor runs initXFW while mainframe is still
     * null and title still holds its default.
     */
    private static final SELDATOR SINGLETON = new SELDATOR();

    /**
     * Parent id passed to findMakeViewFrame for every view frame this class creates.
     */
    private static final String VIEW_PARENT_ID = "SELDATOR";

    /**
     * These four view names are the only ones listed in VIEWS_FOR_SAVE. Panels of any other view
     * are neither exported nor recorded by saveState.
     */
    private static final String VIEW_NAME_MST = "GW_MST_GESAMT";
    private static final String VIEW_NAME_EWS = "GW_MO_EWS";
    private static final String VIEW_NAME_MW = "GW_MO";
    private static final String VIEW_NAME_PARAM = "GW_PARAMLISTE_EDITOR";

    /**
     * Names of database variables held by the context's VariableManager. The PAR variants hold the
     * last parameter-list file and category, and the others hold them for every other category.
     */
    private static final String VARIABLE_RECENT_FILE = "SELDATOR_RECENT_FILE";
    private static final String VARIABLE_RECENT_PAR_FILE = "SELDATOR_RECENT_PAR_FILE";
    private static final String VARIABLE_RECENT_CATEGORY = "SELDATOR_RECENT_CATEGORY";
    private static final String VARIABLE_RECENT_PAR_CATEGORY = "SELDATOR_RECENT_PAR_CATEGORY";
    /**
     * Holds the keylists date as decimal milliseconds since the epoch, as written by
     * setDBKeylistsdate and parsed by getDBKeylistsdate.
     */
    private static final String VARIABLE_KEYLISTS_TIMESTAMP = "SELDATOR_KEYLISTS_TIMESTAMP";

    /**
     * saveState creates each missing variable in this list before it writes any value, so every
     * name it writes must appear here.
     */
    private static final String [] VARIABLES = new String[]{
            VARIABLE_RECENT_FILE,
            VARIABLE_RECENT_PAR_FILE,
            VARIABLE_RECENT_CATEGORY,
            VARIABLE_RECENT_PAR_CATEGORY,
            VARIABLE_KEYLISTS_TIMESTAMP
    };

    /**
     * Backs supportsSave. Membership decides whether a panel can be saved, exported, locked or
     * recorded as recent state.
     */
    private static final List<String> VIEWS_FOR_SAVE =
            Arrays.asList(VIEW_NAME_MST, VIEW_NAME_EWS, VIEW_NAME_MW, VIEW_NAME_PARAM);

    /**
     * Null until initContext logs in. After a keylist import it is replaced by a fresh login, so
     * code should fetch it through getViewContext at the moment of use.
     */
    private ViewContext context;

    /**
     * Stays null until postBuild, so dialogs shown earlier have no parent frame.
     */
    private JFrame mainframe;

    /**
     * Holds a default until postBuild replaces it with the builder property "title". The
     * AppInstance built in initXFW reads this field on each call, so it picks up the change.
     */
    private String title = "GWDB-Editor";

    /**
     * Created in postBuild; arrange depends on it being set.
     */
    private WindowsListManager windowsListManager;

    /**
     * Created lazily by isExportAllowed and reused afterwards. After a keylist import it is
     * disposed and reset to null, because it was built on the old context.
     */
    private ViewDialog exportProblemsDialog;

    /**
     * Cleared at the start of close and set by exportData when writing fails. close uses it to
     * tell a user's cancel apart from a write error.
     */
    private Throwable exportDataError;

    /**
     * Used by saveData to commit pending edits on the panel's visible tab before the data is
     * exported.
     */
    private final XCNFSaveAction mSaveAction = new XCNFSaveAction();

    /**
     * Empty until init reads it. It is written into each export's properties and serves as the
     * fallback keylists date when the database has none.
     */
    private Optional<Date> mDBResourceBuilddate = Optional.empty();

    /**
     * True only while initNew runs. During that time isExportAllowed returns true even when the
     * user picks "OK" on the problems dialog, so the first save-as of new data is not blocked by
     * open sample problems.
     */
    private boolean mIgnoreExportErrors;

    /**
     * Erzeugt ein neues Objekt - nur für Singleton.
     * Die Initialisierung erfolgt später über {@link #init()}.
     */
    private SELDATOR() {
        // Called here so Functions and AppInstance are set up before init runs. postBuild calls it
        // again once the real frame and title are known.
        initXFW();

        // Bestimmen der implementation version
        Package mainPackage = this.getClass().getPackage();
        // Returns null when the package manifest carries no implementation version; the property
        // then falls back to "SNAPSHOT".
        String implementationVersion = mainPackage.getImplementationVersion();
        System.setProperty("implementation.version",
                implementationVersion == null ? "SNAPSHOT" : implementationVersion);
    }

    /**
     * Registers the current mainframe and title with the framework helpers. The anonymous
     * AppInstance returns the title field itself rather than a copy taken at registration, so
     * later title changes show through it.
     */
    private void initXFW() {
        // initialisiere Objekte für XFW
        Functions.init(mainframe, title);
        AppInstance.setInstance(new AppInstance() {
            @Override
            public String getTitle() {
                return title;
            }
        });
    }

    /**
     * Initialisiere diese Instanz.
     *
     * @return Diese Instanz
     * @throws IOException Fehler beim entpacken der Datenbank
     * @throws SQLException Fehler im Zugriff auf die Datenbank
     * @throws ApplicationException Allgemeine Fehler
     */
    private SELDATOR init() throws IOException, SQLException, ApplicationException {
        // Datenbank vorbereiten
        prepareDatabase(true);

        // Read only after prepareDatabase has reused or unpacked the run directory. The system
        // property below becomes an empty string when there is no build date, and otherwise holds
        // the date in the default SimpleDateFormat pattern.
        mDBResourceBuilddate = H2DatabaseResources.getBuilddate();

        System.setProperty("seldator.db.builddate", mDBResourceBuilddate.isPresent()
                ? new SimpleDateFormat().format(mDBResourceBuilddate.get()) : "");

        // die look-and-feel Anpassung sollte vor allem anderen erfolgen
        //noinspection MagicConstant
        UIManager.put("swing.boldMetal", Boolean.FALSE);
        // der Button mit Fokus soll direkt verwendet werden und nicht auf den Default-Button warten
        //noinspection MagicConstant
        UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

        // Full screen, the asterisk wildcard and the cross table are only collected on the
        // configurator at this point; configure() further down applies them together with the menu
        // entries.
        XCNFSettingsConfigurator configurator = XCNFSettings.configurator()
                .fullScreen(false)
                .wildcard(Wildcard.ASTERIKS)
                .crossTable(false);

        // Context menu entries in display order. Each Separator.of() starts a new group, and the
        // "Einstellungen" submenu gathers the table, filter, mask and selection configuration and
        // the layout actions.
        ContextMenuEntry[] contextMenuEntries = {
                ActionEntry.of(ActionType.INSERT),
                ActionEntry.of(ActionType.DELETE),
                ActionEntry.of(ActionType.VALIDATE),
                ActionEntry.of(ActionType.REFRESH),
                Separator.of(),
                ActionEntry.of(ActionType.COPY),
                ActionEntry.of(ActionType.PASTE),
                ActionEntry.of(ActionType.INSERT_COPY),
                ActionEntry.of(ActionType.MULTIPLE_EDIT),
                Separator.of(),
                ActionEntry.of(ActionType.SORT),
                ActionEntry.of(ActionType.UP),
                ActionEntry.of(ActionType.DOWN),
                ActionEntry.of(ActionType.SELECT),
                Separator.of(),
                ActionEntry.of(ActionType.EXPORT),
                ActionEntry.of(ActionType.XLSX_EXPORT),
                ActionEntry.of(ActionType.IMPORT),
                CrossTableMenu.of(),
                Separator.of(),
                SubMenuEntry.of("Einstellungen", new ContextMenuEntry[]{
                        ActionEntry.of(ActionType.CONFIG_TABLE),
                        ActionEntry.of(ActionType.CONFIG_FILTER),
                        ActionEntry.of(ActionType.CONFIG_MASK),
                        ActionEntry.of(ActionType.CONFIG_SELECT),
                        ActionEntry.of(ActionType.COLUMNS_OPTIMAL),
                        ActionEntry.of(ActionType.SAVE_LAYOUT),
                        ActionEntry.of(ActionType.LOAD_LAYOUT),
                        ActionEntry.of(ActionType.DELETE_LAYOUT)
                }),
                Separator.of(),
                LinkEntries.of(),
                Separator.of(),
                ActionEntry.of(ActionType.HELP),
                ActionEntry.of(ActionType.OPEN),
                ActionEntry.of(ActionType.RENAME),
                ExpertMenu.of(),
                ActionEntry.of(ActionType.VALIDATE_FULL),
                ActionEntry.of(ActionType.HISTORY)
        };

        // configure() is called only after every option, including the menu entries, has been set
        // on the configurator.
        configurator
                .contextMenuEntries(contextMenuEntries)
                .configure();

        // The login comes last, after the look-and-feel and settings configuration above.
        initContext();

        // Returns the instance so start can chain open() directly after init.
        return this;
    }

    /**
     * Logs in and stores the resulting context. A null login result becomes an
     * ApplicationException, which start reports before exiting with FAULT. importKeylists also
     * calls this after destroying the old context, so each call performs a fresh login.
     */
    private void initContext() throws SQLException, ApplicationException {
        // Defaults apply when the system properties are not set: application 0 and user and
        // password "seldator".
        final int application = Integer.getInteger("xcnf.application", 0);
        final String user = System.getProperty("xcnf.user", "seldator");
        final String password = System.getProperty("xcnf.password", "seldator");
        context = XLogin.doLogin(application, user, password);
        if (context == null) {
            throw new ApplicationException("Login failed");
        }

        // Without the system property the value is -1, so "dstid" is set to the string "-1".
        final int dienststelle = Integer.getInteger("xcnf.dienststelle", -1);
        XCNFProperties xcnfProperties = context.getInstance(XCNFProperties.class);
        xcnfProperties.setProperty("dstid", Integer.toString(dienststelle));
        // Each of these three properties is set to the literal condition (1=1), which is true for
        // every row wherever it is used as an SQL predicate.
        xcnfProperties.setProperty("gwdb.mst_freigegeben", "(1=1)");
        xcnfProperties.setProperty("gwdb.bdo_freigegeben", "(1=1)");
        xcnfProperties.setProperty("gwdb.dep_freigegeben", "(1=1)");

        // Needs the context set above, because the keylists timestamp lives in the context's
        // variables.
        initDBKeylistsdate();
    }

    /**
     * Start des GWDB-Editors
     *
     * @param args ohne Wirkung
     */
    public static void main(String[] args) {
        // Arguments are ignored; all configuration comes from system properties.
        SINGLETON.start();
    }

    /**
     * Catches every Throwable from init or open, shows one combined message that also asks the
     * user to make sure the program is not already running, and exits with FAULT.
     */
    private void start() {
        try {
            SELDATOR
                    .getSingleton()
                    .init()
                    .open();
        }
        catch (Throwable ex) {
            String msg = "Es ist ein schwerwiegender Fehler beim Start aufgetreten.";
            msg += "\nBitte stellen Sie auch sicher, dass dieses Programm nicht bereits gestartet ist.";
            SELDATORErrorHandler.handle(msg, ex);
            exit(Global.ExitType.FAULT);
        }
    }

    /**
     * Liefert das Singleton dieser Klasse.
     *
     * @return Singleton dieser Klasse
     */
    public static SELDATOR getSingleton() {
        // The same instance that main starts.
        return SINGLETON;
    }

    /**
     * Liefert den ViewContext, der durch dieses Objekt verwaltet wird.
     *
     * @return ViewContext
     */
    protected final ViewContext getViewContext() {
        // Returns whatever context is current: null before initContext, and the new one after a
        // keylist import. The background tasks call it when they run rather than capturing it
        // earlier.
        return context;
    }

    @Override
    public URL getUI() {
        // A relative name, so it is resolved next to SELDATOR.class in the seldator package. A
        // missing resource raises IllegalArgumentException instead of returning null.
        String resource = "seldator.xml";
        URL url = SELDATOR.class.getResource(resource);
        if (null == url) {
            throw new IllegalArgumentException("No resource with name "+resource+" found for class "+SELDATOR.class.getName());
        }
        return url;
    }

    @Override
    public void postBuild(Builder builder) throws ApplicationException {
        // Sets a static field, so the modifier applies to every ViewModelGenerator in the process,
        // not only to this application's views.
        ViewModelGenerator.systemModifier = new SELDATORModifier();
        // The UI definition must contain widgets named "desktop" and "windowsmenu" of these types,
        // or the casts fail with ClassCastException.
        JDesktopPane desktop = (JDesktopPane) builder.widgetAt("desktop");
        setWorkspaceManager(new DesktopWorkspaceManager(desktop));
        JMenu windowsmenu = (JMenu) builder.widgetAt("windowsmenu");
        windowsListManager = new WindowsListManager(desktop, windowsmenu).init();
        // The main frame is published globally and the desktop is set as XcnfInternalFrame's
        // static desktop. closeSelected and getPanelToSave later read the selection from that
        // static desktop.
        mainframe = (JFrame) builder().getAppFrame();
        Global.setMainFrame(mainframe);
        XcnfInternalFrame.setDesktop(desktop);
        // The title is replaced first so that the repeated initXFW registers the real frame
        // together with the final title.
        title = builder.getProperty("title");
        GwEditorEnvironment.getInstance().registerGwEditorApplication(this);
        initXFW();
        // Must run after the workspace manager and mainframe above are set, since the info frame
        // uses both.
        showInfoFrame();
    }

    @Override
    public void postOpen(Builder builder) {
        try {
            // The general recent file and the parameter-list file are tried in separate try
            // blocks, so a failure in the first still lets the second be offered.
            openRecentFile(VARIABLE_RECENT_CATEGORY, VARIABLE_RECENT_FILE);
        } catch (Exception ex) {
            SELDATORErrorHandler.handle(ex);
        }
        try {
            // When nothing is reopened for parameter lists, their category and file variables are
            // cleared, so the prompt does not return on the next start.
            if (!openRecentFile(VARIABLE_RECENT_PAR_CATEGORY, VARIABLE_RECENT_PAR_FILE)) {
                clearRecentFile(VARIABLE_RECENT_PAR_CATEGORY, VARIABLE_RECENT_PAR_FILE);
            }
        } catch (Exception ex) {
            SELDATORErrorHandler.handle(ex);
        }
    }

    /**
     * Schließt alle InternalFrames.
     * @return {@code true}, wenn alle InternalFrame geschlossen wurden, sonst {@code false}
     */
    @Override
    public boolean closeAll() {
        // Works on a snapshot of the desktop's frames. It stops with false at the first frame
        // whose close is vetoed. A Throwable from one frame is reported and the loop carries on,
        // treating that frame as handled.
        LOGGER.info("closeAll");
        JInternalFrame[] frames = getWorkspaceManager().getDesktop().getAllFrames();
        for (JInternalFrame frame : frames) {
            try {
                if (!closeFrame(frame)) {
                    return false;
                }
            } catch (Throwable ex) {
                SELDATORErrorHandler.handle(ex);
            }
        }
        return true;
    }

    /**
     * Schließt den ausgewählten InternalFrame.
     * @return {@code true}, wenn der InternalFrame geschlossen wurde, sonst {@code false}
     */
    @Override
    public boolean closeSelected() {
        // No selected frame counts as success. Any Throwable is reported and the method still
        // returns true.
        try {
            JInternalFrame frame = XcnfInternalFrame.getDesktop().getSelectedFrame();
            if (frame != null) {
                return closeFrame(frame);
            }
            return true;
        } catch (Throwable ex) {
            SELDATORErrorHandler.handle(ex);
            return true;
        }
    }

    /**
     * Frames that are not closable count as closed. A closable frame is restored from its icon and
     * brought to the front before closing. A PropertyVetoException from setIcon or setClosed means
     * a listener refused, and the method reports false.
     */
    private boolean closeFrame(JInternalFrame frame) {
        if (frame.isClosable()) {
            try {
                frame.setIcon(false);
                frame.toFront();
                frame.setClosed(true);
            } catch (PropertyVetoException ex) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
        // Cleared first so that only export errors raised during this closeAll affect the second
        // prompt.
        exportDataError = null;
        int option = JOptionPane.showConfirmDialog(
                mainframe,
                "Möchten Sie die Anwendung wirklich beenden?",
                title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
        if (option == JOptionPane.YES_OPTION) {
            // closeAll returns false when a frame vetoes closing. That includes a frame whose save
            // attempt failed and set exportDataError.
            boolean success = closeAll();
            if (success) {
                exit(Global.ExitType.NORMAL);
            }
            // wenn nicht alle frames geschlossen wurden, wurde der Abbruch durch den Benutzer gewählt oder es
            // trat ein Fehler beim Schreiben der Daten auf; nur im Fehlerfall wird erneut nachgefragt
            if (exportDataError != null) {
                // Shown only when a write error was recorded. After a plain user cancel the
                // application simply stays open.
                String message = "Die Daten konnten möglicherweise nicht in die Datei geschrieben werden.";
                message += "\nMöchten Sie die Anwendung trotzdem beenden?";
                option = JOptionPane.showConfirmDialog(
                        mainframe,
                        message,
                        title,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);
                if (option == JOptionPane.YES_OPTION) {
                    exit(Global.ExitType.NORMAL);
                }
            }
        }
    }

    @Override
    public void arrange() {
        // Relies on windowsListManager, which postBuild creates.
        windowsListManager.doArrange();
    }

    /**
     * Starts an empty data set in the EWS category. doNew and doNewParamlist do the same for MST
     * and PARAM.
     */
    public void doNewGeothermie() {
        doNew(EditorTransfer.Category.EWS);
    }

    public void doNew() {
        doNew(EditorTransfer.Category.MST);
    }

    public void doNewParamlist() {
        doNew(EditorTransfer.Category.PARAM);
    }

    /**
     * Opens the category without a file. prepareAndOpenData returns false when the user cancels or
     * a frame refuses to close, and in that case the save-as step is not scheduled.
     */
    private void doNew(EditorTransfer.Category cat) {
        try {
            if (prepareAndOpenData(Optional.empty(), cat)) {
                // weitere Schritte müssen evtl. warten, bis die Tabwechsel-Events fertig sind
                SwingUtilities.invokeLater(this::initNew);
            }
        } catch (Exception ex) {
            SELDATORErrorHandler.handle(ex);
        }
    }

    private void initNew() {
        initNew(Optional.empty());
    }

    /**
     * Forces a save-as right after new data is opened, so the panel gets a file. If the user
     * cancels or saving fails, the selected frame, which is the one just opened, is closed. The
     * finally block resets the export override even when an exception occurs.
     */
    private void initNew(Optional<File> intialSelectedFile) {
        mIgnoreExportErrors = true;
        try {
            if (!doSaveUnder(intialSelectedFile)) {
                closeSelected();
            }
        } catch (Exception ex){
            SELDATORErrorHandler.handle(ex);
        } finally {
            mIgnoreExportErrors = false;
        }
    }

    /**
     * The dialog offers only the XDE filter, because the all-files filter is removed. A null path
     * means the user cancelled.
     */
    public void doOpen() {
        try {
            OpenFileDialog fileDialog = new OpenFileDialog(context);
            fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
            fileDialog.addChoosableFileFilter(FileDialog.XDE_FILE_FILTER);
            String importFileName = fileDialog.getImportFilePath();
            if (importFileName == null) {
                return;
            }
            File importFile = new File(importFileName);
            checkAndOpenFile(importFile);
        } catch (Exception ex){
            SELDATORErrorHandler.handle(ex);
        }
    }

    /**
     * Reads the file's category first and accepts only KEYS. Any other category gets a warning and
     * nothing is imported. The import runs only after the user confirms with OK.
     */
    public void doImportKeylists() {
        try {
            OpenFileDialog fileDialog = new OpenFileDialog(context);
            fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
            fileDialog.addChoosableFileFilter(FileDialog.XDE_FILE_FILTER);
            String importFileName = fileDialog.getImportFilePath();
            if (importFileName == null) {
                return;
            }
            File importFile = new File(importFileName);
            EditorTransfer.Category cat = EditorTransfer.fromApplication().checkFile(importFile);
            if (cat != EditorTransfer.Category.KEYS) {
                JOptionPane.showMessageDialog(
                        mainframe,
                        "Die Datei enthält keine Schlüssellisten.",
                        title, JOptionPane.WARNING_MESSAGE);
                return;
            }
            String message = "Sollen die Schlüssellisten dauerhaft in den Editor geladen werden?";
            int res = JOptionPane.showConfirmDialog(
                    mainframe,
                    "Sollen die Schlüssellisten dauerhaft in den Editor geladen werden?",
                    title,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (res == JOptionPane.OK_OPTION) {
                importKeylists(importFile);
            }
        } catch (Exception ex){
            SELDATORErrorHandler.handle(ex);
        }
    }

    /**
     * Classifies the file and opens it. When checking fails, the user sees an "invalid file"
     * message and nothing opens. Everything inside the try, including the keylist import for KEYS
     * files, reports its exceptions with that same message. Categories other than KEYS go to
     * prepareAndOpenData, whose exceptions reach the caller.
     */
    private void checkAndOpenFile(File file) throws Exception {
        EditorTransfer.Category cat;
        try {
            cat = EditorTransfer.fromApplication().checkFile(file);
            if (cat == EditorTransfer.Category.KEYS) {
                String message = "Die Datei enthält Schlüssellisten.";
                message += "\nSollen diese dauerhaft in den Editor geladen werden?";
                int res = JOptionPane.showConfirmDialog(
                    mainframe,
                    message,
                    title,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
                if (res == JOptionPane.OK_OPTION) {
                    importKeylists(file);
                }
                return;
            }
        } catch (Exception ex) {
            SELDATORErrorHandler.handle("Die Datei ist ungültig.", ex);
            return;
        }
        prepareAndOpenData(Optional.of(file), cat);
    }

    /**
     * Routes by category: PARAM goes to the parameter-list merge, MW_AUFTRAG and MW go to the MW
     * merge, and every other category goes to the default path.
     */
    private boolean prepareAndOpenData(Optional<File> importFile, EditorTransfer.Category cat) throws Exception {
        if (cat == EditorTransfer.Category.PARAM) {
            return prepareAndOpenParamlist(importFile, cat);
        }
        if (cat == EditorTransfer.Category.MW_AUFTRAG || cat == EditorTransfer.Category.MW) {
            return prepareAndOpenMWAuftrag(importFile, cat);
        }
        return prepareAndOpenDataDefault(importFile, cat);
    }

    /**
     * Imports keylists and rebuilds the session around them. A warning appears only when both
     * dates are present and the database date is strictly later. For example, a database timestamp
     * of 2000 ms against 1000 ms in the file prompts the user, while equal timestamps or a missing
     * date import without asking.
     */
    private boolean importKeylists(File importFile) throws Exception {
        Properties properties = EditorTransferProperties.checkFile(importFile);
        Optional<Date> dateFromFile = EditorTransferProperties.getDBKeylistsdate(properties);
        Optional<Date> dateFromDB = getDBKeylistsdate();
        if (dateFromFile.isPresent() && dateFromDB.isPresent() && dateFromDB.get().after(dateFromFile.get())) {
            SimpleDateFormat dateFormat = new SimpleDateFormat();
            StringBuilder message = new StringBuilder("Datum der Schlüssellisten aus der Datei: ")
                .append(dateFormat.format(dateFromFile.get()));
            message.append("\nIm Editor sind bereits neuere Schlüssellisten enthalten: ")
                    .append(dateFormat.format(dateFromDB.get()));
            message.append("\n\nSollen die Schlüssellisten trotzdem aus der Datei geladen werden?");
            int res = JOptionPane.showConfirmDialog(
                    mainframe,
                    message.toString(),
                    title,
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (res != JOptionPane.OK_OPTION) {
                return false;
            }
        }
        // Collects the files of open file-based views before closing them, so they can be reopened
        // against the new context. Views without a file, such as unsaved new data, are not
        // reopened.
        JInternalFrame[] frames = getWorkspaceManager().getDesktop().getAllFrames();
        List<File> openFiles = new ArrayList<>(frames.length);
        for (JInternalFrame frame : frames) {
            if (frame instanceof ViewFrame) {
                ViewFrame viewFrame = (ViewFrame) frame;
                FileBasedViewPanel panel = FileBasedViewPanel.findBase(viewFrame.getViewPanel());
                File file = panel == null ? null : panel.getFile();
                if (file != null) {
                    openFiles.add(file);
                }
            }
        }

        // If any frame vetoes closing, the import is abandoned before anything changes.
        if (!closeAll()) {
            return false;
        }

        ViewContexts.CancellableTransactionalTask<Void> transactionalTask = (dataSource, cancellable) -> {
            EditorTransfer transfer = EditorTransfer.fromApplication();
            ViewContext context = getViewContext();
            transfer.importKeylists(context, importFile);
            return null;
        };
        try {
            // The call returns the task's result, so the lines after it run once the import has
            // finished. A user cancel arrives as CancellationException and ends the method with
            // false.
            SwingWorkers.doInBackgroundCancellable(
                    ViewContexts.newCancellableTransactionalFunctionOf(getViewContext(), transactionalTask));
            // The stored timestamp changes only after a completed import, and only when the file
            // carries a date. Otherwise the previous value stays.
            if (dateFromFile.isPresent()) {
                setDBKeylistsdate(dateFromFile.get());
            }
        } catch (java.util.concurrent.CancellationException ex) {
            LOGGER.debug("import canceled", ex);
            return false;
        }

        ViewContext context = getViewContext();
        // The old context is destroyed and a new login is made. initContext also runs
        // initDBKeylistsdate again, so the displayed keylists date is refreshed.
        context.destroy();
        initContext();
        // The problems dialog belongs to the old context, so it is disposed and reset;
        // isExportAllowed then builds a new one.
        if (exportProblemsDialog != null) {
            exportProblemsDialog.dispose();
        }
        exportProblemsDialog = null;

        // Each file goes through checkAndOpenFile again and is reclassified. An exception on one
        // file stops the remaining ones.
        for (File file : openFiles) {
            checkAndOpenFile(file);
        }

        return true;
    }

    /**
     * Default opening path. Frames whose category overlaps the new one are closed without asking
     * when their category differs, or when it is the same but shown in a saveable view. For
     * example, opening MST while an MST frame of the GW_MST_GESAMT view is open closes that frame,
     * while a same-category frame of a view not in VIEWS_FOR_SAVE stays open.
     */
    private boolean prepareAndOpenDataDefault(Optional<File> importFile, EditorTransfer.Category cat) throws Exception {
        // Tabsheets schließen ohne zu fragen
        // Es werden disjunkte Kategorien erwartet
        JInternalFrame[] frames = getWorkspaceManager().getDesktop().getAllFrames();
        for (JInternalFrame frame : frames) {
            if (frame instanceof ViewFrame) {
                ViewFrame viewFrame = (ViewFrame) frame;
                FileBasedViewPanel panel = FileBasedViewPanel.findBase(viewFrame.getViewPanel());
                EditorTransfer.Category otherCat = panel == null ? null : panel.getCategory();
                if (otherCat != null && (cat != otherCat || supportsSave(panel.getViewName()))
                        && cat.overlaps(otherCat)) {
                    // setIcon and setSelected can throw PropertyVetoException, which propagates. A
                    // refused close aborts with false before any data has been cleaned.
                    frame.setIcon(false);
                    frame.setSelected(true);
                    frame.toFront();
                    if (!closeFrame(frame)) {
                        return false;
                    }
                }
            }
        }
        // First cleans all data of the category, then imports the file if there is one. Without a
        // file the result is an empty data set. Because the tables were just emptied, the importer
        // is told to optimize for empty data.
        ViewContexts.CancellableTransactionalTask<Void> transactionalTask = (dataSource, cancellable) -> {
            EditorTransfer transfer = EditorTransfer.fromApplication();
            ViewContext context = getViewContext();

            transfer.cleanData(context, cat);
            if (importFile.isPresent()) {
                EditorXDEImporter importer = new EditorXDEImporter(context);
                transfer.setXDEImporter(importer.optimizeForEmptyData(true));
                transfer.importFile(context, importFile.get());
            }

            return null;
        };
        try {
            SwingWorkers.doInBackgroundCancellable(
                    ViewContexts.newCancellableTransactionalFunctionOf(getViewContext(), transactionalTask));

            // exportRequired is false because the freshly loaded data matches its file. For new
            // data the file is empty until initNew's save-as sets it.
            openData(cat, importFile, false);
            return true;
        } catch (java.util.concurrent.CancellationException ex) {
            LOGGER.debug("import canceled", ex);
            return false;
        }
    }

    /**
     * Merge path for parameter lists. It searches for the first frame already showing PARAM data
     * and, if there is none, falls back to the default path. When no file is given, the user
     * decides whether the existing parameter-list view is replaced through the default path or
     * kept.
     */
    private boolean prepareAndOpenParamlist(Optional<File> importFile, EditorTransfer.Category cat) throws Exception {
        ViewFrame foundFrame = null;
        FileBasedViewPanel foundPanel = null;
        for (JInternalFrame frame : getWorkspaceManager().getDesktop().getAllFrames()) {
            if (frame instanceof ViewFrame) {
                ViewFrame viewFrame = (ViewFrame) frame;
                FileBasedViewPanel panel = FileBasedViewPanel.findBase(viewFrame.getViewPanel());
                EditorTransfer.Category otherCat = panel == null ? null : panel.getCategory();
                if (otherCat == cat) {
                    foundFrame = viewFrame;
                    foundPanel = panel;
                    break;
                }
            }
        }
        if (foundFrame == null) {
            return prepareAndOpenDataDefault(importFile, cat);
        }
        foundFrame.setIcon(false);
        foundFrame.setSelected(true);
        foundFrame.toFront();
        if (!importFile.isPresent()) {
            String message = "Es ist bereits eine Parameterlisten-Ansicht geöffnet, in der Sie neue Parameterlisten erfassen können.";
            message += "\nSoll diese geschlossen und eine neue Parameterlisten-Ansicht geöffnet werden?";
            int res = JOptionPane.showConfirmDialog(mainframe, message, title, JOptionPane.YES_NO_OPTION);
            if (res != JOptionPane.YES_OPTION) {
                return false;
            }
            return res == JOptionPane.YES_OPTION ? prepareAndOpenDataDefault(importFile, cat) : false;
        }

        // The currently loaded file is taken before the frame closes, so the merged result is
        // saved back into that file.
        File currentFile = foundPanel.getFile();
        Object [] message = new Object[] {
            "Sollen die bereits geladenen Parameterlisten mit dem Inhalt der ausgewählten Datei",
            "    " + importFile.get().getName(),
            "ergänzt werden?"
        };
        // YES merges, NO replaces the existing data through the default path, and CANCEL or
        // closing the dialog returns false. The frame is closed before the import, and a vetoed
        // close also aborts.
        int res = JOptionPane.showConfirmDialog(mainframe, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
        if (res == JOptionPane.NO_OPTION) {
            return prepareAndOpenDataDefault(importFile, cat);
        }
        if (res != JOptionPane.YES_OPTION || !closeFrame(foundFrame)) {
            return false;
        }

        EditorTransfer transfer = EditorTransfer.fromApplication();
        ViewContext context = getViewContext();
        // No cleanData here, so imported rows are added to the loaded ones. Columns missing from
        // the file are ignored.
        EditorXDEImporter importer = new EditorXDEImporter(context);
        transfer.setXDEImporter(importer.setIgnoreMissingColumns(true));

        ViewContexts.CancellableTransactionalTask<Void> importTask = (dataSource, cancellable) -> {
            transfer.importFile(context, importFile.get());
            return null;
        };
        try {
            SwingWorkers.doInBackgroundCancellable(
                ViewContexts.newCancellableTransactionalFunctionOf(getViewContext(), importTask));

            // The merged data is marked as needing export and tied to the earlier file, which may
            // be null if that view had none. The information message is queued so it appears after
            // the views are shown.
            Optional<File> resultingFile = Optional.ofNullable(currentFile);
            openData(cat, resultingFile, true);
            Object [] resultMsg = new Object[] {
                "Die Parameterlisten wurden ergänzt.",
                "Die Änderungen werden in der bereits geladenen Datei gespeichert.",
                "Um die Datei unverändert zu lassen, verwenden Sie \"Speichern unter\" aus dem Menü."
            };
            SwingUtilities.invokeLater(() -> JOptionPane
                    .showMessageDialog(mainframe, resultMsg, title, JOptionPane.INFORMATION_MESSAGE));
            return true;
        } catch (java.util.concurrent.CancellationException ex) {
            LOGGER.debug("import canceled", ex);
            return false;
        }
    }

    /**
     * Merge path for MW and MW_AUFTRAG. Without a file, or without an open frame of the same
     * category, it uses the default path. Only MW_AUFTRAG replaces the commissioned parameters,
     * which the extra message line tells the user.
     */
    private boolean prepareAndOpenMWAuftrag(Optional<File> importFile, EditorTransfer.Category cat) throws Exception {
        if (!importFile.isPresent()) {
            return prepareAndOpenDataDefault(importFile, cat);
        }
        boolean considerAuftraege = cat == EditorTransfer.Category.MW_AUFTRAG;
        ViewFrame foundFrame = null;
        FileBasedViewPanel foundPanel = null;
        for (JInternalFrame frame : getWorkspaceManager().getDesktop().getAllFrames()) {
            if (frame instanceof ViewFrame) {
                ViewFrame viewFrame = (ViewFrame) frame;
                FileBasedViewPanel panel = FileBasedViewPanel.findBase(viewFrame.getViewPanel());
                EditorTransfer.Category otherCat = panel == null ? null : panel.getCategory();
                if (otherCat == cat) {
                    foundFrame = viewFrame;
                    foundPanel = panel;
                    break;
                }
            }
        }
        if (foundFrame == null) {
            return prepareAndOpenDataDefault(importFile, cat);
        }
        foundFrame.setIcon(false);
        foundFrame.setSelected(true);
        foundFrame.toFront();
        String detailMsg = "Bereits erfasste Messwerte und Dokumente bleiben erhalten.";
        if (considerAuftraege) {
            detailMsg = "Die beauftragten Parameter werden ersetzt.\n" + detailMsg;
        }
        // Same dialog outcomes as the parameter-list merge: YES merges into the open data and the
        // loaded file, NO replaces through the default path, and anything else aborts.
        File currentFile = foundPanel.getFile();
        Object [] message = new Object[] {
            "Sollen die bereits geladenen Daten mit dem Inhalt der ausgewählten Datei",
            "    " + importFile.get().getName(),
            "ergänzt werden?",
            " ",
            detailMsg
        };
        int res = JOptionPane.showConfirmDialog(mainframe, message, title, JOptionPane.YES_NO_CANCEL_OPTION);
        if (res == JOptionPane.NO_OPTION) {
            return prepareAndOpenDataDefault(importFile, cat);
        }
        if (res != JOptionPane.YES_OPTION || !closeFrame(foundFrame)) {
            return false;
        }
        EditorTransfer transfer = EditorTransfer.fromApplication();
        ViewContext context = getViewContext();

        // Removes commission data based on the import file before the import runs. It has its own
        // transaction, separate from the import.
        ViewContexts.CancellableTransactionalTask<Void> cleanTask = (dataSource, cancellable) -> {
            transfer.cleanAuftragsData(context, importFile.get());
            return null;
        };

        // Only rows of the EXP_GW_AUFTRAG view are changed. Each non-null AUFTRAG_NR is replaced
        // by a new call to nextValue, regardless of the original number, and a null number is left
        // unchanged.
        EditorXDEImporter importer = new EditorXDEImporter(context) {
            @Override
            protected void fillDataIntoModel(Map<String, Object> dataMap)
                    throws XMLElementHandler.XMLHandlingException, IOException {
                // Sonderbehandlung für importierte Aufträge: Vergabe einer freien, negativen Auftragsnummer
                // zum Vermeiden von Schlüsselkonflikten.
                if ("EXP_GW_AUFTRAG".equals(modelToFill.getViewDesc().getViewName())) {
                    Object id = dataMap.get("AUFTRAG_NR");
                    if (id != null) {
                        Long mappedID = NegativeKeyValueGenerator.nextValue();
                        dataMap.put("AUFTRAG_NR", mappedID);
                    }
                }
                super.fillDataIntoModel(dataMap);
            }
        };
        transfer.setXDEImporter(importer);
        ViewContexts.CancellableTransactionalTask<Void> importTask = (dataSource, cancellable) -> {
            transfer.importFile(context, importFile.get());
            return null;
        };
        try {
            // The clean runs as its own background call before the import. A cancel in either call
            // ends the method with false, and a cancel during the import happens after the clean
            // call has already returned.
            SwingWorkers.doInBackgroundCancellable(
                    ViewContexts.newCancellableTransactionalFunctionOf(getViewContext(), cleanTask));
            SwingWorkers.doInBackgroundCancellable(
                    ViewContexts.newCancellableTransactionalFunctionOf(getViewContext(), importTask));

            Optional<File> resultingFile = Optional.ofNullable(currentFile);
            openData(cat, resultingFile, true);
            // The result text depends on whether commissions were merged.
            if (considerAuftraege) {
                detailMsg = "Die Auftragsänderungen wurden übernommen.\nDie beauftragten Parameter wurden ersetzt.";
            } else {
                detailMsg = "Die Daten wurden ergänzt.";
            }
            Object [] resultMsg = new Object[] {
                detailMsg,
                "Die Änderungen werden in der bereits geladenen Datei gespeichert.",
                "Um die Datei unverändert zu lassen, verwenden Sie \"Speichern unter\" aus dem Menü."
            };
            SwingUtilities.invokeLater(() -> JOptionPane
                    .showMessageDialog(mainframe, resultMsg, title, JOptionPane.INFORMATION_MESSAGE));
            return true;
        } catch (java.util.concurrent.CancellationException ex) {
            LOGGER.debug("import canceled", ex);
            return false;
        }
    }

    /**
     * Saves the selected panel to its current file, or falls back to save-as when it has none. The
     * file lock is released for the write and taken again in finally, also after a failure.
     */
    public void doSave() {
        FileBasedViewPanel viewPanel = getPanelToSave();
        if (viewPanel == null) {
            return;
        }
        File file = viewPanel.getFile();
        if (file == null) {
            doSaveUnder();
            return;
        }
        viewPanel.unlockFile();
        try {
            saveData(file, viewPanel);
        } catch (Exception ex) {
            SELDATORErrorHandler.handle(ex);
        } finally {
            viewPanel.lockFile();
        }
    }

    /**
     * Save-as with the panel's current file preselected in the dialog.
     */
    public boolean doSaveUnder() {
        FileBasedViewPanel viewPanel = getPanelToSave();
        if (viewPanel == null) {
            return false;
        }
        return doSaveUnder(Optional.ofNullable(viewPanel.getFile()));
    }

    /**
     * Asks for a target file, writes to it and only then switches the panel to that file and
     * records the state. A cancelled dialog, a refused save or any exception leaves the panel's
     * file unchanged and returns false.
     */
    private boolean doSaveUnder(Optional<File> intialSelectedFile) {
        FileBasedViewPanel viewPanel = getPanelToSave();
        if (viewPanel == null) {
            return false;
        }

        File exportFile = selectExportFile(intialSelectedFile);
        if (exportFile == null) {
            return false;
        }

        viewPanel.unlockFile();
        try {
            if (!saveData(exportFile, viewPanel)) {
                return false;
            }
            viewPanel.setFile(exportFile);
            saveState(viewPanel);
            return true;
        } catch (Exception ex) {
            SELDATORErrorHandler.handle(ex);
        } finally {
            viewPanel.lockFile();
        }
        return false;
    }

    /**
     * Membership test against VIEWS_FOR_SAVE; a null name is simply not found.
     */
    private static boolean supportsSave(String viewName) {
        return VIEWS_FOR_SAVE.contains(viewName);
    }

    /**
     * Repeats the save dialog until the user picks a path that does not exist yet or agrees to
     * overwrite. Declining the overwrite reopens the dialog with the rejected file preselected. A
     * cancelled dialog returns null.
     */
    private File selectExportFile(Optional<File> intialSelectedFile) {
        File fileToSelect = intialSelectedFile.orElse(null);
        for (;;) {
            FileDialog fileDialog = new SaveFileDialog(context);
            fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter());
            fileDialog.addChoosableFileFilter(FileDialog.XDE_FILE_FILTER);
            if (fileToSelect != null) {
                fileDialog.setSelectedFile(fileToSelect);
            }
            String exportFileName = fileDialog.getFilePath();
            if (exportFileName == null) {
                return null;
            }
            File exportFile = new File(exportFileName);
            if (!exportFile.exists()) {
                return exportFile;
            }
            int res = JOptionPane.showConfirmDialog(
                    mainframe,
                    "Die Datei " + exportFile + " existiert bereits.\nSoll sie überschrieben werden?",
                    "Datei speichern unter",
                    JOptionPane.YES_NO_OPTION);
            if (res == JOptionPane.YES_OPTION) {
                return exportFile;
            }
            fileToSelect =  exportFile;
        }
    }

    /**
     * Returns the file-based panel of the selected frame only when its view can be saved. With no
     * selection, or with an unsupported window, the user gets a warning and null is returned.
     */
    private FileBasedViewPanel getPanelToSave() {
        JInternalFrame selectedFrame = XcnfInternalFrame.getDesktop().getSelectedFrame();
        if (selectedFrame == null) {
            JOptionPane.showMessageDialog(
                    mainframe,
                    "Bitte wählen Sie zuerst ein Fenster aus.",
                    title,
                    JOptionPane.WARNING_MESSAGE);
            return null;
        }
        FileBasedViewPanel viewPanel = FileBasedViewPanel.findBase(selectedFrame);
        if (viewPanel != null && supportsSave(viewPanel.getViewName())) {
            return viewPanel;
        }
        JOptionPane.showMessageDialog(
                mainframe,
                "Die Operation ist für das ausgewählte Fenster nicht möglich.",
                title,
                JOptionPane.WARNING_MESSAGE);
        return null;
    }

    /**
     * Shows the category's additional view first and its display view second, so the display view
     * ends up in front. Every file-based panel gets the file and category, saveable ones also get
     * the export flag and the file lock, and saveState records each panel, ignoring those that are
     * not saveable.
     */
    private void openData(EditorTransfer.Category cat, Optional<File> file, boolean exportRequired) throws Exception {
        List<ViewFrame> result = new ArrayList<>();
        Optional<String> additionalViewName = cat.getAdditionalViewName();
        if (additionalViewName.isPresent()) {
            ViewFrame viewFrame = createViewFrame(additionalViewName.get());
            showViewFrame(viewFrame);
            result.add(viewFrame);
        }
        Optional<String> viewName = cat.getDisplayViewName();
        if (viewName.isPresent()) {
            ViewFrame mainFrame = createViewFrame(viewName.get());
            showViewFrame(mainFrame);
            result.add(mainFrame);
        }
        for (ViewFrame viewFrame : result) {
            FileBasedViewPanel panel = FileBasedViewPanel.findBase(viewFrame.getViewPanel());
            if (panel != null) {
                panel.setFile(file.orElse(null));
                panel.setCategory(cat);
                if (supportsSave(panel.getViewName())) {
                    panel.setExportRequired(exportRequired);
                    panel.lockFile();
                }
                saveState(panel);
            }
        }
    }

    /**
     * Looks up or builds the frame for the view under VIEW_PARENT_ID with the current context.
     */
    private ViewFrame createViewFrame(String viewName) {
        ViewFrameGenerator vfg = ViewFrameGenerator.generator(getViewContext());
        vfg.viewName(viewName);
        return vfg.findMakeViewFrame(VIEW_PARENT_ID, false);
    }

    /**
     * A frame that is already visible is refreshed so it shows freshly imported data. Veto
     * exceptions from setIcon or setSelected propagate to the caller.
     */
    private static void showViewFrame(ViewFrame viewFrame) throws Exception {
        if (viewFrame.isVisible()) {
            viewFrame.getViewPanel().refresh();
        }
        viewFrame.setIcon(false);
        viewFrame.setSelected(true);
        viewFrame.setVisible(true);
        viewFrame.toFront();
    }

    /**
     * Builds a dialog for the view on the current context with the given owner and modality.
     */
    private ViewDialog createDialog(JFrame owner, String viewName, boolean modal) {
        ViewDialogGenerator vfg = ViewDialogGenerator.generator(getViewContext());
        vfg.viewName(viewName);
        return vfg.makeViewDialog(owner, modal, true);
    }

    private boolean saveData(File exportFile, FileBasedViewPanel viewPanel) {
        // Commits pending edits first. If the panel still reports changes, for example because
        // committing failed, nothing is exported and false is returned.
        mSaveAction.executeOnVisibleTab(viewPanel);
        if (viewPanel.isModifiedRecursive()) {
            return false;
        }
        JInternalFrame parentFrame = viewPanel.getParentFrame();
        // The frame title is read before exporting and restored afterwards on the event thread.
        // Without a parent frame there is no title to restore.
        String title = parentFrame == null ? null : viewPanel.getOriginalTitle(parentFrame);
        boolean result = exportData(exportFile, viewPanel, false);
        if (title != null) {
            SwingUtilities.invokeLater(() -> {
               parentFrame.setTitle(title);
            });
        }
        return result;
    }

    /**
     * Exportiert die Daten des Panels in eine Datei.
     * @param exportFile Datei, wohin exportiert wird
     * @param viewPanel Panel
     * @param onlyIfRequired nur dann exportieren, wenn das Panel einen Export erfordert
     * @return {@code true}, wenn der Export erfolgreich abgeschlossen wurde, sonst {@code false}
     */
    public boolean exportData(File exportFile, FileBasedViewPanel viewPanel, boolean onlyIfRequired) {
        // A panel without a category, or outside VIEWS_FOR_SAVE, has nothing to write and counts
        // as success. The problems check can still block the export, and that check runs before
        // the onlyIfRequired shortcut.
        EditorTransfer.Category category = viewPanel.getCategory();
        if (category == null || !supportsSave(viewPanel.getViewName())) {
            return true;
        }
        if (!isExportAllowed(category)) {
            return false;
        }
        if (onlyIfRequired && !viewPanel.isExportRequired()) {
            return true;
        }
        // The task returns its exception instead of throwing it, so the caller can rethrow it and
        // sort it by type. On success the export flag is cleared and saveState empties the
        // recent-category variable, so the next start shows no recovery prompt.
        Function<Cancellable, Exception> task = (cancellable) -> {
            EditorTransfer transfer = EditorTransfer.fromEditor();
            XDEExportConfig config = transfer.createExportConfig(category);
            Properties props = EditorTransferProperties.createProperties();
            if (mDBResourceBuilddate.isPresent()) {
                EditorTransferProperties.setDBBuilddate(props, mDBResourceBuilddate.get());
            }
            Optional<Date> keylistsDate = getDBKeylistsdate();
            if (keylistsDate.isPresent()) {
                EditorTransferProperties.setDBKeylistsdate(props, keylistsDate.get());
            }
            config.setProperties(props);
            ViewModel model = ViewModelGenerators.generateViewModel(viewPanel.getViewContext(), config.getConfig().getName());
            try {
                transfer.exportFile(exportFile, model, config);
                viewPanel.setExportRequired(false);
                saveState(viewPanel);
                return null;
            } catch (Exception exc) {
                return exc;
            }
        };
        try {
            // A cancel returns false without recording an error. An IOException gets a message
            // naming the file, and any other Throwable is reported generically; both set
            // exportDataError for close.
            Exception exc = SwingWorkers.doInBackgroundCancellable(task);
            if (exc != null) {
                throw exc;
            }
            return true;
        } catch (java.util.concurrent.CancellationException ex) {
            LOGGER.debug("export canceled", ex);
            return false;
        } catch (IOException ex) {
            exportDataError = ex;
            handleIOException(exportFile, ex);
            return false;
        } catch (Throwable ex) {
            exportDataError = ex;
            SELDATORErrorHandler.handle(ex);
            return false;
        }
    }

    /**
     * Decides whether an export may go ahead. PARAM skips the check. For other categories the
     * dialog listing samples without measured values is shown only when that list has rows.
     */
    private boolean isExportAllowed(EditorTransfer.Category category) {
        if (category == EditorTransfer.Category.PARAM) {
            return true;
        }
        // Prüfung der Proben ohne Messwerte:
        if (exportProblemsDialog == null) {
            ViewDialog dialog = createDialog(mainframe, "GW_MESSORT_PROBEN_OHNE_MW", false);
            Rectangle bounds = mainframe.getBounds();
            // Placed at the main frame's top right. With frame bounds x=0, y=0 and width 1200 and
            // a dialog 400 wide, the dialog lands at (800, 50).
            dialog.setLocation((int) (bounds.getMaxX() - dialog.getWidth()), (int) (bounds.getMinY() + 50));
            exportProblemsDialog = dialog;
        } else {
            exportProblemsDialog.getViewPanel().refresh();
        }
        boolean haveProblems = exportProblemsDialog.getViewPanel().getViewModel().getRowCount() > 0;
        exportProblemsDialog.setVisible(haveProblems);
        if (haveProblems) {
            String message = "Es sind Proben ohne Messwerte vorhanden."
                + "\nBitte ergänzen Sie die Proben bei diesen Messstellen.";
            Object [] options = new Object []{"OK", "Später korrigieren"};
            final int okOption = 0;
            final int continueOption = 1;
            // Option index 0 is "OK" and index 1 is "Später korrigieren". Both "OK" and closing
            // the dialog (-1) block the export unless mIgnoreExportErrors is set. Only the second
            // option hides the list and allows the export.
            int selected = JOptionPane.showOptionDialog(
                    exportProblemsDialog,
                    "Es sind Proben ohne Messwerte vorhanden.\nBitte ergänzen Sie die Proben bei diesen Messstellen.",
                    title,
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[okOption]);
            if (selected != continueOption) {
                return mIgnoreExportErrors;
            }
            exportProblemsDialog.setVisible(false);
        }
        return true;
    }

    /**
     * Prefixes the error message with the affected file's path.
     */
    private void handleIOException(File file, IOException exc) {
        String message = "Fehler bei Zugriff auf Datei:\n" + file;
        SELDATORErrorHandler.handle(message, exc);
    }

    /**
     * Merkt sich den Zustand (Dateiname, Kategorie) des übergebenen Panels.
     * @param panel Das Panel
     * @throws SQLException Fehler im SQL
     */
    public void saveState(FileBasedViewPanel panel) throws SQLException {
        // Only saveable panels with a category are recorded. PARAM writes the PAR variables and
        // every other category writes the general ones. The file is stored as an absolute path, or
        // "" when there is none. The category name is stored only while an export is pending, and
        // openRecentFile reads a non-empty value as unsaved changes.
        EditorTransfer.Category category = panel.getCategory();
        if (category == null || !supportsSave(panel.getViewName())) {
            return;
        }
        VariableManager variables = getViewContext().getInstance(VariableManager.class);
        for (String variable : VARIABLES) {
            if (!variables.containsVariable(variable)) {
                variables.createVariable(variable);
            }
        }
        File file = panel.getFile();
        String varName = category == EditorTransfer.Category.PARAM
                ? VARIABLE_RECENT_PAR_FILE : VARIABLE_RECENT_FILE;
        variables.setValue(varName, file == null ? "" : file.getAbsolutePath());
        varName = category == EditorTransfer.Category.PARAM
                ? VARIABLE_RECENT_PAR_CATEGORY : VARIABLE_RECENT_CATEGORY;
        variables.setValue(varName, panel.isExportRequired() ? category.name() : "");
    }

    /**
     * A non-empty category means the last run ended with unwritten changes; on YES the views are
     * opened on the data already in the database, without importing anything. Otherwise a
     * remembered file that still exists is offered for a normal reopen through checkAndOpenFile. A
     * missing file clears its path variable. Returns true only when something was opened.
     */
    private boolean openRecentFile(String varRecentCat, String varRecentFile) throws Exception {
        VariableManager variables = getViewContext().getInstance(VariableManager.class);

        String catName = variables.getValue(varRecentCat);
        String filePath = variables.getValue(varRecentFile);

        File file = filePath != null && !filePath.isEmpty() ? new File(filePath) : null;
        // An unknown category name makes valueOf throw IllegalArgumentException, which postOpen
        // catches and reports.
        EditorTransfer.Category cat = catName != null && !catName.isEmpty()
                ? EditorTransfer.Category.valueOf(catName) : null;

        if (cat != null) {
            StringBuilder message = new StringBuilder(
                    "Bei der vorherigen Programmausführung konnten die Änderungen nicht zurück in die Datei\n");
            message.append(file);
            message.append("\ngeschrieben werden.\n\nSollen die geänderten Daten erneut geöffnet werden?");
            int res = JOptionPane.showConfirmDialog(
                    mainframe,
                    message.toString(),
                    title,
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
            if (res == JOptionPane.YES_OPTION) {
                openData(cat, Optional.ofNullable(file), true);
                return true;
            }
        }

        if (file != null) {
            if (!file.exists()) {
                variables.setValue(varRecentFile, "");
            } else {
                String message = "Soll die zuletzt geöffnete Datei wieder geöffnet werden?\n";
                int res = JOptionPane.showConfirmDialog(
                        mainframe,
                        "Soll die zuletzt geöffnete Datei wieder geöffnet werden?\n" + file,
                        title,
                        JOptionPane.YES_NO_OPTION);
                if (res == JOptionPane.YES_OPTION) {
                    checkAndOpenFile(file);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Empties only variables that already exist and never creates them.
     */
    private void clearRecentFile(String varRecentCat, String varRecentFile) throws SQLException {
        VariableManager variables = getViewContext().getInstance(VariableManager.class);

        if (variables.containsVariable(varRecentCat)) {
            variables.setValue(varRecentCat, "");
        }
        if (variables.containsVariable(varRecentFile)) {
            variables.setValue(varRecentFile, "");
        }
    }

    /**
     * Shows the stored keylists date when there is one. Otherwise it stores the resource build
     * date as the keylists date, or sets the property to an empty string when that is missing too.
     */
    private void initDBKeylistsdate() throws SQLException {
        Optional<Date> date = getDBKeylistsdate();
        XCNFProperties xcnfProperties = getViewContext().getInstance(XCNFProperties.class);
        if (date.isPresent()) {
            xcnfProperties.setProperty("seldator.db.keylistsdate",
                new SimpleDateFormat().format(date.get()));
        } else {
            if (mDBResourceBuilddate.isPresent()) {
                setDBKeylistsdate(mDBResourceBuilddate.get());
            } else {
                xcnfProperties.setProperty("seldator.db.keylistsdate", "");
            }
        }
    }

    /**
     * Creates the variable on first use and stores getTime() in decimal; a Date at 1000 ms is
     * stored as "1000". It also updates the displayed property.
     */
    private void setDBKeylistsdate(Date value) throws SQLException {
        VariableManager variables = getViewContext().getInstance(VariableManager.class);
        if (!variables.containsVariable(VARIABLE_KEYLISTS_TIMESTAMP)) {
            variables.createVariable(VARIABLE_KEYLISTS_TIMESTAMP);
        }
        variables.setValue(VARIABLE_KEYLISTS_TIMESTAMP, Long.toString(value.getTime()));
        XCNFProperties xcnfProperties = getViewContext().getInstance(XCNFProperties.class);
        xcnfProperties.setProperty("seldator.db.keylistsdate", new SimpleDateFormat().format(value));
    }

    private Optional<Date> getDBKeylistsdate() {
        VariableManager variables = getViewContext().getInstance(VariableManager.class);
        String timestampString = variables.getValue(VARIABLE_KEYLISTS_TIMESTAMP);
        if (timestampString == null || timestampString.isEmpty()) {
            return Optional.empty();
        }
        try {
            // A value that does not parse as a long yields an empty result, just like a missing
            // value.
            Date date = new Date(Long.parseLong(timestampString));
            return Optional.of(date);
        } catch (Exception ex) {
            // e.g. invalid data in DB
            return Optional.empty();
        }
    }

    /**
     * Requires seldator.db.rundir and resolves it to a canonical path. The directory is emptied
     * and unpacked again when checkBuilddate is false or checkBuilddates returns false for it;
     * otherwise its contents, including data from earlier runs, are reused.
     */
    private void prepareDatabase(boolean checkBuilddate) throws IOException {
        final String propName = "seldator.db.rundir";
        String path = System.getProperty(propName);
        if (path == null || path.isEmpty()) {
            throw new IOException("DB-Laufzeitverzeichnis unbekannt. System-Property nicht gesetzt: " + propName);
        }

        File dstDir = new File(path);
        dstDir = dstDir.getCanonicalFile();
        Path dstPath = dstDir.toPath();

        if (!checkBuilddate || !H2DatabaseResources.checkBuilddates(dstPath)) {
            FileUtils.removeDirContents(dstDir);
            dstDir.mkdirs();
            H2DatabaseResources.unpackToDir(dstPath);
        }

        String url = System.getProperty("xcnf.jdbc.url");
        // Replaces the @DBDIR@ placeholder in the JDBC URL with the canonical run directory, so
        // the connection uses the directory prepared above.
        String resolvedUrl = url.replace("@DBDIR@", dstPath.toString());
        System.setProperty("xcnf.jdbc.url", resolvedUrl);
    }

    private void showInfoFrame() {
        JComponent infoPanel = createInfoPanel();
        // The arguments make the frame resizable, closable and maximizable, but not iconifiable.
        // It uses the main frame's icon when there is one.
        JInternalFrame infoFrame = new JInternalFrame("Hinweis", true, true, true, false);
        Image icon = mainframe.getIconImage();
        infoFrame.setFrameIcon(icon == null ? null : new ImageIcon(icon));
        infoFrame.setContentPane(infoPanel);
        Dimension prefSize = infoPanel.getPreferredSize();
        prefSize.width += 20; // für Rand
        infoPanel.setPreferredSize(prefSize);
        // pack runs after the preferred width is widened, so the extra margin takes effect.
        infoFrame.pack();
        getWorkspaceManager().getDesktop().add(infoFrame);
        infoFrame.setVisible(true);
    }

    private JComponent createInfoPanel() {
        Object [] message = new Object [] {
            "<html><b>Hinweis zum Einlesen von Dateien mit Auftragsänderungen:</b></html>",
            " ",
            "Öffnen Sie zuerst die Datei mit den ursprünglichen Aufträgen.",
            "Lassen Sie die Datei offen und öffnen Sie die Datei mit den Auftragsänderungen.",
            "Die Änderungen werden dann in die zuerst geladene Datei übernommen.",
            "Bereits erfasste Messwerte bleiben erhalten."
        };
        // A JOptionPane used as a plain component. The empty options array gives it no buttons, so
        // the frame's close control is the only way to dismiss it.
        return new JOptionPane(message, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.DEFAULT_OPTION, null, new Object[0]);
    }

}
