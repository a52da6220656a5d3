/*
 * Shows the objects of a set as a checklist. An inner, read-only GeschaeftsobjektTableModel
 * supplies rows and columns. A wrapping model shifts those columns one to the right and puts a
 * Boolean check column in front, which it reads from and writes to a set of checked objects. Any
 * change of the inner model refreshes the whole wrapper, and the marks, kept by object equality,
 * survive these reloads.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;
import de.priletia.uis.xfw.go.impl.GOSetAdapter;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * Checkliste ueber den Objekten eines Sets: eine Zeile je Objekt mit Markierungsfeld vor den
 * Spalten des Zeilen-Adapters. Markierung und (blaue) Auswahl sind getrennt.
 */
public class GOSetCheckComponent<G extends Geschaeftsobjekt> extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Supplies the objects and every column after column 0; created not editable.
     */
    private final GeschaeftsobjektTableModel<G> mRows;

    /**
     * Compared by equals and hashCode rather than by row, so marks stay with their object when
     * rows are reordered or reloaded.
     */
    private final Set<G> mChecked = new HashSet<>();

    private final AbstractTableModel mModel;

    private final JTable mTable;

    public GOSetCheckComponent(GeschaeftsobjektSet<G> set,
            Class<? extends GeschaeftsobjektRowAdapter<? super G>> rowAdapter) {
        super(new BorderLayout());
        mRows = new GeschaeftsobjektTableModel<>(false, GOSetAdapter.adapt(set),
                new GeschaeftsobjektRowAdapterFactory<G>(rowAdapter));
        mModel = new AbstractTableModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getRowCount() {
                return mRows.getRowCount();
            }

            @Override
            public int getColumnCount() {
                // One extra column in front: wrapper column c shows inner column c - 1, so with 3
                // inner columns, wrapper column 2 is inner column 1.
                return mRows.getColumnCount() + 1;
            }

            @Override
            public String getColumnName(int column) {
                return column == 0 ? "" : mRows.getColumnName(column - 1);
            }

            @Override
            public Class<?> getColumnClass(int column) {
                return column == 0 ? Boolean.class : mRows.getColumnClass(column - 1);
            }

            @Override
            public boolean isCellEditable(int row, int column) {
                // Only the check column is editable; the other columns are read-only.
                return column == 0;
            }

            @Override
            public Object getValueAt(int row, int column) {
                return column == 0 ? mChecked.contains(mRows.getGeschaeftsobjekt(row))
                        : mRows.getValueAt(row, column - 1);
            }

            @Override
            public void setValueAt(Object value, int row, int column) {
                // Boolean.TRUE.equals treats null and anything but TRUE as unchecked.
                setState(List.of(mRows.getGeschaeftsobjekt(row)), Boolean.TRUE.equals(value));
            }
        };
        // Any change of the inner model is passed on as a full refresh, since rows may have been
        // added, removed or reordered.
        mRows.addTableModelListener(e -> mModel.fireTableDataChanged());
        mTable = new JTable(mModel);
        mTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Keeps the check column narrow.
        mTable.getColumnModel().getColumn(0).setMaxWidth(30);
        add(new JScrollPane(mTable), BorderLayout.CENTER);
    }

    /** Setzt die Markierung der Objekte (verglichen mit equals). */
    public void setState(List<? extends G> objects, boolean checked) {
        if (checked) {
            mChecked.addAll(objects);
        } else {
            mChecked.removeAll(objects);
        }
        // Redraws every row, since a call may change the marks of many rows.
        mModel.fireTableDataChanged();
    }

    /** Die markierten Objekte in Tabellenreihenfolge. */
    public Collection<G> getChecked() {
        List<G> result = new ArrayList<>();
        // Objects still marked but no longer in the set are not returned; they stay in mChecked
        // and show as marked again if they come back.
        for (int i = 0; i < mRows.getRowCount(); i++) {
            if (mChecked.contains(mRows.getGeschaeftsobjekt(i))) {
                result.add(mRows.getGeschaeftsobjekt(i));
            }
        }
        return result;
    }

    public void setSelected(List<? extends G> objects) {
        mTable.clearSelection();
        for (int i = 0; i < mRows.getRowCount(); i++) {
            // View rows map straight to model rows here, as the table has no sorter.
            if (objects.contains(mRows.getGeschaeftsobjekt(i))) {
                mTable.addRowSelectionInterval(i, i);
            }
        }
    }

    public Collection<G> getSelected() {
        List<G> result = new ArrayList<>();
        // Selected view rows are used as model rows for the same reason.
        for (int row : mTable.getSelectedRows()) {
            result.add(mRows.getGeschaeftsobjekt(row));
        }
        return result;
    }
}
