package xcnf.tools.main;

import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Toolkit;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * main application frame abstraction, allows to control window visual
 *
 * <p>this abstraction also allows for composed visual appearance of main frame, which is something yet tbd</p>
 *
 */
abstract class AbstractMainFrame extends JFrame {
  static final long serialVersionUID = 1L;

  private static final Logger logger = LoggerFactory.getLogger(AbstractMainFrame.class);

  /** fallback screen width value, if toolkit is not available */
  private static final int DEFAULT_SCREEN_WIDTH = 800;

  /** fallback screen height value, if toolkit is not available */
  private static final int DEFAULT_SCREEN_HEIGHT = 600;

  /**
   * configure main frame to fit screen (with offset to top left corner of the screen).
   */
  protected void fitToScreen() {
    // The frame gets three quarters of the screen. Example: 1920x1080 gives 1440x810, and without
    // a display the 800x600 fallback gives 600x450.
    setBounds(0, 0, getDefaultWidth(), getDefaultHeight());
  }

  private static int getScreenWidth() {
    try {
      return Toolkit.getDefaultToolkit().getScreenSize().width;
    }
    catch (final HeadlessException exc) {
      logger.warn("could not load screen width from toolkit", exc); //$NON-NLS-1$
      return DEFAULT_SCREEN_WIDTH;
    }
  }

  private static int getScreenHeight() {
    try {
      return Toolkit.getDefaultToolkit().getScreenSize().height;
    }
    catch (final HeadlessException exc) {
      logger.warn("could not load screen height from toolkit", exc); //$NON-NLS-1$
      return DEFAULT_SCREEN_HEIGHT;
    }
  }

  /**
   * Multiplying before dividing keeps integer precision: 3 * 1366 / 4 = 1024.
   */
  private static int getDefaultWidth() {
    // XXX Need setting to override using primitive formula.
    return 3 * getScreenWidth() / 4;
  }

  private static int getDefaultHeight() {
    // XXX Need setting to override using primitive formula.
    return 3 * getScreenHeight() / 4;
  }

  /**
   * place main frame at the screen center.
   */
  protected void center() {
    // Uses the current size, so call this after fitToScreen. Example: a 1440x810 frame on
    // 1920x1080 lands at (240, 135); a frame larger than the screen gets a negative offset.
    final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    final Dimension comp = getSize();

    setLocation((screen.width - comp.width) / 2, (screen.height - comp.height) / 2);
  }
}
