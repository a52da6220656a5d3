/*
 * Lays out the wizard's page area above a right-aligned row of its back, next, finish and cancel
 * buttons, built once in the constructor.
 */
package jwizardcomponent.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JPanel;

import jwizardcomponent.JWizardComponents;

/** Stands in for the JWizardComponent library's dialog: the current page above the button panel. */
public class SimpleJWizardDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final transient JWizardComponents wizardComponents;

    public SimpleJWizardDialog(final Window owner, final ModalityType modalityType, final JWizardComponents wizardComponents) {
        super(owner, modalityType);
        this.wizardComponents = wizardComponents;
        getContentPane().add(wizardComponents.getWizardPanelsContainer(), BorderLayout.CENTER);
        getContentPane().add(makeButtonPanel(), BorderLayout.SOUTH);
    }

    public JWizardComponents getWizardComponents() {
        return wizardComponents;
    }

    /** Called once from the constructor; subclasses may lay out the buttons themselves. */
    protected JPanel makeButtonPanel() {
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(wizardComponents.getBackButton());
        buttonPanel.add(wizardComponents.getNextButton());
        buttonPanel.add(wizardComponents.getFinishButton());
        buttonPanel.add(wizardComponents.getCancelButton());
        return buttonPanel;
    }
}
