/*
 * Factory for components that display a list of business objects and can later be detached from
 * them.
 */
package de.priletia.uis.fw.gui;

import de.priletia.uis.fw.FWFachObjekt;

import java.util.List;

/**
 * Erzeugt Anzeigen fuer Fachobjekte.
 */
public interface FWFachObjektViewProvider {
    FWFachObjektListView createListView(List<? extends FWFachObjekt> objects);
}
