package de.priletia.uis.xfw.gui;

import javax.swing.JComponent;

/**
 * Steuert eine Ansicht: laedt Werte in sie, sichert sie zurueck und prueft die Eingabe.
 */
public interface ViewController {

    String getTitle();

    void load();

    void save();

    JComponent getDisplayComponent();

    void detach();

    boolean isEditable();

    void setEditable(boolean editable) throws UnsupportedOperationException;

    /** Prueft, ob die Eingabe abgeschlossen und gueltig ist; haengt sonst die Beschreibung an. */
    boolean isInputTerminated(StringBuilder candidate);

    /** Beendet eine laufende Eingabe; {@code false}, wenn das nicht moeglich ist. */
    boolean stopEditing();

    /** Die Meldung zu nicht abgeschlossener Eingabe, leer wenn alles in Ordnung ist. */
    default String checkInputTerminated() {
        StringBuilder sb = new StringBuilder();
        return isInputTerminated(sb) ? "" : sb.toString();
    }
}
