package de.priletia.uis.fw;

/**
 * Fachobjekt mit UISID und lesbarem Namen.
 */
public interface FWFachObjekt {
    FWUISID getFWUISID();

    String getIdentificationName();
}
