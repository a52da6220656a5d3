package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWUISID;

/**
    Interface für Modelle und GOs.
    Im allgemeinen nicht fuer GOs, die &uuml;ber Collection-Klassen geladen werden.
*/
public interface Ladbar
{
    /*
        Liefern Exception, wenn nicht lesbar
    */
    /**
       Laedt das Objekt.

       @param objID Der Primaerschluessel des Datensatzes.
    */
    void load(Object             objID) throws FWEntitaetNichtGefundenException, FWException, IllegalArgumentException;


    /**
       Laedt das Objekt.

       @param fwUISID Die ID des Datensatzes.
    */
    void load(FWUISID            fwUISID) throws FWEntitaetNichtGefundenException, FWException, IllegalArgumentException;

    /**
       Loescht alle lokalen
       Aenderungen am Objekt und baut es neu auf (aus der Datenbank oder dem Cache falls vorhanden).
    */
    void reload()  throws FWEntitaetNichtGefundenException, FWException;

} //interface Ladbar
