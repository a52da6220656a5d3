package jwizardcomponent;

import java.awt.BorderLayout;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Stands in for the components object of the JWizardComponent library: the panel area, the current
 * panel with its back history, the wizard buttons and the finish and cancel actions.
 */
public class JWizardComponents {

    /** An action the wizard buttons (or a panel) trigger. */
    public interface WizardAction {
        void performAction();
    }

    private final JPanel wizardPanelsContainer = new JPanel(new BorderLayout());
    private final Deque<JWizardPanel> history = new ArrayDeque<>();
    private final JButton backButton = new JButton("< Zur\u00FCck");
    private final JButton nextButton = new JButton("Weiter >");
    private final JButton finishButton = new JButton("Fertig");
    private final JButton cancelButton = new JButton("Abbrechen");
    private JWizardPanel currentPanel;
    private WizardAction finishAction = () -> {};
    private WizardAction cancelAction = () -> {};

    public JWizardComponents() {
        backButton.addActionListener(e -> currentPanel.back());
        nextButton.addActionListener(e -> currentPanel.next());
        finishButton.addActionListener(e -> finishAction.performAction());
        cancelButton.addActionListener(e -> cancelAction.performAction());
    }

    public JPanel getWizardPanelsContainer() {
        return wizardPanelsContainer;
    }

    public JWizardPanel getCurrentPanel() {
        return currentPanel;
    }

    /** Shows the panel and remembers the current one for back(). */
    public void switchPanel(final JWizardPanel panel) {
        if (currentPanel != null) {
            history.push(currentPanel);
        }
        setCurrentPanel(panel);
    }

    /** Returns to the panel shown before the current one, if any. */
    public void back() {
        if (!history.isEmpty()) {
            setCurrentPanel(history.pop());
        }
    }

    /** Puts the panel into the panel area and lets it update itself. */
    protected void setCurrentPanel(final JWizardPanel panel) {
        currentPanel = panel;
        wizardPanelsContainer.removeAll();
        wizardPanelsContainer.add(panel, BorderLayout.CENTER);
        wizardPanelsContainer.revalidate();
        wizardPanelsContainer.repaint();
        backButton.setEnabled(!history.isEmpty());
        panel.update();
    }

    public JButton getBackButton() {
        return backButton;
    }

    public JButton getNextButton() {
        return nextButton;
    }

    public JButton getFinishButton() {
        return finishButton;
    }

    public JButton getCancelButton() {
        return cancelButton;
    }

    public WizardAction getFinishAction() {
        return finishAction;
    }

    public void setFinishAction(final WizardAction finishAction) {
        this.finishAction = finishAction;
    }

    public void setCancelAction(final WizardAction cancelAction) {
        this.cancelAction = cancelAction;
    }
}
