/*
 * Runs the editor's file lifecycle against database tables and zipped XDE files. New and open
 * close all frames, empty the subclass's tables in a background transaction, optionally import a
 * zip archive, and then open the editor root view bound to the file. Save and save-as commit the
 * working panel and export a freshly generated XDE root view panel into a new zip. The working
 * panel is always the FileBasedViewPanel found from the first desktop frame, and its file lock is
 * released only while it is being written. The path of the current file is stored in a variable
 * named by the subclass.
 */
package xcnf.editor.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.context.VariableManager;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.jdbc.query.Queries;
import xcnf.core.jdbc.query.Table;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.util.FileTools;
import xcnf.core.util.Lambdas;
import xcnf.core.util.Throwables;
import xcnf.core.view.ViewDescModifier;
import xcnf.core.view.export.FileDialog;
import xcnf.core.view.export.OpenFileDialog;
import xcnf.core.view.export.SaveFileDialog;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.frame.XcnfInternalFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewPanelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.xde.export.ExportConfig;
import xcnf.core.view.xde.export.ViewDataExport;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.core.view.xde.imports.ViewModelFiller;
import xcnf.editor.app.EditorApplicationModel;
import de.priletia.uis.gwdb.xcnfext.editor.FileBasedViewPanel;

public abstract class DataHandler {
  
  private static final Logger logger = LoggerFactory.getLogger(DataHandler.class);

  private final ViewContext viewContext;
  
  protected DataHandler(ViewContext viewContext) {
    this.viewContext = viewContext;
  }

  /**
   * Default modifier applied to the editor root view in openData; subclasses may override it.
   */
  protected ViewDescModifier getRootViewModifier() {
    return ViewDescModifier.of();
  }
  
  public boolean save() {
    // Writes to the panel's current file. The lock is restored in finally even if saveData throws,
    // and FALSE is returned when no panel is found.
    return findBasePanel()

    .map(viewPanel -> {
      final File file = viewPanel.getFile();
      viewPanel.unlockFile();
      try {
        return saveData(file, viewPanel);
      } finally {
        viewPanel.lockFile();
      }
    })
    
    .orElse(Boolean.FALSE);
  }

  /**
   * Returns false when there is no panel, the dialog is cancelled, overwriting is declined or the
   * export fails. Only after a successful export is the panel switched to the new file and that
   * file recorded, so a failure leaves the old file in place.
   */
  public boolean saveUnder() throws SQLException {
    Optional<FileBasedViewPanel> optionalViewPanel = findBasePanel();
    if (!optionalViewPanel.isPresent()) {
      return false;
    }
    Optional<File> optionalExportFile = selectExportFile();
    if (!optionalExportFile.isPresent()) {
      return false;
    }
    final FileBasedViewPanel viewPanel = optionalViewPanel.get();
    final File exportFile = optionalExportFile.get();
    viewPanel.unlockFile();
    try {
      if (!saveData(exportFile, viewPanel)) {
        return false;
      }
      viewPanel.setFile(exportFile);
      saveState(viewPanel);
      return true;
    } finally {
      viewPanel.lockFile();
    }
  }

  public void newEditorFile() {
    boolean fileSelected = false;
    try {
      // Passing null empties the tables and opens an editor without importing anything, and the
      // save-as dialog then gives it a file.
      prepareAndOpenData(null);
      fileSelected = saveUnder();
    } catch (CancellationException exc) {
      logger.debug("import canceled", exc);
    } catch (ExecutionException | SQLException exc) {
      Global.err(viewContext, "Erzeugen der neuen Datei fehlgeschlagen", exc);
    }
    // If no file was chosen, or an error occurred, the frames are closed again so that no editor
    // stays open without a file.
    if (!fileSelected) {
      closeAll();
    }
  }
  
  protected ViewContext getViewContext() {
    return viewContext;
  }
  
  protected abstract String getVariableRecentFile();
  
  /**
   * Creates the recent-file variable on first use; a panel without a file stores an empty string.
   */
  public void saveState(FileBasedViewPanel panel) throws SQLException {
    final VariableManager variables = viewContext.getInstance(VariableManager.class);
    if (!variables.containsVariable(getVariableRecentFile())) {
      variables.createVariable(getVariableRecentFile());
    }
    final File file = panel.getFile();
    variables.setValue(getVariableRecentFile(), file == null ? "" : file.getAbsolutePath());
  }

  public boolean exportData(final File exportFile, final FileBasedViewPanel viewPanel) {
    if (!isExportAllowed(viewPanel)) {
      return false;
    }
    try {
      // The export runs in a cancellable background worker. Lambdas.uncheck lets the checked
      // exceptions of exportFile and saveState escape the lambda, and they come back here as
      // ExecutionException. The export-required flag is cleared only after the file has been
      // written.
      SwingWorkers.doInBackgroundCancellable(Lambdas.uncheck(cancellable -> {
        final ExportConfig config = getExportConfig();
        exportFile(exportFile, viewPanel.getViewModel(), config);
        viewPanel.setExportRequired(false);
        saveState(viewPanel);
        return null;
      }));
      return true;
    } catch (ExecutionException exc) {
      // An IO cause gets a message naming the file; any other failure is reported generically.
      if (Throwables.isCausedBy(exc, IOException.class)) {
        Global.err(viewContext, "Fehler beim Zugriff auf die Datei: " + exportFile, exc);
      } else {
        Global.err(viewContext, exc);
      }
      return false;
    } catch (CancellationException exc) {
      logger.debug("export canceled", exc);
      return false;
    }
  }

  protected abstract EditorApplicationModel getEdiorInstance();
  
  /**
   * The close result of the application model is ignored, so a vetoed frame can stay open.
   */
  private void closeAll() {
    getEdiorInstance().closeAll();
  }
  
  /**
   * Frames are closed before the tables are emptied. The clearing and import run in one
   * cancellable background transaction, and if it throws or is cancelled, openData is never
   * reached.
   */
  private void prepareAndOpenData(File importFile) throws ExecutionException, SQLException {
    closeAll();
    SwingWorkers.doInBackgroundCancellable(ViewContexts.newCancellableTransactionalFunctionOf(
        viewContext,
        (t, cancellable) -> prepareData(importFile)));
    openData(importFile, false);
  }

  public void selectAndOpenFile() throws ExecutionException, SQLException {
    OpenFileDialog fileDialog = new OpenFileDialog(viewContext);
    fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter()); // just accept .xde, not all files
    fileDialog.addChoosableFileFilter(FileDialog.XDE_FILE_FILTER);
    final String importFileName = fileDialog.getImportFilePath();
    // Null means the dialog was cancelled, and then no data is cleared.
    if (importFileName == null) {
      return;
    }
    prepareAndOpenData(new File(importFileName));
  }
  
  protected abstract Table[] getTablesToTruncate();
  
  private void cleanData() throws Exception {
    // Runs the deletes in a transaction of their own through applyInTransaction.
    ViewContexts.applyInTransaction(viewContext, (t -> deleteData(getTablesToTruncate())));
  }
  
  private Void prepareData(File importFile) throws Exception {
    cleanData();
    if (importFile != null) {
      importData(importFile);
    }
    return null;
  }

  /**
   * Issues one unconditional delete per table in array order; an empty array deletes nothing.
   */
  private Void deleteData(Table... tables) throws SQLException {
    for (Table table : tables) {
      SqlExecutor.executeCmd(viewContext, Queries.deleteQueryOf(table), new Object[] {});
    }
    return null;
  }

  protected abstract String getXdeRootViewName();
  
  /**
   * Passed to the ViewModelFiller during import; the default is false.
   */
  protected boolean deferLinks() {
    return false;
  }

  protected Void importData(File importFile) throws IOException {
    Path importPath = importFile.toPath();
    // The XDE file is opened as a zip file system and read from the folder getZipFolderName below
    // its root, starting at the XDE root view. Try-with-resources closes the archive even when
    // reading fails.
    try (FileSystem zipFS = FileTools.newZipFileSystem(importPath)) {
      final Path inDirectory = zipFS.getPath("/", getZipFolderName());
      final ViewDataImport viewDataImport = new ViewDataImport(new ViewModelFiller(viewContext, deferLinks()));
      viewDataImport.read(inDirectory, getXdeRootViewName());
    }
    return null;
  }

  protected abstract String getEditorRootViewName();

  private void openData(final File file, final boolean exportRequired) throws SQLException {
    final ViewFrame viewFrame = ViewFrameGenerator.generator(viewContext)
        .viewName(getEditorRootViewName())
        .viewModifier(getRootViewModifier())
        .generateViewFrame();
    viewFrame.setVisible(true);
    // Only a frame whose panel has a FileBasedViewPanel base gets a file, which is null for a new
    // document. That panel also gets the export-required flag, a file lock and an entry as recent
    // file.
    FileBasedViewPanel panel = FileBasedViewPanel.findBase(viewFrame.getViewPanel());
    if (panel != null) {
      panel.setFile(file);
      panel.setExportRequired(exportRequired);
      panel.lockFile();
      saveState(panel);
    }
  }

  /**
   * Commits pending edits of the given panel, then exports a panel newly generated from the XDE
   * root view, not the given one, bound to the file; after a successful export the given panel no
   * longer needs one. The cast fails if that view does not yield a FileBasedViewPanel.
   */
  private boolean saveData(final File exportFile, final FileBasedViewPanel viewPanel) {
    viewPanel.doCommit();
    final FileBasedViewPanel exportPanel = (FileBasedViewPanel) ViewPanelGenerators.generateViewPanel(
        viewContext,
        getXdeRootViewName());
    exportPanel.setFile(exportFile);
    if (!exportData(exportFile, exportPanel)) {
      return false;
    }
    viewPanel.setExportRequired(false);
    return true;
  }
  
  private Optional<File> selectExportFile() {
    // Save dialog limited to XDE files; an existing file is replaced only after confirmation.
    final FileDialog fileDialog = new SaveFileDialog(viewContext);
    fileDialog.removeChoosableFileFilter(fileDialog.getAcceptAllFileFilter()); // just accept .xde, not all files
    fileDialog.addChoosableFileFilter(FileDialog.XDE_FILE_FILTER);
    final String exportFileName = fileDialog.getFilePath();
    if (exportFileName == null) {
      return Optional.empty();
    }
    File exportFile = new File(exportFileName);
    if (exportFile.exists())
    {
      int res = JOptionPane.showConfirmDialog(Global.getMainFrame(), "Die Datei " +
              exportFile + " existiert bereits.\nSoll sie überschrieben werden?",
              "Datei speichern unter", JOptionPane.OK_CANCEL_OPTION);
      // The dialog uses OK_CANCEL_OPTION, and OK returns the same value as YES_OPTION, so OK
      // accepts overwriting and Cancel or closing the dialog rejects it.
      if (res != JOptionPane.YES_OPTION) {
        return Optional.empty();
      }
    }
    return Optional.of(exportFile);
  }
  
  private static Optional<FileBasedViewPanel> findBasePanel() {
    // Only the first of all desktop frames is inspected. An empty desktop, or a first frame
    // without a FileBasedViewPanel base, yields an empty result.
    JInternalFrame[] allFrames = XcnfInternalFrame.getDesktop().getAllFrames();
    if (allFrames.length == 0) {
      return Optional.empty();
    }
    return Optional.ofNullable(FileBasedViewPanel.findBase(allFrames[0]));
  }

  protected abstract ExportConfig getExportConfig();

  protected abstract String getZipFolderName();
  
  private void exportFile(
      final File file,
      final ViewModel viewModel,
      final ExportConfig exportConfig) throws IOException {
    // A new zip is written at the file's path, the data folder is created inside it, and the view
    // model is exported into that folder with the subclass's configuration.
    FileTools.writeToNewZipFileSystem(file.toPath(), (fileSystem) -> {
      final Path dataOutDirectory = fileSystem.getPath("/", getZipFolderName());
      Files.createDirectories(dataOutDirectory);
      ViewDataExport.export(
          viewModel,
          null,
          exportConfig,
          dataOutDirectory);
    });
  }

  protected abstract boolean isExportAllowed(ViewPanel viewPanel);
  
}
