package de.priletia.uis.xfw.go;

/**
 * Ein Geschäftsobjekt: Identität, Behälter, Gültigkeit und Verwaltungsinformation.
 */
public interface Geschaeftsobjekt
{
    Object getID();

    /** @return Das umfassende Objekt (Master) oder null. */
    Geschaeftsobjekt getContainer();

    Zeitraum getGueltigkeit();
    void setGueltigkeit(Zeitraum t);

    Verwaltungsinfo getVerwaltungsinfo();

    /** @return true, wenn eine Gültigkeit einen Beginn haben muss. */
    default boolean requiresGueltigVon()
    {
        return false;
    }
}
