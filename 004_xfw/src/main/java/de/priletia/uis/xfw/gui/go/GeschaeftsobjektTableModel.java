/*
 * Table model that lists a set's objects as rows through row adapters made by a factory. A master
 * row created without an object answers every column question. Row adapters are created lazily on
 * first access and cached by object identity, and reloadRows drops the adapters of objects no
 * longer shown. The model listens to its GOSetAdapter: it handles a batch at its last event, only
 * repaints on content changes and reloads the rows on other changes. Edits go through the row
 * adapter and are reported back to the set.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeEvent;
import de.priletia.uis.xfw.go.GeschaeftsobjektSetChangeListener;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;
import de.priletia.uis.xfw.gui.TableUtil;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Tabellenmodell ueber den (nicht geloeschten) Objekten eines {@link GOSetAdapter}: eine Zeile je
 * Objekt, dargestellt von einem {@link GeschaeftsobjektRowAdapter} der Fabrik; die Zeile ohne
 * Objekt beschreibt die Spalten. Folgt den Aenderungsereignissen des Sets.
 */
public class GeschaeftsobjektTableModel<G extends Geschaeftsobjekt> extends AbstractTableModel
        implements TableRowContainer, GeschaeftsobjektSetChangeListener {

    private static final long serialVersionUID = 1L;

    private final GeschaeftsobjektRowAdapterFactory<? super G> mFactory;

    private final GeschaeftsobjektRowAdapter<? super G> mMasterRow;

    /**
     * Keyed by identity, not equals, so two equal but distinct objects each get their own adapter.
     */
    private Map<G, GeschaeftsobjektRowAdapter<? super G>> mAdapters = new IdentityHashMap<>();

    private GOSetAdapter<G> mSet;

    private List<G> mRows = new ArrayList<>();

    private boolean mEditable;

    private GeschaeftsobjektSetView<?> mView;

    public GeschaeftsobjektTableModel(boolean edit, GOSetAdapter<G> set, GeschaeftsobjektRowAdapterFactory<? super G> factory) {
        mEditable = edit;
        mFactory = factory;
        // Must follow the assignment of mFactory and precede setGOSetAdapter, because column
        // count, names and classes come from this row.
        mMasterRow = createRow(null);
        setGOSetAdapter(set);
    }

    public void setGOSetView(GeschaeftsobjektSetView<?> view) {
        mView = view;
    }

    /** Wechselt das Set; das Ereignis an die Tabelle sendet der Aufrufer. */
    public void setGOSetAdapter(GOSetAdapter<G> set) {
        if (mSet != null) {
            // Detaches from the previous set so its events no longer reach this model.
            mSet.removeGeschaeftsobjektSetChangeListener(this);
        }
        mSet = set;
        mSet.addGeschaeftsobjektSetChangeListener(this);
        reloadRows();
    }

    /** Die angezeigten Objekte des Sets (Unterklassen filtern). */
    protected List<G> selectRows(GOSetAdapter<G> set) {
        return set.toList();
    }

    private void reloadRows() {
        // Copied so that changes to the returned list do not alter the rows.
        mRows = new ArrayList<>(selectRows(mSet));
        // Only the adapters of objects still shown are kept; new objects get an adapter on first
        // access.
        Map<G, GeschaeftsobjektRowAdapter<? super G>> kept = new IdentityHashMap<>();
        for (G go : mRows) {
            if (mAdapters.containsKey(go)) {
                kept.put(go, mAdapters.get(go));
            }
        }
        mAdapters = kept;
    }

    @Override
    public void geschaeftsobjektSetChanged(GeschaeftsobjektSetChangeEvent e) {
        // Intermediate events of a batch are ignored; only the last one updates the table.
        if (e.moreFollows()) {
            return;
        }
        if (e.isContainedChanged()) {
            // Objects changed but the row list did not, so all rows are repainted; with no rows,
            // max keeps the range at 0..0.
            fireTableRowsUpdated(0, Math.max(0, getRowCount() - 1));
        } else {
            reloadRows();
            fireTableDataChanged();
        }
    }

    private GeschaeftsobjektRowAdapter<? super G> createRow(G go) {
        // The factory gets the current edit mode, and setEditable sets it on the adapter as well.
        GeschaeftsobjektRowAdapter<? super G> row = mFactory.createGeschaeftsobjektViewController(go, mEditable);
        row.setEditable(mEditable);
        // Only the abstract base keeps a reference to its container.
        if (row instanceof AbstractGeschaeftsobjektRowAdapter<?> a) {
            a.setContainer(this);
        }
        return row;
    }

    private GeschaeftsobjektRowAdapter<? super G> getRow(int row) {
        // Creates the row's adapter on first access and reuses it afterwards.
        return mAdapters.computeIfAbsent(mRows.get(row), this::createRow);
    }

    @Override
    public GeschaeftsobjektRowAdapter<? super G> getMasterRow() {
        return mMasterRow;
    }

    public void setIsEditable(boolean editable) {
        mEditable = editable;
        // Adapters created later pick up mEditable in createRow.
        mAdapters.values().forEach(a -> a.setEditable(editable));
        fireTableDataChanged();
    }

    public G getGeschaeftsobjekt(int row) {
        return mRows.get(row);
    }

    @SuppressWarnings("unchecked")
    public GeschaeftsobjektViewController<? extends G> getViewController(int row) {
        return (GeschaeftsobjektViewController<? extends G>) getRow(row);
    }

    /** Prueft Zeilenzahl und Zeilen; haengt im Fehlerfall die Beschreibung an. */
    public boolean checkRows(StringBuilder candidate, GeschaeftsobjektSetView<?> view) {
        int max = mMasterRow.getMaximumAllowedNumOfRows();
        // A negative limit means none. With a limit of 3 and 4 rows, it appends "Es sind höchstens
        // 3 Einträge erlaubt." and fails.
        if (max >= 0 && getRowCount() > max) {
            candidate.append("Es sind höchstens ").append(max).append(" Einträge erlaubt.");
            return false;
        }
        for (int i = 0; i < getRowCount(); i++) {
            // Stops at the first incomplete row, whose message stays in candidate; checking
            // creates adapters for all rows it reaches.
            if (!getRow(i).isInputTerminated(candidate)) {
                return false;
            }
        }
        return true;
    }

    /** Entfernt unsichtbare Spalten der Tabelle und setzt die bevorzugten Breiten. */
    public void defaultColumnWidths(JTable table) {
        int charWidth = TableUtil.getCharWidth(table);
        TableColumnModel columns = table.getColumnModel();
        // Walks backwards because removing a column shifts the indices of the columns after it.
        for (int i = columns.getColumnCount() - 1; i >= 0; i--) {
            TableColumn col = columns.getColumn(i);
            // The master row is asked by model index, which stays correct after columns were
            // removed or moved.
            int c = col.getModelIndex();
            if (!mMasterRow.isColumnVisible(c)) {
                columns.removeColumn(col);
                continue;
            }
            float chars = mMasterRow.getPreferredColumnChars(c);
            // A character width takes precedence: 10 chars at charWidth 7 and margin 1 give 70 + 2
            // = 72 pixels. Otherwise the deprecated pixel width is used.
            @SuppressWarnings("deprecation")
            int width = chars > 0 ? Math.round(chars * charWidth) + 2 * columns.getColumnMargin()
                    : mMasterRow.getPreferredColumnWidth(c);
            // A zero or negative width keeps the table's default width.
            if (width > 0) {
                col.setPreferredWidth(width);
            }
        }
    }

    /** Baut die Spalten neu auf, ohne die unsichtbaren. */
    public void handleColumnsVisibility(JTable table) {
        // Restores all model columns, including those removed earlier, so visibility is applied
        // again from scratch.
        table.createDefaultColumnsFromModel();
        defaultColumnWidths(table);
    }

    @Override
    public int getRowCount() {
        return mRows.size();
    }

    @Override
    public int getColumnCount() {
        return mMasterRow.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return mMasterRow.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return mMasterRow.getColumnClass(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return getRow(row).getValueAt(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Editing needs both the model and the row to allow it.
        return mEditable && getRow(row).isCellEditable(column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        getRow(row).setValueAt(value, column);
        // Tells the set that the edited object changed, so the set's listeners can react.
        mSet.fireContainedChanged(mRows.get(row));
    }
}
