package xcnf.core.view.model;

import java.io.IOException;

import xcnf.core.context.ViewContext;
import xcnf.core.view.AccessDesc;
import xcnf.core.view.ViewDesc;
import xcnf.core.view.column.AbstractColumnDesc;
import xcnf.core.view.link.ViewSatellite;
import xcnf.core.view.model.internal.RawModel;
import xcnf.core.view.panel.ViewPanel;
import xcnf.core.view.query.Condition;
import xcnf.core.view.table.DataModel;
import xcnf.core.view.updater.Updater;

/**
 * The rows of a view: loaded from its query, edited, saved through its writable tables.
 */
public interface ViewModel extends DataModel {

    /** -1 if there is no such column. */
    int findColumn(String columnName);

    /** The stored value, past any rules of {@link #getValueAt(int, int)}. */
    Object getValue(int row, int column);

    /** Any row new, changed or deleted. */
    boolean isModified();

    boolean isModified(int row, int column);

    boolean isNew(int row);

    /** @param accessControl whether the insert right counts */
    boolean canInsert(boolean accessControl);

    boolean canDelete(int row);

    /** The cell must have a value before the row is saved. */
    boolean isNotNull(int row, int column);

    /** Whether entered values go through the columns' checkers. */
    void enableChecks(boolean enabled);

    AbstractColumnDesc getColumnDesc(int column);

    Iterable<AbstractColumnDesc> getAllColumnDescs();

    AccessDesc[] getAccessDescs();

    ViewContext getViewContext();

    ViewDesc getViewDesc();

    /** The panel showing the model, null if none. */
    ViewPanel getViewPanel();

    void setViewPanel(ViewPanel viewPanel);

    /** The binding to the master model, null for a root model. */
    ViewSatellite getSatellite();

    /** The master's view model (not a filter model over it), null for a root model. */
    ViewModel getMasterBaseModel();

    /** The first master row the detail rows belong to, -1 if none. */
    int getMasterBaseRow();

    /** Binds the detail to these master rows; none = the rows selected in the master's panel. */
    void setMasterRows(int... rows);

    /** Loads the rows anew with the last condition. */
    void refresh() throws IOException;

    /** Loads the rows for this condition (besides the view's own and the master link's). */
    void refresh(Condition condition) throws IOException;

    void refreshByTerm(Condition condition) throws IOException;

    /** Drops all rows without deleting anything. */
    void clear();

    /** Adds a new row with the link's master values and the generated values; @return its index */
    int insertRow();

    /** Deletes the row when the model is saved. */
    void deleteRow(int row);

    /**
     * Validates and writes the changes in one transaction and commits it; a failure rolls back and
     * keeps the changes.
     *
     * @param refresh load the rows anew afterwards
     */
    void save(boolean refresh) throws IOException;

    /** The updater the view names, null if none. */
    Updater getUpdater();

    RawModel getRawModel();

    /** The row of the view model (not a filter over it) shown in this row. */
    default int toBaseRow(final int row) {
        return row;
    }
}
