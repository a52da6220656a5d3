package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

/**
 * Ansicht mit getrennten Abschnitten fuer aktuelle und alte (beendete) Objekte.
 */
public interface ExtendedGeschaeftsobjektSetView<G extends Geschaeftsobjekt> extends GeschaeftsobjektSetView<G> {

    boolean isVisibleOld();

    GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewNewSelectionModel();

    GeschaeftsobjektViewSelectionModel<G> getGeschaeftsobjektViewOldSelectionModel();
}
