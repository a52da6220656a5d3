/*
 * Interface for creating the view controller of a business object in a given edit mode.
 */
package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

/**
 * Erzeugt den View-Controller eines Geschaeftsobjekts.
 */
public interface GeschaeftsobjektViewControllerFactory<G extends Geschaeftsobjekt> {

    GeschaeftsobjektViewController<? super G> createGeschaeftsobjektViewController(G go, boolean editable);
}
