package jwizardcomponent;

import javax.swing.JPanel;

/**
 * Stands in for the JWizardComponent library's wizard page: update() runs when the page is shown,
 * next() and back() when the buttons are pressed.
 */
public class JWizardPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final transient JWizardComponents wizardComponents;

    public JWizardPanel(final JWizardComponents wizardComponents) {
        this.wizardComponents = wizardComponents;
    }

    public JWizardComponents getWizardComponents() {
        return wizardComponents;
    }

    public void update() {
    }

    /** Pages choose their successor and call switchPanel. */
    public void next() {
    }

    public void back() {
        wizardComponents.back();
    }

    protected void switchPanel(final JWizardPanel panel) {
        wizardComponents.switchPanel(panel);
    }
}
