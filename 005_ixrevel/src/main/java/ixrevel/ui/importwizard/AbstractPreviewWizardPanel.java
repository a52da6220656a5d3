package ixrevel.ui.importwizard;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import jwizardcomponent.JWizardPanel;

import org.jdesktop.swingx.JXTable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A page with a preview table of the records as the settings so far make them.
 */
abstract class AbstractPreviewWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(AbstractPreviewWizardPanel.class);

	protected final JXTable previewTable = new JXTable();
	protected final JScrollPane previewScrollPane = new JScrollPane(previewTable);

	protected AbstractPreviewWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		previewTable.setHorizontalScrollEnabled(true);
		previewTable.setDefaultRenderer(Object.class, wizardComponents.getWizard().getDefaultRenderer());
	}

	abstract void updatePreviewTableModel() throws Exception;

	@Override
	public void update() {
		try {
			updatePreviewTableModel();
		} catch (final Exception failure) {
			handleExceptionOnPreviewTableModelUpdate(failure);
		}
		toggleDirectSwitchToReadWizardPanel();
	}

	/** Shows the failure and leaves the preview empty. */
	protected void handleExceptionOnPreviewTableModelUpdate(final Exception failure) {
		logger.debug("preview failed", failure);
		previewTable.setModel(new DefaultTableModel());
		JOptionPane.showMessageDialog(this, "Die Vorschau kann nicht erstellt werden:\n" + failure, "Vorschau",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Settings that have been through every page (a loaded profile) let "Einlesen" switch straight to
	 * the last page.
	 */
	protected void toggleDirectSwitchToReadWizardPanel() {
		getImportWizardComponents().getFinishButton().setEnabled(
				getImportWizardComponents().getProperties().containsKey(MultiFieldAssignmentWizardPanel.ASSIGNMENTS));
	}

	/** The direct switch: goes through the following pages, so each adds its part, then vetoes. */
	@Override
	public void finishing() throws ImportWizardStateChangeExcpetion {
		JWizardPanel panel = this;
		while (!(panel instanceof ReadWizardPanel)) {
			panel.next();
			if (panel == getImportWizardComponents().getCurrentPanel()) {
				break;
			}
			panel = getImportWizardComponents().getCurrentPanel();
		}
		throw new ImportWizardStateChangeExcpetion("switched to the last page");
	}

	boolean hasHeaderRow() {
		return ImportWizardTableModelDecorators.hasHeaderRow(getImportWizardComponents().getProperties());
	}
}
