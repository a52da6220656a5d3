/*
 * Builds the application's main window for an AppInstance. The constructor only sets title and
 * icon and picks the standard menu and toolbar names; setBase may switch to the base variants, and
 * init must then be called to build and show the GUI. init loads toolbar and menubar from the
 * shared bar creator, sizes and centres the frame and sets up a desktop pane handed to
 * InternalFrameManager. That pane goes into a layered pane that can also hold a corner info panel,
 * and the window also gets a status bar and hidden keyboard shortcuts. Closing is delegated to the
 * AppInstance. When mWantTaskState is set, the right status label follows the TaskClientVerwalter
 * connection through a property change listener.
 */
package de.priletia.uis.xfw.gui.window;

import de.priletia.uis.fw.gui.BarCreator2;
import de.priletia.uis.fw.gui.DeveloperAction;
import de.priletia.uis.xfw.AppSettings;
import de.priletia.uis.xfw.AppUserAuth;
import de.priletia.uis.xfw.app.AppInstance;
import de.priletia.uis.xfw.app.AppMainBarCreator;
import de.priletia.uis.xfw.gui.Functions;
import de.priletia.uis.xfw.gui.action.StandardAction;
import de.priletia.uis.xfw.task.client.TaskClientVerwalter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Main frame, that is based on an AppInstance.
 *
 */
public class AppMainFrame extends JFrame {
	private static final long serialVersionUID = -2142183379332309067L;


	private static final int INSET = 25;

    private static final int PREF_MIN_WIDTH  = 1200;
    private static final int PREF_MIN_HEIGHT =  800;
    
    private static final String MENUBAR = "menubar";
    private static final String TOOLBAR = "toolbar";
    
    private static final String SUFFIX_BASE = "Base";
    

    public AppMainFrame(final AppInstance app) {
        super(app.getTitle());
        final ImageIcon iconImage = AppMainBarCreator.getInstance().getTitleImage();
        setIconImage(iconImage.getImage());
        
        mAppInstance = app;
        // The bar names chosen here are read by createToolbar and createMenubar inside init, so
        // setBase only takes effect when called before init.
        setStandard();
    }

    public final AppInstance getAppInstance() {
    	return mAppInstance;
    }

    public void setStandard() {
        // use standard menubar and toolbar
        mMenubarName = MENUBAR;
        mToolbarName = TOOLBAR;
        mShowBdoBrowser = true;
    }

    public void setBase() {
        // use "base" menubar and toolbar
        mMenubarName = MENUBAR+SUFFIX_BASE;
        // Yields the names "menubarBase" and "toolbarBase", and the BDO browser is then neither
        // created nor shown.
        mToolbarName = TOOLBAR+SUFFIX_BASE;
        mShowBdoBrowser = false;
    }

  
    /**
     * Perform the initialisation after the class instance was created.
     */
    public void init() {
        mAppInstance.splashShowStatus("Lade Menüs ...");

        final JToolBar toolbar = createToolbar();
        // A missing toolbar only produces an error dialog; init carries on and builds the frame
        // without it, and the menubar is handled the same way.
        if (toolbar == null) {
            // warn if could not create toolbar
            Functions.showMessageDialogC(
                    Functions.getWindow(Functions.getMainComponent()),
                    "Beim Laden der Toolbar-Leiste ist ein Fehler aufgetreten.\n" +
                            "Bitte benachrichtigen Sie Ihren System Administrator.",
                    "Toolbar-Leiste nicht geladen", JOptionPane.ERROR_MESSAGE);
        }
        final JMenuBar menubar = createMenubar();
        if (menubar == null) {
            // warn if could not create menubar
            Functions.showMessageDialogC(
                    Functions.getWindow(Functions.getMainComponent()),
                    "Beim Laden der Menüleiste ist ein Fehler aufgetreten.\n" +
                            "Bitte benachrichtigen Sie Ihren System Administrator.",
                    "Menüleiste nicht geladen", JOptionPane.ERROR_MESSAGE);
        }

        mAppInstance.splashShowStatus("Initialisiere ...");

        // Sizing must precede centerFrame, which reads the current frame size to compute the
        // location.
        setBounds(0, 0, getDefaultFrameWidth(), getDefaultFrameHeight());
        centerFrame(this);

        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                // The window is not closed here; closeGUI receives this frame and decides what
                // happens.
                mAppInstance.closeGUI(true, AppMainFrame.this);
            }
        });

        // The desktop pane manages all internal frames
        final JDesktopPane desktop = new JDesktopPane();
        desktop.putClientProperty("JDesktopPane.dragMode", "outline");
        desktop.setBackground(Color.gray);
        final JPanel desktopPanel = new JPanel(new BorderLayout());
        desktopPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        desktopPanel.add(desktop, BorderLayout.CENTER);
        if (DeveloperAction.isEnabled()) {
        	new DeveloperAction(this::getDeveloperInfo).addTo(desktop);
        }

        // Must run before the windows list manager is registered and before any
        // InternalFrameManager.getInstance call below.
        InternalFrameManager.init(desktop);

        // create window list manager after initialising InternalFrameManager
        if (menubar != null) {
            // The "windows" label from the bar creator is matched against the texts of the
            // top-level menus; if the label or menu is missing, no window list is installed.
            final String windowsMenuText = mBarCreator.getLabel("windows");
            JMenu windowsMenu = null;
            if (windowsMenuText != null) {
                windowsMenu = findMenu(menubar, windowsMenuText);
            }
            if (windowsMenu != null) {
                final WindowsListManager wlm = new WindowsListManager(desktop, windowsMenu);
                wlm.init();
                InternalFrameManager.getInstance().setWindowsListManager(wlm);
            }
        }

        final Dimension minimumSize = new Dimension(100, 50);
        desktop.setMinimumSize(minimumSize);

        final JPanel toolbarPane = new JPanel(new BorderLayout());
        if (toolbar != null) {
            toolbarPane.add(toolbar, BorderLayout.CENTER);
            toolbarPane.add(new JSeparator(), BorderLayout.SOUTH);
        }

        // Lower toolbar
        final JPanel buttomPane = new JPanel(new BorderLayout());
        // Returns null by default, in which case the bottom pane holds only the status bar.
        final JComponent buttonBar = createButtomToolbar();
        if (buttonBar != null) {
            buttomPane.add(buttonBar, BorderLayout.NORTH);
            buttomPane.add(new JSeparator(), BorderLayout.CENTER);
        }
        // Lower status line
        JComponent statusBar = createStatusBar();
        buttomPane.add(statusBar, BorderLayout.SOUTH);

        // create hidden actions
        createHiddenActions(menubar, "menubarHidden", JComponent.WHEN_IN_FOCUSED_WINDOW);

        // The desktop panel always fills the whole layered pane; a visible info panel is given its
        // preferred size and pinned to the bottom-right corner, e.g. a 1000x700 pane and a 200x80
        // panel place it at (800, 620).
        mLayeredPane = new JLayeredPane() {
			private static final long serialVersionUID = 1L;

			@Override
            public void doLayout() {
                final int width = mLayeredPane.getWidth();
                final int height = mLayeredPane.getHeight();
                desktopPanel.setBounds(0, 0, width, height);

                if (mInfoPanel != null && mInfoPanel.isVisible()) {
                    final Dimension d = mInfoPanel.getPreferredSize();
                    mInfoPanel.setBounds(0, 0, d.width, d.height);
                    mInfoPanel.setLocation(width-mInfoPanel.getWidth(), height-mInfoPanel.getHeight());
                }
            }
        };
        mLayeredPane.add(desktopPanel, JLayeredPane.DEFAULT_LAYER);
        // showInfoPanel called before init could only store the panel because mLayeredPane was
        // still null, so it is added now.
        if (mInfoPanel != null) showInfoPanel(mInfoPanel);


        final JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(toolbarPane, BorderLayout.NORTH);
        contentPane.add(mLayeredPane, BorderLayout.CENTER);
        contentPane.add(buttomPane, BorderLayout.SOUTH);

        setContentPane(contentPane);
        if (menubar != null) {
            setJMenuBar(menubar);
        }
        
        // The browser is created before the frame becomes visible but shown only after setVisible.
        if (mShowBdoBrowser) {
        	// instantiate bdo browser, but don't show it yet
        	InternalFrameManager.getInstance().getBdoBrowser();
        }

        // Runs after createStatusBar so the status labels exist when their text is set.
        initStatusInfo();
        if (mWantTaskState) {
            mTaskClientVerwalter = TaskClientVerwalter.getInstance();
            // Sets the initial server text before listening, since the listener only reacts to
            // later changes.
            updateServerState();
            mTaskClientVerwalter.addPropertyChangeListener(mPropertyChangeListener);
        }

        setState(JFrame.NORMAL);
        toFront();
        setVisible(true);
        
        if (mShowBdoBrowser) {
        	InternalFrameManager.getInstance().showBdoBrowser();
        }
    }

    
    protected String getDeveloperInfo() {
    	// Combines the internal frame manager's info with this frame's class name on a new line.
    	String result = InternalFrameManager.getInstance().getDeveloperInfo();
    	result += "\n" + getClass().getName();
    	return result;
    }


    public void showInfoPanel(JPanel panel) {
        // The panel is always remembered; it is added to the palette layer above the desktop only
        // once the layered pane exists, and validate triggers the custom doLayout that positions
        // it.
        mInfoPanel = panel;
        if (mLayeredPane != null) {
            panel.setVisible(true);
            mLayeredPane.add(panel, JLayeredPane.PALETTE_LAYER);
            mLayeredPane.validate();
        }
    }

    public void hideInfoPanel() {
        JPanel infoPanel = mInfoPanel;
        // Clearing the field first means neither doLayout nor a later init will lay out or re-add
        // the removed panel.
        mInfoPanel = null;
        if (mLayeredPane != null && infoPanel != null) {
            infoPanel.setVisible(false);
            mLayeredPane.remove(infoPanel);
            mLayeredPane.validate();
        }
    }

   
    protected void initStatusInfo() {
        final AppSettings settings = AppSettings.getInstance();
        String dienststelleName;
        try {
        	// Any failure, including a missing own Dienststelle, falls back to an empty name
        	// instead of stopping initialisation.
        	dienststelleName = settings.getEigeneDienststelle().getLangname();
        } catch (Throwable err) {
        	dienststelleName = "";
        }
        
        final String db = settings.getDatabase();
        final String user = AppUserAuth.getInstance().getUser();
        // Appends user and database to the title, e.g. user "u1" and database "db1" give "Title -
        // [u1@db1]", only the database gives "Title - [@db1]", and with neither the title is left
        // alone.
        if (db != null || user != null) {
            final String userName = user == null ? "" : user;
            final String dbName = (db == null) ? "" : "@" + db;
            setTitle(getTitle() + " - [" + userName + dbName + "]");
        }
        if (mLeftStatusLabel != null) {
            mLeftStatusLabel.setText("<html><b> " + 
                    mAppInstance.getTitleVersion() + 
                    "</b> - " + dienststelleName + " </html>");
        }
    }


    private void makeDisplayable() {
        final JDialog d = new JDialog(this);
        d.pack();
    }


    protected JToolBar createToolbar() {
        // The standard toolbar is always fetched; for a different name the second lookup's result
        // is returned, even if it is null.
        JToolBar toolbar = mBarCreator.getToolbar(TOOLBAR);
        if (!TOOLBAR.equals(mToolbarName)) {
            toolbar = mBarCreator.getToolbar(mToolbarName);
        }
        return toolbar;
    }


    protected JMenuBar createMenubar() {
        JMenuBar menubar = mBarCreator.getMenubar(MENUBAR);
        if (!MENUBAR.equals(mMenubarName)) {
            menubar = mBarCreator.getMenubar(mMenubarName);
        }
        return menubar;
    }

    
    /**
     * Create hidden (invisible) action from a menu bar definition.
     * 
     * @param inputComp input component to install into
     * @param name bar creator name for menu bar
     * @param condition {@link JComponent#WHEN_IN_FOCUSED_WINDOW}
     */
    protected void createHiddenActions(final JComponent inputComp, final String name, final int condition) {
        final JMenuBar hiddenMenubar;
        
        // get hidden menubar
        try {
            // A missing hidden menubar, a null input component or any exception just means no
            // hidden shortcuts are installed.
            hiddenMenubar = mBarCreator.getMenubar(name);
            if (hiddenMenubar == null || inputComp == null) return;
        } catch (Exception ex) {
            return;
        }
        
        // map all JMenuItems to actions
        final HashMap<KeyStroke, Action> actionMap = new HashMap<>();
        
        // Only the direct items of each top-level menu are scanned; items inside nested submenus
        // are not visited.
        final int menus = hiddenMenubar.getMenuCount();
        for (int i=0; i<menus; i++) {
            JMenu m = hiddenMenubar.getMenu(i);
            for (Component comp : m.getMenuComponents()) {
                if (comp instanceof JMenuItem mi) {
                    final KeyStroke accelerator = mi.getAccelerator();
                    if (accelerator != null) {
                        // The action clicks the invisible menu item so that item's own listeners
                        // run; the map is keyed by accelerator, so a later item with the same
                        // keystroke replaces an earlier one.
                        final Action  act = StandardAction.of(e -> mi.doClick(), mi.getText());
                        actionMap.put(accelerator, act);
                    }
                }
            }
        }
        
        addActionsToUI(inputComp, actionMap, condition);
    }


    private void addActionsToUI(final JComponent inputComp, final Map<KeyStroke, Action> map, final int condition) {
        // Each action object serves as its own ActionMap key, linking the keystroke entry to the
        // action without a separate name.
        final InputMap inputMap = inputComp.getInputMap(condition);
        final ActionMap actionMap = inputComp.getActionMap();
        if (inputMap == null || actionMap == null) return;
        
        for (Map.Entry<KeyStroke, Action> entry : map.entrySet()) {
            final Action act = entry.getValue();
            inputMap.put(entry.getKey(), act);
            actionMap.put(act, act);
        }
    }
    

    /**
     * Default implementation: Create a status bar.
     */
    protected JComponent createStatusBar() {
        // These labels are the ones initStatusInfo and updateServerState write to; an override
        // that does not set them leaves them null, which both methods tolerate.
        mLeftStatusLabel = new JLabel();
        mRightStatusLabel = new JLabel();
        JPanel lower = new JPanel(new BorderLayout());
        lower.add(mRightStatusLabel, BorderLayout.EAST);
        lower.add(mLeftStatusLabel, BorderLayout.WEST);
        return lower;
    }


    /**
     * Default implementation: Don't create a buttom toolbar.
     *
     * @return null
     */
    protected JComponent createButtomToolbar() {
        return null;
    }


    private void updateServerState() {
        String host = mTaskClientVerwalter.getServerHost();
        String server = mTaskClientVerwalter.getServerTitle();

        // The host is appended only when non-empty, e.g. title "T" and host "h1" give "T@h1".
        if ((host != null) && (host.length() > 0)) {
            server += "@" + host;
        }

        String serverState = "verbunden mit ";

        // A null task manager is shown as not connected; otherwise the text reads "verbunden mit
        // T@h1".
        if (mTaskClientVerwalter.getTaskManager() == null) {
            serverState = " nicht verbunden mit ";
        }

        if (mRightStatusLabel != null) {
            mRightStatusLabel.setText(serverState + server);
        }
    }


    /**
     * Updates the server state shown in the status bar on task manager changes.
     */
    private class MyPropertyChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            final String prop = evt.getPropertyName();
            final Object source = evt.getSource();

            // Only events fired by the task client manager obtained in init are handled.
            if ((source == null) || !source.equals(mTaskClientVerwalter)) {
                return;
            }

            // A null property name signals that several properties changed at once, so the state
            // is refreshed in that case too.
            if (prop == null || prop.equals("TaskManager")) {
                updateServerState();
            } 
        }
    }


    // Helper methods ----------------------------------------------------------

    private static JMenu findMenu(final JMenuBar menubar, final String text) {
        // getComponentCount counts every child component, and getMenu yields null for children
        // that are not menus, hence the null check below.
        final int menubarSize = menubar.getComponentCount();

        for (int i = 0; i < menubarSize; i++) {
            final JMenu menu = menubar.getMenu(i);

            if ((menu != null) && text.equals(menu.getText())) {
                return menu;
            }
        }
        return null;
    }


    protected static int getScreenWidth() {
    	try {
            return Toolkit.getDefaultToolkit().getScreenSize().width;
        } catch (Throwable t) {
            // Falls back to 800 (two thirds of 1200) when the screen size cannot be read.
            return PREF_MIN_WIDTH*2/3;
        }
    }

    protected static int getScreenHeight() {
    	try {
            return Toolkit.getDefaultToolkit().getScreenSize().height;
	    } catch (Throwable t) {
	        return 600;
        }
    }

    
    protected int getDefaultFrameWidth() {
        final int screenWidth = getScreenWidth();

        // Three quarters of the screen but at least 1200, capped at the screen width: 1920 gives
        // 1440, 1366 gives 1200, 1024 gives 1024.
        int width = Math.max(3 * screenWidth / 4, PREF_MIN_WIDTH);
        return Math.min(width, screenWidth);
    }

    protected int getDefaultFrameHeight() {
        final int screenHeight = getScreenHeight(); 

        // Three quarters of the screen but at least 800, capped at the screen height minus 25:
        // 1080 gives 810, 768 gives 743.
        int height = Math.max(3 * screenHeight / 4, PREF_MIN_HEIGHT);
        return Math.min(height, screenHeight - INSET);
    }

    
    protected static void centerFrame(
            final JFrame frame) {
        final Dimension screen = Toolkit.getDefaultToolkit()
                                        .getScreenSize();
        final Dimension comp = frame.getSize();
        final int deltaHeight = screen.height - comp.height;
        final int x = (screen.width - comp.width) / 2;
        int y;

        // With less than 50 pixels of vertical space left, the frame sticks to the top; otherwise
        // it is centred, e.g. screen 1080 and frame 810 give y = 135.
        if (deltaHeight < 50) {
            y = 0;
        } else {
            y = deltaHeight / 2;
        }

        frame.setLocation(x, y);
    }


    // Members ----------------------------------------------------------

    protected JLabel mLeftStatusLabel;
    protected JLabel mRightStatusLabel;
    private JLayeredPane mLayeredPane;
    private JPanel mInfoPanel;

    private final AppInstance mAppInstance;

    /**
     * Shared bar creator that supplies menubars, toolbars and menu labels by name.
     */
    private final BarCreator2 mBarCreator = AppMainBarCreator.getInstance();

    private TaskClientVerwalter mTaskClientVerwalter;

    /**
     * The listener registered with the task client manager in init when mWantTaskState is set.
     */
    private final MyPropertyChangeListener mPropertyChangeListener = new MyPropertyChangeListener();

    private String mMenubarName;
    private String mToolbarName;

    /**
     * Subclasses can change these before init to control the BDO browser and the server state
     * display.
     */
    protected boolean mShowBdoBrowser = true;
    protected boolean mWantTaskState = true;
}
