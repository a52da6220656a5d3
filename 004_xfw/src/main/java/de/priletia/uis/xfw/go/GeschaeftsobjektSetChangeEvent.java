package de.priletia.uis.xfw.go;

import java.util.EventObject;

/**
 * Änderung eines Geschäftsobjekt-Sets; Typ 0 entfernt, 1 hinzugefügt, 2 Element geändert,
 * 3 ganzes Set.
 */
public class GeschaeftsobjektSetChangeEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    private final Geschaeftsobjekt mObject;
    private final int mType;
    private boolean mMoreFollows;

    public GeschaeftsobjektSetChangeEvent(Object source, Geschaeftsobjekt o, int type)
    {
        super(source);
        mObject = o;
        mType = type;
    }

    /** Weitergeleitetes Ereignis mit neuer Quelle. */
    public GeschaeftsobjektSetChangeEvent(Object source, GeschaeftsobjektSetChangeEvent orig)
    {
        this(source, orig.mObject, orig.mType);
        mMoreFollows = orig.mMoreFollows;
    }

    public boolean isContainedChanged()
    {
        return mType == 2;
    }

    /** @return true, wenn unmittelbar weitere Ereignisse folgen. */
    public boolean moreFollows()
    {
        return mMoreFollows;
    }

    public void setMoreFollows(boolean moreFollows)
    {
        mMoreFollows = moreFollows;
    }
}
