/*
 * Shows a wizard dialog for importing data, either modal or modeless, built on
 * SimpleJWizardDialog. The dialog's components object, an ImportWizardComponents created from the
 * given Properties, holds the panels, target metadata, output format factory and profile. The
 * constructor opens the start panel, sends window closing to doCancel and sets the window size.
 * showImportDialog configures the dialog, shows it, disposes it and then returns the status field.
 * doCancel and doFinish let the current panel stop the step by throwing
 * ImportWizardStateChangeExcpetion; otherwise they hide the dialog and record CANCEL_OPTION or
 * FINISHED_OPTION. Profile selection, profile saving and dictionary loading only show a message
 * and return null or false.
 */
package ixrevel.ui.importwizard;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.OutputDataFormatFactory;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import jwizardcomponent.JWizardPanel;
import jwizardcomponent.Utilities;
import jwizardcomponent.dialog.SimpleJWizardDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportWizardDialog extends SimpleJWizardDialog implements DictionaryLoader {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(ImportWizardDialog.class);

	/**
	 * The German-locale instance is cloned so these settings apply to a private copy, and
	 * ThreadLocal gives each thread its own copy because NumberFormat is not thread-safe. With
	 * grouping off and 1 to 10 fraction digits, 1234.5 renders as "1234,5" and 3 renders as "3,0".
	 */
	private static final ThreadLocal<NumberFormat> THREAD_LOCAL_NUMBER_FORMAT = ThreadLocal.withInitial(() -> {
			final NumberFormat nf = (NumberFormat) ((NumberFormat.getInstance(Locale.GERMANY)).clone());
			nf.setGroupingUsed(false);
			nf.setMaximumFractionDigits(10);
			nf.setMinimumFractionDigits(1);
			return nf;
	});
	/**
	 * SimpleDateFormat is not thread-safe, so each thread builds its own; it renders
	 * day.month.year followed by 24-hour time with seconds.
	 */
	private static final ThreadLocal<DateFormat> THREAD_LOCAL_DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"));

	/**
	 * Used only as the dialog's minimum size in pixels, applied before pack().
	 */
	private final static int EXCEL_WIDTH  = 514;
	private final static int EXCEL_HEIGHT = 368;

	/**
	 * doFinish and doCancel store these values in status; status stays 0 until one of them
	 * completes.
	 */
	public final static int FINISHED_OPTION = 1;
  public final static int CANCEL_OPTION   = 2;

  /**
   * Starts as the identity function, so resolveProperties returns its input unchanged until
   * setPropertyResolver replaces it.
   */
  private Function<String, String> propertyResolver;
  protected boolean multiFieldAssignmentEnabled;
  protected int status;
  protected TableCellRenderer defaultRenderer;

	public ImportWizardDialog(final Window win, final boolean modal) {
		this(win, modal, new Properties());
	}

	public ImportWizardDialog(final Window win, final boolean modal, final Properties props) {
		this(win, modal ? DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS, props);
	}

	public ImportWizardDialog(final Window win, final Dialog.ModalityType modalityType, final Properties props) {
		this(win, modalityType, props, ProfileChooserWizardPanel.class);
	}

	/**
	 * A null start panel class fails at once with a NullPointerException. DO_NOTHING_ON_CLOSE
	 * together with the listener sends the window's close button through doCancel, so a panel that
	 * throws from cancelling keeps the dialog open.
	 */
	public ImportWizardDialog(final Window win, final Dialog.ModalityType modalityType, final Properties props, final Class<? extends AbstractImportWizardPanel> startPanelClass) {
		super(win, modalityType, new ImportWizardComponents(props));
		this.propertyResolver = Function.identity();
		this.setTitle("Import-Assistent");
		this.getWizardComponents().setWizard(this);
		this.getWizardComponents().getWizardPanel(Objects.requireNonNull(startPanelClass));
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent e) {
				doCancel();
			}
		});
		this.setMinimumSize(new Dimension(EXCEL_WIDTH, EXCEL_HEIGHT));
		this.pack();
	}

	/**
	 * This and the following overrides are final, so the calls made in the constructor cannot
	 * reach a subclass override before the subclass is initialised.
	 */
	@Override
	public final void setTitle(final String title) {
		super.setTitle(title);
	}

	@Override
	public final void setDefaultCloseOperation(final int operation) {
		super.setDefaultCloseOperation(operation);
	}

	@Override
	public final synchronized void addWindowListener(final WindowListener windowListener) {
		super.addWindowListener(windowListener);
	}

	@Override
	public final void setMinimumSize(final Dimension minimumSize) {
		super.setMinimumSize(minimumSize);
	}

	@Override
	public final void pack() {
		super.pack();
	}

	/**
	 * The value is stored as a plain Function; null is rejected with a NullPointerException.
	 */
	public final void setPropertyResolver(final UnaryOperator<String> propertyResolver) {
		this.propertyResolver = Objects.requireNonNull(propertyResolver);
	}

	public final String resolveProperties(final String value) {
		return this.propertyResolver.apply(value);
	}

	public void setTargetMetaData(final DataObjectMetaData targetMetaData) {
		this.getWizardComponents().setTargetMetaData(targetMetaData);
	}

	public void setOutputDataFormatFactory(final OutputDataFormatFactory outputDataFormatFactory) {
		this.getWizardComponents().setOutputDataFormatFactory(outputDataFormatFactory);
	}

	/**
	 * The constructor hands the superclass an ImportWizardComponents, which this cast relies on.
	 */
	@Override
	public final ImportWizardComponents getWizardComponents() {
		return (ImportWizardComponents) super.getWizardComponents();
	}

	/**
	 * The dialog is modal, so setVisible(true) blocks until doFinish or doCancel hides it. status
	 * is read after dispose and still holds FINISHED_OPTION, CANCEL_OPTION or 0.
	 */
	public static int showImportDialog(final Window parent, final Properties p, final DataObjectMetaData targetMetaData, final OutputDataFormatFactory outputDataFormatFactory) {
		final ImportWizardDialog importWizardPanel = new ImportWizardDialog(parent, true, p);
		importWizardPanel.setTargetMetaData(targetMetaData);
		importWizardPanel.setOutputDataFormatFactory(outputDataFormatFactory);
		Utilities.centerComponentOnScreen(importWizardPanel);
		importWizardPanel.setVisible(true);
		importWizardPanel.dispose();
		return importWizardPanel.status;
	}

	protected void doCancel() {
		final JWizardPanel currentPanel = this.getWizardComponents().getCurrentPanel();
		if (currentPanel instanceof AbstractImportWizardPanel) {
			// If cancelling throws, the exception is only logged at debug level, and the dialog
			// stays visible with status unchanged.
			try {
				((AbstractImportWizardPanel) currentPanel).cancelling();
			} catch (ImportWizardStateChangeExcpetion e) {
				ImportWizardDialog.logger.debug("", e);
				return;
			}
		}
		// Reached only when the panel did not object; the profile prompt runs before the dialog is
		// hidden and before status is set.
		this.getWizardComponents().showAskSaveProfileDialog(currentPanel);
		this.setVisible(false);
		this.status = ImportWizardDialog.CANCEL_OPTION;
	}

	/**
	 * Uses the same veto rule as doCancel, but shows no save-profile prompt.
	 */
	protected void doFinish() {
		JWizardPanel currentPanel = this.getWizardComponents().getCurrentPanel();
		if (currentPanel instanceof AbstractImportWizardPanel) {
			try {
				((AbstractImportWizardPanel) currentPanel).finishing();
			} catch (ImportWizardStateChangeExcpetion e) {
				ImportWizardDialog.logger.debug("", e);
				return;
			}
		}
		this.setVisible(false);
		this.status = ImportWizardDialog.FINISHED_OPTION;
	}

	protected JPanel makeButtonPanel() {
		return new ImportWizardButtonPanel(this.getWizardComponents());
	}

 	public void setMultiFieldAssignmentEnabled(final boolean multiFieldAssignmentEnabled) {
 			this.multiFieldAssignmentEnabled = multiFieldAssignmentEnabled;
 	}

 	public boolean isMultiFieldAssignmentEnabled() {
 			return this.multiFieldAssignmentEnabled;
 	}

 	public int getStatus() {
 			return this.status;
 	}

 	protected TableCellRenderer getDefaultRenderer() {
 			// Built on first call and then reused for this dialog.
 			if (null == this.defaultRenderer) {
 					this.defaultRenderer = new DefaultTableCellRenderer() {

 							private static final long serialVersionUID = 1L;

 							@Override
 							public Component getTableCellRendererComponent(
 											final JTable table, Object value,
 											final boolean isSelected, final boolean hasFocus,
 											final int row, final int column) {

 									// Numbers and Dates become text before the default renderer
 									// sees them; other values, null included, pass through
 									// unchanged.
 									value = formatValue(value);
 									return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
 							}

 							private Object formatValue(Object value) {
 									if (value instanceof Number) {
 											// The format is fetched for each cell, so a subclass
 											// override of getNumberFormat or getDateFormat takes
 											// effect, and each thread uses its own instance.
 											final NumberFormat nf = getNumberFormat();
 											value = nf.format(value);
 									} else if (value instanceof Date) {
 											final DateFormat df = getDateFormat();
 											value = df.format(value);
 									}
 									return value;
 							}
 					};
 			}
 			return this.defaultRenderer;
 	}

	protected DateFormat getDateFormat() {
 			return ImportWizardDialog.THREAD_LOCAL_DATE_FORMAT.get();
 	}

 	protected NumberFormat getNumberFormat() {
 			return ImportWizardDialog.THREAD_LOCAL_NUMBER_FORMAT.get();
 	}

 	/**
 	 * parentComponent is ignored; the message is parented to the dialog and null is always
 	 * returned.
 	 */
 	protected Profile showSelectProfileDialog(final Component parentComponent) {
 			JOptionPane.showMessageDialog(this, "Die Auswahl von Profilen wird in dieser Version nicht unterstützt.");
 			return null;
 	}

 	protected boolean doSaveProfile(final Profile assignProfile) {
 			JOptionPane.showMessageDialog(this, "Das Speichern wird in dieser Version nicht unterstützt.");
 			return false;
 	}

 	protected Dictionary<?, ?> showSelectDictionaryDialog(final Component parentComponent) {
 			JOptionPane.showMessageDialog(this, "Die Auswahl von Wörterbüchern wird in dieser Version nicht unterstützt.");
 			return null;
 	}

 	@Override
 	public Dictionary<?, ?> doLoadDictionary(final String dictionaryId) {
 			JOptionPane.showMessageDialog(this, "Das Laden von Wörterbüchern wird in dieser Version nicht unterstützt.");
 			return null;
 	}

 	public void setDefaultProfile(final Profile profile) {
 			this.getWizardComponents().setProfile(profile);
 	}

}
