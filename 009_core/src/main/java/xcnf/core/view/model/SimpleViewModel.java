/*
 * Holds the rows of one view for a Swing table. setViewDesc fixes the columns and the base
 * condition, and each refresh loads rows through load and query, which combine that base condition
 * with the latest refresh condition and, for a detail, the master link condition. Edits go into
 * the RawModel, which tracks new, modified and deleted rows and keeps the loaded values;
 * setValueAt applies checkers and parsing, and insertRow presets link and generated values. save
 * checks rights, required values and the validator, then deletes, updates and inserts per access
 * table in one transaction, and confirms the RawModel afterwards.
 */
package xcnf.core.view.model;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.AbstractTableModel;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

import com.google.gson.JsonElement;

import de.fraunhofer.iosb.ilt.configurable.ConfigEditor;
import de.fraunhofer.iosb.ilt.configurable.ConfigurableFactory;
import de.fraunhofer.iosb.ilt.configurable.ConfigurationException;
import xcnf.core.configurable.ConfigTypes;
import xcnf.core.context.ViewContext;
import xcnf.core.context.ViewContexts;
import xcnf.core.jdbc.SqlExecutor;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.ViewProperties;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.column.checker.LegacyValueChecker;
import xcnf.core.view.column.value.generator.ValueGenerator;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.event.ViewModelListener;
import xcnf.core.view.model.internal.RawModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.ActionExecutor;
import xcnf.core.view.query.Annotations;
import xcnf.core.view.query.Condition;
import xcnf.core.view.query.ViewQueries;
import xcnf.core.view.query.ViewQuery;
import xcnf.core.view.updater.Updater;
import xcnf.core.view.validator.Validator;

/**
 * The view model everything extends: the rows of the view's query (with the generator's where, the
 * profile's USR_WHERE, the refresh condition and the master link), edited in a {@link RawModel} and
 * saved by the write keys of the view's tables, with the view's checkers, generators, validator and
 * updater.
 */
public class SimpleViewModel extends AbstractTableModel implements ViewModel {
    private static final long serialVersionUID = 1L;

    private final ViewContext viewContext;
    /**
     * Null until setViewDesc; getColumnCount answers 0 meanwhile, but most other members need it
     * set.
     */
    private ViewDesc viewDesc;
    /**
     * Starts with no columns and no rows; setViewDesc replaces it, discarding whatever rows it
     * held.
     */
    private RawModel rawModel = new RawModel(List.of());
    /**
     * The generator's where joined with the profile's USR_WHERE; it stays fixed across refreshes.
     */
    private Condition baseCondition = Condition.of();
    /**
     * The condition of the latest refresh(Condition); a plain refresh reuses it.
     */
    private Condition condition = Condition.of();
    /**
     * Set only for a detail model; it supplies the link condition, the link's sort list and the
     * master row used to preset new rows.
     */
    private ViewSatellite satellite;
    private ViewPanel viewPanel;
    /**
     * The validator and the updater are created lazily on first use from the view's type and
     * params, then reused.
     */
    private Validator validator;
    private Updater updater;
    /**
     * When false, setValueAt skips the column checkers.
     */
    private boolean checks = true;
    /**
     * False until the first load has finished, so listeners hear viewModelLoaded once and
     * viewModelRefreshEnded on every later load.
     */
    private boolean loaded;
    /**
     * Copy-on-write, so a listener added while an event is being delivered doesn't disturb the
     * running loop.
     */
    private final List<ViewModelListener> viewModelListeners = new CopyOnWriteArrayList<>();

    public SimpleViewModel(final ViewContext viewContext) {
        this.viewContext = viewContext;
    }

    /** Sets the view to show (done by the generator before {@link #configure()}); where may be null. */
    public void setViewDesc(final ViewDesc viewDesc, final String where) {
        this.viewDesc = viewDesc;
        baseCondition = Condition.of(where).and(Condition.of(viewDesc.getUsrWhere()));
        // The RawModel is rebuilt with one slot per column name in column order.
        rawModel = new RawModel(viewDesc.getColumnDescs().stream().map(AbstractColumnDesc::getColumnName).toList());
    }

    /** Called once the view is set, before the rows are loaded. */
    public void configure() {
    }

    /** Applies JSON MODEL_PARAMS: sets the configurable fields. */
    public void configure(final JsonElement config, final ViewContext context, final ConfigurableFactory factory,
            final ConfigEditor<?> configEditor) throws ConfigurationException {
        // Only this object's configurable fields are set from the JSON; the context and the editor
        // aren't used here.
        factory.configureFields(this, config);
    }

    public void setSatellite(final ViewSatellite satellite) {
        this.satellite = satellite;
    }

    public void addViewModelListener(final ViewModelListener listener) {
        viewModelListeners.add(listener);
    }

    /** Called after each load. */
    protected void refreshHook(final int... changedRows) {
    }

    @Override
    public ViewContext getViewContext() {
        return viewContext;
    }

    @Override
    public ViewDesc getViewDesc() {
        return viewDesc;
    }

    @Override
    public ViewPanel getViewPanel() {
        return viewPanel;
    }

    @Override
    public void setViewPanel(final ViewPanel viewPanel) {
        this.viewPanel = viewPanel;
    }

    @Override
    public RawModel getRawModel() {
        return rawModel;
    }

    @Override
    public int getRowCount() {
        // The table sees the RawModel's visible row count; store issues its deletes for the
        // RawModel indices from this count up to the full row count.
        return rawModel.getVisibleRowCount();
    }

    @Override
    public int getColumnCount() {
        return viewDesc == null ? 0 : viewDesc.getColumnDescs().size();
    }

    @Override
    public String getColumnName(final int column) {
        return getColumnDesc(column).getColumnName();
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return getColumnDesc(column).getColumnClass();
    }

    @Override
    public AbstractColumnDesc getColumnDesc(final int column) {
        return viewDesc.getColumnDescs().get(column);
    }

    @Override
    public AbstractColumnDesc getEditDesc(final int column) {
        return getColumnDesc(column);
    }

    @Override
    public Iterable<AbstractColumnDesc> getAllColumnDescs() {
        return viewDesc.getColumnDescs();
    }

    @Override
    public AccessDesc[] getAccessDescs() {
        return viewDesc.getAccessDescs();
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        return getValue(row, column);
    }

    @Override
    public Object getValue(final int row, final int column) {
        return rawModel.getValue(row, column);
    }

    /**
     * Runs the column's checker (if checks are enabled; its null result keeps the old value), then
     * stores the value as the column parses it.
     *
     * @throws IllegalArgumentException the column can't take the value
     */
    @Override
    public void setValueAt(final Object value, final int row, final int column) {
        final AbstractColumnDesc columnDesc = getColumnDesc(column);
        final LegacyValueChecker checker = checks ? columnDesc.getChecker() : null;
        try {
            final Object checked = checker == null ? value : checker.checkValue(viewContext, value, this, row, column);
            if (checker != null && checked == null) {
                // The cell is repainted without a change, so an open editor shows the old value
                // again.
                fireTableCellUpdated(row, column);
                return;
            }
            setValue(columnDesc.parseValue(checked), row, column);
        } catch (final ParseException exc) {
            // Wrapping the exception as unchecked keeps the TableModel signature, and the label
            // names the column in the message.
            throw new IllegalArgumentException(columnDesc.getColumnLabel() + ": " + exc.getMessage(), exc);
        }
    }

    /** Stores the value as it is, without checks. */
    public void setValue(final Object value, final int row, final int column) {
        // An event is fired only when the RawModel reports that the value actually changed.
        if (rawModel.setValue(row, column, value)) {
            fireTableCellUpdated(row, column);
        }
    }

    @Override
    public boolean isModified() {
        return rawModel.isModified();
    }

    @Override
    public boolean isModified(final int row, final int column) {
        return rawModel.isModified(row, column);
    }

    @Override
    public boolean isNew(final int row) {
        return rawModel.isNew(row);
    }

    /** Editable column, and the insert right for new rows, else the update right. */
    @Override
    public boolean isCellEditable(final int row, final int column) {
        // editable is a numeric flag where 0 means read-only; a new row needs the insert right, an
        // existing row the update right.
        return getColumnDesc(column).editable != 0 && (isNew(row) ? viewDesc.hasInsertRight() : viewDesc.hasUpdateRight());
    }

    /** A detail needs a master row. */
    @Override
    public boolean canInsert(final boolean accessControl) {
        // With accessControl false the right isn't checked, but a detail still needs at least one
        // master row, since new rows take their link values from it.
        return (!accessControl || viewDesc.hasInsertRight()) && (satellite == null || satellite.getBaseRowIndizes().length > 0);
    }

    @Override
    public boolean canDelete(final int row) {
        // Only an index within the visible rows can be deleted.
        return viewDesc.hasDeleteRight() && row >= 0 && row < getRowCount();
    }

    @Override
    public boolean isNotNull(final int row, final int column) {
        return getColumnDesc(column).isNotNull();
    }

    @Override
    public void enableChecks(final boolean enabled) {
        checks = enabled;
    }

    @Override
    public ViewSatellite getSatellite() {
        return satellite;
    }

    @Override
    public ViewModel getMasterBaseModel() {
        return satellite == null ? null : satellite.getMasterBaseModel();
    }

    @Override
    public int getMasterBaseRow() {
        final int[] rows = ViewModels.retrieveMasterSelection(this);
        // Takes the first selected master base row, or -1 when nothing is selected, in which case
        // initRow sets no link values.
        return rows.length == 0 ? -1 : rows[0];
    }

    @Override
    public void setMasterRows(final int... rows) {
        // A model without a master ignores the call.
        if (satellite == null) {
            return;
        }
        final ViewModel master = satellite.getMasterModel();
        final ViewPanel masterPanel = master.getViewPanel();
        // Explicit rows win. With none given, the master table's current selection is used, each
        // view index converted to a model index and then to a base row, so the satellite holds
        // rows of the innermost master model. Without a master panel or table, the empty array is
        // kept.
        satellite.setBaseRowIndizes(rows.length > 0 || masterPanel == null ? rows
                : masterPanel.getOptionalJTable().map(table -> Arrays.stream(table.getSelectedRows())
                        .map(table::convertRowIndexToModel).map(master::toBaseRow).toArray()).orElse(rows));
    }

    @Override
    public void refresh() throws IOException {
        // A plain refresh keeps the previous condition.
        load();
    }

    @Override
    public void refresh(final Condition newCondition) throws IOException {
        // The new condition replaces the old one rather than adding to it; the base condition
        // still applies.
        condition = newCondition;
        load();
    }

    @Override
    public void refreshByTerm(final Condition newCondition) throws IOException {
        refresh(newCondition);
    }

    @Override
    public void clear() {
        rawModel.clear();
        fireTableDataChanged();
    }

    /** Accepts the rows as they are as loaded ones (nothing is written). */
    public void confirm() {
        // Afterwards the current values count as loaded, so the rows no longer report as new or
        // modified until they are edited again.
        rawModel.confirm();
        fireTableDataChanged();
    }

    /** Sorts the rows by a column. */
    public void sort(final int column, final boolean ascending) {
        rawModel.sort(column, ascending);
        fireTableDataChanged();
    }

    @Override
    public int insertRow() {
        final int row = rawModel.addRow();
        // The table learns of the row before initRow fills it, so the cell updates fired while
        // presetting refer to a row that exists.
        fireTableRowsInserted(row, row);
        initRow(row, getMasterBaseRow());
        return row;
    }

    /** Sets the master values of the link columns from the master row, then the generated values. */
    protected void initRow(final int rowIndex, final int linkRowIndex) {
        // Without a satellite, or without a master row (-1), the link columns stay empty.
        if (satellite != null && linkRowIndex >= 0) {
            final ViewModel master = satellite.getMasterBaseModel();
            for (final String[] column : satellite.getLinkDesc().getColumns()) {
                // column[0] is the detail column and column[1] the master column. The master value
                // goes through the detail column's loadValue to take the detail's type, and
                // setValue bypasses the checkers.
                final int detailColumn = findColumn(column[0]);
                setValue(getColumnDesc(detailColumn).loadValue(master.getValue(linkRowIndex, ViewModels.findColumn(master, column[1]))),
                        rowIndex, detailColumn);
            }
        }
        for (int column = 0; column < getColumnCount(); column++) {
            final ValueGenerator generator = getColumnDesc(column).getValueGenerator();
            // Each generator sees the value already in the cell, including a link value just set;
            // a null result leaves the cell unchanged.
            final Object value = generator == null ? null : generator.makeValue(this, rowIndex, column, getValue(rowIndex, column));
            if (value != null) {
                setValue(getColumnDesc(column).loadValue(value), rowIndex, column);
            }
        }
    }

    @Override
    public void deleteRow(final int row) {
        rawModel.delete(row);
        fireTableRowsDeleted(row, row);
    }

    private void load() throws IOException {
        final Condition link = satellite == null ? Condition.of()
                : satellite.getCondition(viewDesc, ViewProperties.hasProperty(viewDesc, ViewProperties.ViewPropertyKey.ONE_ROW_FOR_EACH_SELECTED_MASTER));
        // A null link condition means no master rows, and the detail then loads no rows at all
        // instead of every row.
        rawModel.setRows(link == null ? List.of() : query(baseCondition.and(condition).and(link)));
        fireTableDataChanged();
        // The hook is called without changed rows, as the whole content was replaced.
        refreshHook();
        final ViewModelEvent event = new ViewModelEvent(this);
        for (final ViewModelListener listener : viewModelListeners) {
            if (loaded) {
                listener.viewModelRefreshEnded(event);
            } else {
                listener.viewModelLoaded(event);
            }
        }
        loaded = true;
    }

    private List<Object[]> query(final Condition where) throws IOException {
        // A link's own sort list wins over the view's, so one detail view can be ordered
        // differently per link.
        final String sortList = satellite != null && satellite.getLinkDesc().getSortList() != null ? satellite.getLinkDesc().getSortList()
                : viewDesc.getSortList();
        final ViewQuery query = ViewQueries.selectOf(viewContext, viewDesc.getQuery(), where, sortList);
        final ActionExecutor actions = ActionExecutor.of(viewContext, Annotations.parseAnnotationsOf(viewDesc.getQuery()));
        final JdbcTemplate jdbcTemplate = new JdbcTemplate(viewContext.getDataSource());
        // selectMax caps the number of rows JdbcTemplate fetches.
        jdbcTemplate.setMaxRows(viewDesc.getSelectMax());
        try {
            // The after-action sits in finally, so it runs even when the select fails; a failing
            // before-action skips both the select and the after-action.
            actions.executeBeforeAction();
            try {
                return jdbcTemplate.query(query.getSQL(), this::readRows, query.getBindings().toArray());
            } finally {
                actions.executeAfterAction();
            }
        } catch (final DataAccessException | IllegalStateException | IllegalArgumentException exc) {
            // Spring data-access errors and state or argument errors raised while building or
            // running the query become an IOException naming the view.
            throw new IOException("Ansicht " + viewDesc.getViewName() + " nicht ladbar: " + exc.getMessage(), exc);
        }
    }

    /** Columns not in the result (computed by the model) stay null. */
    private List<Object[]> readRows(final ResultSet resultSet) throws SQLException {
        final ResultSetMetaData metaData = resultSet.getMetaData();
        // index[column] holds the column's 1-based result position, matched case-insensitively by
        // label, and 0 means the result lacks it; if two result columns share a label, the later
        // one wins.
        final int[] index = new int[getColumnCount()];
        for (int column = 0; column < index.length; column++) {
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                if (metaData.getColumnLabel(i).equalsIgnoreCase(getColumnName(column))) {
                    index[column] = i;
                }
            }
        }
        final List<Object[]> rows = new ArrayList<>();
        while (resultSet.next()) {
            final Object[] values = new Object[index.length];
            for (int column = 0; column < index.length; column++) {
                // Each value goes through the column's loadValue to get the column's type.
                values[column] = index[column] == 0 ? null : getColumnDesc(column).loadValue(resultSet.getObject(index[column]));
            }
            rows.add(values);
        }
        return rows;
    }

    /**
     * Checks rights, required values and the validator, runs the updater's updateBeforeStore and
     * writes the changes in one transaction; after the commit updateAfterCommit runs.
     */
    @Override
    public void save(final boolean refresh) throws IOException {
        try {
            // check, updateBeforeStore and store run in one transaction, so a failed check or
            // write leaves the database unchanged.
            ViewContexts.applyInTransaction(viewContext, context -> {
                check();
                if (getUpdater() != null) {
                    getUpdater().updateBeforeStore(this);
                }
                store();
                return null;
            });
        } catch (final IOException exc) {
            // IOExceptions, such as check's messages, pass through unchanged while other failures
            // get the view name prefixed; either way the method leaves before confirm, so the
            // edits stay pending for another try.
            throw exc;
        } catch (final Exception exc) {
            throw new IOException(viewDesc.getViewName() + ": " + exc.getMessage(), exc);
        }
        try {
            if (getUpdater() != null) {
                // The data is already committed at this point, so a failure here is reported as
                // saved with the follow-up step failed.
                getUpdater().updateAfterCommit(this);
            }
        } catch (final Exception exc) {
            throw new IOException(viewDesc.getViewName() + " gespeichert, Nacharbeit fehlgeschlagen: " + exc.getMessage(), exc);
        } finally {
            // The row count is taken before confirm because confirm may change it; an unchanged
            // count means only values changed, and firing rows-updated keeps the table's
            // selection.
            final int rows = rawModel.getRowCount();
            rawModel.confirm();
            if (refresh) {
                refresh();
            } else if (rows > 0 && rows == rawModel.getRowCount()) {
                fireTableRowsUpdated(0, rows - 1); // keeps the selection
            } else {
                fireTableDataChanged();
            }
        }
    }

    private void check() throws IOException {
        for (int row = 0; row < rawModel.getRowCount(); row++) {
            final boolean deleted = rawModel.isDeleted(row);
            // A deleted row needs the delete right, a new row the insert right and a modified row
            // the update right; an unchanged row needs none.
            if (deleted ? !viewDesc.hasDeleteRight()
                    : rawModel.isNew(row) ? !viewDesc.hasInsertRight() : rawModel.isModified(row) && !viewDesc.hasUpdateRight()) {
                throw new IOException("Keine Berechtigung zum Speichern in " + viewDesc.getViewTitle());
            }
            // Deleted and unchanged rows skip the required-value and validator checks.
            if (!deleted && rawModel.isModified(row)) {
                for (int column = 0; column < getColumnCount(); column++) {
                    // Only writeable NOT NULL columns are checked; messages count rows from 1, so
                    // row index 2 is reported as row 3.
                    if (getColumnDesc(column).isWriteable() && isNotNull(row, column) && getValue(row, column) == null) {
                        throw new IOException("Zeile " + (row + 1) + ": " + getColumnDesc(column).getColumnLabel() + " fehlt");
                    }
                }
                if (getValidator() != null && getValidator().validate(this, row) == Validator.ValidationResult.INVALID) {
                    throw new IOException("Zeile " + (row + 1) + ": " + getValidator().getMessage());
                }
            }
        }
    }

    /** Deletes (last table first), then updates and inserts. */
    private void store() throws Exception {
        final AccessDesc[] accessDescs = getAccessDescs();
        // Deletes walk the access tables from last to first, the reverse of the order in which
        // inserts and updates go.
        for (int i = accessDescs.length - 1; i >= 0; i--) {
            for (int row = getRowCount(); row < rawModel.getRowCount(); row++) {
                // A deleted row is found through the key values it had when loaded, taken by keys.
                SqlExecutor.executeCmd(viewContext, "delete from " + accessDescs[i].getTableName() + keyTerm(accessDescs[i]), keys(accessDescs[i], row));
            }
        }
        for (final AccessDesc accessDesc : accessDescs) {
            for (int row = 0; row < getRowCount(); row++) {
                // A new row is inserted even if unedited since insertRow; a loaded row is updated
                // only when modified.
                if (rawModel.isNew(row)) {
                    insert(accessDesc, row);
                } else if (rawModel.isModified(row)) {
                    update(accessDesc, row);
                }
            }
        }
    }

    private static String keyTerm(final AccessDesc accessDesc) {
        // For key columns A and B this gives " where A=? and B=?"; keys yields the bindings in the
        // same order.
        final StringJoiner term = new StringJoiner("=? and ", " where ", "=?");
        for (final String column : accessDesc.getPkColumns()) {
            term.add(column);
        }
        return term.toString();
    }

    private Object[] keys(final AccessDesc accessDesc, final int row) {
        // Uses the loaded key values, so an update that changes a key column still finds the row
        // by its old key.
        return Arrays.stream(accessDesc.getPkIndex())
                .mapToObj(column -> getColumnDesc(column).getStoreValueFor(rawModel.getLoadedValue(row, column))).toArray();
    }

    private void insert(final AccessDesc accessDesc, final int row) throws SQLException {
        final StringJoiner columns = new StringJoiner(",", "(", ")");
        final StringJoiner marks = new StringJoiner(",", "(", ")");
        final List<Object> values = new ArrayList<>();
        final int[] pkIndex = accessDesc.getPkIndex();
        // Key columns are always written, even when null; other columns only when non-null, so
        // null ones are left out of the insert.
        for (int i = 0; i < pkIndex.length; i++) {
            columns.add(accessDesc.getPkColumns()[i]);
            marks.add("?");
            values.add(getColumnDesc(pkIndex[i]).getStoreValueFor(getValue(row, pkIndex[i])));
        }
        for (final int column : accessDesc.getColumnIndex()) {
            if (getValue(row, column) != null) {
                columns.add(getColumnDesc(column).getDbColumn());
                marks.add("?");
                values.add(getColumnDesc(column).getStoreValueFor(getValue(row, column)));
            }
        }
        SqlExecutor.executeCmd(viewContext, "insert into " + accessDesc.getTableName() + " " + columns + " values " + marks, values.toArray());
    }

    private void update(final AccessDesc accessDesc, final int row) throws SQLException {
        final StringJoiner sets = new StringJoiner(",");
        final List<Object> values = new ArrayList<>();
        final int[] pkIndex = accessDesc.getPkIndex();
        for (int i = 0; i < pkIndex.length; i++) {
            // Changed key columns are set as well, while the where clause still uses the loaded
            // keys.
            if (rawModel.isModified(row, pkIndex[i])) {
                sets.add(accessDesc.getPkColumns()[i] + "=?");
                values.add(getColumnDesc(pkIndex[i]).getStoreValueFor(getValue(row, pkIndex[i])));
            }
        }
        for (final int column : accessDesc.getColumnIndex()) {
            if (rawModel.isModified(row, column)) {
                sets.add(getColumnDesc(column).getDbColumn() + "=?");
                values.add(getColumnDesc(column).getStoreValueFor(getValue(row, column)));
            }
        }
        // A row whose changes lie only in other tables' columns sends no update to this table.
        if (sets.length() > 0) {
            values.addAll(Arrays.asList(keys(accessDesc, row)));
            SqlExecutor.executeCmd(viewContext, "update " + accessDesc.getTableName() + " set " + sets + keyTerm(accessDesc), values.toArray());
        }
    }

    private Validator getValidator() {
        if (validator == null && viewDesc.getValidatorType() != null) {
            validator = create(viewDesc.getValidatorType(), viewDesc.getValidatorParams(), Validator.class);
        }
        return validator;
    }

    @Override
    public Updater getUpdater() {
        if (updater == null && viewDesc.getUpdaterType() != null) {
            updater = create(viewDesc.getUpdaterType(), viewDesc.getUpdaterParams(), Updater.class);
        }
        return updater;
    }

    private <T> T create(final String type, final String params, final Class<T> base) {
        try {
            // The instance gets a context built from the view context, the panel and this model; a
            // configuration error becomes an IllegalStateException naming the view and the type.
            return ConfigTypes.newInstance(type, params, base, ConfigTypes.contextOf(viewContext, viewPanel, this));
        } catch (final ConfigurationException exc) {
            throw new IllegalStateException("view " + viewDesc.getViewName() + ": can't create " + type, exc);
        }
    }
}
