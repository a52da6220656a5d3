package de.priletia.uis.xfw.go.bdo;

import java.util.EventObject;

/** Ein Benutzerobjekt (Quelle) oder der Bestand einer BDO-Klasse (Quelle: die Klasse) hat sich geändert. */
public class BenutzerobjektEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public BenutzerobjektEvent(Object source)
    {
        super(source);
    }
}
