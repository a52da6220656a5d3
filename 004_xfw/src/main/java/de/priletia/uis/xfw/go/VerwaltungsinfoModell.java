/*
 * Extends the read-only administrative info with setters, touch to stamp the change date, and
 * setFrom to copy another info. BDOEncDec.read uses setFrom to give an imported object the info of
 * a freshly constructed one.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.util.Date;

/**
 * Änderbare Verwaltungsinformation.
 */
public interface VerwaltungsinfoModell extends Verwaltungsinfo
{
    void setBenutzer(String benutzer);
    void setVerfahren(Verfahren verfahren);
    void setDienststelle(Dienststelle dienststelle);
    void setAnlagedatum(Date datum);
    void setAenderungsdatum(Date datum);

    /** Setzt das Änderungsdatum auf jetzt. */
    void touch();

    /** Übernimmt alle Werte von {@code v}. */
    default void setFrom(Verwaltungsinfo v)
    {
        // Each value is passed on as returned, so the Date objects are shared with v unless the
        // setters copy them; a null v throws NullPointerException here.
        setBenutzer(v.getBenutzer());
        setVerfahren(v.getVerfahren());
        setDienststelle(v.getDienststelle());
        setAnlagedatum(v.getAnlagedatum());
        setAenderungsdatum(v.getAenderungsdatum());
    }
}
