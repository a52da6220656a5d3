/*
 * Keeps the program-wide main frame and view context in volatile static fields, so every thread
 * sees the last value set, and reports failures to the user. err logs each failure and, unless the
 * environment is headless, shows it in a modal error dialog whose parent is the main frame, always
 * on the Swing event thread. ExitType maps how a program ends to a process status code.
 */
package xcnf.core;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.common.base.Throwables;

import xcnf.core.context.ViewContext;

/**
 * Application-wide state of an XCNF program: main frame, default view context, error reporting.
 */
public final class Global {
    private static final Logger logger = LoggerFactory.getLogger(Global.class);

    /** How a program ends. */
    public enum ExitType {
        /**
         * NORMAL yields status 0 and FAULT status 1, the values passed to System.exit.
         */
        NORMAL(0), FAULT(1);

        private final int statusCode;

        ExitType(final int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    private static volatile JFrame mainFrame;
    private static volatile ViewContext viewContext;

    private Global() {
    }

    public static JFrame getMainFrame() {
        return mainFrame;
    }

    public static void setMainFrame(final JFrame frame) {
        mainFrame = frame;
    }

    /**
     * Package-private, read by the uncaught-exception handler in this package.
     */
    static ViewContext getViewContext() {
        return viewContext;
    }

    public static void setViewContext(final ViewContext context) {
        viewContext = context;
    }

    /** The version in the jar manifest, else the system property "implementation.version", else "SNAPSHOT". */
    public static String getImplementationVersion() {
        final String version = Global.class.getPackage().getImplementationVersion();
        return version != null ? version : System.getProperty("implementation.version", "SNAPSHOT");
    }

    public static void err(final ViewContext context, final Throwable failure) {
        err(context, null, failure);
    }

    /** Logs the failure and shows it to the user in an error dialog. */
    public static void err(final ViewContext context, final String message, final Throwable failure) {
        // Logged before the headless check, so the failure is recorded even where no dialog can
        // appear.
        logger.error(message, failure);
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        // Text starts with the message or "Fehler"; each message in the causal chain not already
        // contained in the text is then appended on its own line. For "Load failed" with an
        // exception "disk", the dialog text is "Load failed\ndisk".
        final StringBuilder text = new StringBuilder(message == null ? "Fehler" : message);
        if (failure != null) {
            for (final Throwable cause : Throwables.getCausalChain(failure)) {
                if (cause.getMessage() != null && text.indexOf(cause.getMessage()) < 0) {
                    text.append('\n').append(cause.getMessage());
                }
            }
            // No line was added, because every cause message was null or already present, so the
            // simple class name supplies at least one detail line.
            if (text.indexOf("\n") < 0) {
                text.append('\n').append(failure.getClass().getSimpleName());
            }
        }
        // Swing components must be used on the event dispatch thread, so a call from any other
        // thread queues the dialog there.
        final Runnable show = () -> JOptionPane.showMessageDialog(mainFrame, text.toString(), "Fehler", JOptionPane.ERROR_MESSAGE);
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }
}
