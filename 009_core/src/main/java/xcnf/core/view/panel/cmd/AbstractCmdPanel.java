package xcnf.core.view.panel.cmd;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import xcnf.core.context.ViewContext;
import xcnf.core.view.panel.ViewPanel;

/**
 * The command panel a view names (CMD_PANEL_TYPE): buttons below its view panel. Subclasses set
 * their actions in field initialisers, so the view panel calls {@link #init()} after construction.
 */
public abstract class AbstractCmdPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private final transient ViewPanel viewPanel;

    protected AbstractCmdPanel(final ViewPanel viewPanel) {
        this(viewPanel, new BorderLayout());
    }

    protected AbstractCmdPanel(final ViewPanel viewPanel, final LayoutManager layout) {
        super(layout);
        this.viewPanel = viewPanel;
    }

    /** Adds the buttons and registers the actions. */
    public abstract void init();

    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    public ViewContext getViewContext() {
        return viewPanel.getViewContext();
    }
}
