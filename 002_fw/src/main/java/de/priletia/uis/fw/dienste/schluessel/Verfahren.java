package de.priletia.uis.fw.dienste.schluessel;

/**
 * Fachverfahren (Anwendung), das Objekte anlegt; abgebildet vom Adressdienst.
 */
public class Verfahren extends AbstractSchluessel {
}
