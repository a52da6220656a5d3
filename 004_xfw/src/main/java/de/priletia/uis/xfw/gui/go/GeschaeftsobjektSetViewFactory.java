package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;
import de.priletia.uis.xfw.go.GeschaeftsobjektSet;

/**
 * Erzeugt die Ansicht eines {@link GeschaeftsobjektSet} fuer einen
 * {@link GenericGeschaeftsobjektController}.
 */
public interface GeschaeftsobjektSetViewFactory<G extends Geschaeftsobjekt> {

    GeschaeftsobjektSetView<G> createGeschaeftsobjektSetView(GeschaeftsobjektSet<G> set,
            GenericGeschaeftsobjektController<?> goController, boolean wantEdit);
}
