package ixrevel.ui.importwizard;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.DataScanner;
import ixrevel.io.DataScannerInputDataFormat;
import ixrevel.io.FixedWidthDataScanner;
import ixrevel.io.InputDataFormatFactory;
import ixrevel.io.OutputDataFormatFactory;
import ixrevel.io.RegexDataScanner;

import java.awt.Dimension;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.table.TableModel;

import jwizardcomponent.JWizardComponents;
import jwizardcomponent.JWizardPanel;

/**
 * The state of one wizard run: its settings ("profile" properties), pages, target, output and the
 * preview model the pages hand on to each other.
 */
public class ImportWizardComponents extends JWizardComponents {

	private final Properties properties;
	private final Map<Class<?>, AbstractImportWizardPanel> panels = new HashMap<>();
	private final JButton profileButton = new JButton("Profil speichern...");
	private ImportWizardDialog wizard;
	private DataObjectMetaData targetMetaData;
	private OutputDataFormatFactory outputDataFormatFactory;
	private TableModel previewTableModel;
	private String profileName;
	/** The settings as last loaded or saved; other settings are offered for saving. */
	private Properties savedProperties;

	public ImportWizardComponents(final Properties properties) {
		this.properties = properties;
		this.savedProperties = (Properties) properties.clone();
		getWizardPanelsContainer().setPreferredSize(new Dimension(720, 460));
		getFinishButton().setText("Einlesen");
		setFinishAction(() -> wizard.doFinish());
		setCancelAction(() -> wizard.doCancel());
		profileButton.addActionListener(event -> saveProfile());
	}

	public void setWizard(final ImportWizardDialog wizard) {
		this.wizard = wizard;
	}

	public ImportWizardDialog getWizard() {
		return wizard;
	}

	/**
	 * Each page class is made once, through its constructor (ImportWizardComponents). The first
	 * page made is shown at once.
	 */
	public AbstractImportWizardPanel getWizardPanel(final Class<? extends AbstractImportWizardPanel> panelClass) {
		AbstractImportWizardPanel panel = panels.get(panelClass);
		if (panel == null) {
			try {
				panel = panelClass.getConstructor(ImportWizardComponents.class).newInstance(this);
			} catch (final InvocationTargetException e) {
				throw new IllegalStateException(e.getCause());
			} catch (final ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			panels.put(panelClass, panel);
			if (getCurrentPanel() == null) {
				switchPanel(panel);
			}
		}
		return panel;
	}

	/** On the last page "Weiter" gives way to "Einlesen". */
	@Override
	protected void setCurrentPanel(final JWizardPanel panel) {
		final boolean last = panel instanceof ReadWizardPanel;
		getNextButton().setEnabled(!last);
		getFinishButton().setEnabled(last);
		super.setCurrentPanel(panel);
	}

	public Properties getProperties() {
		return properties;
	}

	/** Takes over the profile's settings; the current page shows them. */
	public void setProfile(final Profile profile) {
		properties.clear();
		properties.putAll(profile.getProperties());
		profileName = profile.getName();
		savedProperties = (Properties) properties.clone();
		if (getCurrentPanel() != null) {
			getCurrentPanel().update();
		}
	}

	String getProfileName() {
		return profileName;
	}

	/** Hands the current settings to the wizard's doSaveProfile. */
	void saveProfile() {
		final Profile profile = new Profile(profileName, (Properties) properties.clone());
		if (wizard.doSaveProfile(profile)) {
			savedProperties = profile.getProperties();
		}
	}

	/** Offers to save settings changed since they were last loaded or saved. */
	public void showAskSaveProfileDialog(final JWizardPanel parent) {
		if (!properties.equals(savedProperties) && JOptionPane.showConfirmDialog(parent,
				"Die Einstellungen wurden ge\u00E4ndert. Sollen sie als Profil gespeichert werden?", "Profil",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			saveProfile();
		}
	}

	public AbstractButton getProfileButton() {
		return profileButton;
	}

	public DataObjectMetaData getTargetMetaData() {
		return targetMetaData;
	}

	public void setTargetMetaData(final DataObjectMetaData targetMetaData) {
		this.targetMetaData = targetMetaData;
	}

	public OutputDataFormatFactory getOutputDataFormatFactory() {
		return outputDataFormatFactory;
	}

	public void setOutputDataFormatFactory(final OutputDataFormatFactory outputDataFormatFactory) {
		this.outputDataFormatFactory = outputDataFormatFactory;
	}

	public TableModel getPreviewTableModel() {
		return previewTableModel;
	}

	public void setPreviewTableModel(final TableModel previewTableModel) {
		this.previewTableModel = previewTableModel;
	}

	/**
	 * Reads the file "file" in "charset" and splits it by fixed widths ("format" F, "width") or by
	 * the regular expression "regex". Its size and position count characters.
	 */
	public InputDataFormatFactory getInputDataFormatFactory() {
		return () -> {
			final String text = Files.readString(Path.of(properties.getProperty("file", "")),
					Charset.forName(properties.getProperty("charset", "UTF-8")));
			final DataScanner scanner;
			if ("F".equals(properties.getProperty("format"))) {
				final FixedWidthDataScanner fixedWidthScanner = new FixedWidthDataScanner(new StringReader(text));
				fixedWidthScanner.setWidth(FixedWidthFormatWizardPanel.readWidth(properties));
				scanner = fixedWidthScanner;
			} else {
				final RegexDataScanner regexScanner = new RegexDataScanner(text);
				regexScanner.setRegex(properties.getProperty("regex", "(?m)^(.*)$"));
				scanner = regexScanner;
			}
			final Integer size = text.length();
			return new DataScannerInputDataFormat(name -> "SIZE".equals(name) ? size : null, scanner);
		};
	}
}
