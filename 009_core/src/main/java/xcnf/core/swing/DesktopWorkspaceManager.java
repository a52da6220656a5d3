package xcnf.core.swing;

import javax.swing.JDesktopPane;

/**
 * The desktop whose internal frames form the workspace of an application.
 */
public class DesktopWorkspaceManager {
    private final JDesktopPane desktop;

    public DesktopWorkspaceManager(final JDesktopPane desktop) {
        this.desktop = desktop;
    }

    public JDesktopPane getDesktop() {
        return desktop;
    }
}
