package de.priletia.uis.fw.gui;

import javax.swing.JComponent;

/**
 * Anzeige einer Liste von Fachobjekten.
 */
public interface FWFachObjektListView {
    JComponent getComponent();

    /** Loest die Anzeige von den Objekten. */
    void detachModel();
}
