package xcnf.core.view.frame;

import java.beans.PropertyVetoException;

import xcnf.core.view.panel.SimpleViewPanel;
import xcnf.core.view.panel.ViewPanel;

/**
 * The internal frame of a view panel (see ViewFrameGenerator); closing it offers to save changes and
 * is vetoed when cancelled.
 */
public class ViewFrame extends XcnfInternalFrame {
    private static final long serialVersionUID = 1L;

    private final transient ViewPanel viewPanel;
    private final transient Object parentId;

    /** @param parentId who opened the frame (ViewFrameGenerator.findMakeViewFrame finds it by it), may be null */
    public ViewFrame(final ViewPanel viewPanel, final Object parentId) {
        super(viewPanel.getViewDesc().getViewTitle());
        this.viewPanel = viewPanel;
        this.parentId = parentId;
        add(viewPanel.getComponent());
        addVetoableChangeListener(event -> {
            if (IS_CLOSED_PROPERTY.equals(event.getPropertyName()) && Boolean.TRUE.equals(event.getNewValue())
                    && viewPanel instanceof final SimpleViewPanel panel && !panel.checkSave()) {
                throw new PropertyVetoException("Änderungen nicht gespeichert", event);
            }
        });
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    public Object getParentId() {
        return parentId;
    }
}
