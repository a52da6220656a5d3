package de.priletia.uis.xfw.gui.window;

/**
 * Ein Fenster mit Eingaben, die vor dem Schliessen der Anwendung abgeschlossen werden muessen.
 */
public interface AppEditor {

    boolean isEditing();

    /** Beendet die Eingabe; {@code false}, wenn das nicht moeglich ist. */
    boolean stopEditing();
}
