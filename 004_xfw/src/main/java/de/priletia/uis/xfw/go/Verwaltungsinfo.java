package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.util.Date;

/**
 * Verwaltungsinformation eines Objekts: Benutzer, Verfahren, Dienststelle, Anlage- und
 * Änderungsdatum.
 */
public interface Verwaltungsinfo
{
    String getBenutzer();
    Verfahren getVerfahren();
    Dienststelle getDienststelle();
    Date getAnlagedatum();
    Date getAenderungsdatum();
}
