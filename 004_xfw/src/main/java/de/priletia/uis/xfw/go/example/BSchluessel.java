package de.priletia.uis.xfw.go.example;

import de.priletia.uis.fw.dienste.schluessel.AbstractSchluessel;

/**
 * Beispiel-Schlüssel KKK eines Messturnus (Tabelle BSP_KKK).
 */
public class BSchluessel extends AbstractSchluessel
{
}
