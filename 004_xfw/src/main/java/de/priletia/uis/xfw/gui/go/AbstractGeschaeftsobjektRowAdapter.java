/*
 * Gives table-row adapters neutral defaults, so subclasses only supply columns and values. It
 * holds the object, an editable flag and the owning table model, which GeschaeftsobjektTableModel
 * sets when it creates the row. By default no cell is editable, every row counts as complete, all
 * columns are visible with default widths and the row count is unlimited.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.gui.ToolTipCtrl;

import javax.swing.JComponent;

/**
 * Basis eines {@link GeschaeftsobjektRowAdapter}: Unterklassen liefern Spalten und Werte;
 * die Zeile wird direkt in der Tabelle bearbeitet.
 */
public abstract class AbstractGeschaeftsobjektRowAdapter<G extends Geschaeftsobjekt>
        implements GeschaeftsobjektRowAdapter<G> {

    private G mGO;

    private boolean mEditable;

    /**
     * Set through setContainer by the table model that created this row; null until then.
     */
    private TableRowContainer mContainer;

    @SuppressWarnings("unchecked")
    public AbstractGeschaeftsobjektRowAdapter(Geschaeftsobjekt go, Object initParameter) {
        // Unchecked cast; the master row is built with a null object.
        mGO = (G) go;
    }

    @Override
    public G getGeschaeftsobjekt() {
        return mGO;
    }

    @Override
    public void setModel(G model) {
        mGO = model;
    }

    @Override
    public String getTitle() {
        // For the master row, which has no object, this yields "null".
        return String.valueOf(mGO);
    }

    @Override
    public void load() {
    }

    @Override
    public void save() {
    }

    @Override
    public JComponent getDisplayComponent() {
        return null;
    }

    @Override
    public void detach() {
    }

    @Override
    public boolean isEditable() {
        return mEditable;
    }

    @Override
    public void setEditable(boolean editable) {
        mEditable = editable;
    }

    @Override
    public boolean isInputTerminated(StringBuilder candidate) {
        // Always complete, so checkRows never stops at such a row.
        return true;
    }

    @Override
    public boolean stopEditing() {
        return true;
    }

    @Override
    public boolean isCellEditable(int column) {
        return false;
    }

    @Override
    public void setValueAt(Object value, int column) {
        // Reached only if a caller writes although isCellEditable returned false; the message is
        // the column name.
        throw new UnsupportedOperationException(getColumnName(column));
    }

    @Override
    public boolean supportsCheckRow() {
        return false;
    }

    @Override
    @Deprecated
    public int getPreferredColumnWidth(int column) {
        return -1;
    }

    @Override
    public float getPreferredColumnChars(int column) {
        // Not positive, so defaultColumnWidths falls back to getPreferredColumnWidth, and -1 there
        // leaves the width unchanged.
        return -1f;
    }

    @Override
    public boolean isColumnVisible(int column) {
        return true;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return Object.class;
    }

    /** Hoechstzahl der Zeilen, negativ: unbegrenzt. */
    @Override
    public int getMaximumAllowedNumOfRows() {
        return -1;
    }

    @Override
    public ToolTipCtrl getToolTipCtrl(int column) {
        return null;
    }

    @Override
    public TableRowContainer getContainer() {
        return mContainer;
    }

    /**
     * Package-private, so only the table model in this package assigns it.
     */
    void setContainer(TableRowContainer container) {
        mContainer = container;
    }
}
