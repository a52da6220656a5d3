/*
 * A single eagerly created instance holds the desktop pane, the window list manager and an object
 * browser with its internal frame, which are built lazily. init must run before the browser is
 * requested or a frame is shown, because both add frames to the desktop. The browser frame hides
 * on close, so later showBdoBrowser calls reuse the same browser and frame.
 */
package de.priletia.uis.xfw.gui.window;

import de.priletia.uis.xfw.gui.GuiUtility;
import de.priletia.uis.xfw.gui.go.bdo.BdoBrowser;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.WindowConstants;

/**
 * Verwaltet die internen Fenster des Desktops der Anwendung, darunter den Objekt-Browser.
 */
public class InternalFrameManager {

    private static final InternalFrameManager INSTANCE = new InternalFrameManager();

    private JDesktopPane mDesktop;

    private WindowsListManager mWindowsListManager;

    private BdoBrowser mBdoBrowser;

    private JInternalFrame mBdoBrowserFrame;

    /** Setzt den Desktop, in dem die internen Fenster erscheinen. */
    public static void init(JDesktopPane desktop) {
        // Calling init again drops the browser, so the next request builds a new one in the new
        // desktop; the window list manager is kept.
        INSTANCE.mDesktop = desktop;
        INSTANCE.mBdoBrowser = null;
        INSTANCE.mBdoBrowserFrame = null;
    }

    public static InternalFrameManager getInstance() {
        return INSTANCE;
    }

    public JDesktopPane getDesktop() {
        return mDesktop;
    }

    public WindowsListManager getWindowsListManager() {
        return mWindowsListManager;
    }

    public void setWindowsListManager(WindowsListManager manager) {
        mWindowsListManager = manager;
    }

    /** Der Objekt-Browser; beim ersten Aufruf erzeugt und (verborgen) in den Desktop gelegt. */
    public BdoBrowser getBdoBrowser() {
        if (mBdoBrowser == null) {
            mBdoBrowser = new BdoBrowser();
            MyInternalFrame frame = new MyInternalFrame("Objekt-Browser");
            // Hiding instead of disposing lets the same frame and browser be shown again later.
            frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            frame.setContentPane(mBdoBrowser);
            frame.setSize(350, 500);
            mBdoBrowserFrame = frame;
            // Added while still invisible; it appears only through show.
            mDesktop.add(frame);
        }
        return mBdoBrowser;
    }

    public JInternalFrame getBdoBrowserFrame() {
        // Makes sure the frame exists before returning it.
        getBdoBrowser();
        return mBdoBrowserFrame;
    }

    public void showBdoBrowser() {
        show(getBdoBrowserFrame());
    }

    public JInternalFrame getSelectedFrame() {
        return mDesktop == null ? null : mDesktop.getSelectedFrame();
    }

    /** Legt das Fenster bei Bedarf in den Desktop, zeigt und waehlt es. */
    public void show(JInternalFrame frame) {
        if (frame == null) {
            return;
        }
        // Frames not yet in any container are added first; the browser frame is already added when
        // it is created.
        if (frame.getParent() == null) {
            mDesktop.add(frame);
        }
        GuiUtility.openWindow(frame);
    }

    public String getDeveloperInfo() {
        JInternalFrame frame = getSelectedFrame();
        // Gives two lines, the frame class name and the content pane class name; the result is
        // empty when no frame is selected or init has not run.
        return frame == null ? "" : frame.getClass().getName() + "\n" + frame.getContentPane().getClass().getName();
    }
}
