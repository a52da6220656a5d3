/*
 * Business-object interface for an assignment. It holds the assigned object's FWUISID and
 * ObjektInfo, an Integer assignment type and a unique value, and declares copyFrom to take values
 * over from another assignment.
 */
package de.priletia.uis.xfw.go;

import de.priletia.uis.fw.FWUISID;
import de.priletia.uis.fw.dienste.objektzuordnung.ObjektInfo;

/**
 * Interface fuer Objekt-Zuordnungen.
 *
 */
public interface GeschaeftsobjektZuordnung extends Geschaeftsobjekt
{
    public Object getUniqueValue();

    public void setZugeordnet( FWUISID zugeordnet );
    public FWUISID getZugeordnet();

    public void setZugeordnetObjektInfo( ObjektInfo zugeordnetObjektInfo );
    public ObjektInfo getZugeordnetObjektInfo();

    public void setZuordnungstyp( Integer iZuordnungstyp );
    public Integer getZuordnungstyp();


    public void copyFrom( GeschaeftsobjektZuordnung goOther );


    public boolean hatTyp();

    public boolean hatVonBis();
}
