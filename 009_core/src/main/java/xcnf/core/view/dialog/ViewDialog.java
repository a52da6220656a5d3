/*
 * Wraps a view panel's component in a dialog titled with the view's title, sized to fit and
 * centred on its owner.
 */
package xcnf.core.view.dialog;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

import xcnf.core.view.panel.ViewPanel;

/**
 * A dialog showing a view panel (see ViewDialogGenerator).
 */
public class ViewDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private final transient ViewPanel viewPanel;

    public ViewDialog(final Window owner, final boolean modal, final ViewPanel viewPanel) {
        super(owner, viewPanel.getViewDesc().getViewTitle(), modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
        this.viewPanel = viewPanel;
        // Closing only hides the dialog, so it and its panel stay usable through getViewPanel.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        add(viewPanel.getComponent());
        pack();
        setLocationRelativeTo(owner);
    }

    public ViewPanel getViewPanel() {
        return viewPanel;
    }
}
