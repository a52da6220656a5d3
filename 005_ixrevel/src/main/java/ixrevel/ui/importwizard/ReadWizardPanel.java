/*
 * The last import-wizard step: it previews the rows as they will be imported and, on finish,
 * starts a background import job. The preview is a chain of table models: the wizard's preview
 * model is remapped through column assignments loaded from the properties, optionally passed
 * through per-attribute transformers, given an error-flag column, and finally wrapped by a model
 * that receives cell exceptions. The "target" property, toggled by the check box, decides whether
 * the transformer stage is in the chain, and update rebuilds the chain from it. finishing starts
 * ReadWizardPanelImportJob once and vetoes the state change by throwing, so the job's done() ends
 * the wizard.
 */
package ixrevel.ui.importwizard;

import info.clearthought.layout.TableLayout;

import ixrevel.io.DataObjectMetaData;
import ixrevel.io.SimpleTableModelDataObjectMetaData;
import ixrevel.ui.swing.table.ErrorflagDecoratedTableModel;
import ixrevel.ui.swing.table.HospitalTableModelDecorator;
import ixrevel.ui.swing.table.RedirectorTableModelDecorator;
import ixrevel.ui.swing.table.TableModelUtils;
import ixrevel.ui.swing.table.TransformerTableModelDecorator;

import java.awt.event.MouseEvent;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTableHeader;

final class ReadWizardPanel extends AbstractPreviewWizardPanel {
  private static final long serialVersionUID = 1L;

  private static final String FINISH_BUTTON_TOOL_TIP_TEXT = "Daten jetzt einlesen und Import beenden.";

  /**
   * Null until finishing starts the import; once set, later finishing calls return early and
   * cancelling can cancel it.
   */
  private transient SwingWorker<Void, Integer> importJob;

  private final JProgressBar progressBar;
  private final JCheckBox targetFormatCheckBox;

  /**
   * First stage of the preview chain: maps preview columns to target attributes.
   */
  private final RedirectorTableModelDecorator<TableModel> mappedTableModel;
  /**
   * Wraps mappedTableModel and applies each target attribute's transformer by column index.
   */
  private final TransformerTableModelDecorator<TableModel> targetTableModel;
  /**
   * Outermost model given to the table; its inner model is replaced on every rebuild.
   */
  private final HospitalTableModelDecorator<ErrorflagDecoratedTableModel<TableModel>> hospitalPreviewTableModel;

  /**
   * Reset by each rebuild so that only the first cell failure after a rebuild shows a dialog.
   */
  private boolean errors;

  public ReadWizardPanel(final ImportWizardComponents wizardComponents) {
    super(wizardComponents);
    progressBar = new JProgressBar();

    previewTable.setRowSelectionAllowed(true);

    // The custom header supplies a tooltip for the error-flag column.
    previewTable.setTableHeader(new PreviewTableHeader(previewTable.getColumnModel()));

    setBannerTitle("Einlesen");
    setBannerText("Sie sehen eine Vorschau. Dr\u00FCcken Sie Einlesen, um die Daten einzulesen.");

    final DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();

    mappedTableModel = new RedirectorTableModelDecorator<>();
    targetTableModel = new TransformerTableModelDecorator<>(mappedTableModel);
    final int attributeCount = targetMetaData.getAttributeCount();
    // Transformers are set once here by attribute index, so transformer i applies to target column
    // i.
    for (int i = 0; i < attributeCount; i++) {
      targetTableModel.setTransformer(i, targetMetaData.getTransformer(i));
    }
    hospitalPreviewTableModel = new PreviewTableModel();

    targetFormatCheckBox = new JCheckBox();
    targetFormatCheckBox.setText("Daten im internen Zielformat anzeigen");
    // The choice is written to the shared properties first, because update and
    // updatePreviewTableModel read it back from there.
    targetFormatCheckBox.addActionListener(event -> {
      final Properties props = getImportWizardComponents().getProperties();
      final boolean targetFormat = targetFormatCheckBox.isSelected();
      props.setProperty("target", Boolean.toString(targetFormat));
      update();
    });

    // One filling column; the rows are check box, 7 px gap, preview table (fills), 7 px gap,
    // progress bar.
    final double[][] sizes = { { TableLayout.FILL }, //
        { TableLayout.PREFERRED, 7, TableLayout.FILL, 7, TableLayout.PREFERRED } };

    getWizardPane().setLayout(new TableLayout(sizes));
    getWizardPane().add(targetFormatCheckBox, "0,0");
    getWizardPane().add(previewScrollPane, "0,2");
    getWizardPane().add(progressBar, "0,4");
  }

  @Override
  public void update() {
    final ImportWizardComponents importWizardComponents = getImportWizardComponents();

    importWizardComponents.getFinishButton().setToolTipText(FINISH_BUTTON_TOOL_TIP_TEXT);
    final Properties properties = importWizardComponents.getProperties();
    // Without a "target" property the profile default is used; parseBoolean yields true only for
    // "true" in any case, so any other text turns the target format off.
    final String targetFormat = properties.getProperty("target", Profile.Parameter.TARGET_FORMAT_DEFAULT.toString());
    final boolean wantTargetFormat = Boolean.parseBoolean(targetFormat);

    // setSelected fires no ActionEvent, so this does not re-enter the check box listener.
    targetFormatCheckBox.setSelected(wantTargetFormat);

    try {
      // A failure is passed to handleExceptionOnPreviewTableModelUpdate rather than propagated to
      // the caller.
      updatePreviewTableModel();
    } catch (final Exception failure) {
      handleExceptionOnPreviewTableModelUpdate(failure);
    }
  }

  @Override
  protected void updatePreviewTableModel() throws Exception {
    errors = false;

    final ImportWizardComponents wizardComponents = getImportWizardComponents();
    final DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();

    final Properties props = wizardComponents.getProperties();

    // Column names come from the target metadata, so the preview shows target attributes rather
    // than source columns.
    mappedTableModel.setColumnNames(TableModelUtils
        .getColumnNamesFor(new DataObjectMetaDataTableModelAdapter(targetMetaData)));
    // Assignments are loaded from the properties, with the source metadata read from the current
    // preview model.
    mappedTableModel.setRedirections(MultiFieldAssignmentWizardPanel.loadAssignments(props,
        new SimpleTableModelDataObjectMetaData(wizardComponents.getPreviewTableModel()),
        targetMetaData));
    mappedTableModel.setTableModel(wizardComponents.getPreviewTableModel());

    final String targetFormat = props.getProperty("target", Profile.Parameter.TARGET_FORMAT_DEFAULT.toString());
    final boolean wantTargetFormat = Boolean.parseBoolean(targetFormat);

    // For example, "target" = "true" shows the transformed values; otherwise the merely remapped
    // ones.
    final TableModel tabelModelToDecorate = wantTargetFormat ? targetTableModel : mappedTableModel;

    // A new error-flag wrapper is made each time, so flags from an earlier rebuild are dropped.
    hospitalPreviewTableModel.setTableModel(new ErrorflagDecoratedTableModel<>(
        tabelModelToDecorate));
    previewTable.setModel(hospitalPreviewTableModel);
    // setModel rebuilds the table columns by default, so the error-flag column styling must be
    // applied again after each rebuild.
    updateErrorflagColumn();
  }

  void updateErrorflagColumn() {
    // View column 0 is taken to be the error-flag column; it is capped at 12 px and drawn in the
    // panel background.
    final TableColumn errorflagColumn = previewTable.getColumnModel().getColumn(0);
    errorflagColumn.setMaxWidth(12);
    final DefaultTableCellRenderer errorflagCellRenderer = new DefaultTableCellRenderer();
    errorflagCellRenderer.setBackground(getBackground());
    errorflagColumn.setCellRenderer(errorflagCellRenderer);
  }

  @Override
  public void cancelling() {
    if (importJob != null) {
      final boolean mayInterruptIfRunning = true;
      // true interrupts the worker thread if it is running.
      importJob.cancel(mayInterruptIfRunning);
    }
  }

  @Override
  public void finishing() throws ImportWizardStateChangeExcpetion {
    // Once a job exists, later calls return normally and so do not veto; the job's done() performs
    // the finish action when the import ends.
    if (importJob != null) {
      return;
    }

    final ImportWizardComponents wizardComponents = getImportWizardComponents();

    // Navigation is disabled while the import runs.
    wizardComponents.getProfileButton().setEnabled(false);
    wizardComponents.getBackButton().setEnabled(false);
    wizardComponents.getFinishButton().setEnabled(false);
    wizardComponents.showAskSaveProfileDialog(this);

    importJob = new ReadWizardPanelImportJob(this);

    // execute runs doInBackground on a worker thread; this method returns at once.
    importJob.execute();

    //veto
    //  show progess
    //  wait for result
    //  see done(), doInBackground()
    throw new ImportWizardStateChangeExcpetion("veto");
  }

  private final static class PreviewTableHeader extends JXTableHeader {
    private static final long serialVersionUID = 1L;

    PreviewTableHeader(final TableColumnModel columnModel) {
      super(columnModel);
    }

    @Override
    public String getToolTipText(final MouseEvent event) {
      if (event == null) {
        return null;
      }

      // columnAtPoint yields -1 when no column is under the mouse.
      final int tableColumnIndex = columnAtPoint(event.getPoint());
      if (tableColumnIndex == -1) {
        return null;
      }

      String toolTipText = null;
      final JTable table = getTable();
      // Converting to the model index keeps the tooltip on the error-flag column even after
      // columns are moved.
      final int columnIndex = table.convertColumnIndexToModel(tableColumnIndex);
      if (columnIndex == 0) {
        toolTipText = "Fehler- oder Warnhinweis-Markierung '!'";
      }
      return toolTipText == null ? super.getToolTipText(event) : toolTipText;
    }
  }

  /**
   * Non-static so that it can set the panel's errors flag and use the panel as parent for the
   * dialog.
   */
  private final class PreviewTableModel extends
      HospitalTableModelDecorator<ErrorflagDecoratedTableModel<TableModel>> {
    private static final long serialVersionUID = 1L;

    PreviewTableModel() {
    }

    @Override
    public Object processPatient(final int rowIndex, final int columnIndex, final Exception failure) {
      // Only the first failure in a row is kept as that row's flag.
      final boolean isErrorflagSet = getTableModel().getErrorflagAt(rowIndex) != null;
      if (!isErrorflagSet) {
        getTableModel().setErrorflagAt(failure, rowIndex);
      }

      // errors is set only after the check, so one dialog is queued per rebuild; invokeLater shows
      // it after the current event.
      if (!errors) {
        SwingUtilities.invokeLater(() -> {
          final String message = "Fehler beim Aktualisieren der Vorschau.\nBitte Hinweise in Zellen beachten.";
          final String title = "Fehler";
          JOptionPane.showMessageDialog(ReadWizardPanel.this, message, title, JOptionPane.ERROR_MESSAGE, null);
        });
      }
      errors = true;
      // The failing cell shows the exception message in red HTML instead of its value.
      return "<html><font color='#FF0000'>" + failure.getMessage() + "</font></html>";
    }
  }

  /**
   * Used by ReadWizardPanelImportJob to show read progress.
   */
  JProgressBar getProgessBar() {
    return progressBar;
  }
}
