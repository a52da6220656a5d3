/*
 * Copies link definitions from another XCNF_LINK view into this panel's link view, together with
 * their link-column detail rows. The Copy action is registered with the panel's action handler and
 * also shown as a button. It asks XSrcData for the selected source rows as MASTER_VIEW/LINK_NAME
 * pairs, and doCopy then writes each pair over a selected target row or into a new row. copy
 * handles each pair in a transaction: it reloads the source link with a WHERE filter, copies its
 * columns and saves. It then replaces the rows of the Link-Columns detail tab with the source's
 * link columns. Failures reach the user through Global.err.
 */
package xcnf.tools.view.panel.cmd;

import com.google.common.base.Suppliers;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.JPanel;

import xcnf.core.Global;
import xcnf.core.context.ViewContexts;
import xcnf.core.swing.JTables;
import xcnf.core.swing.XJButton;
import xcnf.core.view.generator.ViewModelGenerators;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.ViewModels;
import xcnf.core.view.panel.TabbedViewPanel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.panel.ViewPanels;
import xcnf.core.view.panel.XSrcData;
import xcnf.core.view.panel.cmd.AbstractCmdPanel;

public final class CmdPanelLink extends AbstractCmdPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Memoized, so the XSrcData for XCNF_LINK is created on the first copy rather than during
     * construction, and is reused for later copies.
     */
    private final Supplier<XSrcData> xSrcDataSupplier = Suppliers.memoize(() -> new XSrcData("XCNF_LINK", getViewContext()));

    @ConfigurableConstructor
    public CmdPanelLink(@ConfigurableParameter(type = ConfigurableParameter.ConfigurableParameterType.RUNTIME_CONTEXT) final ViewPanel viewPanel) {
        super(viewPanel);
    }

    public void init() {
        final String actionName = "Copy from view";
        final var action = new AbstractAction(actionName) {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(final ActionEvent event) {
                try {
                    doCopy();
                } catch (final Exception exc) {
                    Global.err(CmdPanelLink.this.getViewContext(), "Kopieren fehlgeschlagen", exc);
                }
            }
        };

        getViewPanel()
                .getActionHandler()
                .add(
                        action,
                        4);

        final var copyButton = new XJButton(action);
        copyButton.setToolTipText(actionName);

        final var buttonPanel = new JPanel();
        buttonPanel.add(copyButton);

        add(buttonPanel, BorderLayout.CENTER);
    }

    private void doCopy() throws Exception {
        final String[][] result = getSrc();
        if (result.length == 0) {
            return;
        }

        /* Das Copy-Verhalten ist wie folgt definiert:
         * Es werden alle selektierten Zeilen auf den vorhandenen Bereich kopiert.
         * Ist der Kopierbereich kleiner als der selektierte Bereich, werden ab der ersten Zeile alle selektierten Zeilen gekopiert (es wird nicht angehängt).
         * Ist der Kopierbereich größer als der selektierte Bereich, werden neue Zeilen angelegt.
         * Falls keine Zeilen selektiert sind, werden (wie bei einem leeren Bereich) neue Zeilen angelegt. */
        final int[] selected = ViewPanels.selectedModelRowsOf(getViewPanel());
        // Example: with 3 source pairs and target rows 5 and 9 selected, pairs 0 and 1 overwrite
        // rows 5 and 9 and pair 2 goes into a new row. selRows then holds 5, 9 and the index of
        // that new last row.
        final int[] selRows = new int[result.length];
        for (int i = 0; i < result.length; ++i) {
            if (i < selected.length) {
                copy(result[i][0], result[i][1], selected[i]);
                selRows[i] = selected[i];
            } else {
                copy(result[i][0], result[i][1], -1);
                // The new row is taken to be the last model row because copy adds it through
                // insertRow.
                selRows[i] = getViewPanel().getViewModel().getRowCount() - 1;
            }
        }

        getViewPanel()
                .getOptionalJTable()
                .ifPresent(
                        table -> {
                            // Replaces the table selection with exactly the rows that were
                            // written, so the copied targets end up selected.
                            table.clearSelection();
                            for (final int element : selRows) {
                                JTables.selectModelRowOf(table, element);
                            }
                        });
    }

    /**
     * @param masterView
     * @param linkName
     * @param dstRow
     *            <code>-1</code> to append a new row
     */
    private void copy(final String masterView, final String linkName, final int dstRow) throws Exception {
        // Each pair runs in its own transaction through ViewContexts.applyInTransaction. The
        // lambda returns null because only its side effects matter.
        ViewContexts.applyInTransaction(
                getViewContext(),
                dataSource -> {
                    final ViewModel dst = getViewPanel().getViewModel();

                    // Spaltenindex, der nicht gesetzt werden soll
                    final int masterViewIndex = ViewModels.findColumn(dst, "MASTER_VIEW");
                    // Existing rows keep both MASTER_VIEW and LINK_NAME. New rows take LINK_NAME
                    // from the source, while MASTER_VIEW stays as the insert left it. -1 matches
                    // no column index, so no other column is skipped.
                    final int linkNameIndex = (dstRow != -1)
                            ? dst.findColumn("LINK_NAME")
                            : -1;

                    int rowIndex;
                    if (dstRow == -1) {
                        rowIndex = dst.insertRow();
                        ViewPanels.selectModelRowOf(getViewPanel(), rowIndex);
                    } else {
                        rowIndex = dstRow;
                    }

                    // Values are escaped before being placed inside quotes, e.g. a link name it's
                    // becomes 'it''s' in the filter.
                    final String whereTerm = "MASTER_VIEW='" + escapeSql(masterView) + "' and LINK_NAME='" + escapeSql(linkName) + "'";
                    final ViewModel src = ViewModelGenerators.generateViewModel(getViewContext(), "XCNF_LINK", whereTerm);

                    // Spaltenweise kopieren; MASTER_VIEW und (bei vorhandenen Zeilen) LINK_NAME dürfen nicht überschrieben werden!
                    final int columns = dst.getColumnCount();
                    // Copies by column index, so this view and the XCNF_LINK source model must
                    // list their columns in the same order; only the source's first row is read.
                    for (int k = 0; k < columns; k++) {
                        if ((k == masterViewIndex) || (k == linkNameIndex)) {
                            // MASTER_VIEW und LINK_NAME dürfen nicht gesetzt werden!
                            continue;
                        }
                        final Object value = src.getValueAt(0, k);
                        dst.setValueAt(value, rowIndex, k);
                    }
                    // The link row is saved before its columns are copied, and copyLinkColumns
                    // runs inside the same transaction callback.
                    dst.save(false);

                    // copy link column
                    copyLinkColumns(masterView, linkName);
                    return null;
                });
    }

    void copyLinkColumns(final String masterView, final String linkName) throws IOException {
        // Finds the Link-Columns tab and reloads its model before clearing it, so the deletion
        // acts on freshly loaded rows.
        final TabbedViewPanel tvp = getViewPanel().getVerticalTabbedPane();
        final ViewPanel detailPanel = tvp.getPanelByName("Link-Columns");
        final ViewModel dstViewModel = detailPanel.getViewModel();
        dstViewModel.setMasterRows();
        dstViewModel.refresh();

        ViewModels.deleteAllRows(dstViewModel);

        final String whereTerm = "MASTER_VIEW='" + escapeSql(masterView) + "' and LINK_NAME='" + escapeSql(linkName) + "'";
        final ViewModel src = ViewModelGenerators.generateViewModel(getViewContext(), "XCNF_LINK_COLUMN", whereTerm);
        final int columns = dstViewModel.getColumnCount();
        final int srcRows = src.getRowCount();
        for (int i = 0; i < srcRows; i++) {
            final int newRow = dstViewModel.insertRow();

            for (int k = 0; k < columns; k++) {
                // The two key columns are not copied from the source. All other columns are copied
                // by index, so the detail model and XCNF_LINK_COLUMN must have the same column
                // order.
                if (ViewModels.isColumnIndexAnyOf(dstViewModel, k, new String[] {"MASTER_VIEW", "LINK_NAME"})) {
                    continue;
                }
                final Object value = src.getValueAt(i, k);
                dstViewModel.setValueAt(value, newRow, k);
            }
        }

        // Änderungen an der LINK_COLUMN-Tabelle speichern.
        dstViewModel.save(false);
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal.
    private static String escapeSql(final String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private String[][] getSrc() {
        final XSrcData srcData = xSrcDataSupplier.get();
        // An empty selection from XSrcData gives an empty array, which doCopy treats as nothing to
        // copy.
        final int[] selected = srcData.getSelected(false, null, getViewPanel().getComponent());
        if (selected.length == 0) {
            return new String[0][];
        }

        final var result = new String[selected.length][];
        final ViewModel viewModel = srcData.getViewModel();
        for (int i = 0; i < selected.length; ++i) {
            final int row = selected[i];
            // Each entry is a pair of MASTER_VIEW and LINK_NAME, which doCopy passes to copy as
            // masterView and linkName.
            result[i] =
                    new String[] {
                        ViewModels.getValueAt(viewModel, row, "MASTER_VIEW", String.class), ViewModels.getValueAt(viewModel, row, "LINK_NAME", String.class)
                    };
        }
        return result;
    }
}
