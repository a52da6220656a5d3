/*
 * First wizard page: the user chooses an optional saved profile, the input file, its character set
 * and whether lines are split by fixed widths or a regular expression. update fills the fields
 * from the shared properties. next checks that the file exists, writes file, charset and format
 * back, and opens the format page that matches the chosen option, so the choice here decides which
 * page follows.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import java.io.File;
import java.util.Properties;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * First page: a profile to start from, the file, its character set and how its lines are split
 * (keys "file", "charset", "format" F or R).
 */
final class ProfileChooserWizardPanel extends AbstractImportWizardPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel profileLabel = new JLabel();
	private final JTextField fileField = new JTextField();
	/**
	 * The list offers common charset names; because the box is made editable below, any other name
	 * can be typed, and it is stored as text without being checked here.
	 */
	private final JComboBox<String> charsetComboBox = new JComboBox<>(new String[] { "UTF-8", "ISO-8859-15", "windows-1252" });
	private final JRadioButton fixedWidthRadioButton = new JRadioButton("Feste Spaltenbreiten");
	private final JRadioButton regexRadioButton = new JRadioButton("Regul\u00E4rer Ausdruck");

	public ProfileChooserWizardPanel(final ImportWizardComponents wizardComponents) {
		super(wizardComponents);
		setBannerTitle("Datei und Profil");
		setBannerText("W\u00E4hlen Sie die Datei, ihr Format und gegebenenfalls ein gespeichertes Profil.");

		final JButton profileButton = new JButton("Profil laden...");
		profileButton.addActionListener(event -> {
			final Profile profile = getImportWizardComponents().getWizard().showSelectProfileDialog(this);
			// A cancelled dialog returns null and leaves the current profile and settings as they
			// are.
			if (profile != null) {
				getImportWizardComponents().setProfile(profile);
			}
		});
		final JButton fileButton = new JButton("...");
		fileButton.addActionListener(event -> {
			// The chooser opens at the path already typed in the field.
			final JFileChooser fileChooser = new JFileChooser(fileField.getText());
			if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
				fileField.setText(fileChooser.getSelectedFile().getPath());
			}
		});
		charsetComboBox.setEditable(true);
		final ButtonGroup formatGroup = new ButtonGroup();
		formatGroup.add(fixedWidthRadioButton);
		formatGroup.add(regexRadioButton);

		final double p = TableLayout.PREFERRED;
		// Columns are label, gap, stretching field, gap, button; rows alternate components with
		// 10- and 5-pixel gaps, and the "col,row" constraints below address these cells.
		getWizardPane().setLayout(new TableLayout(new double[][] { { p, 5, TableLayout.FILL, 5, p }, { p, 10, p, 5, p, 10, p, 5, p } }));
		getWizardPane().add(new JLabel("Profil:"), "0,0");
		getWizardPane().add(profileLabel, "2,0");
		getWizardPane().add(profileButton, "4,0");
		getWizardPane().add(new JLabel("Datei:"), "0,2");
		getWizardPane().add(fileField, "2,2");
		getWizardPane().add(fileButton, "4,2");
		getWizardPane().add(new JLabel("Zeichensatz:"), "0,4");
		// "l,c" keeps the combo box at its preferred width, left-aligned and vertically centred,
		// instead of stretching across the field column.
		getWizardPane().add(charsetComboBox, "2,4,l,c");
		getWizardPane().add(new JLabel("Format:"), "0,6");
		getWizardPane().add(fixedWidthRadioButton, "2,6");
		getWizardPane().add(regexRadioButton, "2,8");
	}

	@Override
	public void update() {
		final Properties props = getImportWizardComponents().getProperties();
		final String profileName = getImportWizardComponents().getProfileName();
		profileLabel.setText(profileName == null ? "(keins)" : profileName);
		fileField.setText(props.getProperty("file", ""));
		charsetComboBox.setSelectedItem(props.getProperty("charset", "UTF-8"));
		// Any format other than "F", including none, selects the regular-expression option, so one
		// of the two buttons is always selected.
		fixedWidthRadioButton.setSelected("F".equals(props.getProperty("format")));
		regexRadioButton.setSelected(!fixedWidthRadioButton.isSelected());
	}

	@Override
	public void next() {
		// A missing path or a directory shows an error and stays on this page without storing
		// anything.
		if (!new File(fileField.getText()).isFile()) {
			JOptionPane.showMessageDialog(this, "Die Datei \"" + fileField.getText() + "\" gibt es nicht.", "Datei",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		final Properties props = getImportWizardComponents().getProperties();
		props.setProperty("file", fileField.getText());
		props.setProperty("charset", String.valueOf(charsetComboBox.getSelectedItem()));
		props.setProperty("format", fixedWidthRadioButton.isSelected() ? "F" : "R");
		// The stored format and the page shown next both come from the same radio button, so they
		// cannot disagree.
		switchPanel(getWizardPanel(fixedWidthRadioButton.isSelected() ? FixedWidthFormatWizardPanel.class : RegexFormatWizardPanel.class));
	}
}
