/*
 * Base for the text-splitting pages. It binds a header-row check box to the "header" property and
 * rebuilds the preview model from a freshly opened input format. Ticking the box stores the
 * property, then calls update. Update mirrors the stored setting back into the box before the
 * superclass rebuilds the preview.
 */
package ixrevel.ui.importwizard;

import ixrevel.io.InputDataFormat;
import ixrevel.ui.swing.table.AppendixTableModelDecorator;

import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * A page that splits a text file into fields. The preview shows the records read with the current
 * settings, plus the "expand" columns of the profile.
 */
abstract class AbstractCharacterFormatWizardPanel extends AbstractPreviewWizardPanel {

	private static final long serialVersionUID = 1L;

	protected final JCheckBox fieldCheckBox = new JCheckBox();
	protected final JLabel fieldLabel = new JLabel("Mit Kopfzeile");

	protected AbstractCharacterFormatWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		fieldLabel.setLabelFor(fieldCheckBox);
		// Stored as "true" or "false" before update, because update resets the box from the
		// properties through hasHeaderRow.
		fieldCheckBox.addActionListener(event -> {
			getImportWizardComponents().getProperties().setProperty("header", Boolean.toString(fieldCheckBox.isSelected()));
			update();
		});
	}

	@Override
	public void update() {
		// The box follows the properties, so a loaded profile shows its header setting.
		fieldCheckBox.setSelected(hasHeaderRow());
		super.update();
	}

	@Override
	void updatePreviewTableModel() throws Exception {
		final ImportWizardComponents wizardComponents = getImportWizardComponents();
		final Properties props = wizardComponents.getProperties();
		// Cleared first: if reading fails, the shared model stays null and next() keeps the user
		// on this page.
		wizardComponents.setPreviewTableModel(null);
		final InputDataFormatPreviewTableModel inputTableModel = ImportWizardTableModelDecorators.makeInputDataFormatPreviewTableModel(props);
		// The input is closed after loading, even when load throws.
		try (InputDataFormat input = wizardComponents.getInputDataFormatFactory().makeInputDataFormat()) {
			inputTableModel.load(input);
		}
		final AppendixTableModelDecorator<InputDataFormatPreviewTableModel> previewTableModel = ImportWizardTableModelDecorators
				.makeExpandTableModelDecorator(inputTableModel, props);
		previewTable.setModel(previewTableModel);
		// Set only after a successful read; later pages take the preview from here.
		wizardComponents.setPreviewTableModel(previewTableModel);
	}

	/** Stays while there is no preview. */
	@Override
	public void next() {
		if (getImportWizardComponents().getPreviewTableModel() == null) {
			return;
		}
		// getWizardPanel creates the type page on first use.
		switchPanel(getWizardPanel(TypeWizardPanel.class));
	}
}
