/*
 * Builds the command panel for a list of views whose rows carry view names in a VIEW_NAME column,
 * and nearly every action starts by reading the selected model rows and turning them into those
 * names. Show and Data open a generated view frame for one selected view. Check View and Upgrade
 * loop over the whole selection inside a background worker that reports to a progress tracker. XDE
 * export and import move view data through zip files, while XML export and import serialize or
 * deserialize view definitions with cancellable progress dialogs. XML import and upgrade finish by
 * refreshing the list and restoring its selection, and XML export remembers the directory it last
 * wrote to.
 */
package xcnf.tools.view.panel.cmd;

import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.configurable.ConfigTypeImporter;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.swing.Cancellable;
import xcnf.core.swing.SwingUtilities;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.DialogContext;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.swing.progress.ProgressTickerMultiplexer;
import xcnf.core.swing.progress.ProgressTracker;
import xcnf.core.util.FileTools;
import xcnf.core.util.Lambdas;
import xcnf.core.util.Loggers;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.ViewDescs;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.ColumnDescLovText;
import xcnf.core.view.column.editor.Editor;
import xcnf.core.view.column.editor.LovEditor;
import xcnf.core.view.export.FileDialog;
import xcnf.core.view.export.SaveFileDialog;
import xcnf.core.view.frame.ViewFrame;
import xcnf.core.view.generator.ViewFrameGenerator;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.link.LinkDesc;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.modifier.ViewDescModifiers;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.StdFunc;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;
import xcnf.core.view.xde.export.ViewDataExport;
import xcnf.core.view.xde.imports.ViewDataImport;
import xcnf.core.view.xde.imports.ViewDataImports;
import xcnf.core.view.xde.imports.ViewModelFiller;
import xcnf.tools.command.Command;
import xcnf.tools.command.CommandExecutionException;
import xcnf.tools.command.DeleteUserViewLayout;
import xcnf.tools.view.changelog.deserializer.DeserializeOption;
import xcnf.tools.view.changelog.deserializer.StandardDeserializeOption;
import xcnf.tools.view.changelog.deserializer.XcnfDeserializer;
import xcnf.tools.view.changelog.serializer.XcnfSerializer;
import xcnf.tools.view.panel.ViewPanelView;

/**
 * Command panel for views. Allows showing a view, its data, renaming, upgrading,
 * resetting user layouts as well as XML and XDE export and import.
 */
public final class CmdPanelView extends AbstractCmdPanel {

  private static final long serialVersionUID = 1L;

  /**
   * The logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(CmdPanelView.class);

  /**
   * Serves both as the button label and as the progress dialog title when several views are
   * upgraded.
   */
  private static final String UPGRADE_ACTION_NAME = "Upgrade";

  /**
   * Serves both as the button label and as the title of the export progress dialog.
   */
  private static final String XML_EXPORT_ACTION_NAME = "XML-Export";

  /**
   * Proposed XDE export name when zero or several rows are selected; with exactly one row the view
   * name is proposed instead. It is also the default name offered by the XDE import chooser.
   */
  private static final String VIEW_DATA_EXPORT_FILENAME = "viewDataExport.xde";

  /**
   * Read once at class load from the system property named after this package plus ".directory",
   * i.e. "xcnf.tools.view.panel.cmd.directory"; it is null when that property is unset.
   */
  private static final String DEFAULT_DIRECTORY = System.getProperty((CmdPanelView.class).getPackage().getName()
      + ".directory");

  /**
   * Directory of the last chosen XML export target. Being transient, it is null after
   * deserialization, and getDesiredExportDirectory then falls back to DEFAULT_DIRECTORY.
   */
  private transient Path desiredExportDirectory;

  /**
   * Row holding the XDE export and import buttons; it is created with the panel and filled in
   * init.
   */
  final private JPanel bottomPanel = new JPanel();

  /**
   * Guava's memoize creates the QueryBuilder on the first get(), i.e. the first Show with a
   * selection, and returns that same instance on every later call.
   */
  final private transient Supplier<QueryBuilder> queryBuilderSupplier = Suppliers.memoize(() -> new QueryBuilder(getViewContext()));

  /**
   * Constructor for {@link CmdPanelView}.
   */
  @ConfigurableConstructor
  public CmdPanelView(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewPanel viewPanel) {
    // The layout passed here is replaced by a fresh VerticalFlowLayout in init before any
    // component is added.
    super(viewPanel, new VerticalFlowLayout());
  }

  /**
   * Initializes the {@link CmdPanelView}.
   *
   * @see AbstractCmdPanel#init()
   */
  @Override
  public void init() {
    setLayout(new VerticalFlowLayout());

    // Show-Action.
    Action showAction = new AbstractAction("Show") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        showView();
      }
    };

    // Data-Action.
    Action dataAction = new AbstractAction("Data") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        showData();
      }
    };

    // Rename-Action.
    Action renameAction = new AbstractAction("Rename") {
      private static final long serialVersionUID = 1L;

      // Requires the owning panel to be a ViewPanelView, because the panel is cast to that type on
      // every click.
      @Override
      public void actionPerformed(ActionEvent e) {
        ((ViewPanelView) getViewPanel()).rename();
      }
    };

    // Upgrade-Action.
    Action upgradeAction = new UpgradeAction(UPGRADE_ACTION_NAME);

    // Xml-Export.
    Action xmlExportAction = new AbstractAction(XML_EXPORT_ACTION_NAME) {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        xmlExport();
      }
    };
    // Each action is registered with the panel's handler together with an integer and an access
    // category, and is also wrapped in a button below. Because button and handler share one Action
    // object, they share its enabled state and name.
    final ActionHandler actionHandler = getViewPanel().getActionHandler();
    actionHandler.add(showAction, 4, ActionHandler.Access.UNRESTRICTED);
    actionHandler.add(dataAction, 4, ActionHandler.Access.UNRESTRICTED);
    actionHandler.add(renameAction, 4, ActionHandler.Access.EDITABLE);
    actionHandler.add(upgradeAction, 64, ActionHandler.Access.EDITABLE);
    actionHandler.add(xmlExportAction, 64, ActionHandler.Access.EXPORTABLE);

    // Export-Action.
    Action xdeExportAction = new AbstractAction("XDE-Export") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent aEvt) {
        try {
          xdeExport();
        }
        catch (IOException exc) {
          // Only IOException from choosing or writing the zip is reported here; runtime exceptions
          // reach Swing's event dispatch.
          Global.err(getViewContext(), "Export fehlgeschlagen", exc);
        }
      }
    };
    actionHandler.add(xdeExportAction, 64, ActionHandler.Access.EXPORTABLE);

    // Import-Action.
    Action xdeImportAction = new AbstractAction("XDE-Import") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          xdeImport();
        }
        catch (final ViewDataImport.ImportException exc) {
          // Also receives the ExecutionException that xdeImport wraps into an ImportException when
          // the background import fails.
          Global.err(getViewContext(), "Import fehlgeschlagen", exc);
        }
      }
    };
    actionHandler.add(xdeImportAction, 64, ActionHandler.Access.IMPORTABLE);

    // Reset.
    Action resetLayoutAction = new AbstractAction("Reset Layout") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        String message = "Wollen Sie wirklich die Benutzer Layout Einstellungen zurücksetzen?";
        Object[] options = {Labels.okLabel(), Labels.cancelLabel()};
        // With custom options the dialog returns the index of the chosen option, so YES_OPTION (0)
        // matches the ok label. Cancel (1) and closing the dialog (-1) both leave before anything
        // is deleted.
        int n = JOptionPane.showOptionDialog(CmdPanelView.this.getParent(), message, "Achtung",
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        // 0: ok, 1: cancel, -1: dialog closed
        if (n != JOptionPane.YES_OPTION) {
          return;
        }
        try {
          resetLayout();
        }
        catch (Exception ex) {
          // Any failure of the transactional delete, including CommandExecutionException, ends up
          // here as an error dialog.
          Global.err(getViewContext(), "Reset fehlgeschlagen", ex);
        }
      }
    };
    actionHandler.add(resetLayoutAction, 64, ActionHandler.Access.EDITABLE);

    final JButton resetLayoutButton = new XJButton(resetLayoutAction);
    resetLayoutButton.setToolTipText("Setzt die Benutzer Layout Einstellungen für die ausgewählten Views zurück.");

    // Add buttons to this panel.
    JPanel topPanel = new JPanel();
    topPanel.add(new XJButton(showAction));
    topPanel.add(new XJButton(dataAction));
    topPanel.add(new XJButton(renameAction));
    topPanel.add(resetLayoutButton);
    topPanel.add(new XJButton(upgradeAction));

    // Unlike the other actions, this one is registered with a number but without an access
    // category.
    Action checkViewAction = new AbstractAction("Check View") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(final ActionEvent e) {
        try {
          checkViews();
        }
        catch (final ExecutionException exc) {
          Global.err(getViewContext(), exc);
        }
        catch (final CancellationException exc) {
          // A cancelled check is only traced, so the user sees no error for it.
          logger.trace("canceled", exc);
        }
      }
    };
    actionHandler.add(checkViewAction, 64);
    topPanel.add(new XJButton(checkViewAction));

    bottomPanel.add(new XJButton(xdeExportAction));
    bottomPanel.add(new XJButton(xdeImportAction));

    add(topPanel);
    add(bottomPanel);

    // This button is not an Action and is not registered with the handler. It passes its own text
    // as the dialog title and the default deserialize options plus DRY_RUN.
    JButton xmlImportDryRunButton = new XJButton("XML-Import (Dry-Run)");
    xmlImportDryRunButton.addActionListener(e -> xmlImport(xmlImportDryRunButton.getText(), dryRunOptions()));

    Action xmlImportAction = new AbstractAction("XML-Import") {
      private static final long serialVersionUID = 1L;

      @Override
      public void actionPerformed(ActionEvent e) {
        // No options follow the title, so the deserializer receives an empty options array instead
        // of the dry-run set.
        xmlImport(Objects.toString(getValue(Action.NAME)));
      }
    };
    actionHandler.add(xmlImportAction, 16, ActionHandler.Access.EDITABLE);

    // Third row holding XML export, dry-run import and import.
    JPanel nextPanel = new JPanel();
    nextPanel.add(new XJButton(xmlExportAction));
    nextPanel.add(xmlImportDryRunButton);
    nextPanel.add(new XJButton(xmlImportAction));
    add(nextPanel);
  }

  /**
   * The selection is read inside the worker, and the maximum equals the number of selected rows,
   * so each increaseValue advances one view. For example, with 4 rows each step adds 25 percent.
   * Cancellation is checked before each view and surfaces as CancellationException to the action.
   */
  private void checkViews() throws CancellationException, ExecutionException {
    SwingWorkers.doInBackgroundVerboseCancellable(tracker -> {
      final int[] selectedRows = ViewPanels.selectedModelRowsOf(getViewPanel());
      tracker.setMaximum(selectedRows.length);
      tracker.setPercentPainted(true);
      tracker.setIndeterminate(false);
      // orElseThrow raises NoSuchElementException when the panel has no table, which ends the
      // worker and reaches the action as ExecutionException.
      final ViewModel viewViewModel = (ViewModel) getViewPanel().getOptionalJTable().orElseThrow().getModel();
      for (final int i : selectedRows) {
        if (tracker.isCancelled()) {
          throw new CancellationException();
        }
        final String viewName = ViewModels.getValueAt(viewViewModel, i, "VIEW_NAME", String.class);
        checkView(viewName, tracker);
        tracker.increaseValue();
      }
      // The worker's result is unused, so null is returned. The dialog factory owns the dialog by
      // this panel's window and titles it "Check View".
      return null;
    }, JDialogs.newVerboseCancellableProgressDialogFactory(DialogContext.builder(getViewContext())
        .owner(SwingUtilities.getWindow(this))
        .title("Check View")
        .build()));
  }

  /**
   * Opens the view with data loading on, first-row selection off and selectMax set to 1, and
   * inspects the innermost view model of the generated panel. Any exception during the checks
   * becomes a single tracker line for this view and skips its remaining checks, while checkViews
   * continues with the next view.
   */
  private void checkView(final String viewName, final ProgressTracker tracker) {
    tracker.info(viewName);
    try {
      final ViewModel viewModel = ViewModels.getInnermostViewModel(ViewFrameGenerator.generator(getViewContext()).viewName(viewName)
          .noData(false)
          .viewModifier((context, viewDesc) -> {
            viewDesc.setSelectFirst(false);
            viewDesc.setSelectMax(1);
          })
          .generateViewFrame()
          .getViewPanel()
          .getViewModel());
      // With no rows the editor tests are skipped, because testEditors reads the value in row 0.
      if (viewModel.getRowCount() == 0) {
        tracker.info("can not check editors (no data found)");
      }
      // Counts capability rows for this view that meet the flag condition on EDITABLE,
      // INSERT_RIGHT, UPDATE_RIGHT and DELETE_RIGHT and have no row in xcnf_key marked as write
      // key. A count above zero produces the warning, and the view name is the only bind
      // parameter.
      if (SqlExecutor
          .selectSingleValue(getViewContext(),
              "select count(*) from xcnf_view_cap c where c.view_name=? and decode(EDITABLE,'1',1)+decode(INSERT_RIGHT,'1',1)+decode(UPDATE_RIGHT,'1',1)+decode(DELETE_RIGHT,'1',1)>1 and not exists (select 1 from xcnf_key k where k.view_name=c.view_name and k.write_key='1')",
              Integer.class,
              viewName)
          .intValue() > 0) {
        tracker.info("View is editable and doesn't specify any write keys, i.e. standard XCNF insert, update or delete isn't used.");
      }
      // A cancel seen here returns silently. The loop in checkViews then raises
      // CancellationException before the next view.
      for (final AbstractColumnDesc columnDesc : viewModel.getAllColumnDescs()) {
        if (tracker.isCancelled()) {
          return;
        }
        testUpdaters(viewModel);
        // Builds an importer instance for the view's configured import action, so a configuration
        // that cannot be instantiated throws and is reported by the catch below.
        ConfigTypeImporter.newImporterInstanceFrom(new ConfigTypeImporter(), viewModel.getViewPanel(), viewModel.getViewDesc().getImportAction());
        testEditors(viewModel, columnDesc, tracker);
        // An initializer is flagged only when the column is both not editable (editable is 0) and
        // not writeable.
        if (columnDesc.editable == 0 && !columnDesc.isWriteable() && columnDesc.hasInitalizerKonfiguration()) {
          tracker.info("Potential superfluous initializer on column '%s' found!".formatted(columnDesc.getColumnName()));
        }
        if (!columnDesc.isWriteable() && columnDesc.hasUpdaterKonfiguration()) {
          tracker.info("Potential superfluous updater on column '%s' found!".formatted(columnDesc.getColumnName()));
        }
      }
      // Collects the primary-key column indexes of every access description, maps them to column
      // descriptions and reports each one whose writeable is 0. For example, pk indexes {0, 2}
      // with column 2 not writeable give one message, for column 2.
      Stream.of(viewModel.getAccessDescs())
          .map(AccessDesc::getPkIndex)
          .flatMapToInt(IntStream::of)
          .mapToObj(viewModel::getColumnDesc)
          .filter(cd -> cd.writeable == 0)
          .forEach(cd -> tracker.info("Potential non writable key column '%s' encountered!".formatted(cd.getColumnName())));
      testDefaultLinkConfiguration(viewModel.getViewPanel(), tracker);
    }
    catch (final Exception exc) {
      // Only the exception message reaches the user; the stack trace is logged at debug level.
      tracker.info("Can't open view " + viewName + " (" + exc.getMessage() + ")");
      logger.debug("view error", exc);
    }
  }

  /**
   * The returned updater is discarded, so any exception raised while reading its configuration
   * propagates to checkView's catch and ends the check of that view.
   */
  private static void testUpdaters(final ViewModel viewModel) {
    // intentionally triggers configuration readout
    viewModel.getUpdater();
  }

  /**
   * Tests the select editor, the normal editor and, for LOV text columns, the LOV editor, each in
   * select and edit mode. For example, an LOV column yields six editor builds.
   */
  private static void testEditors(final ViewModel viewModel, final AbstractColumnDesc columnDesc, final ProgressTracker tracker) {
    if (viewModel.getRowCount() == 0) {
      return;
    }
    testEditor(columnDesc::getSelectEditor, viewModel, columnDesc, tracker);
    testEditor(columnDesc::getEditor, viewModel, columnDesc, tracker);
    if (columnDesc instanceof ColumnDescLovText) {
      final ColumnDescLovText columnDescLovText = (ColumnDescLovText) columnDesc;
      testEditor(columnDescLovText::getLovEditor, viewModel, columnDesc, tracker);
    }
  }

  /**
   * Select mode (true) runs first, then edit mode. Each call catches its own failures, so a
   * failure in one mode does not stop the other.
   */
  private static void testEditor(final Supplier<Editor<?>> editor, final ViewModel viewModel, final AbstractColumnDesc columnDesc,
      final ProgressTracker tracker) {
    Stream.of(Boolean.TRUE, Boolean.FALSE)
        .forEach(b -> testEditor(editor, viewModel, columnDesc, tracker, b.booleanValue()));
  }

  /**
   * The raw cast lets the wildcard editor accept the row-0 cell value as Object. The component is
   * built for row 0 and the column index found by name. For LOV editors the destination index and
   * where clause are also resolved and discarded, so only their failures matter, and those are
   * reported with the mode.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  private static void testEditor(final Supplier<Editor<?>> editorSupplier, final ViewModel viewModel, final AbstractColumnDesc columnDesc,
      final ProgressTracker tracker, final boolean selectMode) {
    try {
      final Editor<?> editor = editorSupplier.get();
      ((Editor) editor).getMaskCellEditorComponent(viewModel, ViewModels.getValueAt(viewModel, 0, columnDesc.getColumnName()), selectMode, 0,
          ViewModels.findColumn(viewModel, columnDesc.getColumnName()));
      if (editor instanceof LovEditor<?>) {
        final LovEditor<?> lovEditor = (LovEditor<?>) editor;
        lovEditor.getLovCmdPanel().getDstIndex(viewModel);
        lovEditor.getWhereClause();
      }
    }
    catch (final Exception exc) {
      tracker.info("Can't initialize editor in view " + viewModel.getViewDesc().getViewName() + " on column " + columnDesc.getColumnName()
          + (selectMode ? " (select mode)" : " (edit mode)") + " with message " + exc.getMessage());
      logger.debug("editorTest error", exc);
    }
  }

  /**
   * One message is emitted for each link that is a default link, appears in the context menu and
   * carries the standard open label.
   */
  private static void testDefaultLinkConfiguration(final ViewPanel viewPanel, final ProgressTracker tracker) {
    for (final LinkDesc linkDesc : viewPanel.getLinkDescs()) {
      if (linkDesc.defaultLink && linkDesc.contextMenu && Labels.openLabel().equals(linkDesc.getButtonLabel())) {
        tracker.info(
            "Potential duplicated default link context menu entry found! If the applications' ContextMenuEntry configuration contains an entry of type ActionType.OPEN it is duplicated.");
      }
    }
  }

  /**
   * Action to show the view.
   */
  private final void showView() {
    // Without a selection nothing happens. With several rows, only the row returned by
    // selectedModelRowOf is opened.
    if (!(ViewPanels.getSelectedRowCount(getViewPanel()) != 0)) {
      // Do nothing.
      return;
    }
    ViewModel model = (ViewModel) getViewPanel().getOptionalJTable().orElseThrow().getModel();
    int index = ViewPanels.selectedModelRowOf(getViewPanel());
    String viewName = ViewModels.getValueAt(model, index, "VIEW_NAME", String.class);

    // If no query can be built for the view, no frame is opened; the query is used here only for
    // that presence check.
    final Optional<Query> viewAccessQuery = queryBuilderSupplier.get().buildQueryForView(viewName);
    if (!viewAccessQuery.isPresent()) {
      return;
    }
    // noData() opens the frame without loading rows. The modifier grants table, mask and layout
    // configuration rights, standard buttons and the matching actions, so the layout can be edited
    // even when the view description does not allow it.
    final ViewFrameGenerator generator = ViewFrameGenerator.generator(getViewContext()).viewName(viewName).noData();
    generator.viewModifier((viewContext, viewDesc) -> {
      viewDesc.setSelectFirst(false);
      viewDesc.setViewable(true);
      ViewDescs.enableActionsForView(viewDesc, StdFunc.ActionType.CONFIG_TABLE, StdFunc.ActionType.CONFIG_MASK,
          StdFunc.ActionType.CONFIG_SELECT, StdFunc.ActionType.SAVE_LAYOUT);
      viewDesc.setCTableRight(true);
      viewDesc.setCMaskRight(true);
      viewDesc.setLayoutRight(true);
      viewDesc.setStdButtons(true);
    });
    ViewFrame viewFrame = generator.generateViewFrame();
    viewFrame.setVisible(true);
  }

  /**
   * Action to get the data of the view.
   */
  private final void showData() {
    // Unlike showView, this reads the name from getViewModel() rather than from the table's model.
    if (!(ViewPanels.getSelectedRowCount(getViewPanel()) != 0)) {
      return; // Do nothing.
    }
    ViewModel model = getViewPanel().getViewModel();
    int row = ViewPanels.selectedModelRowOf(getViewPanel());
    String viewName = ViewModels.getValueAt(model, row, "VIEW_NAME", String.class);

    // Generated with data; the frame is shown only when the generator returned one.
    ViewFrame viewFrame = ViewFrameGenerator.generator(getViewContext()).viewName(viewName).generateViewFrame();
    if (Objects.nonNull(viewFrame)) {
      viewFrame.setVisible(true);
    }
  }

  /**
   * Runs directly in the action call, without a background worker. A null file name means the user
   * cancelled the chooser.
   */
  private void xdeExport() throws IOException {
    int[] selectedRows = ViewPanels.selectedModelRowsOf(getViewPanel());
    ViewModel model = getViewPanel().getViewModel();
    String proposedFilename = selectedRows.length == 1
        ? ViewModels.getValueAt(model, selectedRows[0], "VIEW_NAME", String.class)
        : VIEW_DATA_EXPORT_FILENAME;
    String fileName = FileTools.retrieveXDEExportFileName(getViewContext(), proposedFilename);
    if (Objects.isNull(fileName)) {
      return;
    }
    // All selected views are exported into the single directory /viewDataExport inside one new zip
    // file, each from a freshly generated model with first-row selection disabled. For example,
    // selecting two views writes both exports into that one directory.
    FileTools.writeToNewZipFileSystem(Path.of(fileName), zipFS -> {
      Path outDirectory = zipFS.getPath("/", "viewDataExport");
      Files.createDirectories(outDirectory);
      for (final int selectedRow : selectedRows) {
        String viewname = ViewModels.getValueAt(model, selectedRow, "VIEW_NAME", String.class);
        ViewModel expModel = ViewModelGenerators.generateViewModel(getViewContext(), viewname, false, ViewDescModifiers.disableSelectFirst());
        ViewDataExport.export(expModel, outDirectory);
      }
    });
  }

  /**
   * The import runs in a cancellable background worker inside a transaction bound to the view
   * context. It first requires a readable regular file; a path ending in .xml is read from its
   * parent directory by base name, and anything else is treated as a zip.
   */
  private void xdeImport() throws ViewDataImport.ImportException {
    String fileName = FileTools.retrieveXDEImportFileName(getViewContext(), VIEW_DATA_EXPORT_FILENAME);
    if (Objects.isNull(fileName)) {
      return;
    }
    try {
      SwingWorkers.doInBackgroundCancellable(new ViewContexts.TransactionalFunction<Cancellable, Void>(getViewContext()) {
        @Override
        public Void applyInTransaction(final Cancellable cancellable) throws InterruptedException, IOException {
          final Path importPath = Path.of(fileName);
          // The suppliers passed to addArgument are evaluated only when debug logging is enabled.
          logger.atDebug().setMessage("import file is readable: {}").addArgument(() -> Files.isReadable(importPath)).log();
          logger.atDebug().setMessage("import file is writable: {}").addArgument(() -> Files.isWritable(importPath)).log();
          if (!Files.isReadable(importPath)) {
            throw new ViewDataImport.ImportException("Fehlende Leseberechtigung auf der zu importierenden Datei");
          }
          if (!importPath.toFile().isFile()) {
            throw new ViewDataImport.ImportException("Gewählte Datei ist keine reguläre Datei");
          }
          final ViewModelFiller importer = new ViewModelFiller(getViewContext(), true);
          final ViewDataImport viewDataImport = new ViewDataImport(importer);
          // For example, /data/VIEW1.xml is read with directory /data and name VIEW1, while
          // /data/export.xde goes to the zip import.
          if ("xml".equalsIgnoreCase(com.google.common.io.Files.getFileExtension(fileName))) {
            viewDataImport.read(importPath.getParent(), com.google.common.io.Files.getNameWithoutExtension(importPath.getFileName().toString()));
          } else {
            ViewDataImports.xdeImportFromZip(importPath, viewDataImport);
          }
          return null;
        }
      });
    }
    catch (final CancellationException exc) {
      logger.debug("import canceled", exc);
    }
    catch (final ExecutionException exc) {
      // Wrapping the failure lets the action's catch report it as an import error; a cancellation
      // is only logged.
      throw new ViewDataImport.ImportException(exc);
    }
  }

  /**
   * Deletes the user view layouts of the selected views.
   *
   * @throws Exception
   *           if any
   */
  private final void resetLayout() throws Exception {
    // Without a selection nothing is deleted.
    if (!(ViewPanels.getSelectedRowCount(getViewPanel()) != 0)) {
      return; // Do nothing.
    }
    // All selected views are handled inside one applyInTransaction call, and the first
    // CommandExecutionException stops the loop.
    ViewContexts.applyInTransaction(getViewPanel().getViewContext(), this::deleteUserViewLayoutForSelection);
  }

  private final Void deleteUserViewLayoutForSelection(final ViewContext viewContext) throws CommandExecutionException {
    ViewModel viewsViewModel = getViewPanel().getViewModel();
    int[] selectedRows = ViewPanels.selectedModelRowsOf(getViewPanel());
    final Command deleteUserViewLayout = new DeleteUserViewLayout(viewContext);
    for (final int row : selectedRows) {
      // The view name is passed to the command as an Object, without a String conversion.
      final Object viewName = ViewModels.getValueAt(viewsViewModel, row, "VIEW_NAME");
      deleteUserViewLayout.execute(viewName);
    }
    return null;
  }

  /**
   * Adds DRY_RUN to the set returned by defaultOptions and converts the result to an array for the
   * xmlImport varargs.
   */
  private final static DeserializeOption[] dryRunOptions() {
    final Set<DeserializeOption> dryRunOptions = XcnfDeserializer.defaultOptions();
    dryRunOptions.add(StandardDeserializeOption.DRY_RUN);
    return dryRunOptions.stream().toArray(DeserializeOption[]::new);
  }

  /**
   * Opens a FileChooser.
   */
  private final void xmlExport() {
    // With zip serialization the chooser accepts files or directories and proposes a zip file
    // name. Otherwise it accepts directories only and proposes the remembered directory.
    if (!(ViewPanels.getSelectedRowCount(getViewPanel()) != 0)) {
      return; // Do nothing.
    }
    final FileDialog dialog = new SaveFileDialog(getViewPanel().getViewContext());
    final boolean zipSerialization = XcnfSerializer.isZipSerialization();
    dialog.setFileSelectionMode(zipSerialization ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
    final Path designatedExportDirectory = getDesiredExportDirectory();

    final ViewModel viewsViewModel = getViewPanel().getViewModel();
    final int[] selectedRows = ViewPanels.selectedModelRowsOf(getViewPanel());
    // For example, one selected view ORDERS with remembered directory /exp proposes
    // /exp/ORDERS.zip, while several views propose /exp/views.zip.
    final String fileName = selectedRows.length == 1
        ? ViewModels.getValueAt(viewsViewModel, selectedRows[0], "VIEW_NAME", String.class) + ".zip"
        : "views.zip";
    final Path exportFilePath = dialog.getFilePath(zipSerialization ? resolveDesiredExportFile(designatedExportDirectory, fileName)
        : designatedExportDirectory);
    if (Objects.isNull(exportFilePath)) {
      // user aborted file selection
      return;
    }
    // Remembered before serializing, so even a failed or cancelled export keeps the chosen
    // directory for the next dialog.
    setDesiredExportDirectory(exportFilePath);
    // The names are read from the model before the worker starts, so the worker works only on this
    // list.
    List<String> selectedViewNames = Arrays.stream(selectedRows)
            .mapToObj( selectedRow -> ViewModels.getValueAt(viewsViewModel, selectedRow, "VIEW_NAME", String.class))
            .toList();
    try {
      // rethrowFunction lets the serializer's checked exceptions leave the lambda and arrive as
      // ExecutionException, which is logged as masked.
      SwingWorkers.doInBackgroundVerboseCancellable(Lambdas.rethrowFunction(tracker -> {
        final XcnfSerializer serializer = new XcnfSerializer(getViewPanel().getViewContext(), exportFilePath, tracker);
        serializer.serialize(selectedViewNames);
        return null;
      }), JDialogs.newVerboseCancellableProgressDialogFactory(DialogContext.builder(getViewContext())
          .owner(SwingUtilities.getWindow(this))
          .title(XML_EXPORT_ACTION_NAME)
          .path(exportFilePath)
          .build()));
    }
    catch (final CancellationException cancelled) {
      Loggers.logIgnoredThrowable(logger, cancelled);
    }
    catch (final ExecutionException handledInVerboseCancellableProgressDialog) {
      Loggers.logMaskedThrowable(logger, handledInVerboseCancellableProgressDialog);
    }
  }

  /**
   * The directory remembered in this session wins, then the system property, and otherwise null.
   */
  private final Path getDesiredExportDirectory() {
    if (Objects.nonNull(desiredExportDirectory)) {
      return desiredExportDirectory;
    }
    return Objects.isNull(DEFAULT_DIRECTORY) ? null : Path.of(DEFAULT_DIRECTORY);
  }

  private final void setDesiredExportDirectory(final Path path) {
    // A chosen file such as /exp/views.zip, or any path that is not an existing directory, stores
    // its parent /exp. A bare file name has no parent and stores null.
    desiredExportDirectory = Files.isDirectory(path) ? path : path.getParent();
  }

  private static final Path resolveDesiredExportFile(final Path directory, final String filename) {
    // Without a directory, the proposal is just the relative file name.
    return Objects.isNull(directory) ? Path.of(filename) : directory.resolve(filename);
  }

  /**
   * Several files may be chosen, and each becomes a Spring FileSystemResource; the dialog shows
   * the first path. The list is refreshed after the worker returns, whether the import succeeded,
   * failed or was cancelled.
   */
  private final void xmlImport(final String title, final DeserializeOption... deserializeOptions) {
    final String[] importFilePaths = FileTools.retrieveImportFileNames(getViewContext(), "",
        FileDialog.XML_FILE_FILTER, FileDialog.ZIP_FILE_FILTER, FileDialog.JAR_FILE_FILTER);
    if (Objects.isNull(importFilePaths) || importFilePaths.length == 0) {
      // user aborted file selection
      return;
    }
    try {
      SwingWorkers.doInBackgroundVerboseCancellable(Lambdas.rethrowFunction(tracker -> {
        Resource[] resourcesToImport = Arrays.stream(importFilePaths)
            .map(FileSystemResource::new)
            .toArray(FileSystemResource[]::new);
        final XcnfDeserializer deserializer = new XcnfDeserializer(getViewPanel().getViewContext(), tracker);
        deserializer.deserialize(resourcesToImport, null, deserializeOptions);
        return null;
      }), JDialogs.newVerboseCancellableProgressDialogFactory(DialogContext.builder(getViewContext())
          .owner(SwingUtilities.getWindow(this))
          .title(title)
          .path(Path.of(importFilePaths[0]))
          .build()));
    }
    catch (final CancellationException cancelled) {
      Loggers.logIgnoredThrowable(logger, cancelled);
    }
    catch (final ExecutionException handledInVerboseCancellableProgressDialog) {
      Loggers.logMaskedThrowable(logger, handledInVerboseCancellableProgressDialog);
    }
    refreshViewAndRestoreSelection();
  }

  /**
   * Reloads the model and then reapplies the selection saved earlier. An IOException is reported
   * with the view's title.
   */
  private void refreshViewAndRestoreSelection() {
    try {
      getViewPanel().getViewModel().refresh();
      getViewPanel().restoreSelection();
    }
    catch (final IOException failure) {
      Global.err(getViewContext(), String.format("Can't refresh view %s.", getViewPanel().getViewDesc().getViewTitle()), failure);
    }
  }

  /**
   * {@link UpgradeAction} upgrades the selected views.
   */
  private final class UpgradeAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Constructor for {@link UpgradeAction}.
     *
     * @param name
     *          {@link String} representation of the name
     */
    public UpgradeAction(final String name) {
      super(name);
    }

    /**
     * Uncommitted changes are committed first, and the selection is saved so it can be restored
     * afterwards. A single selected view is upgraded without a dialog using an idle tracker, while
     * several views get the progress dialog.
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
      try {
        if (getViewPanel().isModified()) {
          getViewPanel().doCommit();
        }
        getViewPanel().saveSelection();
        if (ViewPanels.getSelectedRowCount(getViewPanel()) == 1) {
          SwingWorkers.doInBackgroundCancellable(Lambdas.rethrowFunction(cancellable -> upgradeViews(ProgressTracker.idle())));
        } else {
          SwingWorkers.doInBackgroundVerboseCancellable(Lambdas.rethrowFunction(this::upgradeViews),
            JDialogs.newVerboseCancellableProgressDialogFactory(DialogContext.builder(getViewContext())
                .owner(SwingUtilities.getWindow(CmdPanelView.this))
                .title(UPGRADE_ACTION_NAME)
                .build()));
        }
      }
      catch (final CancellationException ignored) {
        Loggers.logIgnoredThrowable(logger, ignored);
      }
      catch (final ExecutionException failure) {
        // A failure is shown as an error dialog only for a single view; with several views it is
        // only logged as handled.
        if (ViewPanels.getSelectedRowCount(getViewPanel()) == 1) {
          Global.err(getViewContext(), "upgrade", failure);
        } else {
          Loggers.logHandledThrowable(logger, failure);
        }
      }
      // Whatever the outcome, the tabbed pane is told the selection changed and the list is
      // refreshed.
      TabbedViewPanel tvp = getViewPanel().getVerticalTabbedPane();
      if (Objects.nonNull(tvp)) {
        tvp.setSelectionChanged(true);
      }
      CmdPanelView.this.refreshViewAndRestoreSelection();
    }

    /**
     * One failing view does not stop the loop; failures are counted and the last one is rethrown
     * at the end. For example, with 5 views where views 2 and 4 fail, the summary reads "Finished
     * with 2 failures!" and view 4's exception is thrown. A cancel returns null after the current
     * view, with no summary.
     */
    private Void upgradeViews(final ProgressTracker tracker) throws UpgradeException {
      final int[] selectedRows = ViewPanels.selectedModelRowsOf(getViewPanel());
      tracker.setIndeterminate(false);
      tracker.setPercentPainted(true);
      tracker.setMaximum(selectedRows.length);
      UpgradeException recentUpgradeException = null;
      // Progress messages go through the multiplexer wrapped around the tracker.
      final ProgressTickerMultiplexer ticker = new ProgressTickerMultiplexer(tracker);
      int failureCount = 0;
      for (final int selectedRow : selectedRows) {
        final String viewName = getViewName(selectedRow);
        ticker.issue("Upgrade " + viewName + " ...");
        try {
          upgradeView(viewName);
        } catch (final UpgradeException failure) {
          failureCount++;
          recentUpgradeException = failure;
          ticker.issue("  -> failed.");
        }
        tracker.increaseValue();
        if (tracker.isCancelled()) {
          return null;
        }
      }
      // Empty message separating the per-view lines from the summary.
      ticker.issue("");
      if (failureCount > 0) {
        ticker.issue("Finished with %d failures!".formatted(failureCount));
        throw recentUpgradeException;
      } else {
        ticker.issue("Finished!");
      }
      return null;
    }

    private String getViewName(final int selectedRow) {
      // Reads from the table's model, the same way showView does, not from getViewModel().
      final ViewModel model = (ViewModel) getViewPanel().getOptionalJTable().orElseThrow().getModel();
      return ViewModels.getValueAt(model, selectedRow, "VIEW_NAME", String.class);
    }

    private void upgradeView(final String viewName) throws UpgradeException {
      // A new UpgradeProcessor is created for each view.
      new UpgradeProcessor(getViewContext()).upgradeView(viewName);
    }
  }

}
