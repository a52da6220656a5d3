/*
 * Places buttons owned by ImportWizardComponents in a bar, so their enabling and actions stay with
 * the components; this panel only lays them out.
 */
package ixrevel.ui.importwizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * "Profil speichern..." on the left; back, next, finish ("Einlesen") and cancel on the right.
 */
final class ImportWizardButtonPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	ImportWizardButtonPanel(final ImportWizardComponents wizardComponents) {
		super(new BorderLayout());
		// Five pixels of empty margin on every side.
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Right-aligned, with five pixels between buttons and no vertical gap.
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		buttons.add(wizardComponents.getBackButton());
		buttons.add(wizardComponents.getNextButton());
		buttons.add(wizardComponents.getFinishButton());
		buttons.add(wizardComponents.getCancelButton());
		add(wizardComponents.getProfileButton(), BorderLayout.WEST);
		add(buttons, BorderLayout.EAST);
	}
}
