/*
 * Gives objects without their own administrative data one shared, stateless Verwaltungsinfo whose
 * every getter returns null, so callers must handle a null user, procedure, office and dates.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.dienste.schluessel.Dienststelle;
import de.priletia.uis.fw.dienste.schluessel.Verfahren;

import java.util.Date;

/**
 * Leere Verwaltungsinformation (alle Werte null) für Objekte ohne eigene.
 */
public final class VerwaltungsinfoDummy implements Verwaltungsinfo
{
    public static final VerwaltungsinfoDummy INSTANCE = new VerwaltungsinfoDummy();

    /**
     * The private constructor keeps INSTANCE as the only object of this class, so it can be
     * recognised by identity.
     */
    private VerwaltungsinfoDummy()
    {
    }

    @Override
    public String getBenutzer() { return null; }
    @Override
    public Verfahren getVerfahren() { return null; }
    @Override
    public Dienststelle getDienststelle() { return null; }
    @Override
    public Date getAnlagedatum() { return null; }
    @Override
    public Date getAenderungsdatum() { return null; }
}
