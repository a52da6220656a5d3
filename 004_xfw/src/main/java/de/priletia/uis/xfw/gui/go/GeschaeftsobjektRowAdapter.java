package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

/**
 * Eine Tabellenzeile zu einem Geschaeftsobjekt. Die Zeile ohne Objekt dient als
 * {@link TableMasterRow} (Spaltenbeschreibung). Implementierungen haben einen oeffentlichen
 * Konstruktor {@code (Geschaeftsobjekt, Object)}.
 */
public interface GeschaeftsobjektRowAdapter<G extends Geschaeftsobjekt>
        extends GeschaeftsobjektViewController<G>, TableMasterRow {

    Object getValueAt(int column);

    void setValueAt(Object value, int column);

    boolean isCellEditable(int column);

    /** Ob die Zeilen vor dem Speichern mit {@link #isInputTerminated(StringBuilder)} geprueft werden. */
    boolean supportsCheckRow();
}
