/*
 * Swing command panel that edits the column-definition rows shown in a view panel, where each row
 * carries VIEW_NAME, COLUMN_NAME and type and editor attributes. init builds five actions,
 * registers them with the panel's action handler and lays them out as buttons. Each action writes
 * into the selected rows of the view model: it can turn a column into a keylist or treelist
 * column, take data type and editor from a chosen editor entry, copy attributes from a column of
 * another view, or rename a column across the metadata tables in one background transaction. The
 * pick dialogs are XSrcData objects built on first use and then kept; doCopy also keeps the last
 * source view name and its column dialog between calls. init must run before any action, because
 * it sets the table that several actions read.
 */
package xcnf.tools.view.panel.cmd;

import com.google.common.base.Strings;
import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.Global;
import xcnf.core.awt.VerticalFlowLayout;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.keylist.KeylistEditor;
import xcnf.core.swing.JTables;
import xcnf.core.swing.SwingWorkers;
import xcnf.core.swing.XJButton;
import xcnf.core.swing.dialog.ViewNameDialog;
import xcnf.core.util.Loggers;
import xcnf.core.util.Utilities;
import xcnf.core.view.column.ColumnDescInteger;
import xcnf.core.view.column.ColumnDescKeylist;
import xcnf.core.view.column.ColumnDescKeylistLong;
import xcnf.core.view.column.ColumnDescKeylistString;
import xcnf.core.view.column.ColumnDescTreelist;
import xcnf.core.view.column.ColumnDescs;
import xcnf.core.view.column.editor.TreeEditor;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.model.filter.AbstractSelector;
import xcnf.core.view.model.filter.FilterModel;
import xcnf.core.view.model.filter.FilterModels;
import xcnf.core.view.panel.ActionHandler;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.XSrcData;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

/**
 * column cmds.
 */
public final class CmdPanelColumn extends AbstractCmdPanel {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(CmdPanelColumn.class);

    /**
     * Attributes doCopy moves: each is read from row 0 of the filtered source model and written
     * under the same name into the destination row.
     */
    private static final String[] COLUMNS_TO_COPY = new String[]{
            "TYPE_PARAMS", "DATA_TYPE", "INIT_TYPE", "INIT_PARAMS", "UPDATE_TYPE", "UPDATE_PARAMS",
            "EDITOR_TYPE", "EDITOR_PARAMS", "INIT_SELECT", "SELECT_ENABLED", "COLUMN_LABEL", "MASK_LABEL", "TOOL_TIP"};

    /**
     * Set in init from the panel's optional table, left null when the panel has none; doReset,
     * doSet, doTree and doSetEditor read their model or selected row through it.
     */
    private JTable myJTable;

    private String mySrcViewName;

    /**
     * Memoized, so each dialog source is built on first use rather than during construction and is
     * then reused for every later call.
     */
    private final Supplier<XSrcData> srcKeylistSupplier = Suppliers.memoize(() -> new XSrcData("XCNF_KEYLIST", getViewContext()));
    private final Supplier<XSrcData> srcEditorSupplier = Suppliers.memoize(() -> new XSrcData("XCNF_SL_EDITOR", getViewContext()));
    private final Supplier<XSrcData> srcVdSupplier = Suppliers.memoize(() -> new XSrcData("XViewName", getViewContext()));
    /**
     * Column chooser for doCopy. doCopy drops it when the source view changes, and
     * getSrcColumnName rebuilds it on demand.
     */
    private XSrcData mySrcCd;

    @ConfigurableConstructor
    public CmdPanelColumn(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewPanel viewPanel) {
        super(viewPanel);
    }

    /**
     * Wires the five actions to the command methods; every one is registered with EDITABLE access.
     */
    public void init() {

        Action setKeylistAction = new AbstractAction("Set keylist") {
            /**
             * serialVersionUID.
             */
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doSet();
            }
        };

        Action setTreelistAction = new AbstractAction("Set treelist") {
            /**
             * serialVersionUID.
             */
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doTree();
            }
        };

        Action setEditorAction = new AbstractAction("Set data type/editor") {
            /**
             * serialVersionUID.
             */
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doSetEditor();
            }
        };

        Action renameColumnAction = new AbstractAction("Rename") {
            /**
             * serialVersionUID.
             */
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    doRename();
                } catch (ExecutionException | IOException exc) {
                    Global.err(getViewContext(), "can't rename", exc);
                }
            }
        };

        Action copyColumnAction = new AbstractAction("Copy from view") {
            /**
             * serialVersionUID.
             */
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                doCopy();
            }
        };

        ActionHandler actionHandler = getViewPanel().getActionHandler();
        actionHandler.add(setKeylistAction, 0x4, new ActionHandler.Access[]{ActionHandler.Access.EDITABLE});
        actionHandler.add(setTreelistAction, 0x4, new ActionHandler.Access[]{ActionHandler.Access.EDITABLE});
        actionHandler.add(setEditorAction, 0x4, new ActionHandler.Access[]{ActionHandler.Access.EDITABLE});
        actionHandler.add(renameColumnAction, 0x4, new ActionHandler.Access[]{ActionHandler.Access.EDITABLE});
        // Copy uses a different flag value than the other four actions.
        actionHandler.add(copyColumnAction, 0x40, new ActionHandler.Access[]{ActionHandler.Access.EDITABLE});

        JPanel pnl1 = new JPanel();
        pnl1.add(new XJButton(setKeylistAction));
        pnl1.add(new XJButton(setTreelistAction));

        JPanel pnl2 = new JPanel();
        pnl2.add(new XJButton(setEditorAction));
        pnl2.add(new XJButton(renameColumnAction));
        pnl2.add(new XJButton(copyColumnAction));

        JPanel pnl3 = new JPanel(new VerticalFlowLayout());
        pnl3.add(pnl1);
        pnl3.add(pnl2);

        this.add(pnl3, BorderLayout.CENTER);

        // Taken after the buttons are added; the action methods that cast its model need it set.
        myJTable = getViewPanel().getOptionalJTable().orElse(null);
    }

    /**
     * Turns the row back into a plain integer column by clearing the type and editor parameters.
     */
    private void doReset(int row) {
        final ViewModel model = (ViewModel) myJTable.getModel();
        ViewModels.setValueAt(model, ColumnDescs.dataTypeFrom(ColumnDescInteger.class), row, "DATA_TYPE");
        ViewModels.setValueAt(model, null, row, "TYPE_PARAMS");
        ViewModels.setValueAt(model, null, row, "EDITOR_TYPE");
        ViewModels.setValueAt(model, null, row, "EDITOR_PARAMS");
    }

    /**
     * Does nothing when no row is selected or the keylist dialog is cancelled; an empty keylist
     * name resets the row instead of setting it.
     */
    private void doSet() {
        if (ViewPanels.getSelectedRowCount(getViewPanel()) == 0) {
            return;
        }
        // res[0] is null on cancel and empty when the chosen keylist has an empty SL_NAME.
        final String[] res = getKlNameType();
        final String klName = res[0];
        if (klName == null) {
            return;
        }

        final int row = ViewPanels.selectedModelRowOf(getViewPanel());
        if (!klName.isEmpty()) {
            final ViewModel model = (ViewModel) myJTable.getModel();
            // The keylist name fills both TYPE_PARAMS and EDITOR_PARAMS, and the data type follows
            // the key column's type found by getKlNameType.
            ViewModels.setValueAt(model, res[1], row, "DATA_TYPE");
            ViewModels.setValueAt(model, klName, row, "TYPE_PARAMS");
            ViewModels.setValueAt(model, KeylistEditor.class.getName(), row, "EDITOR_TYPE");
            ViewModels.setValueAt(model, klName, row, "EDITOR_PARAMS");
        } else {
            doReset(row);
        }
    }

    /**
     * Returns {null} when the user picks nothing, otherwise {SL_NAME, data type}. The data type
     * comes from the xcnf_column entry of the keylist's key column: Long and String get their own
     * keylist types, while Integer, a missing row, any other value or an SQL error all fall back
     * to the Integer keylist type.
     */
    private String[] getKlNameType() {
        final XSrcData srcKeylist = srcKeylistSupplier.get();
        final int[] selected = srcKeylist.getSelected(true, null, getViewPanel().getComponent());
        if (selected.length == 0) {
            return new String[]{null};
        }
        final ViewModel srcModel = srcKeylist.getViewModel();

        final int slNameIndex = srcModel.findColumn("SL_NAME");

        String keylistType = null;
        final String viewName = ViewModels.getValueAt(srcModel, selected[0], "VIEW_NAME", String.class);
        final String keyColumn = ViewModels.getValueAt(srcModel, selected[0], "KEY_COLUMN", String.class);
        // The lookup is skipped only when both VIEW_NAME and KEY_COLUMN are null; the default type
        // then applies.
        if (!(viewName == null && keyColumn == null)) {

            final String sql = "select data_type from xcnf_column where view_name=? and column_name=?";
            try {
                final String typ = SqlExecutor.selectOptionalValue(
                        getViewContext(), sql, String.class, new Object[]{viewName, keyColumn}).orElse("Integer");
                keylistType = switch (typ) {
                    case "Integer" -> ColumnDescs.dataTypeFrom(ColumnDescKeylist.class);
                    case "Long" -> ColumnDescs.dataTypeFrom(ColumnDescKeylistLong.class);
                    case "String" -> ColumnDescs.dataTypeFrom(ColumnDescKeylistString.class);
                    default -> ColumnDescs.dataTypeFrom(ColumnDescKeylist.class);
                };
            } catch (SQLException ignored) {
                // The failure is logged and swallowed, so keylistType stays null and the default
                // below applies.
                Loggers.logIgnoredThrowable(logger, ignored);
            }
        }
        if (keylistType == null) {
            keylistType = ColumnDescs.dataTypeFrom(ColumnDescKeylist.class);
        }
        return new String[]{(String) srcModel.getValueAt(selected[0], slNameIndex), keylistType};
    }

    /**
     * Same flow as doSet, but with the treelist type and a tree editor.
     */
    private void doTree() {
        if (ViewPanels.getSelectedRowCount(getViewPanel()) == 0) {
            return;
        }
        final String[] res = getKlNameType();
        final String klName = res[0];
        if (klName == null) {
            return;
        }

        final int row = ViewPanels.selectedModelRowOf(getViewPanel());
        if (!klName.isEmpty()) {
            final ViewModel model = (ViewModel) myJTable.getModel();
            ViewModels.setValueAt(model, ColumnDescs.dataTypeFrom(ColumnDescTreelist.class), row, "DATA_TYPE");
            ViewModels.setValueAt(model, klName, row, "TYPE_PARAMS");
            ViewModels.setValueAt(model, TreeEditor.class.getName(), row, "EDITOR_TYPE");
            // EDITOR_PARAMS gets the keylist name followed by a template of placeholders for the
            // user to fill in.
            ViewModels.setValueAt(model, klName + "  <parentColumn> <width> <height>", row, "EDITOR_PARAMS");
        } else {
            doReset(row);
        }
    }

    /**
     * Copies type and editor settings from the chosen editor entry into the selected row.
     * DATA_TYPE and TYPE_PARAMS change only when the source value is non-null, while EDITOR_TYPE
     * and EDITOR_PARAMS are always overwritten, even with null.
     */
    private void doSetEditor() {
        if (ViewPanels.getSelectedRowCount(getViewPanel()) == 0) {
            return;
        }
        final XSrcData srcEditor = srcEditorSupplier.get();
        final int[] selected = srcEditor.getSelected(true, null, getViewPanel().getComponent());
        if (selected.length == 0) {
            return;
        }
        // The row index comes from the stored table, but the model written is the panel's view
        // model.
        final int dstRow = JTables.selectedModelRowOf(myJTable);
        final int srcRow = selected[0];
        final ViewModel dstModel = getViewPanel().getViewModel();
        final ViewModel srcModel = srcEditor.getViewModel();

        // DATA_TYPE
        final Object dataType = ViewModels.getValueAt(srcModel, srcRow, "DATA_TYPE");
        if (dataType != null) {
            ViewModels.setValueAt(dstModel, dataType, dstRow, "DATA_TYPE");
        }

        // TYPE_PARAMS
        final String typeParams = ViewModels.getValueAt(srcModel, srcRow, "TYPE_PARAMS", String.class);
        if (typeParams != null) {
            // A TYPE_PARAMS value starting with '$' extends the existing value instead of
            // replacing it; see getTypeParams.
            ViewModels.setValueAt(dstModel, getTypeParams(dstModel, dstRow, typeParams), dstRow, "TYPE_PARAMS");
        }

        // EDITOR_TYPE
        final Object edtiorType = ViewModels.getValueAt(srcModel, srcRow, "EDITOR_TYPE");
        ViewModels.setValueAt(dstModel, edtiorType, dstRow, "EDITOR_TYPE");

        // EDITOR_PARAMS
        final Object edtiorParams = ViewModels.getValueAt(srcModel, srcRow, "EDITOR_PARAMS");
        ViewModels.setValueAt(dstModel, edtiorParams, dstRow, "EDITOR_PARAMS");
    }

    /**
     * Expects a non-empty template. With existing "a", the template "$b" gives "a : b"; with empty
     * or null existing params, "$b" gives "b"; a template without '$', such as "c", replaces the
     * value with "c".
     */
    private static String getTypeParams(final ViewModel model, final int row, String template) {
        String typeParams = Strings.nullToEmpty(ViewModels.getValueAt(model, row, "TYPE_PARAMS", String.class));
        if (!typeParams.isEmpty()) {
            typeParams += " : ";
        }
        return (template.charAt(0) == '$' ? (typeParams + template.substring(1)) : template);
    }

    /**
     * Copies some column attributes from one viewName to another
     */
    private void doCopy() {
        // Asks for a source view, then for each selected row copies COLUMNS_TO_COPY from the
        // source view's column of the same name. Only when exactly one row is selected and no
        // same-named column exists does it ask the user for the source column; with several rows,
        // unmatched columns are skipped.
        if (ViewPanels.isSelectionEmpty(getViewPanel())) {
            return;
        }
        final String srcViewName = getSrcViewName();
        if (srcViewName == null) {
            return;
        }
        // The first call records the view; a different view later clears mySrcCd, so the column
        // dialog is rebuilt for the new view.
        if (mySrcViewName == null) {
            mySrcViewName = srcViewName;
        }
        final ViewModel viewModel = getViewPanel().getViewModel();

        if (!srcViewName.equals(mySrcViewName)) {
            mySrcViewName = srcViewName;
            mySrcCd = null;
        }

        // Single quotes are doubled so the view name stays inside the SQL string literal.
        final String whereTerm = "VIEW_NAME='" + srcViewName.replace("'", "''") + "'";
        final FilterModel filterModel = (FilterModel) ViewModelGenerators.generateViewModel(getViewContext(), "XCNF_COLUMN", whereTerm);
        final AbstractSelector selector = FilterModels.addSelector(filterModel, "COLUMN_NAME", 1);

        int[] selected = ViewPanels.selectedModelRowsOf(getViewPanel());
        for (int row : selected) {

            final String dstColumnName = ViewModels.getValueAt(viewModel, row, "COLUMN_NAME", String.class);

            filterModel.enableSelectorEvaluate(selector, dstColumnName, -1); // equal op. dstColumnName

            // First case: equal column name
            String srcColumnName = null;
            // A non-empty filtered model means the source view has a column with the destination's
            // name.
            if (filterModel.getRowCount() != 0) {
                srcColumnName = dstColumnName;
            } else if (selected.length == 1) {
                // Second case: different column name, chosen by the user
                srcColumnName = getSrcColumnName(mySrcViewName, dstColumnName);
            }

            if (srcColumnName != null) {

                // Filters again on the chosen name, which in the first case is the same name, so
                // row 0 is the source column's definition.
                filterModel.enableSelectorEvaluate(selector, srcColumnName, -1);
                if (filterModel.getRowCount() != 0) {
                    for (String element : COLUMNS_TO_COPY) {
                        ViewModels.setValueAt(viewModel, ViewModels.getValueAt(filterModel, 0, element), row, element);
                    }
                }
            }
        }

    }

    /**
     * Returns null when the user picks no view.
     */
    private String getSrcViewName() {
        final XSrcData srcVd = srcVdSupplier.get();
        final int[] selected = srcVd.getSelected(true, null, getViewPanel().getComponent());
        if (selected.length == 0) {
            return null;
        }
        final ViewModel srcModel = srcVd.getViewModel();
        return ViewModels.getValueAt(srcModel, selected[0], "VIEW_NAME", String.class);
    }

    /**
     * Lets the user pick a column of srcViewName, with the destination column named in the dialog
     * title; returns null when nothing is picked.
     */
    private String getSrcColumnName(String srcViewName, String dstColumnName) {
        if (mySrcCd == null) {
            mySrcCd = new XSrcData("XColumnName", getViewContext());
        }
        // Called on every lookup, so the same kept dialog may gather one suffix per call.
        mySrcCd.addToTitle(":  " + dstColumnName);
        // The filter keeps the dialog to columns of the source view, and the name is quoted the
        // same way as in doCopy.
        final int[] selected = mySrcCd.getSelected(true, "VIEW_NAME='" + srcViewName.replace("'", "''") + "'", getViewPanel().getComponent());
        if (selected.length == 0) {
            return null;
        }
        final ViewModel srcModel = mySrcCd.getViewModel();
        return ViewModels.getValueAt(srcModel, selected[0], "COLUMN_NAME", String.class);
    }

    /**
     * Asks for a new name for the selected column and returns on cancel. It then runs all five
     * rename steps in one cancellable transactional function in the background, refreshes the
     * model and selects the row that now carries the new name.
     */
    private void doRename() throws ExecutionException, IOException {

        final ViewModel viewModel = getViewPanel().getViewModel();
        final int row = ViewPanels.selectedModelRowOf(getViewPanel());
        final String columnName = ViewModels.getValueAt(viewModel, row, "COLUMN_NAME", String.class);
        final Frame parentFrame = Utilities.getParentFrame(getViewPanel().getComponent());
        final String newName = ViewNameDialog.open(parentFrame, columnName);
        if (newName == null) {
            return;
        }
        final String viewName = ViewModels.getValueAt(viewModel, row, "VIEW_NAME", String.class);
        SwingWorkers.doInBackground(ViewContexts.newCancellableTransactionalFunctionOf(getViewContext(), (cancellable, dataSource) -> {
            renameColumnCap(viewName, columnName, newName);
            renameKey(viewName, columnName, newName);
            renameKeylist(viewName, columnName, newName);
            renameLinkColumn(viewName, columnName, newName);
            renameColumn(viewName, columnName, newName);
            return null;
        }));

        /* that changes the context view ordering: */
        viewModel.refresh();
        // After the refresh the row order can change, so the renamed column is found by scanning
        // COLUMN_NAME rather than by reusing the old row index.
        int rows = viewModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            final String currentColumnName = ViewModels.getValueAt(viewModel, i, "COLUMN_NAME", String.class);
            if (currentColumnName.equals(newName)) {
                final int currentRow = i;
                ViewPanels.selectModelRowOf(getViewPanel(), currentRow, true);
            }
        }
    }

    private void renameColumnCap(String viewName, String columnName, String newName) throws SQLException {
        // Moves the view's xcnf_column_cap rows from the old column name to the new one.
        SqlExecutor.executeCmd(getViewContext(), "update xcnf_column_cap set column_name=? where view_name=? and column_name=?", new Object[]{newName, viewName, columnName});
    }

    private void renameKey(String viewName, String columnName, String newName) throws SQLException {
        // xcnf_key refers to the column through column_syn, so those references follow the new
        // name.
        SqlExecutor.executeCmd(getViewContext(), "update xcnf_key set column_syn=? where view_name=? and column_syn=?", new Object[]{newName, viewName, columnName});
    }

    /**
     * A keylist can name the column as its key, value or valid column, and each role is updated on
     * its own.
     */
    private void renameKeylist(String viewName, String columnName, String newName) throws SQLException {
        SqlExecutor.executeCmd(getViewContext(), "update xcnf_keylist set key_column=? where view_name=? and key_column=?", new Object[]{newName, viewName, columnName});
        SqlExecutor.executeCmd(getViewContext(), "update xcnf_keylist set value_column=? where view_name=? and value_column=?", new Object[]{newName, viewName, columnName});
        SqlExecutor.executeCmd(getViewContext(), "update xcnf_keylist set valid_column=? where view_name=? and valid_column is not null and valid_column=?", new Object[]{newName, viewName, columnName});
    }

    /**
     * A null master_column stands for the same name as detail_column, as the coalesce in the first
     * update shows. Where this view is the detail, step two first copies the old name into a null
     * master_column; without it, renaming detail_column in step three would silently change the
     * effective master column as well.
     */
    private void renameLinkColumn(String viewName, String columnName, String newName) throws SQLException {
        SqlExecutor.executeCmd(getViewContext(), "update xcnf_link_column set master_column=? where master_view=? and coalesce(master_column,detail_column)=?", new Object[]{newName, viewName, columnName});
        SqlExecutor.executeCmd(getViewContext(), "update xcnf_link_column lc set master_column=detail_column where exists(select 1 from xcnf_link l where l.DETAIL_VIEW=? and l.master_view=lc.MASTER_VIEW and l.LINK_NAME=lc.LINK_NAME)and detail_column=? and master_column is null", new Object[]{viewName, columnName});
        SqlExecutor.executeCmd(getViewContext(), "update xcnf_link_column lc set detail_column=? where exists(select 1 from xcnf_link l where l.DETAIL_VIEW=? and l.master_view=lc.MASTER_VIEW and l.LINK_NAME=lc.LINK_NAME)and detail_column=?", new Object[]{newName, viewName, columnName});
    }

    /**
     * The xcnf_column row itself is renamed last of the five steps.
     */
    private void renameColumn(String viewName, String columnName, String newName) throws SQLException {
        final String renameColumnSql = "update xcnf_column set column_name=? where view_name=? and column_name=?";
        SqlExecutor.executeCmd(getViewContext(), renameColumnSql, new Object[]{newName, viewName, columnName});
    }

}
