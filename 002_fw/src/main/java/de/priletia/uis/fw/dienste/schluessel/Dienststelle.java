package de.priletia.uis.fw.dienste.schluessel;

/**
 * Dienststelle (Behoerde); abgebildet vom Adressdienst.
 */
public class Dienststelle extends AbstractSchluessel {
}
