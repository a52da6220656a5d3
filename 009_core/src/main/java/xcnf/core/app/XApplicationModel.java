package xcnf.core.app;

import java.beans.PropertyVetoException;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

import alriren.app.ApplicationModel;
import xcnf.core.Global;
import xcnf.core.context.ViewContext;
import xcnf.core.swing.DesktopWorkspaceManager;

/**
 * Application model of a markup-built XCNF program whose view frames live on a desktop.
 */
public abstract class XApplicationModel extends ApplicationModel {
    private DesktopWorkspaceManager workspaceManager;

    public DesktopWorkspaceManager getWorkspaceManager() {
        return workspaceManager;
    }

    public void setWorkspaceManager(final DesktopWorkspaceManager workspaceManager) {
        this.workspaceManager = workspaceManager;
    }

    /** The view context the program works in. */
    protected abstract ViewContext getViewContext();

    /** Closes every closable frame; false when one refuses. */
    public boolean closeAll() {
        for (final JInternalFrame frame : workspaceManager.getDesktop().getAllFrames()) {
            if (!close(frame)) {
                return false;
            }
        }
        return true;
    }

    /** Closes the selected frame; false when it refuses. */
    public boolean closeSelected() {
        final JInternalFrame frame = workspaceManager.getDesktop().getSelectedFrame();
        return frame == null || close(frame);
    }

    private static boolean close(final JInternalFrame frame) {
        if (frame.isClosable()) {
            try {
                frame.setClosed(true);
            } catch (final PropertyVetoException vetoed) {
                return false;
            }
        }
        return true;
    }

    /** Cascades the frames over the desktop. */
    public void arrange() {
        final JDesktopPane desktop = workspaceManager.getDesktop();
        int offset = 0;
        for (final JInternalFrame frame : desktop.getAllFrames()) {
            frame.setLocation(offset, offset);
            offset += 25;
        }
    }

    /** Destroys the view context and ends the program. */
    protected void exit(final Global.ExitType code) {
        try {
            if (getViewContext() != null) {
                getViewContext().destroy();
            }
        } finally {
            System.exit(code.getStatusCode());
        }
    }
}
