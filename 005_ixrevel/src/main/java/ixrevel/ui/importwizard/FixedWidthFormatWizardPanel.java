/*
 * Fixed-width page of the import wizard. A text field holds the width list. Enter or Weiter store
 * it in the "width" property only after checking that it parses; on failure the old value is put
 * back and an error is shown. readWidth is also what ImportWizardComponents uses to configure the
 * fixed-width scanner, so both read the property the same way. update copies the stored widths
 * back into the field before rebuilding the preview.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.util.Arrays;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Splits each line into fields of fixed widths, kept under "width" as a list like "10,5,8".
 * Without widths a line is one field.
 */
final class FixedWidthFormatWizardPanel extends AbstractCharacterFormatWizardPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField widthField = new JTextField();

	public FixedWidthFormatWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setBannerTitle("Spaltenbreiten");
		setBannerText("Geben Sie die Breiten der Felder in Zeichen an, z.B. 10,5,8, und dr\u00FCcken Sie Enter.");
		// Only Enter stores and previews; typing alone changes nothing.
		widthField.addActionListener(event -> storeWidth());

		final double p = TableLayout.PREFERRED;
		// Columns: 22-pixel indent, gap, preferred, gap, fill; rows: widths, separator, header
		// box, then the preview taking the rest.
		getWizardPane().setLayout(new TableLayout(new double[][] { { 22, 5, p, 5, TableLayout.FILL }, { p, p, p, TableLayout.FILL } }));
		getWizardPane().add(new JLabel("Spaltenbreiten:"), "0,0,2,0");
		getWizardPane().add(widthField, "4,0");
		getWizardPane().add(createDefaultSeparator(), "0,1,4,1");
		getWizardPane().add(fieldCheckBox, "0,2");
		getWizardPane().add(fieldLabel, "2,2,4,2");
		getWizardPane().add(previewScrollPane, "0,3,4,3");
	}

	static int[] readWidth(final Properties props) {
		// Commas, semicolons and whitespace in any run separate values: "10, 5;8" gives {10, 5,
		// 8}. A part like "x" makes parseInt throw NumberFormatException.
		final String width = props.getProperty("width", "").trim();
		return width.isEmpty() ? new int[] { Integer.MAX_VALUE }
				: Arrays.stream(width.split("[,;\\s]+")).mapToInt(Integer::parseInt).toArray();
	}

	/** Stores the widths and shows the preview; false for a list that is not one of numbers. */
	private boolean storeWidth() {
		final Properties props = getImportWizardComponents().getProperties();
		// Kept so a list that does not parse never stays in the properties.
		final String oldWidth = props.getProperty("width", "");
		props.setProperty("width", widthField.getText().trim());
		try {
			// The result is discarded; the call only checks that the list parses.
			readWidth(props);
		} catch (final NumberFormatException e) {
			props.setProperty("width", oldWidth);
			// Shows the error and empties the table, while the shared preview model from the last
			// good read stays.
			handleExceptionOnPreviewTableModelUpdate(e);
			return false;
		}
		update();
		return true;
	}

	@Override
	public void update() {
		// The field shows the stored property, so a loaded profile's widths appear here.
		widthField.setText(getImportWizardComponents().getProperties().getProperty("width", ""));
		super.update();
	}

	@Override
	public void next() {
		// Text equal to the stored widths goes on at once; edited text not yet confirmed with
		// Enter is stored first, and a list that does not parse keeps the page.
		if (widthField.getText().trim().equals(getImportWizardComponents().getProperties().getProperty("width", "")) || storeWidth()) {
			super.next();
		}
	}
}
