package xcnf.tools.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.app.XCNFSettings;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContextSupplierException;
import xcnf.core.context.ViewContexts;
import xcnf.core.context.XCNFDataSource;
import xcnf.core.util.Loggers;
import xcnf.core.util.Reflections;
import xcnf.core.view.column.renderer.XcnfRenderer;
import xcnf.core.view.frame.XcnfInternalFrame;

/**
 * Program-Entry point.
 */
public final class MainAdmin extends AbstractMain {
  private static final Logger logger = LoggerFactory.getLogger(MainAdmin.class);

  /** view context of the admin application */
  private ViewContext context;

  /**
   * Only constructed by {@link ShowMainFrame}.
   */
  private MainAdmin() {
    super();
  }

  /**
   * Main class.
   *
   * @param argv command line arguments
   */
  public static void main(final String[] argv) {
    // eagerly initialize reflections asynchronously
    new Timer(MainAdmin.class.getSimpleName() + "EagerInitializer") //$NON-NLS-1$
        .schedule(new TimerTask() {
          @Override
          public void run() {
            // Runs once, one second (1000 ms) after start, on the timer's own non-daemon thread,
            // overlapping Swing setup on the event dispatch thread.
            Reflections.getInstance();
          }
        }, TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS));

    // create Swing-Environment:
    SwingUtilities.invokeLater(new ShowMainFrame());
  }

  /**
   * Set system look-and-feel.
   *
   * @throws IllegalStateException if, and only if, at least on exception on
   *           UIManager#setLookAndFeel occurs
   */
  private static void applySystemLookAndFeel() {
    try {
      // Apply the system look and feel
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException exc) {
      // Thrown on the event dispatch thread before frame is set, so the handler installed in run()
      // treats it as fatal.
      throw new IllegalStateException("Can't set lookAndFeel!", exc); //$NON-NLS-1$
    }
  }

  /**
   * Initialize XCNF-Basics as needed for the UI.
   */
  private void initializeXcnfViewContext() {
    try {
      // Set the global behaviour for XCNF
      XCNFSettings.configurator().viewCacheEnabled(false).saveSel(true).crossTable(true).configure();

      XcnfRenderer.recreateBorders();

      context = supplyRawDefaultViewContext();
    }
    catch (final ViewContextSupplierException exc) {
      logger.error("error", exc); //$NON-NLS-1$
      // exit() ends in System.exit, so createFrame is never reached with a null context.
      exit(Global.ExitType.FAULT);
    }
  }

  /**
   * Creates the main frame.
   *
   * @return {@link MainFrame}
   */
  MainFrame createFrame() {
    // Needs initializeXcnfViewContext to have set context. %d requires getDienststelleNrFor to
    // return an integer type; otherwise format throws.
    final XCNFDataSource dataSource = context.getDataSource();
    final String title = String.format( //
        "XCNF-Developer (%s): %s, %s, %s (%d)", //$NON-NLS-1$
        Global.getImplementationVersion(), //
        dataSource.getUrl(), //
        dataSource.getUsername(), //
        ViewContexts.getDienststelleFor(context), //
        ViewContexts.getDienststelleNrFor(context) //
    ); //

    return new MainFrame(context, title);
  }

  /**
   * Called, when the user wants to close this program.
   */
  @SuppressWarnings("synthetic-access")
  void close() {
    // A single veto keeps the program running.
    if (!closeAll()) {
      return;
    }
    this.exit(Global.ExitType.NORMAL);
  }

  /**
   * Closes all open internal windows. This only works, if all windows allow to
   * be closed at all.
   *
   * @return true, if all windows are closed, false otherwise
   */
  private static boolean closeAll() {
    logger.info("closeAll"); //$NON-NLS-1$
    // The array is a snapshot, so closing frames during the loop does not disturb the iteration.
    final JInternalFrame[] frames = XcnfInternalFrame.getDesktop().getAllFrames();

    // try close ALL internal frames
    for (final JInternalFrame frame : frames) {
      // we can only close frames, that are closeable
      if (!frame.isClosable()) {
        // Non-closable frames stay open and do not stop the exit.
        continue;
      }
      try {
        // activate to keep internal sequence straight
        frame.setIcon(false);
        frame.toFront();
        // A veto here ends the loop at once. Frames closed before it stay closed, and later ones
        // are not tried.
        frame.setClosed(true);
      }
      catch (final PropertyVetoException discontinue) {
        Loggers.logHandledThrowable(logger, discontinue);
        return false;
      }
    }
    return true;
  }

  /**
   * frame show helper
   */
  private static final class ShowMainFrame implements Runnable {
    /**
     * Assigned late in run(); the handler sees null until createFrame returns.
     */
    MainFrame frame;

    /** ctor */
    ShowMainFrame() {
      super();
    }

    @Override
    public void run() {
      // Initialize the program in the Swing-Thread
      final MainAdmin main = new MainAdmin();

      /*
       * Prepare Uncaught Exception Handler for the Dispatcher-Thread of Swing.
       */
      Thread.currentThread().setUncaughtExceptionHandler((thread, throwable) -> {
        // Until the frame is showing, any uncaught throwable is logged and ends the program with
        // FAULT. Since exit does not return, Global.err only handles errors once the frame is up.
        if ((frame == null) || !frame.isShowing()) {
          throwable.printStackTrace(System.err);
          logger.atError().setCause(throwable).log();

          main.exit(Global.ExitType.FAULT);
        }

        Global.err(main.context, throwable);
      });

      // Set the System Look & Feel
      applySystemLookAndFeel();
      // Globale XCNF-Datenbankanbindung
      main.initializeXcnfViewContext();

      // Create and show frame
      frame = main.createFrame();
      // fitToScreen must run before center, which uses the size it sets.
      frame.fitToScreen();
      frame.center();

      // set close handler and activate main frame
      frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      // With DO_NOTHING_ON_CLOSE only this listener acts, so a vetoed close leaves the window
      // open.
      frame.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(final WindowEvent event) {
          main.close();
        }
      });

      frame.setVisible(true);
    }
  }
}
