package de.priletia.uis.xfw.gui.go;

import de.priletia.uis.xfw.go.Geschaeftsobjekt;

/**
 * Wird vor und nach dem Modellwechsel einer {@link GeschaeftsobjektTable} und bei Aenderung
 * ihrer Auswahl benachrichtigt.
 */
public interface GOSetViewModelChangeListener<G extends Geschaeftsobjekt> {

    void preSetModel(GeschaeftsobjektTable<G> table);

    void postSetModel(GeschaeftsobjektTable<G> table);

    void selectionChanged(GeschaeftsobjektTable<G> table);
}
