package de.priletia.uis.xfw.go.bdo;

import de.priletia.uis.xfw.go.GeschaeftsobjektModell;

/**
 * Ein Benutzerobjekt (BDO): ein benanntes, vom Benutzer gespeichertes Objekt, das in Themen
 * ({@link BdoOrdner}) abgelegt werden kann.
 */
public interface Benutzerobjekt extends GeschaeftsobjektModell
{
    /** @return Die Art des Objekts für Anzeigen, z.B. "Thema". */
    String getObjektArt();

    String getName();
    void setName(String name);

    String getBeschreibung();
    void setBeschreibung(String beschreibung);

    /** @return Art "Name" */
    String getArtAndName();

    /** Markiert das Objekt als geändert und benachrichtigt die Listener. */
    void setGeaendert();
}
