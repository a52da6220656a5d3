/*
 * Fills a key-definition detail view with the primary-key columns of the tables that its master
 * row's QUERY reads from. Two buttons call updateKeys, and one of them clears the existing key
 * rows first. The buttons exist only when the panel has a master, and a listener on the master
 * table enables them only while exactly one master row is selected. UpdateKeyProcessor parses the
 * query and lists its tables in a cancellable background task. It lets the user pick tables in
 * SelectionDialog when there are several, then reads primary keys through JDBC metadata and
 * appends one key row per key column.
 */
package xcnf.tools.view.panel.cmd;

import com.google.common.base.Strings;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;

import javax.sql.DataSource;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;

import org.springframework.jdbc.core.JdbcTemplate;

import xcnf.core.Global;
import xcnf.core.Labels;
import xcnf.core.parser.SqlColumnDesc;
import xcnf.core.parser.SqlTableDesc;
import xcnf.core.swing.SwingUtilities;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.JDialogs;
import xcnf.core.util.Utilities;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelKey extends AbstractCmdPanel {

    /**
     * Serial Version UID.
     */
    private static final long serialVersionUID = 1L;

    @ConfigurableConstructor
    public CmdPanelKey(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewPanel viewPanel) {
        super(viewPanel);
    }

    public void init() {
        // Without a master panel there is no query to read, so the panel stays empty and no
        // buttons are added.
        final var masterViewPanel = getViewPanel().getMaster();
        if (masterViewPanel == null) {
            return;
        }

        final var buttonPanel = new JPanel();
        add(buttonPanel, BorderLayout.CENTER);

        final JButton setupKeysFromDbButton = new XJButton("Setup Key(s) from DB");
        setupKeysFromDbButton.addActionListener(event -> updateKeys(true));
        buttonPanel.add(setupKeysFromDbButton);

        final JButton addkeysFromDbButton = new XJButton("Add Key(s) from DB");
        addkeysFromDbButton.addActionListener(event -> updateKeys(false));
        buttonPanel.add(addkeysFromDbButton);

        masterViewPanel
                .getOptionalJTable()
                .ifPresent(
                        masterViewTable -> {
                            masterViewTable
                                    .getSelectionModel()
                                    .addListSelectionListener(
                                            event -> {
                                                // Ignores intermediate events while a selection is
                                                // still changing, so the buttons are updated once
                                                // the selection settles. Until the first event
                                                // arrives, the buttons keep the default enabled
                                                // state of JButton.
                                                if (event.getValueIsAdjusting()) {
                                                    return;
                                                }
                                                final boolean enable = masterViewTable.getSelectedRowCount() == 1;
                                                setupKeysFromDbButton.setEnabled(enable);
                                                addkeysFromDbButton.setEnabled(enable);
                                            });
                        });
    }

    /**
     * ExecutionException and SQLException from the processor are reported to the user through
     * Global.err instead of reaching the Swing event handler.
     */
    void updateKeys(final boolean clearCurrentKeys) {
        try {
            new UpdateKeyProcessor(getViewPanel())
                    .updateKeys(clearCurrentKeys);
        } catch (ExecutionException
                | SQLException
                exc) {
            Global.err(getViewContext(), "Can't determine keys from DB.", exc);
        }
    }

    /**
     * Holds the workflow for one button press. A new instance is created per press and keeps only
     * the panel it reads from and writes to.
     */
    private static final class UpdateKeyProcessor {

        private final ViewPanel viewPanel;

        UpdateKeyProcessor(final ViewPanel viewPanel) {
            this.viewPanel = viewPanel;
        }

        public void updateKeys(final boolean clearCurrentKeys)
                throws ExecutionException,
                SQLException {
            final var masterViewPanel = this.viewPanel.getMaster();
            // Reads QUERY from the selected model row of the master panel; the selection listener
            // in init is what limits the buttons to a single selected master row.
            final var viewQueryTemplate = ViewModels.getValueAt(
                    masterViewPanel.getViewModel(),
                    ViewPanels.selectedModelRowOf(masterViewPanel),
                    "QUERY", String.class);

            // An empty Optional from QueryBuilder ends the update without touching the key rows.
            final Optional<Query> optionalQuery = new QueryBuilder(this.viewPanel.getViewContext()).toQuery(viewQueryTemplate);
            if (optionalQuery.isEmpty()) {
                return;
            }
            final Query query = optionalQuery.get();

            // Table discovery runs off the event thread through SwingWorkers and can be cancelled;
            // an empty list ends the update with no changes.
            final List<SqlTableDesc> tableDescs = SwingWorkers.doInBackgroundCancellable(unused -> query.getTableDescList());
            if (tableDescs.isEmpty()) {
                return;
            }

            final List<DisplayableTableDesc> selectedTableDescs;
            // With several tables the user chooses in a modal list. A single table is taken
            // without asking.
            if (tableDescs.size() > 1) {
                // open selection dialog
                selectedTableDescs = SelectionDialog.openDialog(this.viewPanel.getComponent(), "Tabelle(n)?", tableDescs.stream().map(DisplayableTableDesc::new).toArray(DisplayableTableDesc[]::new), 240, 160);
                if (selectedTableDescs.isEmpty()) {
                    return;
                }
            } else {
                selectedTableDescs = tableDescs.stream().map(DisplayableTableDesc::new).toList();
            }

            // Clearing waits until the tables are known, so an empty query, no tables or a
            // cancelled dialog keep the key rows.
            if (clearCurrentKeys) {
                clearCurrentKeys(this.viewPanel.getViewModel());
            }

            final DataSource dataSource = this.viewPanel.getViewContext().getDataSource();
            // Runs the query's no-data SELECT once to collect column metadata. addKey uses this
            // metadata to map key columns to the column descriptions the query exposes.
            final SqlMetaData sqlMetaData = new JdbcTemplate(dataSource).query(query.noDataSelectSql(), new ToSqlMetaDataExtractor(dataSource, query));

            // Iterate the selected tables.
            for (final SqlTableDesc selectedTableDesc: (Iterable<SqlTableDesc>) () -> selectedTableDescs.stream().map(DisplayableTableDesc::getTableDesc).iterator()) {
                // Each selected table opens its own connection and primary-key result set, and
                // try-with-resources closes both. An empty schema name becomes null, which JDBC
                // getPrimaryKeys treats as not narrowing the search by schema.
                try (final var connection = this.viewPanel.getViewContext().getDataSource().getConnection();
                        final var primaryKeys = connection.getMetaData().getPrimaryKeys(null, Strings.emptyToNull(selectedTableDesc.schemaName()), selectedTableDesc.tableName())) {

                    while (primaryKeys.next()) {
                        final String columnName = primaryKeys.getString(4); // COLUMN_NAME
                        addKey(columnName, selectedTableDesc, sqlMetaData);
                    }
                }
            }
        }

        private static void clearCurrentKeys(final ViewModel keyModel) {
            ViewModels.deleteAllRows(keyModel);
        }

        /**
         * Appends one key row. If the query's metadata knows the column name, TABLE_SYN and
         * DB_COLUMN come from that column description and COLUMN_SYN is filled. Otherwise the
         * selected table's alias and the raw key column stay, and COLUMN_SYN is left unset. The
         * lookup uses the exact column-name string returned by the JDBC metadata.
         */
        private void addKey(final String columnName, final SqlTableDesc tableDesc, final SqlMetaData sqlMetaData) {
            final var keyModel = this.viewPanel.getViewModel();
            final int newRow = keyModel.insertRow();
            ViewModels.setValueAt(keyModel, tableDesc.tableAlias(), newRow, "TABLE_SYN");
            ViewModels.setValueAt(keyModel, columnName, newRow, "DB_COLUMN");

            final SqlColumnDesc providedColumnDesc = sqlMetaData.columnNameToColumnDescMap().get(columnName);
            if (providedColumnDesc != null) {
                // table desc and column name as given by the SQL query.
                ViewModels.setValueAt(keyModel, columnName, newRow, "COLUMN_SYN");
                ViewModels.setValueAt(keyModel, providedColumnDesc.getTableAlias(), newRow, "TABLE_SYN");
                ViewModels.setValueAt(keyModel, providedColumnDesc.getColumnName(), newRow, "DB_COLUMN");
            } else {
                ViewModels.setValueAt(keyModel, tableDesc.tableAlias(), newRow, "TABLE_SYN");
                ViewModels.setValueAt(keyModel, columnName, newRow, "DB_COLUMN");
            }
        }
    }

    static final class DisplayableTableDesc {
        private final SqlTableDesc wrappedTableDesc;

        DisplayableTableDesc(final SqlTableDesc wrappedTableDesc) {
            this.wrappedTableDesc = wrappedTableDesc;
        }

        public final SqlTableDesc getTableDesc() {
            return this.wrappedTableDesc;
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            // JList renders its entries through toString, so the selection dialog lists plain
            // table names.
            return this.wrappedTableDesc.tableName();
        }
    }

    /**
     * A modal multi-select list with OK and Cancel buttons; callers use openDialog, which blocks
     * and returns the chosen entries.
     */
    static final class SelectionDialog<E> extends JDialog {
        private static final long serialVersionUID = 1L;

        private final JList<E> selectionList;

        /**
         * Starts as true, so closing the window without pressing OK counts as cancel; only doOk
         * clears it.
         */
        private boolean myCancelled = true;

        /**
         * Constructor.
         */
        private SelectionDialog(final Window owner, final E[] selectionListData, final int width, final int height) {
            // DOCUMENT_MODAL makes setVisible(true) in openDialog block until doOk, doCancel or a
            // window close hides the dialog.
            super(owner, ModalityType.DOCUMENT_MODAL);
            this.selectionList = new JList<>(selectionListData);
            this.selectionList.setPreferredSize(new Dimension(width, height));
            build();
        }

        private void build() {
            final var contentPane = getContentPane();
            contentPane.setLayout(new BorderLayout());
            final JButton okButton = new XJButton(Labels.okLabel());
            okButton.addActionListener(event -> doOk());
            final JButton cancelButton = new XJButton(Labels.cancelLabel());
            cancelButton.addActionListener(event -> doCancel());

            final var southPanel = new JPanel(new BorderLayout());
            southPanel.add(JDialogs.newOkCancelOptionPane(okButton, cancelButton), BorderLayout.EAST);

            contentPane.add(southPanel, BorderLayout.SOUTH);
            contentPane.add(this.selectionList, BorderLayout.CENTER);
            pack();
        }

        private void doCancel() {
            this.myCancelled = true;
            setVisible(false);
        }

        private void doOk() {
            this.myCancelled = false;
            setVisible(false);
        }

        private boolean isCancelled() {
            return this.myCancelled;
        }

        private List<E> getSelected() {
            return this.selectionList.getSelectedValuesList();
        }

        static <E> List<E> openDialog(final Component parent, final String title, final E[] selectionListData, final int width, final int height) {
            final var dialog = new SelectionDialog<E>(SwingUtilities.getWindow(parent), selectionListData, width, height);
            dialog.setTitle(title);
            Utilities.centerDialogToReference(dialog, parent);
            dialog.setVisible(true);
            // Runs after the modal dialog is hidden. Cancel gives an empty list, and so does OK
            // with nothing selected, and updateKeys then returns without clearing or adding keys.
            return dialog.isCancelled() ? Collections.<E>emptyList() : dialog.getSelected();
        }
    }
}
