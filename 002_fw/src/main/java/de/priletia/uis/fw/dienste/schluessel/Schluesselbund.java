package de.priletia.uis.fw.dienste.schluessel;

/**
 * Schluessel einer hierarchischen Liste (Ober- und Unterschluessel).
 */
public interface Schluesselbund extends Schluessel {
}
