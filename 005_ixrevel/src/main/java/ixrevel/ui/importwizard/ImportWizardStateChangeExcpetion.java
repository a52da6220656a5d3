package ixrevel.ui.importwizard;

/**
 * Thrown by a page that vetoes finishing or cancelling the wizard.
 */
public class ImportWizardStateChangeExcpetion extends Exception {

	private static final long serialVersionUID = 1L;

	public ImportWizardStateChangeExcpetion(final String message) {
		super(message);
	}
}
