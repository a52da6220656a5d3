package de.priletia.uis.xfw.gui.action;

/**
 * Zustand einer Aktion: 0 laeuft, 1 bereit, 2 mit Fehler beendet, 3 abgebrochen.
 */
public interface ActionState {

    int getActionState();
}
