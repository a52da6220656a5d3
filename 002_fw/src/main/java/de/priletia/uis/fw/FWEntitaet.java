package de.priletia.uis.fw;

/**
 * Persistentes Objekt mit ID.
 */
public interface FWEntitaet {
    Object getID();
}
