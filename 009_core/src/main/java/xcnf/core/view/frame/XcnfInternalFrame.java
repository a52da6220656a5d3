package xcnf.core.view.frame;

import java.awt.Dimension;
import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import xcnf.core.app.XCNFSettings;

/**
 * An internal frame of the program's desktop (set once by the program).
 */
public class XcnfInternalFrame extends JInternalFrame {
    private static final long serialVersionUID = 1L;
    private static JDesktopPane desktop;

    public XcnfInternalFrame(final String title) {
        super(title, true, true, true, true);
    }

    public static JDesktopPane getDesktop() {
        return desktop;
    }

    public static void setDesktop(final JDesktopPane desktopPane) {
        desktop = desktopPane;
    }

    /** The first time it shows, the frame goes on the desktop: packed, cascaded, within its bounds, maximized if XCNFSettings say so. */
    @Override
    public void setVisible(final boolean visible) {
        if (visible && getParent() == null && !isIcon() && desktop != null) {
            addToDesktop();
        }
        super.setVisible(visible);
    }

    private void addToDesktop() {
        pack();
        final int offset = 24 * (desktop.getAllFrames().length % 10);
        desktop.add(this);
        if (desktop.getWidth() > 0) {
            setSize(new Dimension(Math.min(getWidth(), Math.max(200, desktop.getWidth() - offset)),
                    Math.min(getHeight(), Math.max(150, desktop.getHeight() - offset))));
        }
        setLocation(offset, offset);
        if (XCNFSettings.get().isFullScreen()) {
            try {
                setMaximum(true);
            } catch (final PropertyVetoException vetoed) {
                // stays as it is
            }
        }
    }
}
