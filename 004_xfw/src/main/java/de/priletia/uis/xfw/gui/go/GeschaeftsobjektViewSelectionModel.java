package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

/**
 * Auswahl einer Ansicht von Geschaeftsobjekten, geliefert als deren View-Controller.
 */
public interface GeschaeftsobjektViewSelectionModel<G extends Geschaeftsobjekt> {

    /** Der Controller des einzigen ausgewaehlten Objekts, sonst null. */
    GeschaeftsobjektViewController<? extends G> getSelectedGeschaeftsobjektViewController();

    GeschaeftsobjektViewController<? extends G>[] getSelectedGeschaeftsobjektViewControllers();
}
