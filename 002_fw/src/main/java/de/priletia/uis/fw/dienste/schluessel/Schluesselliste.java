package de.priletia.uis.fw.dienste.schluessel;

/**
 * Eine Liste von Schluesseln.
 */
public interface Schluesselliste {
    Schluessel hole(Object anId);

    /** Alle Schluessel, sortiert. */
    Schluessel[] holeAlle();

    Schluessel[] holeAlleUnsortiert();
}
