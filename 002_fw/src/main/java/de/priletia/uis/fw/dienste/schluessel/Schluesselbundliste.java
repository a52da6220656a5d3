package de.priletia.uis.fw.dienste.schluessel;

/**
 * Schluesselliste mit Hierarchie.
 */
public interface Schluesselbundliste extends Schluesselliste {
    /** Die Unterschluessel des Oberschluessels. */
    Schluesselbund[] holeAlleFuer(Schluesselbund einOberschluessel);

    /** Der oberste Schluessel der Hierarchie des Schluessels. */
    Schluesselbund holeRingFuer(Schluesselbund einSchluessel);
}
