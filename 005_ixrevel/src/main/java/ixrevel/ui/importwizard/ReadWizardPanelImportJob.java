/*
 * Background import started by ReadWizardPanel.finishing. doInBackground opens the input and
 * output formats, sets up the progress bar, builds the data object pipe, optionally reads a header
 * row, and loads the column assignments. It then sends each remaining input record through the
 * pipe once per assignment, writes each result, and commits the output. Read positions are
 * published and shown on the event thread in process. done reports a failure and then performs the
 * wizard's finish action whatever the outcome.
 */
package ixrevel.ui.importwizard;

import ixrevel.io.DataFormatException;
import ixrevel.io.DataObject;
import ixrevel.io.DataObjectMetaData;
import ixrevel.io.InputDataFormat;
import ixrevel.io.OutputDataFormat;
import ixrevel.io.SimpleDataObjectMetaData;

import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ReadWizardPanelImportJob extends SwingWorker<Void, Integer> {
  private final static Logger logger = LoggerFactory.getLogger(ReadWizardPanelImportJob.class);

  private final ReadWizardPanel readWizardPanel;
  /**
   * Created in doInBackground and used by importData and importDataObject for every record.
   */
  private ImportWizardDataObjectPipe dataObjectPipe;

  ReadWizardPanelImportJob(final ReadWizardPanel readWizardPanel) {
    this.readWizardPanel = readWizardPanel;
  }

  @Override
  protected final Void doInBackground() throws IOException, InterruptedException,
      DataFormatException {
    final ImportWizardComponents wizardComponents = readWizardPanel.getImportWizardComponents();
    final Properties props = wizardComponents.getProperties();

    // Both formats are closed even on failure; commit is reached only if importData finishes
    // without an exception.
    try (InputDataFormat input = wizardComponents.getInputDataFormatFactory().makeInputDataFormat();
        OutputDataFormat output = wizardComponents.getOutputDataFormatFactory()
            .makeOutputDataFormat();) {

      initProgessMetering(input);

      final DataObjectMetaData targetMetaData = wizardComponents.getTargetMetaData();
      dataObjectPipe = ImportWizardDataObjectPipe.newImportwizardDataObjectPipe(props,
          wizardComponents.getWizard(), targetMetaData);

      // With a header row, the first record is consumed here and only sets the expand offset and
      // the source metadata; it is not imported.
      final DataObject dob = readWizardPanel.hasHeaderRow() ? input.read() : null;
      if (dob != null) {
        dataObjectPipe.setExpandOffset(dob.size());
      }
      // Without a header row the assignments are loaded with null source metadata.
      final int[][] redirections = MultiFieldAssignmentWizardPanel.loadAssignments(props,
          dob == null ? null : SimpleDataObjectMetaData.forDataObject(dob), targetMetaData);

      importData(input, output, redirections);
      output.commit();
    }
    return null; // success
  }

  /**
   * Falls back to an indeterminate progress bar if the input size cannot be determined.
   */
  private void initProgessMetering(final InputDataFormat input) {
    try {
      readWizardPanel.getProgessBar().setStringPainted(true);
      readWizardPanel.getProgessBar().setMinimum(0);
      // If input.size() throws, the catch block switches the bar to indeterminate mode.
      readWizardPanel.getProgessBar().setMaximum(input.size());
    } catch (final Exception exc) {
      logger.atDebug().setCause(exc).log();
      readWizardPanel.getProgessBar().setIndeterminate(true);
    }
  }

  private void importData(final InputDataFormat input, final OutputDataFormat output,
      final int[][] redirections) throws IOException, InterruptedException {
    DataObject dataObjectToImport;
    // The loop ends at end of input or on cancellation; cancellation is checked after each read,
    // so one extra record may be read.
    while (null != (dataObjectToImport = input.read()) && !isCancelled()) {
      // -1 means no offset was set yet, as when there was no header row; the first data record's
      // size is then used.
      if (dataObjectPipe.getExpandOffset() == -1) {
        dataObjectPipe.setExpandOffset(dataObjectToImport.size());
      }
      importDataObject(dataObjectToImport, output, redirections);
      // In indeterminate mode there is no maximum to measure against, so nothing is published.
      if (!readWizardPanel.getProgessBar().isIndeterminate()) {
        publish(Integer.valueOf(input.position()));
      }
    }
  }

  private void importDataObject(final DataObject dataObject, final OutputDataFormat output,
      final int[][] redirections) throws InterruptedException {
    try {
      dataObjectPipe.input(dataObject);
      // Each assignment produces one output object, so for example two assignments write two
      // objects per input record.
      for (final int[] redirection : redirections) {
        dataObjectPipe.setRedirectionMapping(redirection);
        output.write(dataObjectPipe.output());
      }
    } catch (final InterruptedException interrupted) {
      throw interrupted;
    } catch (final Exception ignored) {
      logger.debug("ignored exeption", ignored);
    }
  }

  @Override
  protected final void process(final List<Integer> chunks) {
    // publish calls may be merged into one chunk list, and only the latest position matters.
    final int progress = chunks.get(chunks.size() - 1).intValue();
    readWizardPanel.getProgessBar().setValue(progress);
  }

  @Override
  protected final void done() {
    try {
      get();
    } catch (final CancellationException | InterruptedException ignored) {
      logger.debug("ignored exception", ignored);
    } catch (final ExecutionException failed) {
      logger.debug("import failed with exception", failed);
      JOptionPane.showMessageDialog(readWizardPanel,
          "Es ist ein Problem beim Einlesen aufgetreten.", "Einlesen", JOptionPane.ERROR_MESSAGE);
    }

    // An indeterminate bar is shown as full once the job ends.
    if (readWizardPanel.getProgessBar().isIndeterminate()) {
      readWizardPanel.getProgessBar().setIndeterminate(false);
      readWizardPanel.getProgessBar().setValue(readWizardPanel.getProgessBar().getMaximum());
    }

    // Performed after success, failure and cancellation alike.
    readWizardPanel.getWizardComponents().getFinishAction().performAction();
  }
}
