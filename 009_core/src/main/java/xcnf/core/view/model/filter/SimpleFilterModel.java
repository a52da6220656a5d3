/*
 * Shows a subset of another view model's rows. filter() rebuilds myRowMap from the filtered model,
 * keeping each new row and each row that every selector accepts; a selector that is not enabled
 * accepts every row. Calls that take a row index translate it through myRowMap, and all other
 * calls go to the filtered model unchanged. The constructor registers this model as a listener on
 * the filtered model, so each change there refilters and is fired again here. Selectors are added
 * first and then switched on through enableSelectorEvaluate, which also refilters.
 */
package xcnf.core.view.model.filter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableConstructor;
import de.fraunhofer.iosb.ilt.configurable.annotations.ConfigurableParameter;
import xcnf.core.context.ViewContext;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.model.internal.RawModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.updater.Updater;

/**
 * The filter model view panels show: the rows of the filtered model its selectors accept, mapped by
 * {@link #myRowMap}; everything else goes to the filtered model.
 */
public class SimpleFilterModel extends AbstractTableModel implements FilterModel, TableModelListener {
    private static final long serialVersionUID = 1L;

    /**
     * Receives every call; it may be another filter model, in which case row indexes are mapped
     * once per layer.
     */
    protected ViewModel filteredViewModel;
    /** Row of the filtered model for each row of this one. */
    protected int[] myRowMap;
    /**
     * Kept in the order added; while the list is empty, or no selector is enabled, myRowMap maps
     * each row to itself.
     */
    private final List<AbstractSelector> selectors = new ArrayList<>();

    @ConfigurableConstructor
    public SimpleFilterModel(@ConfigurableParameter(jsonField = "filteredViewModel") final ViewModel viewModelToFilter) {
        filteredViewModel = viewModelToFilter;
        // filteredViewModel must be set before this call, and myRowMap must exist before the
        // listener is registered, because tableChanged and getRowCount read it.
        filter();
        filteredViewModel.addTableModelListener(this);
    }

    /**
     * For example, if the filtered model has rows 0 to 3, row 2 is new, and the selector accepts
     * rows 0 and 3, then myRowMap becomes [0, 2, 3], and getValueAt(1, c) reads row 2.
     */
    private void filter() {
        myRowMap = IntStream.range(0, filteredViewModel.getRowCount())
                .filter(row -> filteredViewModel.isNew(row)
                        || selectors.stream().allMatch(selector -> selector.accepts(filteredViewModel.getValueAt(row, selector.getColumn()))))
                .toArray();
    }

    /** Passes the filtered model's changes on (as a whole while a selector is on). */
    @Override
    public void tableChanged(final TableModelEvent event) {
        // Refilter first, so listeners that read this model during the event already see the new
        // mapping.
        filter();
        // While a selector is on, the filtered model's row indexes differ from the rows here, so
        // the whole table is reported; otherwise the mapping is the identity and the event's rows
        // can be kept as they are.
        fireTableChanged(selectors.stream().anyMatch(AbstractSelector::isEnabled) ? new TableModelEvent(this)
                : new TableModelEvent(this, event.getFirstRow(), event.getLastRow(), event.getColumn(), event.getType()));
    }

    @Override
    public ViewModel getFilteredViewModel() {
        return filteredViewModel;
    }

    @Override
    public void addSelector(final AbstractSelector selector) {
        selectors.add(selector);
    }

    @Override
    public void enableSelectorEvaluate(final AbstractSelector selector, final Object value, final int operation) {
        // The selector is enabled before filter() runs so the new value and operation apply; the
        // mapping can change anywhere, so a full data change is fired.
        selector.enable(value, operation);
        filter();
        fireTableDataChanged();
    }

    @Override
    public int toBaseRow(final int row) {
        // Maps to the filtered model's row, then lets that model map further when it is a filter
        // itself.
        return filteredViewModel.toBaseRow(myRowMap[row]);
    }

    @Override
    public int getRowCount() {
        return myRowMap.length;
    }

    @Override
    public int getColumnCount() {
        return filteredViewModel.getColumnCount();
    }

    @Override
    public String getColumnName(final int column) {
        return filteredViewModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return filteredViewModel.getColumnClass(column);
    }

    @Override
    public int findColumn(final String columnName) {
        return filteredViewModel.findColumn(columnName);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        // The row must be in 0 to getRowCount() - 1, or the array lookup throws
        // ArrayIndexOutOfBoundsException.
        return filteredViewModel.getValueAt(myRowMap[row], column);
    }

    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        filteredViewModel.setValueAt(value, myRowMap[row], column);
    }

    @Override
    public Object getValue(final int row, final int column) {
        return filteredViewModel.getValue(myRowMap[row], column);
    }

    @Override
    public boolean isCellEditable(final int row, final int column) {
        return filteredViewModel.isCellEditable(myRowMap[row], column);
    }

    @Override
    public boolean isModified() {
        // Covers all rows of the filtered model, including rows the selectors hide.
        return filteredViewModel.isModified();
    }

    @Override
    public boolean isModified(final int row, final int column) {
        return filteredViewModel.isModified(myRowMap[row], column);
    }

    @Override
    public boolean isNew(final int row) {
        return filteredViewModel.isNew(myRowMap[row]);
    }

    @Override
    public boolean canInsert(final boolean accessControl) {
        return filteredViewModel.canInsert(accessControl);
    }

    @Override
    public boolean canDelete(final int row) {
        // Unlike the other row calls, this one checks the range and returns false instead of
        // throwing.
        return row >= 0 && row < getRowCount() && filteredViewModel.canDelete(myRowMap[row]);
    }

    @Override
    public boolean isNotNull(final int row, final int column) {
        return filteredViewModel.isNotNull(myRowMap[row], column);
    }

    @Override
    public void enableChecks(final boolean enabled) {
        filteredViewModel.enableChecks(enabled);
    }

    @Override
    public AbstractColumnDesc getColumnDesc(final int column) {
        return filteredViewModel.getColumnDesc(column);
    }

    @Override
    public AbstractColumnDesc getEditDesc(final int column) {
        return filteredViewModel.getEditDesc(column);
    }

    @Override
    public Iterable<AbstractColumnDesc> getAllColumnDescs() {
        return filteredViewModel.getAllColumnDescs();
    }

    @Override
    public AccessDesc[] getAccessDescs() {
        return filteredViewModel.getAccessDescs();
    }

    @Override
    public ViewContext getViewContext() {
        return filteredViewModel.getViewContext();
    }

    @Override
    public ViewDesc getViewDesc() {
        return filteredViewModel.getViewDesc();
    }

    @Override
    public ViewPanel getViewPanel() {
        return filteredViewModel.getViewPanel();
    }

    @Override
    public void setViewPanel(final ViewPanel viewPanel) {
        // The panel is stored in the filtered model, so both models report the same panel.
        filteredViewModel.setViewPanel(viewPanel);
    }

    @Override
    public ViewSatellite getSatellite() {
        return filteredViewModel.getSatellite();
    }

    @Override
    public ViewModel getMasterBaseModel() {
        return filteredViewModel.getMasterBaseModel();
    }

    @Override
    public int getMasterBaseRow() {
        return filteredViewModel.getMasterBaseRow();
    }

    @Override
    public void setMasterRows(final int... rows) {
        filteredViewModel.setMasterRows(rows);
    }

    @Override
    public void refresh() throws IOException {
        // The reload happens in the filtered model; its change event then refilters here, and the
        // enabled selectors stay on.
        filteredViewModel.refresh();
    }

    @Override
    public void refresh(final Condition condition) throws IOException {
        filteredViewModel.refresh(condition);
    }

    @Override
    public void refreshByTerm(final Condition condition) throws IOException {
        filteredViewModel.refreshByTerm(condition);
    }

    @Override
    public void clear() {
        filteredViewModel.clear();
    }

    /** @return the new row's index here (new rows pass all selectors) */
    @Override
    public int insertRow() {
        // The search below finds the row only if myRowMap already contains it, which requires the
        // filtered model's change event to have refiltered; otherwise orElseThrow throws
        // NoSuchElementException.
        final int row = filteredViewModel.insertRow();
        // For example, if the new row is row 4 and myRowMap is [0, 2, 4], then the index returned
        // here is 2.
        return IntStream.range(0, myRowMap.length).filter(i -> myRowMap[i] == row).findFirst().orElseThrow();
    }

    @Override
    public void deleteRow(final int row) {
        // After the delete, the filtered model's change event rebuilds myRowMap, so row indexes
        // here may shift.
        filteredViewModel.deleteRow(myRowMap[row]);
    }

    @Override
    public void save(final boolean refresh) throws IOException {
        // Saves all changes of the filtered model, including those in rows the selectors hide.
        filteredViewModel.save(refresh);
    }

    @Override
    public Updater getUpdater() {
        return filteredViewModel.getUpdater();
    }

    @Override
    public RawModel getRawModel() {
        return filteredViewModel.getRawModel();
    }
}
