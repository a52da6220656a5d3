package xcnf.core.swing;

import java.awt.Component;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Swing helpers.
 */
public final class SwingUtilities {

    private SwingUtilities() {
    }

    /** The component itself if it is a window, else the window it sits in (null if none). */
    public static Window getWindow(final Component component) {
        return component instanceof final Window window ? window : javax.swing.SwingUtilities.getWindowAncestor(component);
    }

    /** An empty border of the same width on all sides. */
    public static Border createEmptyBorder(final int width) {
        return BorderFactory.createEmptyBorder(width, width, width, width);
    }
}
