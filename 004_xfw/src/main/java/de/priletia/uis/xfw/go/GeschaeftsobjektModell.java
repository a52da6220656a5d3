/*
 * Interface for a business-object model that is both saveable and loadable, with persistence
 * identity (ID, FWUISID), change state and access to its FWEntitaet. The default methods route
 * every reload through load(getID()).
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWEntitaet;
import de.priletia.uis.fw.FWEntitaetNichtGefundenException;
import de.priletia.uis.fw.FWException;
import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;

/**
    Das Modell eines Geschaeftsobjektes.
 */
public interface GeschaeftsobjektModell extends Geschaeftsobjekt, Speicherbar, Ladbar
{
    /**
       @return Die ID des Objektes.
    */
     public Object getID();


    /**
       @return Die FWUISID des Objektes.
    */
    public FWUISID getFWUISID();


    /*
        Ladbar
    */
    default void reload() throws FWEntitaetNichtGefundenException, FWException
    {
        // Loads the object again by its current ID.
        load( getID() );
    } //reload()


    default void actualize() throws FWEntitaetNichtGefundenException, FWException
    {
        // Refreshes only unchanged objects, so pending local edits survive.
        if( !hasChanged() )
           reload();
    } //actualize()

    default void restore() throws FWEntitaetNichtGefundenException, FWException
    {
        // Reloads only changed objects, which discards their local edits; unchanged objects are
        // left as they are.
        if( hasChanged() )
           reload();
    } //restore()


    /*
        Speicherbar
    */
    public void save() throws FWException;
    public void saveAndCommit() throws FWException;


    public void delete() throws FWException;
    public void deleteAndCommit() throws FWException;


    public void confirm( boolean checkbox );


    public boolean hasChanged();
    public boolean isPersistent();


    public FWEntitaet getEntitaet() throws FWException;
    public boolean mapsToEntitaet( FWEntitaet where );


    public void setID( Object objID ) throws IllegalArgumentException;

    public ObjektInfo getObjektInfo();


} //GeschaeftsobjektModell
